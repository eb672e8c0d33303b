/*
 * Fragment base that reruns initHeaderView on every resume, so each fragment shown in a host
 * screen resets the shared top bar; title changes are forwarded to the host.
 */
package com.brivolin.app;

import android.app.Activity;
import android.app.Fragment;

/**
 * 主页Fragment基类：显示时设置所在页面的顶部栏
 */
public abstract class MYBaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        initHeaderView();
    }

    public abstract void initHeaderView();

    /**
     * The host must be a MYBaseActivity, otherwise the cast throws ClassCastException.
     */
    public void setTitleViewValue(int textRes, int drawableRes, int colorRes) {
        ((MYBaseActivity) activity).setTitleViewValue(textRes, drawableRes, colorRes);
    }

    public void setTitleViewValue(String title) {
        ((MYBaseActivity) activity).setTitleViewValue(title);
    }
}
