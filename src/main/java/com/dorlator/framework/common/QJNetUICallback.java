/*
 * Turns a completed request into success or error calls. onSuccess runs only when there is no
 * exception, the result is non-null and its status equals "ok" exactly; otherwise onError runs.
 * Each outcome calls both the plain variant and the requestFlag variant.
 */
package com.dorlator.framework.common;

import android.content.Context;

import com.dorlator.framework.network.IResult;
import com.dorlator.framework.network.NetUICallback;

/**
 * UI线程回调方法
 * 
 */
public abstract class QJNetUICallback<T extends IResult>  extends
		NetUICallback<T> {

	public QJNetUICallback(Context context) {
		super(context);
	}

	/**
	 * 获取到数据
	 * 
	 * @param e
	 * @param result
	 */
	@Override
	public void onCompleted(Exception e, T result) {
		if (e == null && result != null) {
			if ("ok".equals(result.status())) {
				onSuccess(result);
				onSuccess(result, requestFlag);
			} else {
				onError(e, result);
				onError(e, result, requestFlag);
			}
		} else {
			onError(e, result);
			onError(e, result, requestFlag);
		}
	}

}
