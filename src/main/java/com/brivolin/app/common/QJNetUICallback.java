/*
 * Network callback for screens: it closes the shared loading dialog for its context, then hands
 * the result to the framework callback.
 */
package com.brivolin.app.common;

import android.content.Context;

import com.brivolin.app.widget.LoadingDialog;
import com.dorlator.framework.network.IResult;

/**
 * 界面的网络回调：完成时先关闭请求时打开的加载框
 */
public abstract class QJNetUICallback<T extends IResult> extends com.dorlator.framework.common.QJNetUICallback<T> {

    public QJNetUICallback(Context context) {
        super(context);
    }

    @Override
    public void onCompleted(Exception e, T result) {
        LoadingDialog.getInstance(context).dismiss();
        super.onCompleted(e, result);
    }
}
