/*
 * Keeps one static URL that every instance's getter and setter share.
 */
package com.brivolin.app.common;

public class WebAddress {

    //全局地址
    public static String defaultUrl;

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        WebAddress.defaultUrl = defaultUrl;
    }
}
