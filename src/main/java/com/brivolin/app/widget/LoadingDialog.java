/*
 * Loading dialog built from a custom style and layout, which a touch outside it cannot cancel.
 */
package com.brivolin.app.widget;

import android.app.Dialog;
import android.content.Context;

import com.brivolin.app.R;

/**
 * 加载中对话框: 同一个 Context 共用一个实例, 换了 Context 就新建一个.
 */
public class LoadingDialog extends Dialog {

    /**
     * The static field keeps the last Context reachable until a call with a different Context
     * replaces it.
     */
    private static LoadingDialog instance;
    private final Context mContext;

    private LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        mContext = context;
        setContentView(R.layout.loading_dialog_layout);
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog getInstance(Context context) {
        // Contexts are compared by reference, not with equals.
        if (instance == null || instance.mContext != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }
}
