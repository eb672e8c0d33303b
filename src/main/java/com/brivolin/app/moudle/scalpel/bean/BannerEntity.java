package com.brivolin.app.moudle.scalpel.bean;

import java.io.Serializable;

/**
 * 轮播图: image and the address it opens; cached with ScalpelEntity, so Serializable.
 */
public class BannerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageUrl;
	private String actionUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}
}
