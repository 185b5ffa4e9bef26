/*
 * Same adapter as JTHttpClient but built on loopj's SyncHttpClient, so each verb runs its request
 * on the calling thread and the handler's callbacks fire before the method returns. Parameters are
 * unwrapped and logged the same way.
 */
package com.bellatro.teamoa.net.request;

import android.content.Context;

import com.bellatro.teamoa.net.IHttpConnectable;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;
import com.bellatro.teamoa.utils.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

public class JTSyncHttpClient extends SyncHttpClient implements
        IHttpConnectable {

    /**
     * Shares JTHttpProxy's log tag.
     */
    private static final String TAG = JTHttpProxy.class.getSimpleName();
    private Context context;

    /**
     * Protected, so it is created within this package, as JTSyncHttpProxy does.
     */
    protected JTSyncHttpClient(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void get(String urlString, final JTHttpRequestParams params,
                    final IHttpResponseHandle responseHandle) {
        // Null params send no parameters; responseHandle must be non-null and wrap a
        // ResponseHandlerInterface for the cast to succeed.
        RequestParams requestParams = null;
        if (params != null) {
            requestParams = params.getRequestParams();
        }
        // The call below resolves to SyncHttpClient's overload taking a Context, not back to this
        // method.
        printLog(urlString, requestParams);
        get(context, urlString, requestParams,
                (ResponseHandlerInterface) responseHandle.getResponseHandler());
    }

    @Override
    public void post(String urlString, final JTHttpRequestParams params,
                     final IHttpResponseHandle responseHandle) {
        RequestParams requestParams = null;
        if (params != null) {
            requestParams = params.getRequestParams();
        }
        printLog(urlString, requestParams);
        post(context, urlString, requestParams,
                (ResponseHandlerInterface) responseHandle.getResponseHandler());
    }

    @Override
    public void put(String urlString, final JTHttpRequestParams params,
                    final IHttpResponseHandle responseHandle) {
        RequestParams requestParams = null;
        if (params != null) {
            requestParams = params.getRequestParams();
        }
        printLog(urlString, requestParams);
        put(context, urlString, requestParams,
                (ResponseHandlerInterface) responseHandle.getResponseHandler());
    }

    @Override
    public void delete(String urlString,
                       final IHttpResponseHandle responseHandle) {
        // DELETE takes no parameters, so the log shows the URL followed by a bare ?.
        printLog(urlString, null);
        delete(context, urlString,
                (ResponseHandlerInterface) responseHandle.getResponseHandler());
    }

    /**
     * 将url和参数信息输出到日志
     *
     * @param url
     * @param params
     */
    private void printLog(String url, RequestParams params) {
        // Unlike the async client, null params appear in the log as empty text.
        String paramsStr = params == null ? "" : params.toString();
        Logger.d(TAG, "url:" + url + "?" + paramsStr);
    }
}
