/*
 * Blocking counterpart of JTHttpProxy: it expands each path with BaseProxy.getRealUrl, then
 * delegates to a JTSyncHttpClient it owns.
 */
package com.bellatro.teamoa.net.request;

import android.content.Context;

import com.bellatro.teamoa.net.IHttpConnectable;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;

public class JTSyncHttpProxy extends BaseProxy implements
        IHttpConnectable {

    private JTSyncHttpClient client;

    public JTSyncHttpProxy(Context context) {
        super();
        mContext = context;
        // No setTimeout call is made here, so the client keeps SyncHttpClient's default timeout
        // rather than the 30 seconds JTHttpProxy sets.
        client = new JTSyncHttpClient(context);
    }

    @Override
    public void get(String urlString, final JTHttpRequestParams params,
                    final IHttpResponseHandle responseHandle) {

        // A relative path becomes an absolute versioned URL before it reaches the client, which
        // runs the request on the current thread.
        String url = getRealUrl(urlString);
        client.get(url, params, responseHandle);
    }

    @Override
    public void post(String urlString, final JTHttpRequestParams params,
                     final IHttpResponseHandle responseHandle) {
        String url = getRealUrl(urlString);
        client.post(url, params, responseHandle);
    }

    @Override
    public void put(String urlString, final JTHttpRequestParams params,
                    final IHttpResponseHandle responseHandle) {

        String url = getRealUrl(urlString);
        client.put(url, params, responseHandle);
    }

    @Override
    public void delete(String urlString,
                       final IHttpResponseHandle responseHandle) {

        String url = getRealUrl(urlString);
        client.delete(url, responseHandle);
    }
}
