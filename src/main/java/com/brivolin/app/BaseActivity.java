/*
 * Base for the web-page screens: it offers a translucent status bar on KitKat and later, and a
 * blocking fetch of the page address from the server. The reply is parsed as JSON, and the address
 * is stored through WebAddress only when a non-empty url comes back.
 */
package com.brivolin.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.brivolin.app.common.Common;
import com.brivolin.app.common.WebAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页版页面基类：透明状态栏和获取服务器网页地址
 */
public class BaseActivity extends Activity {

    /**
     * 4.4及以上系统设置透明状态栏，需在setContentView之前调用
     */
    protected void applyKitKatTranslucency() {
        // Below API 19 nothing is done, so the status bar stays opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 向服务器获取网页地址并保存到WebAddress，有网络请求，需在子线程调用
     * 返回格式：{"status":"ok","results":{"url":"..."}}
     */
    public void getWebUrl(Context context) {
        StringBuilder body = Common.postToServer(null);
        if (body == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body.toString());
            if (!"ok".equals(json.optString("status"))) {
                return;
            }
            JSONObject results = json.optJSONObject("results");
            // optString yields an empty string for a missing key, so a missing results object and
            // a missing url both lead to keeping the old address.
            String url = results != null ? results.optString("url") : "";
            // 没有地址时保留原来的地址
            if (url.length() > 0) {
                new WebAddress().setDefaultUrl(url);
            }
        } catch (JSONException e) {
            Log.e("getWebUrl", "json error: " + e.getMessage());
        }
    }
}
