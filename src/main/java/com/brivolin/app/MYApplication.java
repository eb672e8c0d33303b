/*
 * Keeps the running Application as a static instance and holds screen metrics in static fields
 * along with the access token; getInstance returns null until onCreate has run.
 */
package com.brivolin.app;

import android.app.Application;

/**
 * 应用：屏幕参数和登录令牌
 */
public class MYApplication extends Application {

    private static MYApplication instance;

    public static float density;
    public static int heightPixels;
    public static int widthPixels;
    /**
     * 状态栏高度
     */
    public static int startheight;

    private String access_token;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MYApplication getInstance() {
        return instance;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
