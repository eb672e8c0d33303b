/*
 * Fetches a text body over HTTP GET from a URL built by DataAccess.getVersionUrl, and reads the
 * app's version code and name from the package manager. postToServer wraps the body in a
 * StringBuilder, or returns null on a non-200 status or any exception. The connection is
 * disconnected in every case. The version helpers fall back to -1 or an empty string when the
 * package lookup fails.
 */
package com.brivolin.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brivolin.app.config.SystemConfig;
import com.brivolin.app.http.DataAccess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Common {

    /*向服务器请求服务的地址*/
    public static final String SERVER_ADDRESS = "/demo.php";

    /*下载最新APP的地址*/
    public static final String UPDATESOFTADDRESS = "/test.apk";

    /**
     * 向服务器发送请求，返回字符串
     * @param params 请求参数（未使用）
     * @return 服务器返回的字符串
     */
    public static StringBuilder postToServer(Map<String, String> params){
        // The URL is SystemConfig.BASE_URL with SERVER_ADDRESS appended, so the path ends in
        // "/demo.php"; params take no part in the request.
        String spec = DataAccess.getVersionUrl(SERVER_ADDRESS);
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(spec);
            connection= (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");//请求方式为get
            connection.setConnectTimeout(SystemConfig.CONNECT_TIMEOUT);//请求超时为10秒
            // Only status 200 reads the body; any other status falls through to the final null
            // return.
            if(connection.getResponseCode() == 200){
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while ((len=is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                // Bytes are decoded with the platform default charset.
                String html = new String(baos.toByteArray());
                baos.close();
                return new StringBuilder(html);
            }
        } catch (Exception e) {
            Log.e("getVersion error:", e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs after success, a non-200 status or an exception alike; connection is still null
            // only if URL parsing or openConnection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Wraps the given string unchanged; a null argument makes the StringBuilder constructor throw
     * NullPointerException.
     */
    public static StringBuilder onSuccessReturnJson(String jsonStr){
        StringBuilder str = new StringBuilder(jsonStr);
        return str;
    }

    /**
     * 获取当前程序的版本号
     */
    public static int getVerCode(Context context) {
        // Stays -1 when getPackageInfo throws NameNotFoundException.
        int verCode = -1;
        try {
            verCode = context.getPackageManager()
                    .getPackageInfo("com.brivolin.myzd", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verCode;
    }

    /**
     * 获取当前程序的版本名
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo("com.brivolin.myzd", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verName;
    }
}
