/*
 * Keeps the response body as unparsed bytes, next to the base status, headers, retCode and errors.
 */
package com.bellatro.teamoa.net.response;

/**
 * 原始字节类型的响应
 */
public class HttpResponseRawInfo extends HttpResponseBaseInfo {

	private byte[] mRaw;

	public byte[] getRaw() {
		return mRaw;
	}

	public void setRaw(byte[] raw) {
		mRaw = raw;
	}
}
