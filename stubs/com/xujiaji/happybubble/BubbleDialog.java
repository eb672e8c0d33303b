// Stand-in for the happy-bubble library's BubbleDialog, which no registry serves: a dialog whose
// window sits under the clicked view (above it for Position.TOP), moved by offsetY; its content is
// the BubbleLayout wrapping the view a subclass gives to setBubbleContentView.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Arrays;

@SuppressWarnings("unchecked")
public class BubbleDialog<T extends BubbleDialog> extends Dialog {

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private Position[] positions = {Position.BOTTOM};
    private int offsetY;
    private BubbleLayout bubbleLayout;
    private View contentView;
    private View clickedView;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public T setPosition(Position... positions) {
        this.positions = positions;
        return (T) this;
    }

    public T setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return (T) this;
    }

    public T setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return (T) this;
    }

    public T setClickedView(View clickedView) {
        this.clickedView = clickedView;
        return (T) this;
    }

    public T setBubbleContentView(View contentView) {
        this.contentView = contentView;
        return (T) this;
    }

    @Override
    public void show() {
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(getContext());
        }
        if (contentView != null && contentView.getParent() == null) {
            bubbleLayout.addView(contentView);
        }
        if (bubbleLayout.getParent() == null) {
            setContentView(bubbleLayout);
        }
        placeWindow();
        super.show();
    }

    // 以屏幕坐标把窗口放在被点击的控件下方（TOP 时在上方），水平居中且不超出屏幕
    private void placeWindow() {
        if (clickedView == null) {
            return;
        }
        int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
        bubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = bubbleLayout.getMeasuredWidth();
        int h = bubbleLayout.getMeasuredHeight();
        int[] loc = new int[2];
        clickedView.getLocationOnScreen(loc);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.x = Math.max(0, Math.min(loc[0] + (clickedView.getWidth() - w) / 2, screenW - w));
        // Only TOP is checked here, and it wins whenever it is listed, so LEFT, RIGHT and BOTTOM
        // all put the window below the view in this stub, unlike the happy-bubble library, which
        // places the bubble beside the view for LEFT and RIGHT.
        if (Arrays.asList(positions).contains(Position.TOP)) {
            lp.y = loc[1] - h + offsetY;
        } else {
            lp.y = loc[1] + clickedView.getHeight() + offsetY;
        }
        window.setAttributes(lp);
    }
}
