package com.bellatro.teamoa.net;

import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;

public interface HttpCallback {

	/**
	 * 用于外部指定RequestId
	 * @return
	 */
	int getRequestId();

	/**
	 * Http请求，网络访问，服务器正常返回
	 * 
	 * @param httpResponse
	 *            http 响应
	 * @param requestId
	 *            ReqeuestId
	 */
	void onHttpSuccess(int requestId, HttpResponseBaseInfo httpResponse);

	/**
	 * Http请求失败:
	 * 
	 * @param error
	 *            e
	 * @param httpResponse
	 *            封装为统一错误码和错误信息
	 * @param requestId
	 *            ReqeuestId
	 */
	void onHttpFailtrue(int requestId, Throwable error,	HttpResponseBaseInfo httpResponse);

	/**
	 * 请求结束时的回调
	 * @param requestId
	 */
	void onFinish(int requestId);
}
