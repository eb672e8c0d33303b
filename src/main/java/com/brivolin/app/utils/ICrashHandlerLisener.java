/*
 * Lets a crash handler pass a Context to one listener method.
 */
package com.brivolin.app.utils;

import android.content.Context;

public interface ICrashHandlerLisener {
    // 发生未被捕获的异常时回调
    void crashHanderCallBack(Context context);
}
