/*
 * Plain holder that the HTTP layer fills with the status code, headers, the server's retCode and
 * its error list, while subclasses add the body. Success is judged by retCode alone.
 */
package com.bellatro.teamoa.net.response;

import org.apache.http.Header;

import java.util.List;

/**
 * 服务器响应信息: retCode 1 表示成功, 0 表示出错(errors)
 */
public class HttpResponseBaseInfo {

	private int mStatusCode;
	private Header[] mHeaders;
	private int mRetCode;
	private List<Error> mErrors;

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	public Header[] getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Header[] headers) {
		mHeaders = headers;
	}

	public int getRetCode() {
		return mRetCode;
	}

	public void setRetCode(int retCode) {
		mRetCode = retCode;
	}

	public List<Error> getErrors() {
		return mErrors;
	}

	public void setErrors(List<Error> errors) {
		mErrors = errors;
	}

	/**
	 * Only a retCode of exactly 1 counts, so an HTTP 200 that carries retCode 0 still fails, and
	 * the status code and errors are not consulted.
	 */
	public boolean isSuccess() {
		return mRetCode == 1;
	}

	@Override
	public String toString() {
		// Headers are left out of the text.
		return "statusCode=" + mStatusCode + ", retCode=" + mRetCode + ", errors=" + mErrors;
	}

	/**
	 * 错误信息: id 为错误码, message 为提示文字
	 */
	public static class Error {
		private String mId;
		private String mMessage;

		public void setId(String id) {
			mId = id;
		}

		public String getMessgeId() {
			return mId;
		}

		public String getHostMessage() {
			return mId;
		}

		public String getMessage() {
			return mMessage;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		@Override
		public String toString() {
			return "{id=" + mId + ", message=" + mMessage + "}";
		}
	}
}
