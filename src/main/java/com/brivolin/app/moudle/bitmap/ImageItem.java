/*
 * Serializable pair of a display path and an original address, so lists of chosen images can
 * travel as an Intent extra.
 */
package com.brivolin.app.moudle.bitmap;

import java.io.Serializable;

/**
 * 选中的图片：imagePath 显示用（本地路径或缩略图地址），upImagePath 原图地址
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imagePath;
    public String upImagePath;

    public ImageItem() {
    }
}
