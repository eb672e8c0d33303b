/*
 * Builds a bubble menu of three text rows stacked vertically, with one-pixel dividers between
 * them. Clicking a row passes that row's label to the listener set through setClickListener, so
 * callers tell the actions apart by comparing label strings taken from ITEMS.
 */
package com.brivolin.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xujiaji.happybubble.BubbleDialog;

/**
 * “更多”气泡菜单：刷新、分享到微信、分享到朋友圈
 */
public class CustomOperateDialog extends BubbleDialog<CustomOperateDialog> {

    private static final String[] ITEMS = {"刷新", "分享到微信", "分享到朋友圈"};

    private OnClickCustomButtonListener mListener;

    public CustomOperateDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < ITEMS.length; i++) {
            // Dividers go only before the second and later rows, so three items give two lines and
            // none sit above the first row or below the last.
            if (i > 0) {
                // 分隔线
                View line = new View(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.line_color));
                container.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // Captured per iteration so each click reports its own label; editing the ITEMS text
            // changes what listeners must match.
            final String name = ITEMS[i];
            TextView textView = new TextView(context);
            textView.setText(name);
            textView.setTextSize(15);
            textView.setTextColor(context.getResources().getColor(R.color.light_black));
            textView.setGravity(Gravity.CENTER);
            // Padding is given in dp and converted to pixels: at density 3.0 that is 60 px left
            // and right and 36 px top and bottom.
            textView.setPadding((int) (20 * density), (int) (12 * density),
                    (int) (20 * density), (int) (12 * density));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after construction;
                    // with none set, clicks do nothing.
                    if (mListener != null) {
                        mListener.onClick(name);
                    }
                }
            });
            container.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setBubbleContentView(container);
    }

    public void setClickListener(OnClickCustomButtonListener listener) {
        this.mListener = listener;
    }

    public interface OnClickCustomButtonListener {
        void onClick(String name);
    }
}
