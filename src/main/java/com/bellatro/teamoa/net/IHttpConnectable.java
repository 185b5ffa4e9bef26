package com.bellatro.teamoa.net;

import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;

/**
 * httpConnectable interfact
 *
 */
public interface IHttpConnectable {

	/**
	 * http get请求
	 * 
	 * @param urlString
	 * @param params
	 * @param responseHandle
	 */
	public void get(String urlString, JTHttpRequestParams params,
			IHttpResponseHandle responseHandle);

	/**
	 * http post请求
	 *
	 * @param urlString
	 * @param params
	 * @param responseHandle
	 */
	public void post(String urlString, JTHttpRequestParams params,
			IHttpResponseHandle responseHandle);
	/**
	 * http put 请求
	 * @param urlString
	 * @param params
	 * @param responseHandle
	 */
	public void put(String urlString,JTHttpRequestParams params,
			IHttpResponseHandle responseHandle);

	/**
	 * http delete请求
	 * @param urlString
	 * @param responseHandle
	 */
	public void delete(String urlString,
			IHttpResponseHandle responseHandle);
}
