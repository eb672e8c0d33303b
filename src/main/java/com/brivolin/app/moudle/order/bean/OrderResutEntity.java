package com.brivolin.app.moudle.order.bean;

/**
 * 创建预约的结果: the new booking's id and the address its images are uploaded to.
 */
public class OrderResutEntity {

    private String booking_id;
    private String actionUrl;

    public String getBooking_id() {
        return booking_id;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
