/*
 * ScrollView subclass with no behavior of its own; its three constructors only forward to
 * ScrollView, so it can be created in code or from XML.
 */
package com.brivolin.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页外层的 ScrollView, 里面放不滚动的列表和网格.
 */
public class ScrollviewForRecycler extends ScrollView {

    public ScrollviewForRecycler(Context context) {
        super(context);
    }

    public ScrollviewForRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollviewForRecycler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
