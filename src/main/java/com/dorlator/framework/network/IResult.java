package com.dorlator.framework.network;

/**
 * 数据信息接口
 * 
 */
public interface IResult<T> {

	/**
	 * 返回的结果状态
	 * 
	 * @return
	 */
	public String status();

	/**
	 * 返回错误的代号标记;
	 * 
	 * @return 错误代号
	 */
	public String errorCode();

	/**
	 * 返回错误的提示信息;
	 * 
	 * @return 错误提示信息
	 */
	public String errorMsg();

	/**
	 * 获取到返回的数据信息
	 * 
	 * @return
	 */
	T getResults();

}
