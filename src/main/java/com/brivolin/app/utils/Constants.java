/*
 * Holds the API base address, the common query suffixes added to request URLs, and mutable static
 * refresh flags that live in memory only for the life of the process.
 */
package com.brivolin.app.utils;

/**
 * 接口地址和全局状态
 */
public class Constants {

    /**
     * 接口基础地址
     */
    public static String baseURL = "http://api.medapp.example/api2/";

    /**
     * 公共参数，接在没有参数的地址后
     */
    public static String basePARAM = "?os=android";

    /**
     * 公共参数，接在已有参数的地址后
     */
    public static String basePARAM_AND = "&os=android";

    /**
     * 各页面是否需要重新请求数据（按Home键或锁屏后置为true）
     */
    public static boolean IS_SCALPEL_NEAD_REFRESH;
    public static boolean IS_TEAM_NEAD_REFRESH;
    public static boolean IS__HOSPITAL_NEAD_REFRESH;
}
