/*
 * Central constants: the API string, the timestamp query fragment, base and image addresses, the
 * error-reporting app ID, timeouts in milliseconds, cache sizes, an MD5 switch and a splash
 * duration. IMAGE_URL and BASE_URL are not final, so other code can reassign them at runtime,
 * which changes every URL DataAccess builds afterwards.
 */
package com.brivolin.app.config;

public class SystemConfig {

    /*----------------------------------------- 版本 ----------------------------------------*/
    /**
     * API
     */
    public static final String API = "1";

    /**
     * 请求时间
     */
    public static final String PARAM_TIME = "&timestamp=";

    /**
     * 图片地址
     */
    public static String IMAGE_URL = "https://services.example/patient/";

    /**
     * 基础地址
     */
    public static String BASE_URL = "https://services.example/app-version/api/v1/version";

    /*----------------------------------------- bug ----------------------------------------*/
    /**
     * 错误日志平台应用ID
     */
    public static final String BUG_LY_APP_ID = "YOUR_BUGLY_APP_ID";
    /**
     * 全局默认超时时间
     */
    public static final Integer CONNECT_TIMEOUT = 10 * 1000;

    /**
     * 全局socket超时时间
     */
    public static final Integer SOCKET_TIMEOUT = 10 * 1000;

    /**
     * 请求超时时间
     */
    public static final Integer CONNECTION_REQUEST_TIMEOUT = 9 * 1000;

    /**
     * 缓存大小
     */
    public static final Integer CACHE_MAX_SIZE = 10*1024;

    /**
     * 30*1024*1024 is 31,457,600, computed in int and widened to long; it stays well below
     * Integer.MAX_VALUE.
     */
    public static final long MAX_CACHE_SIZE =30*1024*1024;

    /**
     * md5加密开关
     */
    public static final boolean IS_MD5 = false;

    /**
     * 启动页时间
     */
    public static final Integer LOADING_TIME = 3000;
}
