/*
 * Shows the personal page and routes its entries to other screens, gating the avatar, order and
 * logout entries on a login flag. onResume recomputes the flag from the stored token and mobile
 * and updates the user label and the logout row, so coming back from the login screen refreshes
 * the page. Confirming logout resets the token to null and the views but leaves the stored mobile
 * in place.
 */
package com.brivolin.app.moudle.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolin.app.MYBaseFragment;
import com.brivolin.app.R;
import com.brivolin.app.moudle.order.OrderListActivity;
import com.brivolin.app.moudle.setting.AboutActivity;
import com.brivolin.app.moudle.setting.CallActivity;
import com.brivolin.app.moudle.setting.ReportActivity;
import com.brivolin.app.utils.AlertDialogs;
import com.brivolin.app.utils.CommonUtils;
import com.brivolin.app.utils.IntentHelper;

public class PersonalFragment extends MYBaseFragment {

    private ImageView avtar;
    private TextView user_code;
    private RelativeLayout view_loginout;

    /**
     * Set in onResume from the stored token and mobile, and false after the logout confirmation.
     * The avatar, order and logout entries branch on it.
     */
    private boolean isLogin = false;

    /**
     * One listener serves every clickable entry and picks the action by view id; an id with no
     * case does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avtar://头像
                    if (isLogin) {
                        //已经登录则提示
                        Toast.makeText(activity, "您已登录！", Toast.LENGTH_SHORT).show();
                    } else {
                        //点击头像，进入登录界面
                        IntentHelper.getInstance(activity).gotoActivity(LoginActivity.class);

                    }
                    break;
                case R.id.view_order://订单
                    if (isLogin) {
                        //如果已经登录可以进入订单列表
                        IntentHelper.getInstance(activity).gotoActivity(OrderListActivity.class);
                    } else {
                        //没有登录则进入登录界面
                        IntentHelper.getInstance(activity).gotoActivity(LoginActivity.class);
                    }
                    break;
                // The report, about and call entries open their screens whatever the login state.
                case R.id.view_report://意见反馈
                    IntentHelper.getInstance(activity).gotoActivity(ReportActivity.class);
                    break;
                case R.id.view_about://关于我们
                    IntentHelper.getInstance(activity).gotoActivity(AboutActivity.class);
                    break;
                case R.id.view_call://拨打客服电话
                    IntentHelper.getInstance(activity).gotoActivity(CallActivity.class);
                    break;
                case R.id.view_loginout://退出登录
                    // The flag, token and view changes run only inside the listener handed to the
                    // dialog, not when the logout entry itself is clicked.
                    if (isLogin) {
                        //已登录，确认后退出
                        AlertDialogs.getAlertDialog(activity).showAlertDialog("您确定要退出登录?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isLogin = false;
                                // Only the token is reset; the stored mobile stays, and onResume
                                // treats the user as logged in only when both values are
                                // non-empty.
                                CommonUtils.setToken(activity,null);
                                user_code.setText(R.string.fm_personal_user_default_code);
                                view_loginout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        //没有登录
                        Toast.makeText(activity, "您还没登录！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot set to false because the fragment framework adds
        // the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        initView(view);
        return view;
    }

    /**
     * Keeps the avatar, the logout row and the user label that the listener and onResume change
     * later; the order, report, about and call entries need only the shared listener.
     */
    private void initView(View view) {
        view.findViewById(R.id.view_order).setOnClickListener(onClickListener);
        view.findViewById(R.id.view_report).setOnClickListener(onClickListener);
        view.findViewById(R.id.view_about).setOnClickListener(onClickListener);
        view.findViewById(R.id.view_call).setOnClickListener(onClickListener);

        avtar = (ImageView) view.findViewById(R.id.avtar);
        avtar.setOnClickListener(onClickListener);

        view_loginout = (RelativeLayout) view.findViewById(R.id.view_loginout);
        view_loginout.setOnClickListener(onClickListener);
        user_code = (TextView) view.findViewById(R.id.user_code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // For example, a saved mobile with a null or empty token takes the logged-out branch,
        // which shows the default label and hides the logout row.
        String user_mobile= CommonUtils.getMobile(activity);
        String user_token = CommonUtils.getToken(activity);
        if (user_token != null && user_token.length() > 0
                &&user_mobile!=null&&user_mobile.length()>0 ) {
            isLogin = true;
            user_code.setText(user_mobile);
            // The logout row is made visible only in this branch, so it stays hidden while the
            // user is logged out.
            view_loginout.setVisibility(View.VISIBLE);
        } else {
            isLogin = false;
            user_code.setText(R.string.fm_personal_user_default_code);
            view_loginout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void initHeaderView() {
        // Passes the page title and the action bar color resources to the base class's title
        // setter.
        setTitleViewValue(R.string.fragment_person_title, 0, R.color.actionbar_bg_color);
    }
}
