/*
 * Turns the close-system-dialogs broadcast into Home key callbacks. After start registers the
 * receiver, a reason of homekey calls onHomeBtnPress and recentapps calls onHomeBtnLongPress. stop
 * must follow start on the same context.
 */
package com.brivolin.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home键监听：系统在按Home键时发出ACTION_CLOSE_SYSTEM_DIALOGS广播
 */
public class HomeListener {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private OnHomeBtnPressLitener mOnHomeBtnPressListener;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts without a reason, or arriving before a listener is set, are dropped; any
            // other reason is ignored below.
            if (mOnHomeBtnPressListener == null || reason == null) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mOnHomeBtnPressListener.onHomeBtnPress();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mOnHomeBtnPressListener.onHomeBtnLongPress();
            }
        }
    };

    public HomeListener(Context context) {
        mContext = context;
    }

    public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
        mOnHomeBtnPressListener = listener;
    }

    public void start() {
        // Pair with stop before the context is destroyed, or Android reports the receiver as
        // leaked.
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so call
        // this only once, after start.
        mContext.unregisterReceiver(mReceiver);
    }

    public interface OnHomeBtnPressLitener {
        void onHomeBtnPress();

        void onHomeBtnLongPress();
    }
}
