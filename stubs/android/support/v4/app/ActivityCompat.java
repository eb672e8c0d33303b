// Stand-in for android.support.v4.app.ActivityCompat of the newer support library (Google's
// repository only). It replaces the older class of the same name in support-v4 r7 (on the class
// path for Ion), which lacks the permission members; it keeps startActivities, which r7's
// TaskStackBuilder calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

public class ActivityCompat {

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // API 23 以下权限在安装时授予，无需请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
