package com.dorlator.framework.network;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.apache.http.NameValuePair;

public interface IMetadata<T extends IResult> {

	public final static String GET = "GET";
	public final static String POST = "POST";

	/**
	 * 获取请求地址
	 * 
	 * @return
	 */
	String getUrl();

	/**
	 * 获取User-Agent
	 * 
	 * @return
	 */
	String getUserAgent();

	/**
	 * header消息
	 * @return
     */
	NameValuePair[] getHeader();

	/**
	 * 请求方法[可空]
	 * 
	 * @return
	 */
	String getMethod();

	/**
	 * 请求参数
	 * 
	 * @return
	 */
	Map<String, Object> getParameters();

	/**
	 * 请求参数
	 *
	 * @return
     */
	Map<String, Object> getMultiParameters();

	/**
	 * 返回数据映射
	 * 
	 * @return
	 */
	TypeToken<T> getType();
}
