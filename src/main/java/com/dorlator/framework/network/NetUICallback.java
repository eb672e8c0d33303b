/*
 * Base callback holding a Context and a request flag; subclasses must implement onSuccess(T),
 * while the flagged success hook and both error hooks do nothing by default.
 */
package com.dorlator.framework.network;

import android.content.Context;

/**
 * UI线程的网络回调，Ion在主线程调用onCompleted
 */
public abstract class NetUICallback<T> implements INetCallback<T> {

	protected Context context;

	/**
	 * 请求标记，原样传给带标记的回调
	 */
	protected String requestFlag;

	public NetUICallback(Context context) {
		this.context = context;
	}

	public abstract void onSuccess(T result);

	public void onSuccess(T result, String requestFlag) {
	}

	public void onError(Exception e, T result) {
	}

	public void onError(Exception e, T result, String requestFlag) {
	}
}
