// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: there is no X5 core here, so
// init reports the core ready and the views initialised without X5 (the system WebView renders).
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    private static boolean coreInited;

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5);

        void onCoreInitFinished();
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    public static void preInit(Context context, PreInitCallback cb) {
        init(cb);
    }

    public static void initX5Environment(Context context, PreInitCallback cb) {
        init(cb);
    }

    // 在调用线程上回调
    private static void init(PreInitCallback cb) {
        coreInited = true;
        cb.onCoreInitFinished();
        cb.onViewInitFinished(false);
    }
}
