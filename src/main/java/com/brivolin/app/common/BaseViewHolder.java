/*
 * Row holder for list adapters: it keeps the row view, leaves filling it from one data item per
 * position to subclasses, and loads images through Net with a fallback resource.
 */
package com.brivolin.app.common;

import android.view.View;
import android.widget.ImageView;

import com.dorlator.framework.network.Net;

/**
 * 列表项的ViewHolder
 */
public abstract class BaseViewHolder<T> {

    protected View view;

    public BaseViewHolder(View view) {
        this.view = view;
    }

    public abstract void populateView(int position, T data);

    protected void displayImage(String url, ImageView imageView, int defaultResId) {
        Net.displayImage(url, imageView, defaultResId);
    }
}
