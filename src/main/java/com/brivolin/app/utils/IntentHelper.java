/*
 * Starts activities by class from a stored Context, optionally attaching a Bundle or string
 * extras. getInstance builds a new helper on each call, so nothing is shared between calls. The
 * URL and title variants put their values under fixed extra keys, and the receiving activity has
 * to read them with exactly the same names.
 */
package com.brivolin.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class IntentHelper {

    private Context context;

    private IntentHelper(Context context) {
        this.context = context;
    }

    public static IntentHelper getInstance(Context context) {
        return new IntentHelper(context);
    }

    public void gotoActivity(Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public void gotoActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void gotoActivityWithURL(Class<?> cls, String url) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("parm_action_url", url);
        context.startActivity(intent);
    }

    public void gotoActivityWithURLAndTitle(Class<?> cls, String title, String url) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("parm_page_title", title);
        intent.putExtra("parm_action_url", url);
        context.startActivity(intent);
    }
}
