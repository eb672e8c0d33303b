/*
 * init must run before getDrawableID, because the lookup goes through the stored application
 * context.
 */
package com.brivolin.app.utils;

import android.content.Context;

/**
 * 按名称取资源ID
 */
public class Res {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static int getDrawableID(String name) {
        // getIdentifier returns 0 when no drawable has this name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
