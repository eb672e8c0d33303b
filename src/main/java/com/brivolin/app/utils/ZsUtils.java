/*
 * Tests that a string is neither null nor of length zero; a string of only spaces counts as not
 * empty.
 */
package com.brivolin.app.utils;

public class ZsUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
