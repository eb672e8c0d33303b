/*
 * Lazily created singleton holding the one list of chosen images that several screens read and
 * change. clearData empties that same list object, so references obtained earlier also see it
 * empty.
 */
package com.brivolin.app.moudle.bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择的共享数据：选图页、预览页和提交页用同一个列表
 */
public class BimpTempHelper {

    private static BimpTempHelper instance;

    private List<ImageItem> imageItemsChoosend = new ArrayList<ImageItem>();

    private BimpTempHelper() {
    }

    public static synchronized BimpTempHelper getInstance() {
        if (instance == null) {
            instance = new BimpTempHelper();
        }
        return instance;
    }

    /**
     * 返回共享列表本身，调用方的增删会直接改变选中数据
     */
    public List<ImageItem> getImageItemsChoosend() {
        return imageItemsChoosend;
    }

    public void clearData() {
        imageItemsChoosend.clear();
    }
}
