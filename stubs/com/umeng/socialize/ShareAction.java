// Stand-in for the Umeng share SDK, which no registry serves: without the WeChat SDK the page is
// handed to the WeChat app as plain text (ACTION_SEND); when the app is missing, onError gets
// "错误码：2008 错误信息：没有安装应用".
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    // WEIXIN 和 WEIXIN_CIRCLE 都由微信客户端处理
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                try {
                    activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    listener.onError(platform, new Throwable(NOT_INSTALLED));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WECHAT_PACKAGE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, web.getTitle() + "\n" + web.getDescription() + "\n" + web.getUrl());
                activity.startActivity(intent);
                listener.onResult(platform);
            }
        });
    }
}
