/*
 * Vertical layout that wraps a list inflated from XML with a pull-down header and a pull-up
 * footer, both moved by one value: the header's top margin. The header starts at a margin equal to
 * minus its height, so it sits just above the view. Raising the margin reveals the header, and
 * lowering it further shifts the list up to reveal the footer below. onInterceptTouchEvent takes
 * over a vertical move once startDrag finds the list at its top or bottom; onTouchEvent then
 * drives dragTo and, on lift, release. Each side moves through PULL, RELEASE and REFRESHING, and
 * callers must end REFRESHING with the matching complete method before another drag can start.
 */
package com.brivolin.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivolin.app.R;

/**
 * 下拉刷新 / 上拉加载: 头部和底部放在 XML 中的列表上下,
 * 拖动时改变头部的 topMargin 把它们拉出来.
 */
public class PullToRefreshView extends LinearLayout {

    private static final int PULL = 0;      // 拖动中, 未过高度
    private static final int RELEASE = 1;   // 已过高度, 松手即刷新
    /**
     * Entered only from release, and it blocks new drags until onHeaderRefreshComplete or
     * onFooterRefreshComplete sets the state back to PULL.
     */
    private static final int REFRESHING = 2;

    private static final int DIR_NONE = 0;
    private static final int DIR_DOWN = 1;  // 拉头部
    private static final int DIR_UP = 2;    // 拉底部

    private View mHeaderView;
    private View mFooterView;
    private ImageView mHeaderImage;
    private ImageView mFooterImage;
    private ProgressBar mHeaderProgress;
    private ProgressBar mFooterProgress;
    private TextView mHeaderText;
    private TextView mFooterText;
    private int mHeaderHeight;
    private int mFooterHeight;
    private AdapterView<?> mAdapterView;

    private int mTouchSlop;
    /**
     * Y of the last ACTION_DOWN; every drag distance is measured from here, including the slop
     * already moved.
     */
    private float mDownY;
    /**
     * Set by startDrag and cleared by release or by a new ACTION_DOWN; while it is not DIR_NONE,
     * each move goes straight to dragTo.
     */
    private int mDirection = DIR_NONE;
    private int mHeaderState = PULL;
    private int mFooterState = PULL;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The vertical order is what lets one top margin shift the list and the footer together.
        setOrientation(VERTICAL);
        // Moves shorter than this slop are left to the list, so taps and small scrolls are not
        // taken.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML 中的子 view 里找列表
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
                break;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        // 布局里头部/底部是固定高度
        mHeaderHeight = mHeaderView.getLayoutParams().height;
        ((LayoutParams) mHeaderView.getLayoutParams()).topMargin = -mHeaderHeight;
        // Index 0 puts the header before the list, and with its negative margin it is laid out
        // fully above the visible area.
        addView(mHeaderView, 0);

        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterHeight = mFooterView.getLayoutParams().height;
        // Appended last, below the list; it shows only when the header margin drops below minus
        // the header height.
        addView(mFooterView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            // Not intercepted, so the child still gets the down and the later moves until a drag
            // starts.
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mDirection = DIR_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(y - mDownY)) {
                    // 这次 move 也算进去, 之后的事件由 onTouchEvent 处理
                    dragTo(y);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            // Reached when no child took the down; returning true keeps the later moves coming
            // here.
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mDirection = DIR_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once a direction is set, each move repositions the views without checking the
                // slop or the list edge again.
                if (mDirection != DIR_NONE || startDrag(y - mDownY)) {
                    dragTo(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragTo runs for the lift point first, so release sees the state for the final
                // finger position.
                if (mDirection != DIR_NONE) {
                    dragTo(y);
                    release();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 判断这次拖动能否拉出头部或底部 */
    private boolean startDrag(float deltaY) {
        // While either side is refreshing, no new drag can start.
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        // A downward move needs the list at its top and an upward move needs it at its bottom;
        // otherwise the direction is cleared and the list keeps scrolling.
        if (deltaY > 0 && isListAtTop()) {
            mDirection = DIR_DOWN;
        } else if (deltaY < 0 && isListAtBottom()) {
            mDirection = DIR_UP;
        } else {
            mDirection = DIR_NONE;
        }
        return mDirection != DIR_NONE;
    }

    private boolean isListAtTop() {
        // An empty or missing list counts as at its top, and also at its bottom below, so either
        // pull works.
        if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
            return true;
        }
        // Both the position and the top edge are checked, because item 0 can be visible while
        // partly scrolled off.
        return mAdapterView.getFirstVisiblePosition() == 0
                && mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
    }

    private boolean isListAtBottom() {
        if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
            return true;
        }
        View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        // The last item must be fully visible above the bottom padding.
        return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
    }

    /** 按手指离按下点的距离摆放头部/底部 */
    private void dragTo(float y) {
        int distance = (int) (y - mDownY);
        if (mDirection == DIR_DOWN) {
            // With header height 60 and the finger 80px below the down point, the margin becomes
            // 20 and the state RELEASE; moving above the down point clamps the margin at -60.
            distance = Math.max(distance, 0);
            setHeaderTopMargin(distance - mHeaderHeight);
            updateHeader(distance >= mHeaderHeight ? RELEASE : PULL);
        } else if (mDirection == DIR_UP) {
            // The distance is flipped to positive for an upward pull: 70px up with header 60 and
            // footer 50 gives margin -130, and RELEASE because 70 >= 50.
            distance = Math.max(-distance, 0);
            setHeaderTopMargin(-mHeaderHeight - distance);
            updateFooter(distance >= mFooterHeight ? RELEASE : PULL);
        }
    }

    private void release() {
        if (mDirection == DIR_DOWN) {
            if (mHeaderState == RELEASE) {
                headerRefreshing();
            } else {
                // Short of the threshold, the header goes back to hidden and the state stays PULL.
                setHeaderTopMargin(-mHeaderHeight);
            }
        } else if (mDirection == DIR_UP) {
            if (mFooterState == RELEASE) {
                footerRefreshing();
            } else {
                // The footer hides again when the header margin is restored, since the footer
                // shows only through that margin.
                setHeaderTopMargin(-mHeaderHeight);
            }
        }
        // Cleared so the next move needs a fresh startDrag.
        mDirection = DIR_NONE;
    }

    private void headerRefreshing() {
        updateHeader(REFRESHING);
        // Margin 0 keeps the whole header in view while refreshing.
        setHeaderTopMargin(0);
        // With no listener set, the view still stays in REFRESHING until onHeaderRefreshComplete
        // runs.
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        updateFooter(REFRESHING);
        // With header 60 and footer 50, the margin is -110, which keeps exactly the footer's
        // height exposed at the bottom.
        setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private void updateHeader(int state) {
        mHeaderState = state;
        mHeaderImage.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        mHeaderProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mHeaderImage.setRotation(state == RELEASE ? 180 : 0);
        mHeaderText.setText(state == PULL ? R.string.pull_to_refresh_pull_label
                : state == RELEASE ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_refreshing_label);
    }

    private void updateFooter(int state) {
        mFooterState = state;
        mFooterImage.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        mFooterProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mFooterImage.setRotation(state == RELEASE ? 180 : 0);
        mFooterText.setText(state == PULL ? R.string.pull_to_refresh_footer_pull_label
                : state == RELEASE ? R.string.pull_to_refresh_footer_release_label
                : R.string.pull_to_refresh_footer_refreshing_label);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // The same params object is set again so that the view requests a new layout.
        mHeaderView.setLayoutParams(params);
    }

    /** 头部刷新结束, 收起头部 */
    public void onHeaderRefreshComplete() {
        // Listeners must call this once the refresh ends; otherwise mHeaderState stays REFRESHING
        // and startDrag refuses every pull.
        setHeaderTopMargin(-mHeaderHeight);
        updateHeader(PULL);
    }

    /** 底部加载结束, 收起底部 */
    public void onFooterRefreshComplete() {
        // The footer is hidden by the same header margin reset; without this call mFooterState
        // stays REFRESHING and all pulls are refused.
        setHeaderTopMargin(-mHeaderHeight);
        updateFooter(PULL);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
