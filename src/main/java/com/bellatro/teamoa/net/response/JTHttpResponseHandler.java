/*
 * Returns itself as the handler, because the AsyncHttpResponseHandler it extends is already the
 * type the loopj client accepts.
 */
package com.bellatro.teamoa.net.response;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 基于 AsyncHttpResponseHandler 的响应处理
 */
public abstract class JTHttpResponseHandler extends AsyncHttpResponseHandler implements IHttpResponseHandle {

	@Override
	public Object getResponseHandler() {
		return this;
	}
}
