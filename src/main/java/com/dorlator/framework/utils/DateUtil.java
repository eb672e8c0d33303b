/*
 * Converts between text and dates. getLongForm parses "yyyy-MM-dd HH:mm" into epoch milliseconds
 * in the default time zone, and getStringYMD formats a Date as "yyyy-MM-dd".
 */
package com.dorlator.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private final static DateFormat FORMATOR_YMDHm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static long getLongForm (String dateStr){
        long millionSeconds = 0;//毫秒
        try {
            millionSeconds = FORMATOR_YMDHm.parse(dateStr).getTime();//毫秒
        } catch(ParseException e) {
            e.printStackTrace();
        }
        // Stays 0 when parsing fails, so a failure looks the same as a parse of the epoch itself.
        return millionSeconds;
    }

    public static String getStringYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static void main(String[] args) {
        String timeString = "2013-1-15 20:10";
        DateUtil.getLongForm(timeString);
    }
}
