/*
 * Logs a user in with a mobile number and an SMS code. The send-code button checks the number,
 * starts a 60-second TimeCount that disables the button, and posts a code request. The login
 * button checks both fields, posts them, and on a returned token stores it with the mobile and
 * closes the screen. Each request shows a loading dialog and builds a signed URL before posting.
 * The mobile and smscode fields are filled only by the check methods, so every request runs after
 * its checks.
 */
package com.brivolin.app.moudle.personal;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.network.Net;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYApplication;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.entity.UserEntity;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.widget.LoadingDialog;

import java.util.HashMap;

public class LoginActivity extends MYBaseActivity {
    private EditText et_mobile, et_smscode;
    private Button btn_getsmscode;
    /**
     * These hold the trimmed input captured by checkMobile and checkSmscode; login and getSmscode
     * send these values, not the live text fields.
     */
    private String mobile, smscode;
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from changing the button after the screen is gone.
        // timeCount is set here because onCreate always creates it through initView.
        timeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void initHeaderView() {
    }

    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_getsmscode:
                if (checkMobile()) {
                    // The countdown starts before the request so the button is disabled at once;
                    // getSmscode's onCompleted cancels it and restores the button if sending
                    // fails.
                    timeCount.start();
                    getSmscode();
                }
                break;
            case R.id.btn_login:
                // The && short-circuits, so with a bad mobile number the code field is not checked
                // and only one message shows.
                if (checkMobile()&&checkSmscode()) {
                    login();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        activity = this;
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_smscode = (EditText) findViewById(R.id.et_smscode);
        btn_getsmscode = (Button) findViewById(R.id.btn_getsmscode);

        // 60000 ms in total with a step of 1000 ms gives a countdown of about 60 ticks, one per
        // second.
        timeCount = new TimeCount(60000, 1000);
    }

    /**
     * 登录
     */
    private void login() {
        LoadingDialog.getInstance(activity).show();
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("userLogin[username]",mobile );
        params.put("userLogin[verify_code]",smscode);

        // The URL is transformed by getPostEncryptUrl first, and the sign parameter is then
        // derived from that final URL, so the signature matches the URL actually posted.
        String postURL = CommonUtils.getLoginUrl(activity) + Constants.basePARAM;
        postURL = NetHelper.getPostEncryptUrl(postURL);
        params.put("sign", NetHelper.getPostSignParam(postURL));

        Net.with(activity).fetch(postURL, params, new TypeToken<QjResult<UserEntity>>() {
        }, new QJNetUICallback<QjResult<UserEntity>>(activity) {
            @Override
            public void onSuccess(QjResult<UserEntity> result) {
                Log.e("===", "onSuccess" + (result.getResults()));
                UserEntity userEntity = result.getResults();
                // A result with no user or no token counts as a failed login and shows the
                // server's error message. Only with a token is it passed to the application object
                // and to CommonUtils along with the mobile, after which the screen closes.
                if (userEntity != null && userEntity.getToken() != null) {
                    MYApplication.getInstance().setAccess_token(userEntity.getToken());
                    CommonUtils.setMobile(activity, mobile);
                    CommonUtils.setToken(activity, userEntity.getToken());
                    CommonUtils.getMobile(activity);
                    CommonUtils.getToken(activity);
                    Toast.makeText(activity, "登录成功！！", Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    Toast.makeText(activity, result.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e, QjResult<UserEntity> result) {
                // Falls back to a fixed failure message when there is no result to read an error
                // message from.
                Toast.makeText(activity, result != null ? result.getErrorMsg() : "登录失败！", Toast.LENGTH_SHORT).show();
                Log.e("===", "onError");
            }

            @Override
            public void onCompleted(Exception e, QjResult<UserEntity> result) {
                // super.onCompleted runs for every outcome: it dismisses the loading dialog, and
                // with no result it calls onError. When the result's string form lacks "results", a
                // failure message is shown and the loading dialog is dismissed here.
                super.onCompleted(e, result);
                if (result != null) {
                    if (!result.toString().contains("results")) {
                        Toast.makeText(activity, "登录失败！", Toast.LENGTH_SHORT).show();
                        LoadingDialog.getInstance(activity).dismiss();
                    }
                }
                Log.e("===", "onCompleted");
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getSmscode() {
        LoadingDialog.getInstance(activity).show();
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("smsVerifyCode[mobile]", mobile);
        params.put("smsVerifyCode[action_type]", 102);

        String postURL = CommonUtils.getSendCodeUrl(activity) + Constants.basePARAM;
        postURL = NetHelper.getPostEncryptUrl(postURL);
        params.put("sign", NetHelper.getPostSignParam(postURL));

        Net.with(activity).fetch(postURL, params, new TypeToken<QjResult<Object>>() {
        }, new QJNetUICallback<QjResult<Object>>(activity) {
            @Override
            public void onSuccess(QjResult<Object> result) {
                Log.e("===", "onSuccess" + (result.getResults()));
            }

            @Override
            public void onError(Exception e, QjResult<Object> result) {
                Log.e("===", "onError");
            }

            @Override
            public void onCompleted(Exception e, QjResult<Object> result) {
                if (result != null) {
                    // Only a status of exactly "ok" counts as sent; any other status, and a null
                    // result, take the reset path.
                    if ("ok".equals(result.getStatus())) {
                        Toast.makeText(activity, "验证码已发送，注意查收！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                        // CountDownTimer.cancel does not call onFinish, so the button text,
                        // clickability and color are restored here by hand to match onFinish.
                        timeCount.cancel();
                        btn_getsmscode.setText("获取验证码");
                        btn_getsmscode.setClickable(true);
                        btn_getsmscode.setBackgroundColor(getResources().getColor(R.color.btn_blue_color));
                    }
                } else {
                    Toast.makeText(activity, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                    timeCount.cancel();
                    btn_getsmscode.setText("获取验证码");
                    btn_getsmscode.setClickable(true);
                    btn_getsmscode.setBackgroundColor(getResources().getColor(R.color.btn_blue_color));
                }
                Log.e("===", "onCompleted");
                // Here super.onCompleted runs after the toasts and the button reset, while login
                // calls it first.
                super.onCompleted(e, result);
            }
        });
    }

    /**
     * 验证码不能为空
     */
    private boolean checkSmscode() {
        boolean bRet = true;
        smscode = et_smscode.getText().toString().trim();
        // Only emptiness after trimming is checked; no length or format is required.
        if (TextUtils.isEmpty(smscode)) {
            et_smscode.requestFocus();
            Toast.makeText(activity, "请输入验证码！", Toast.LENGTH_SHORT).show();
            bRet = false;
        }
        return bRet;
    }

    /**
     * 手机号不能为空且必须为手机号格式
     */
    private boolean checkMobile() {
        boolean bRet = true;
        mobile = et_mobile.getText().toString().trim();
        // An empty number and one rejected by CommonUtils.checkMobile both focus the field and
        // show the same message.
        if (TextUtils.isEmpty(mobile) || !CommonUtils.checkMobile(mobile)) {
            et_mobile.requestFocus();
            Toast.makeText(activity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Drives the resend button. Each tick disables it, grays it and shows the whole seconds left;
     * for example, 42500 ms remaining shows 42 because of integer division. Finishing restores the
     * text, the click and the blue color.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_getsmscode.setText("获取验证码");
            btn_getsmscode.setClickable(true);
            btn_getsmscode.setBackgroundColor(getResources().getColor(R.color.btn_blue_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_getsmscode.setClickable(false);
            btn_getsmscode.setBackgroundColor(getResources().getColor(R.color.btn_timing_gray));
            btn_getsmscode.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
