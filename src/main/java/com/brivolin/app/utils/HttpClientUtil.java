/*
 * Synchronous HTTP helpers that return a fastjson object. sendPost sends a string map as a form
 * body, and sendGet requests the URL as given. Both take their connect, pool-request and socket
 * timeouts from SystemConfig. Both parse the body only on status 200 and close their client before
 * returning. They return null on other statuses and on caught I/O or parse failures, logging these
 * to Logcat and Bugly.
 */
package com.brivolin.app.utils;

import android.net.ParseException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.brivolin.app.config.SystemConfig;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.HttpClientUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpClientUtil {
    public static SystemConfig systemConfig;
    /**
     * 同步发送Post请求，返回JSON结果
     */
    public static JSONObject sendPost(String url, Map<String, String> params) {
        // A new client is built for every call and closed when it returns.
        CloseableHttpClient httpClient = createDefault();
        HttpPost httpPost = new HttpPost(url);
        // Connect 10,000 ms, waiting for a pooled connection 9,000 ms, socket inactivity 10,000
        // ms.
        httpPost.setConfig(RequestConfig.custom().setConnectTimeout(SystemConfig.CONNECT_TIMEOUT).setConnectionRequestTimeout(SystemConfig.CONNECTION_REQUEST_TIMEOUT).setSocketTimeout(SystemConfig.SOCKET_TIMEOUT).build());
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        // Each map entry becomes one form pair in the map's iteration order; a null params map
        // throws NullPointerException here, before any request.
        for (Map.Entry<String, String> entity : params.entrySet()) {
            String name = entity.getKey();
            String value = entity.getValue();
            nvps.add(new BasicNameValuePair(name, value));
        }

        CloseableHttpResponse response = null;
        try {
            // No charset is passed, so the entity uses its default encoding for the pairs.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            // If encoding or execution throws, response stays null and the next block returns
            // null.
            response = httpClient.execute(httpPost);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOException Error", e.getMessage());
            BuglyLog.w("IOException Error", e.getMessage());
        }
        // Any status other than 200 returns null without the body being read. The client is closed
        // on every path, which also releases the response.
        try {
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                String result;
                try {
                    result = EntityUtils.toString(entity);
                } catch (ParseException | IOException e) {
                    e.printStackTrace();
                    Log.e("ParseException Error", e.getMessage());
                    BuglyLog.w("ParseException Error", e.getMessage());
                    return null;
                }
                // A body that fastjson cannot read as an object throws out of the method, after
                // the finally block has closed the client.
                return JSONObject.parseObject(result);
            }
            return null;
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }
    }

    /**
     * A client with the builder's default settings; sendGet builds the same thing inline.
     */
    private static CloseableHttpClient createDefault() {
        return HttpClientBuilder.create().build();
    }

    /**
     * 同步发送Get请求，返回JSON结果
     */
    public static JSONObject sendGet(String url) {
        //Create a httpClient
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        //Define a HttpGet request which you want to execute
        HttpGet request = new HttpGet(url);
        // Same three timeouts as sendPost.
        request.setConfig(RequestConfig.custom().setConnectTimeout(SystemConfig.CONNECT_TIMEOUT).setConnectionRequestTimeout(SystemConfig.CONNECTION_REQUEST_TIMEOUT).setSocketTimeout(SystemConfig.SOCKET_TIMEOUT).build());
        try {
            //Execute the method
            HttpResponse response = httpClient.execute(request);
            // Any other status skips reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                String result;
                try {
                    result = EntityUtils.toString(entity);
                } catch (ParseException | IOException e) {
                    e.printStackTrace();
                    Log.w("ParseException Error", e.getMessage());
                    BuglyLog.w("ParseException Error", e.getMessage());
                    return null;
                }
                return JSONObject.parseObject(result);
            }

            /**url地址错误日志收集*/
            try {
                // Only a 404 reaches this parse of the status text "404". Any exception it raises
                // is caught, logged to Bugly with the URL, and reported as a caught exception.
                // Other non-200 statuses go straight to the null return.
                if (response.getStatusLine().getStatusCode() == 404) {
                    JSONObject.parseObject(String.valueOf(response.getStatusLine().getStatusCode()));
                }
            } catch (Exception e) {
                BuglyLog.e("url Error:" + url, e.getMessage());
                CrashReport.postCatchedException(e);
            }
        } catch (IOException e) {
            // A failed execute ends here, and null is returned once the client is closed.
            e.printStackTrace();
            Log.w("IOException Error", e.getMessage());
            BuglyLog.w("IOException Error", e.getMessage());
        } finally {
            // Closing the client also releases a response whose body was not read.
            HttpClientUtils.closeQuietly(httpClient);
        }
        // Reached for every non-200 status and every caught I/O failure.
        return null;
    }
}
