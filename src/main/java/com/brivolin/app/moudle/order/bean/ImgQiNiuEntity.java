/*
 * Holds two image address strings, a full file URL and a thumbnail URL, as a plain bean with
 * getters and setters and no checks.
 */
package com.brivolin.app.moudle.order.bean;

public class ImgQiNiuEntity {

    private String absFileUrl;
    private String thumbnailUrl;

    public String getAbsFileUrl() {
        return absFileUrl;
    }

    public void setAbsFileUrl(String absFileUrl) {
        this.absFileUrl = absFileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
