/*
 * Base screen whose setContentView(int) calls the subclass's initHeaderView right away, so header
 * setup always runs after the layout exists. The helper methods find views by fixed ids from the
 * top-bar and bottom-menu layouts, so a layout that lacks those ids makes them fail on a null
 * view.
 */
package com.brivolin.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 页面基类：布局设置后由initHeaderView设置顶部栏（actionbar_layout）
 */
public abstract class MYBaseActivity extends Activity {

    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this overload triggers initHeaderView; setting content from a View or with
        // LayoutParams skips header setup.
        super.setContentView(layoutResID);
        initHeaderView();
    }

    public abstract void initHeaderView();

    public void setTopViewBg(int colorRes) {
        findViewById(R.id.actionbar).setBackgroundResource(colorRes);
    }

    public void initBackView(int drawableRes, int textRes, View.OnClickListener listener) {
        View backView = findViewById(R.id.back_view);
        TextView labBack = (TextView) findViewById(R.id.lab_back);
        // A drawableRes of 0 clears the left icon, while a textRes of 0 keeps whatever text the
        // layout gave.
        labBack.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        if (textRes != 0) {
            labBack.setText(textRes);
        }
        backView.setOnClickListener(listener);
        // Each init call shows its area, so a screen that never calls it keeps the layout's own
        // visibility.
        backView.setVisibility(View.VISIBLE);
    }

    public void initOptionView(int drawableRes, int textRes, View.OnClickListener listener) {
        View optionView = findViewById(R.id.option_view);
        if (drawableRes != 0) {
            ((ImageView) findViewById(R.id.img_option)).setImageResource(drawableRes);
        }
        if (textRes != 0) {
            ((TextView) findViewById(R.id.lab_option)).setText(textRes);
        }
        optionView.setOnClickListener(listener);
        optionView.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text, int colorRes) {
        TextView labOption = (TextView) findViewById(R.id.lab_option);
        labOption.setText(text);
        labOption.setTextColor(getResources().getColor(colorRes));
        findViewById(R.id.option_view).setVisibility(View.VISIBLE);
    }

    /**
     * Each argument is optional and 0 leaves that property as it is; for example, textRes 0 with a
     * color keeps the text and only recolors it.
     */
    public void setTitleViewValue(int textRes, int drawableRes, int colorRes) {
        TextView labTitle = (TextView) findViewById(R.id.lab_title);
        if (textRes != 0) {
            labTitle.setText(textRes);
        }
        if (drawableRes != 0) {
            labTitle.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
        if (colorRes != 0) {
            labTitle.setTextColor(getResources().getColor(colorRes));
        }
    }

    public void setTitleViewValue(String title) {
        ((TextView) findViewById(R.id.lab_title)).setText(title);
    }

    /**
     * 底部菜单默认选中第一项
     */
    public void initMenuView() {
        ((RadioGroup) findViewById(R.id.menu_view)).check(R.id.rb1);
    }
}
