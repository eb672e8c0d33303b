/*
 * Builds request URLs and signatures: getUrl_API appends the api parameter, getPostEncryptUrl adds
 * a seconds timestamp after it, and getPostSignParam hashes the sorted query pairs with MD5. fetch
 * hands the URL to Net unchanged, passing it through getEncryptUrl, which returns it as is.
 */
package com.brivolin.app.common;

import android.content.Context;

import com.dorlator.framework.network.IResult;
import com.dorlator.framework.network.Net;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class NetHelper {

    /**
     * API
     */
    private final static String API = "1";


    public static String getPostEncryptUrl(String url) {
        // getUrl_API always leaves a query string, so the timestamp can be joined with a plain
        // '&'.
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
            // For example, /list becomes /list?api=1 and /list?page=2 becomes /list?page=2&api=1.
            url += "?api=" + API;
        } else if (url.contains("?")) {
            url += "&api=" + API;
        }
        return url;
    }
    public static String finalUrl(String url){
        return url;
    }

    /**
     * 请求数据，params为空时GET，否则POST表单
     */
    public static <T extends IResult> void fetch(Context context, String url, Map<String, ?> params, TypeToken<T> type,
                                 QJNetUICallback<T> callback) {
        Net.with(context).fetch(getEncryptUrl(url), params, type, callback);
    }

    /**
     * 签名：url的参数按名称排序，名称和值依次拼接后取MD5（大写十六进制）
     */
    public static String getPostSignParam(String url) {
        TreeMap<String, String> data = new TreeMap<String, String>();
        int start = url.indexOf('?');
        if (start >= 0) {
            // Pairs without '=' or with an empty name are skipped; a repeated name keeps its last
            // value because put replaces the earlier one.
            for (String pair : url.substring(start + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    data.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        StringBuilder encryptMSG = new StringBuilder();
        // TreeMap iterates in key order, so /x?b=2&a=1 builds a1b2 whatever the order in the url.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            encryptMSG.append(entry.getKey()).append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(encryptMSG.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops negative bytes from sign-extending, so each byte gives
                // exactly two digits and the sign is 32 characters.
                sign.append(String.format("%02X", b & 0xFF));
            }
            return sign.toString();
        } catch (Exception e) {
            // Any failure yields null instead of a signature, so callers must check for it.
            return null;
        }
    }
}
