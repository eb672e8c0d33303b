/*
 * Lets a signed-in user set a new password. The commit button checks both entries and then calls
 * updatePassword. That method posts the saved mobile and token with the new password to the
 * updatepassword endpoint. The URL is first run through NetHelper.getPostEncryptUrl, and the
 * signature is computed from that result, so these two steps must keep their order. onCompleted
 * decides between success and failure from the reply status, and only success closes the page.
 */
package com.brivolin.app.moudle.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlator.framework.common.QjResult;
import com.dorlator.framework.network.Net;
import com.google.gson.reflect.TypeToken;
import com.brivolin.app.MYBaseActivity;
import com.brivolin.app.R;
import com.brivolin.app.common.NetHelper;
import com.brivolin.app.common.QJNetUICallback;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.Constants;
import com.brivolin.app.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 修改密码：新密码输入两次，用已保存的手机号和token提交
 */
public class UpdatePasswordActivity extends MYBaseActivity {

	private EditText et_password, et_again_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initView();
	}

	@Override
	public void initHeaderView() {
		initBackView(R.drawable.left_back_white_icon, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleViewValue(R.string.tile_update_password, 0, R.color.white);
		setTopViewBg(R.color.actionbar_bg_color);
	}

	private void initView() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_again_password = (EditText) findViewById(R.id.et_again_password);
		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both entries are trimmed, so outer spaces are never sent, and input made only of
				// spaces counts as empty.
				String password = et_password.getText().toString().trim();
				String againPassword = et_again_password.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(activity, "请输入密码！", Toast.LENGTH_SHORT).show();
				} else if (!password.equals(againPassword)) {
					Toast.makeText(activity, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
				} else {
					updatePassword(password);
				}
			}
		});
	}

	private void updatePassword(String password) {
		LoadingDialog.getInstance(activity).show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// CommonUtils returns null for the mobile or the token when nothing has been saved under
		// that key.
		params.put("user[username]", CommonUtils.getMobile(activity));
		params.put("user[token]", CommonUtils.getToken(activity));
		params.put("user[password]", password);

		String postURL = Constants.baseURL + "updatepassword" + Constants.basePARAM;
		// 签名按加密后的地址计算，和登录一样
		postURL = NetHelper.getPostEncryptUrl(postURL);
		// This must follow the reassignment above, so that the signature matches the encrypted URL
		// that is actually requested.
		params.put("sign", NetHelper.getPostSignParam(postURL));

		Net.with(activity).fetch(postURL, params, new TypeToken<QjResult<Object>>() {
		}, new QJNetUICallback<QjResult<Object>>(activity) {
			@Override
			public void onSuccess(QjResult<Object> result) {
			}

			@Override
			public void onError(Exception e, QjResult<Object> result) {
				// This only logs; the user sees the outcome through onCompleted.
				Log.e("===", "onError");
			}

			@Override
			public void onCompleted(Exception e, QjResult<Object> result) {
				super.onCompleted(e, result);
				// 只有status为ok才算修改成功，其他情况提示服务器返回的错误信息
				if (result != null && "ok".equals(result.getStatus())) {
					Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
					// The page closes only on success, so after a failure the entries remain and
					// the user can retry.
					finish();
				} else {
					Toast.makeText(activity, result != null ? result.getErrorMsg() : "修改失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
