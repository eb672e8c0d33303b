/*
 * Callback pair for a load: success carries a result object and a next value, and error carries
 * the exception and the result.
 */
package com.dorlator.framework.utils;

import com.dorlator.framework.common.QjResult;

import java.util.HashMap;

/**
 * 加载的回调
 *
 */
public interface ILoadListener {

	public void onSuccess(Object obj, String next);

	public void onError(final Exception e, final QjResult<HashMap<String, String>> result);
}
