/*
 * Adds the server's data field as a string to the base response fields.
 */
package com.bellatro.teamoa.net.response;

/**
 * 字符串类型的响应, data 为服务器返回的 data 字段
 */
public class HttpResponseStringInfo extends HttpResponseBaseInfo {

	private String mData;

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	@Override
	public String toString() {
		// Appends data after the base text, so the logged string shows status, retCode, errors and
		// then data.
		return super.toString() + ", data=" + mData;
	}
}
