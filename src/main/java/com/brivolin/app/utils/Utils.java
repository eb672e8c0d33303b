/*
 * Returns the text after the last separator in an error message.
 */
package com.brivolin.app.utils;

/**
 * 工具方法
 */
public class Utils {

    /**
     * 错误信息中最后一个分隔符之后的部分；没有分隔符时返回原文
     */
    public static String getErrorMessage(String message, String separator) {
        if (message == null) {
            return "";
        }
        int index = message.lastIndexOf(separator);
        // For example, "a:b:c" with ":" gives "c"; a null message gives "".
        return index < 0 ? message : message.substring(index + separator.length());
    }
}
