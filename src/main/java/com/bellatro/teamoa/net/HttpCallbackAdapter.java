/*
 * Implements HttpCallback with empty bodies and a request id of 0, so a subclass overrides only
 * the callbacks it needs.
 */
package com.bellatro.teamoa.net;

import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;

public class HttpCallbackAdapter implements HttpCallback {

	@Override
	public void onHttpSuccess(int requestId,HttpResponseBaseInfo hrbcb) {
	}

	@Override
	public void onHttpFailtrue(int requestId,Throwable error,HttpResponseBaseInfo hr) {
	}

	@Override
	public int getRequestId() {
		return 0;
	}

	@Override
	public void onFinish(int requestId) {
	}


}
