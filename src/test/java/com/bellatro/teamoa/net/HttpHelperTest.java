/*
 * Checks how the handler built by HttpHelper turns a JSON body into a response object. respond
 * wraps a callback that records its calls, sends start, a 200 response with the body, and finish.
 * It then idles the main looper and requires exactly one success and one finish for request id 7.
 * The tests read the recorded response: the data text for retCode 1, and the parsed errors for
 * retCode 0.
 */
package com.bellatro.teamoa.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	/**
	 * Callback events in arrival order, as text like "success 7".
	 */
	private final List<String> mCalls = new ArrayList<String>();
	private HttpResponseBaseInfo mResponse;

	/** Feeds the body to the handler the way loopj's request runner does, then runs the main looper. */
	private void respond(String body) throws Exception {
		// The request id 7 given here is the one the recorded events must carry, showing the id
		// reaches each callback.
		IHttpResponseHandle handle = new HttpHelper.ResponseHandlerBuilder().build(new HttpCallbackAdapter() {
			@Override
			public int getRequestId() {
				return 7;
			}

			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo response) {
				mCalls.add("success " + requestId);
				mResponse = response;
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo response) {
				mCalls.add("failure " + requestId);
			}

			@Override
			public void onFinish(int requestId) {
				mCalls.add("finish " + requestId);
			}
		});
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity(body, "UTF-8"));
		handle.sendStartMessage();
		handle.sendResponseMessage(response);
		handle.sendFinishMessage();
		// Runs what the handler posted to the main looper before the recorded calls are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[success 7, finish 7]", mCalls.toString());
	}

	@Test
	public void retCodeOneHandsTheDataOnAsText() throws Exception {
		respond("{\"retCode\":1,\"data\":{\"id\":\"b1\",\"bizName\":\"合同\"}}");
		assertTrue(mResponse.isSuccess());
		assertEquals(200, mResponse.getStatusCode());
		// With retCode 1, the data object is passed on as its raw JSON text.
		assertEquals("{\"id\":\"b1\",\"bizName\":\"合同\"}", ((HttpResponseStringInfo) mResponse).getData());
	}

	@Test
	public void retCodeZeroHandsTheErrorsOn() throws Exception {
		respond("{\"retCode\":0,\"errors\":{\"id\":\"company.isnot.vip\",\"messages\":[\"公司不是VIP\"]}}");
		// A retCode 0 body still arrives through onHttpSuccess, as respond asserts, but isSuccess
		// is false. Its message id is also used as the host message.
		assertFalse(mResponse.isSuccess());
		assertEquals(0, mResponse.getRetCode());
		assertEquals(1, mResponse.getErrors().size());
		HttpResponseBaseInfo.Error error = mResponse.getErrors().get(0);
		assertEquals("company.isnot.vip", error.getMessgeId());
		assertEquals("company.isnot.vip", error.getHostMessage());
		assertEquals("公司不是VIP", error.getMessage());
	}
}
