package com.brivolin.app.network;

public class URLHandler {

    /**
     * API
     */
    private final static String API = "1";


    public static String getPostEncryptUrl(String url) {
        StringBuffer queryUrl = new StringBuffer(getUrl_API(url));
        // The timestamp is in seconds. For example, 1234567 ms gives 1234.
        queryUrl.append("&timestamp=" + System.currentTimeMillis() / 1000);
        return queryUrl.toString();
    }

    public static String getEncryptUrl(String url){
        return url;
    }

    /**
     * API:1
     *
     * @param url
     * @return
     */
    public static String getUrl_API(String url) {
        // Adds api as the first query parameter when the url has no "?"; otherwise it is appended
        // with "&".
        if (!url.contains("?")) {
            url += "?api=" + API;
        } else if (url.contains("?")) {
            url += "&api=" + API;
        }
        return url;
    }
    public static String finalUrl(String url){
        return url;
    }
}
