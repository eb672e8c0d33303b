/*
 * A ViewPager fills the frame, and a bottom strip on top of it shows the current page's title and
 * one dot per page. A Handler reposts a Runnable every mDuration milliseconds to move forward one
 * page, wrapping from the last page to the first. setAdapter rebuilds the dots, and the
 * page-change listener keeps the selected dot and the title in step with the page shown.
 * Auto-cycling runs from startAutoCycle until stopAutoCycle, because the task keeps rescheduling
 * itself.
 */
package com.brivolin.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolin.app.moudle.scalpel.adpter.AdViewPagerAdapter;

/**
 * 轮播图: ViewPager 加底部的标题和圆点指示, 每隔 duration 毫秒自动翻到下一页, 最后一页后回到第一页.
 */
public class AdView extends FrameLayout {

    private BannerPager mViewPager;
    private TextView mTitleView;
    private LinearLayout mIndicator;
    private AdViewPagerAdapter mAdapter;
    private boolean mCanScroll = true;
    private int mDuration = 4000;
    /**
     * Bound to the looper of the thread that builds the view, so the cycle task runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 0) {
                // With 3 pages, current page 2 goes to (2 + 1) % 3 = 0, which is the first page.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdapter.getCount(), true);
            }
            // Reposts itself even when there is no adapter or no page, so the ticking continues
            // until stopAutoCycle removes it.
            mHandler.postDelayed(this, mDuration);
        }
    };

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new BannerPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 底部: 标题 + 圆点
        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(5);
        bottom.setPadding(pad, pad, pad, pad);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xFFFFFFFF);
        mTitleView.setTextSize(14);
        mTitleView.setSingleLine(true);
        bottom.addView(mTitleView);
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setGravity(Gravity.RIGHT);
        bottom.addView(mIndicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added after the pager, so it is drawn over the pager's bottom edge.
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Fires both for swipes and for the cycle task's setCurrentItem, so both keep the dots and
        // the title in sync.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
    }

    public void setAdapter(AdViewPagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        mIndicator.removeAllViews();
        // One 7dp dot with 3dp side margins for each page; the dot count is fixed here, so a later
        // change in the adapter's count shows only after setAdapter runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundDrawable(dotDrawable());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
            lp.setMargins(dp(3), 0, dp(3), 0);
            mIndicator.addView(dot, lp);
        }
        // Sets the dot and title for the page already showing, without waiting for a page change.
        selectPage(mViewPager.getCurrentItem());
    }

    /** 自动翻页间隔, 毫秒 */
    public void setDuration(int duration) {
        // Read at each repost, so a new value applies from the next scheduled step.
        mDuration = duration;
    }

    /** 圆点一行的对齐, 取 Gravity 常量 */
    public void setIndicatorGravity(int gravity) {
        mIndicator.setGravity(gravity);
    }

    public void setTitleViewVisibility(int visibility) {
        mTitleView.setVisibility(visibility);
    }

    /** false 时不能用手指滑动, 只自动翻页 */
    public void setmCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void startAutoCycle() {
        // Removing first leaves at most one pending task, so repeated calls do not make the pages
        // turn faster.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, mDuration);
    }

    public void stopAutoCycle() {
        mHandler.removeCallbacks(mCycleTask);
    }

    private void selectPage(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // Only the dot at position is selected, and its StateListDrawable switches to the
            // selected color.
            mIndicator.getChildAt(i).setSelected(i == position);
        }
        // The title is cleared when there is no adapter or no page.
        mTitleView.setText(mAdapter != null && mAdapter.getCount() > 0 ? mAdapter.getPageTitle(position) : null);
    }

    /** 圆点: 选中绿色, 未选中灰色 */
    private StateListDrawable dotDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // The selected state goes in before the empty catch-all state, because a StateListDrawable
        // uses the first state that matches.
        drawable.addState(new int[]{android.R.attr.state_selected}, oval(0xFF2DB391));
        drawable.addState(new int[]{}, oval(0xFFCCCCCC));
        return drawable;
    }

    private GradientDrawable oval(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        return shape;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 7dp at density 1.5 gives (int)(10.5 + 0.5) = 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 可以关掉手指滑动的 ViewPager */
    private class BannerPager extends ViewPager {

        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While scrolling is off, both methods return false, so swipes do nothing; the cycle
            // task still moves pages through setCurrentItem.
            return mCanScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mCanScroll && super.onTouchEvent(ev);
        }
    }
}
