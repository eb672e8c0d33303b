/*
 * Pages the home banner images. instantiateItem creates a fresh ImageView for each page, fills it
 * through Net.displayImage and adds it to the container. destroyItem removes it again, and no view
 * is reused. The ImageView itself is the page key that isViewFromObject compares by identity.
 */
package com.brivolin.app.moudle.scalpel.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivolin.app.R;
import com.brivolin.app.moudle.scalpel.bean.BannerEntity;
import com.dorlator.framework.network.Net;

import java.util.List;

/**
 * 首页轮播图: 每页一张图片.
 */
public class AdViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<BannerEntity> banners;

    public AdViewPagerAdapter(Context context, List<BannerEntity> banners) {
        mContext = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null banner list gives zero pages.
        return banners != null ? banners.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Net.displayImage(banners.get(position).getImageUrl(), imageView, R.drawable.home_img);
        container.addView(imageView);
        // Returning the view as its own key is what lets isViewFromObject compare by identity and
        // destroyItem cast the object back to View.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
