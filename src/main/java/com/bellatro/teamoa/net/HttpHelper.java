/*
 * Builds loopj response handlers that turn raw HTTP results into HttpResponseBaseInfo objects and
 * report them to an HttpCallback. A ResponseHandlerBuilder holds an optional loading dialog and
 * the response type. build wraps a callback in a JTHttpResponseHandler. Its onStart shows the
 * dialog and fixes the type per request id. onSuccess parses the body as a JSON envelope or keeps
 * the raw bytes. onFailure maps the status or exception to an error code. onFinish dismisses the
 * dialog and calls the callback's onFinish. Parse and network failures both reach onHttpFailtrue
 * as a retCode 0 response with one error.
 */
package com.bellatro.teamoa.net;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseRawInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;
import com.bellatro.teamoa.net.response.JTHttpResponseHandler;
import com.bellatro.teamoa.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {


	/** 是否在主线程执行 */
	private static boolean isMainThread;

	/**
	 * http http response 的类型
	 *
	 */
	public static enum BuildType {
		BUILD_TYPE_RAW, BUILD_TYPE_STRING
	}

	/**
	 * HttpClient 的回调 Handler 辅助类 用于创建ResponesHandler对象
	 *
	 */
	public static class ResponseHandlerBuilder {
		private Activity mActivity;
		String TAG = this.getClass().getSimpleName();
		Dialog mDialog;
		
		/**
		 * Maps a request id to the build type first used with it, so a later request with the same
		 * id parses its body the same way.
		 */
		SparseArray<BuildType> mTypeCache = new SparseArray<BuildType>();
		
		/** 设置 loading框，请求开始时显示，请求结束时消失 */
		public ResponseHandlerBuilder setDialog(Dialog dialog) {
			this.mDialog = dialog;
			return this;
		}

		/** 设置从此 ResponsHandler 得到的 ResponseInfo子类的类型 */
		public ResponseHandlerBuilder setBuildType(BuildType buildType) {
			this.mBuildType = buildType;
			return this;
		}

		/** http 响应信息的类型 一般是 字符串类型的 */
		BuildType mBuildType = BuildType.BUILD_TYPE_STRING;

		private JTHttpResponseHandler mResponesHandler;

		/**
		 * Each call replaces mResponesHandler and returns a new handler; all handlers from one
		 * builder share its dialog, type and cache.
		 */
		public IHttpResponseHandle build(final HttpCallback mCallback) {
			mResponesHandler = new JTHttpResponseHandler() {

				// Stays -1 until onStart assigns the callback's id; -1 skips the type cache below.
				int requestId = -1;
				@Override
				public void onStart() {
					if (mCallback != null) {
						requestId = mCallback.getRequestId();
						if (requestId != -1){
							// First time for this id, remember the current type; later, restore
							// the stored type into the builder, overriding any setBuildType made
							// since.
							if (mTypeCache.indexOfKey(requestId) < 0) {
								mTypeCache.put(requestId, mBuildType);
							}else{
								mBuildType = mTypeCache.get(requestId);
							}
						}
						// The dialog is shown only when a callback is given; onFinish likewise
						// dismisses it only with a callback.
						if (mDialog != null) {
							mDialog.show();
						}
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (mCallback != null) {
						try {
							// Parse problems raise checked exceptions caught below, so the
							// callback gets either onHttpSuccess or onHttpFailtrue, not both.
							HttpResponseBaseInfo httpResponse = parseResponeContent(responseBody);
							httpResponse.setStatusCode(statusCode);
							httpResponse.setHeaders(headers);
							Logger.d(TAG,"requestId = "+requestId+",httpResponse = "+ httpResponse.toString());
							
							mCallback.onHttpSuccess(requestId, httpResponse);
						} catch (JSONException e) {
							Logger.e(TAG,"requestId = "+requestId+",httpResponse JSONException= "+ e.getMessage());
							HttpResponseBaseInfo httpResponse = createResponeseErrorInfo(
											statusCode, headers,
											"client.custom.server.crash");
							mCallback.onHttpFailtrue(requestId, e,
									httpResponse);
						} catch (UnsupportedEncodingException e) {
							Logger.e(TAG,"requestId = "+requestId+",httpResponse UnsupportedEncodingException= "+ e.getMessage());
							HttpResponseBaseInfo httpResponse = createResponeseErrorInfo(
											statusCode, headers,
											"client.custom.not.support.UTF_8");
							mCallback.onHttpFailtrue(requestId, e,
									httpResponse);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if (mCallback != null) {
						HttpResponseBaseInfo httpResponse = null;
						Logger.d(TAG,"requestId = "+requestId+",onFailure  statusCode:"+statusCode);
						// Status 0 means no HTTP status was received, and it gets the network
						// error code.
						if (statusCode == 0) {
							httpResponse = createResponeseErrorInfo(
									statusCode, headers,
									"client.custom.borken.net");
						} else {
							String errorCode = "";
							// A read timeout is checked first; 500, 404 or a connect timeout map
							// to the server-crash code; any other status leaves errorCode empty.
							if (error instanceof SocketTimeoutException) {
								// 服务器超时
								errorCode = "client.custom.slow.network";
							} else if (statusCode == 500 || statusCode == 404
									|| error instanceof ConnectTimeoutException) {
								errorCode = "client.custom.server.crash";
							}
							httpResponse = createResponeseErrorInfo(
									statusCode, headers, errorCode);
						}
						mCallback.onHttpFailtrue(requestId, error,
								httpResponse);
					}
				}

				@Override
				public void onFinish() {
					if (mCallback != null) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						
						mCallback.onFinish(requestId);
					}
				}
			};
			return mResponesHandler;
		}

		final HttpResponseBaseInfo parseResponeContent(byte[] responseBody)
				throws UnsupportedEncodingException, JSONException {
			HttpResponseBaseInfo httpResponse = null;
			// A STRING body must be UTF-8 JSON with an int retCode. For example,
			// {"retCode":1,"data":{...}} stores data as that object's text, while retCode 0
			// requires errors.messages. Any other retCode stores only the code.
			if (mBuildType == BuildType.BUILD_TYPE_STRING) {
				String responseContent = new String(responseBody, "utf-8");
				Logger.v(TAG,"服务器响应数据:" +responseContent);
				HttpResponseStringInfo httpStringResponse = new HttpResponseStringInfo();
				JSONObject mainObj = new JSONObject(
						responseContent);
				int retCode = mainObj.getInt("retCode");
				httpStringResponse.setRetCode(retCode);
				switch (retCode) {
				case 0:// 发生错误
					List<HttpResponseBaseInfo.Error> errors = new ArrayList<HttpResponseBaseInfo.Error>();
					// 解析错误信息
					JSONObject errorObj = mainObj
							.getJSONObject("errors");
					String errorCode = "";
					// Each message becomes one Error, and all of them share the optional
					// errors.id. A missing messages array throws JSONException.
					if (errorObj.has("id")) {
						errorCode = errorObj.getString("id");
					}
					JSONArray messageArray = errorObj.getJSONArray("messages");
					int length = messageArray.length();
					for (int i = 0; i < length; i++) {
						String message = messageArray.getString(i);
						HttpResponseBaseInfo.Error error = new HttpResponseBaseInfo.Error();
						if (!TextUtils.isEmpty(errorCode)) error.setId(errorCode);
						error.setMessage(message);
						errors.add(error);
					}
					httpStringResponse.setErrors(errors);
					break;
				case 1:// 正常获取服务器数据
					String datStr= mainObj.optString("data");
					httpStringResponse.setData(datStr);
					break;
				}
				httpResponse = httpStringResponse;
			} else if (mBuildType == BuildType.BUILD_TYPE_RAW) {
				HttpResponseRawInfo httpRawResponse = new HttpResponseRawInfo();
				httpRawResponse.setRaw(responseBody);
				httpResponse = httpRawResponse;
			}
			return httpResponse;
		}

		/**
		 * Builds a client-side failure in the same shape as a server retCode 0 reply: one Error
		 * whose message is the given code, plus the real status and headers.
		 */
		final HttpResponseBaseInfo createResponeseErrorInfo(int statusCode,
				Header[] headers, String errorCode) {
			HttpResponseBaseInfo httpResponse = new HttpResponseBaseInfo();
			httpResponse.setStatusCode(statusCode);
			httpResponse.setHeaders(headers);
			httpResponse.setRetCode(0);
			List<HttpResponseBaseInfo.Error> errors = new ArrayList<HttpResponseBaseInfo.Error>();
			HttpResponseBaseInfo.Error error = new HttpResponseBaseInfo.Error();
			error.setMessage(errorCode);
			errors.add(error);
			httpResponse.setErrors(errors );
			Logger.v(httpResponse.toString());
			return httpResponse;
		}
	}

}
