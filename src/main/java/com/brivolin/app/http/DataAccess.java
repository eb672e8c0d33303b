/*
 * Builds request URLs by appending an action path to SystemConfig.BASE_URL, and prepares request
 * parameters for signing. A shared AsyncHttpClient is created once and given a 30-second timeout
 * in the static initializer. getBeforeSign walks the parameters in ascending key order. It appends
 * each accepted key and its raw value to the caller's buffer, then writes the URL-encoded value
 * back into the same map.
 */
package com.brivolin.app.http;

import android.annotation.SuppressLint;

import com.loopj.android.http.AsyncHttpClient;
import com.brivolin.app.config.SystemConfig;
import com.brivolin.app.utils.ZsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataAccess {
    private static AsyncHttpClient client = new AsyncHttpClient(); //实例化对象
    private static final int timeOut = 1000*30;   //超时时间

    static {
        client.setTimeout(timeOut); //设置链接超时
    }

    private static final String baseVersion = "/Erpapi/Index/index/";
    private static final String baseApkPath = "data/baidu.apk";

    public static String getVersionUrl(String action) {
        return SystemConfig.BASE_URL + action;
    }

    /**
     * Gives the same result as getVersionUrl for the same action.
     */
    public static String apkDownUrl(String action) {
        return SystemConfig.BASE_URL + action;
    }

    /**
     * 字节数组转为大写十六进制字符串
     */
    @SuppressLint("DefaultLocale")
    private static String byte2hex(byte[] b) {
        // Each byte becomes exactly two hex digits, so the output is twice the input length; for
        // bytes 0x0A and 0xFF, "a" is padded to "0a", then "ff" follows, and the result is "0AFF".
        StringBuffer sb = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < b.length; i++) {
            // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            tmp = Integer.toHexString(0xFF & b[i]);
            /**
             * 每个字节8位，转为2个16进制位
             */
            if (tmp.length() == 1) {
                sb.append("0").append(tmp);
            } else {
                sb.append(tmp);
            }
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 参数排序
     *
     * @param data
     * @return
     */
    protected static StringBuffer getBeforeSign(TreeMap<String, String> data, StringBuffer encryptMSG) {
        if (data == null) {
            return null;
        }
        // Keys come from a sorted copy, while values are read from and written back to data, so
        // the loop never walks the map it edits.
        Map<String, String> mapIndex = new TreeMap<String, String>(); // 构造一个Map
        mapIndex.putAll(data);
        String value = "";
        for (String key : mapIndex.keySet()) {
            // Still the raw value, because each key is reached, and encoded, only once.
            value = data.get(key);
            if (ZsUtils.isNotEmpty(data.get(key))) {
                // For {"a":"x y","b":"2"} the buffer gains "ax yb2", and data's "a" becomes "x+y",
                // since URLEncoder turns a space into '+'.
                encryptMSG.append(key).append(value);
                try {
                    data.put(key, URLEncoder.encode(value, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The caller's buffer is appended to and returned; null comes back only when data is null.
        return encryptMSG;
    }
}
