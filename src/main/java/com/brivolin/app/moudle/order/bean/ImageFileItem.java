package com.brivolin.app.moudle.order.bean;

/**
 * A file uploaded to a booking: full-size and thumbnail URLs.
 */
public class ImageFileItem {

    private String absFileUrl;
    private String absThumbnailUrl;

    public String getAbsFileUrl() {
        return absFileUrl;
    }

    public String getAbsThumbnailUrl() {
        return absThumbnailUrl;
    }
}
