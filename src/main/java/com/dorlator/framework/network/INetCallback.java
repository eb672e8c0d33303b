package com.dorlator.framework.network;

import com.koushikdutta.async.future.FutureCallback;

/**
 * 网络请求回调接口
 * 
 */
@SuppressWarnings("rawtypes")
public interface INetCallback<T> extends FutureCallback<T> {

}
