// Stand-in for the Umeng update SDK, which no registry serves: it checks nothing and shows
// no dialog; MainActivity.checkVersion() does the app's real version check.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.i(TAG, "no update service here (onlyWifi=" + updateOnlyWifi + "), left to the app's own check");
    }
}
