package com.bellatro.teamoa.net.response;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * http 响应处理
 */
public interface IHttpResponseHandle extends ResponseHandlerInterface {

	/** 交给 http 客户端使用的 handler */
	Object getResponseHandler();
}
