package com.brivolin.app;

import android.app.Application;

/**
 * 网页版应用类
 */
public class BaseApplication extends Application {

    // X5内核是否加载成功，由X5CorePreLoadService写入
    public static boolean isOnLoadSuccess;
}
