/*
 * Static helpers built around one private SharedPreferences file. That file holds the signed-in
 * mobile and token, a data version and several server addresses, each read and written by a
 * getter/setter pair. The class also checks mobile numbers and blank strings, measures the status
 * bar and reformats date text. It also launches the booking page and raises the refresh flags in
 * Constants. Every setter goes through commit, so the value has been written when the call
 * returns.
 */
package com.brivolin.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivolin.app.moudle.order.CreateOrderActivity;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 公共方法：保存的登录信息和接口地址（SharedPreferences）、格式检查
 */
public class CommonUtils {

    private static final String PREFS_NAME = "myzd";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All getters go through here. A missing key yields defValue, which is null for every key
     * except dataVersion, whose default is "0".
     */
    private static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    private static void setString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write ends, unlike
        // apply, so a call from the UI thread waits for storage.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getMobile(Context context) {
        return getString(context, "mobile", null);
    }

    public static void setMobile(Context context, String mobile) {
        setString(context, "mobile", mobile);
    }

    public static String getToken(Context context) {
        return getString(context, "token", null);
    }

    public static void setToken(Context context, String token) {
        setString(context, "token", token);
    }

    public static String getDataVersion(Context context) {
        // Defaults to "0", so a fresh install reads "0" rather than null.
        return getString(context, "dataVersion", "0");
    }

    public static void setDataVersion(Context context, String dataVersion) {
        setString(context, "dataVersion", dataVersion);
    }

    public static String getLocaldataFromNetUrl(Context context) {
        return getString(context, "localdataUrl", null);
    }

    public static void setLocaldataFromNetUrl(Context context, String url) {
        setString(context, "localdataUrl", url);
    }

    public static String getSendCodeUrl(Context context) {
        return getString(context, "sendCodeUrl", null);
    }

    public static void setSendCodeUrl(Context context, String url) {
        setString(context, "sendCodeUrl", url);
    }

    public static String getLoginUrl(Context context) {
        return getString(context, "loginUrl", null);
    }

    public static void setLoginUrl(Context context, String url) {
        setString(context, "loginUrl", url);
    }

    public static String getBookingListUrl(Context context) {
        return getString(context, "bookingListUrl", null);
    }

    public static void setBookingListUrl(Context context, String url) {
        setString(context, "bookingListUrl", url);
    }

    /**
     * 手机号：1开头的11位大陆手机号
     */
    public static boolean checkMobile(String mobile) {
        // For example, 13812345678 matches: it starts with 1, the 3 falls in 3-9, and nine more
        // digits follow. 12812345678 fails because 2 is out of range, and any length other than 11
        // fails.
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    public static boolean isStringEmpty(String str) {
        // Whitespace-only text counts as empty, so "   " and null both return true.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusHeight(Activity activity) {
        // Looks up the platform dimen by name; an id of 0 means it was not found, and the method
        // then returns 0 instead of throwing.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 日期格式转换：date按fromFormat解析后按toFormat输出，无法解析时返回null
     */
    public static String transformDte(String toFormat, String date, String fromFormat) {
        if (date == null) {
            return null;
        }
        try {
            // Both formatters use the default locale, and any failure returns null: text that does
            // not parse with fromFormat, or an invalid pattern, which throws in the constructor.
            // parse reads from the start of the text, so characters after a matching prefix are
            // ignored.
            return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 去预约：医生或团队
     */
    public static void goToCreateOrder(Context context, String id, String name, String dept, String hospital,
                                       String actionUrl, boolean isTeam) {
        // All six values go in as intent extras under the parm_ keys, and isTeam is stored as a
        // boolean, so the receiving activity must read it as one.
        Intent intent = new Intent(context, CreateOrderActivity.class);
        intent.putExtra("parm_doctor_id", id);
        intent.putExtra("parm_doctor_name", name);
        intent.putExtra("parm_doctor_dept", dept);
        intent.putExtra("parm_doctor_hp", hospital);
        intent.putExtra("parm_action_url", actionUrl);
        intent.putExtra("parm_order_type", isTeam);
        context.startActivity(intent);
    }

    /**
     * 所有页面重新请求数据
     */
    public static void initRefreshState() {
        // This only raises three static flags in Constants; nothing is fetched here.
        Constants.IS_SCALPEL_NEAD_REFRESH = true;
        Constants.IS_TEAM_NEAD_REFRESH = true;
        Constants.IS__HOSPITAL_NEAD_REFRESH = true;
    }
}
