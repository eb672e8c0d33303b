/*
 * Read-only record of a data version and the server addresses for local data, sending codes, login
 * and booking lists, each exposed through a getter with no setters.
 */
package com.brivolin.app.entity;

/**
 * 本地数据: data version and the server addresses the app stores.
 */
public class LocaldataEntity {

    private String version;
    private String localdataUrl;
    private String sendCodeUrl;
    private String loginUrl;
    private String bookingListUrl;

    public String getVersion() {
        return version;
    }

    public String getLocaldataUrl() {
        return localdataUrl;
    }

    public String getSendCodeUrl() {
        return sendCodeUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getBookingListUrl() {
        return bookingListUrl;
    }
}
