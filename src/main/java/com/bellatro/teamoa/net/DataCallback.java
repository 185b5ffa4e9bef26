package com.bellatro.teamoa.net;

/**
 * 得到数据后的回调接口
 *
 */
public interface DataCallback {

	/**
	 * 
	 * @param data 数据源对象
	 */
	void onSuccess(Object data);

	/**
	 * 
	 * @param error 错误信息
	 */
	void onFail(String error);
}
