/*
 * Thin wrapper around Ion. Each with call makes a Net for one Context, and fetch sends the request
 * and parses the reply through a Gson TypeToken into the given callback. displayImage loads a URL
 * straight into an ImageView with one fallback drawable.
 */
package com.dorlator.framework.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求，交给Ion执行
 */
public class Net {

	private Context context;

	private Net(Context context) {
		this.context = context;
	}

	public static Net with(Context context) {
		return new Net(context);
	}

	/**
	 * 请求数据并按type解析；params为空时GET，否则POST表单
	 */
	public <T> void fetch(String url, Map<String, ?> params, TypeToken<T> type, NetUICallback<T> callback) {
		if (params == null || params.isEmpty()) {
			Ion.with(context).load(url).as(type).setCallback(callback);
			return;
		}
		Map<String, List<String>> body = new HashMap<String, List<String>>();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// Each value becomes a one-item list holding its String.valueOf form, so a null value
			// is sent as the text null.
			body.put(entry.getKey(), Collections.singletonList(String.valueOf(entry.getValue())));
		}
		Builders.Any.B builder = Ion.with(context).load("POST", url);
		builder.setBodyParameters(body).as(type).setCallback(callback);
	}

	/**
	 * 显示网络图片，地址为空或加载失败时显示默认图
	 */
	public static void displayImage(String url, ImageView view, int defaultResId) {
		// A null or empty URL skips Ion and shows the default image at once.
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(defaultResId);
			return;
		}
		Ion.with(view).placeholder(defaultResId).error(defaultResId).load(url);
	}
}
