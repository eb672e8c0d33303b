// Stand-in for the Umeng share SDK, which no registry serves: the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,         // 微信好友
    WEIXIN_CIRCLE   // 微信朋友圈
}
