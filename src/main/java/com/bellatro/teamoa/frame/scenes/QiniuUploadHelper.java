/*
 * Uploads byte data and bitmaps to Qiniu storage and manages the upload token that each put needs.
 * The token is fetched from the app server and cached in private SharedPreferences named after the
 * current uid; uploadData fetches one first when none is cached, then doPut performs the upload.
 * doPut's completion handler deals with failures: a 401 clears the token, fetches a new one and
 * retries, and a failure the SDK marks as retryable is put again, both limited by the shared
 * retryCounter to at most three puts. Other errors end the upload, with a dialog in debuggable
 * builds, and completionHandler gets the final result.
 */
package com.bellatro.teamoa.frame.scenes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Log;

import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.utils.ActivityHelper;
import com.bellatro.teamoa.utils.IOUtils;
import com.bellatro.teamoa.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

/**
 *
 * Description: 七牛上传辅助类
 */
public final class QiniuUploadHelper extends BaseScene {

    private static final String KEY_TOKEN_NAME = "token";// 保存在sharedPreferences里的key
    private static final String SHARED_PREFERENCES_NAME = "__local_qiniu_token_";// sharedPreferences名称的前缀,加上uid组成sharedPreferences的名称

    /**
     * Base URL for uploaded files: the teamoa.server system property plus "files/" when that
     * property is set, otherwise a fixed default.
     */
    public static String QINIU_URL = System.getProperty("teamoa.server") == null ? "http://cdn.example/" : System.getProperty("teamoa.server") + "files/";

    /**
     * Created lazily by getUploadManager and reused for all puts.
     */
    private UploadManager mUploadManager;
    /**
     * getActivityHelper casts this to BaseActivity, so the debug dialog needs an activity context.
     */
    private Context mContext;

    private JTHttpProxy mProxy;

    public QiniuUploadHelper(Context context) {
        super(context);
        mContext = context;
        mProxy = new JTHttpProxy(mContext);
    }

    public UploadManager getUploadManager() {
        // With teamoa.server set, uploads go to that server's host and port instead of the SDK
        // defaults; the host is passed as the first two Zone arguments.
        if (mUploadManager == null)
            mUploadManager = System.getProperty("teamoa.server") == null ? new UploadManager() : new UploadManager(new com.qiniu.android.storage.Configuration.Builder().zone(new com.qiniu.android.storage.Zone(java.net.URI.create(System.getProperty("teamoa.server")).getHost(), java.net.URI.create(System.getProperty("teamoa.server")).getHost(), null, null)).upPort(java.net.URI.create(System.getProperty("teamoa.server")).getPort()).build());
        return mUploadManager;
    }

    public void uploadPicture(Bitmap bitmap, String key, UpCompletionHandler completionHandler,
                              UploadOptions uploadOptions) {
        // The bitmap is turned into bytes by IOUtils.getBitmapData, called with 99, before the
        // upload.
        byte[] data = IOUtils.getBitmapData(bitmap, 99);

        uploadData(data, key, completionHandler, uploadOptions);
    }

    /**
     * With no stored token, a token is fetched first and uploadData runs again once it is saved. A
     * failed fetch is reported to completionHandler as an invalid token.
     */
    public void uploadData(byte[] data, String key, UpCompletionHandler completionHandler,
                           UploadOptions uploadOptions) {
        if (!tokenIsOk()) {
            regetToken(new HttpCallback() {

                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    // Only return code 1 counts as success: the response data is saved as the
                    // token and uploadData runs again, now finding a token and going on to doPut.
                    if (responseContent.getRetCode() == 1) {
                        HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
                        String token = response.getData();
                        saveInstance(token);

                        uploadData(data, key, completionHandler, uploadOptions);
                    } else if (completionHandler != null)
                        completionHandler.complete(key, ResponseInfo.invalidToken("no upload token"), null);
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    if (completionHandler != null)
                        completionHandler.complete(key, ResponseInfo.invalidToken("no upload token"), null);
                }

                @Override
                public void onFinish(int requestId) {

                }

                @Override
                public int getRequestId() {
                    return 0;
                }
            });
        } else {
            // 重试计数只在新的上传开始时清零
            retryCounter = 0;
            doPut(data, key, completionHandler, uploadOptions);
        }

    }

    /**
     * Counts failed puts of the current upload; it is shared by every upload made through this
     * instance.
     */
    int retryCounter = 0;

    /**
     * Puts data with the cached token. The handler sets doCall only when the result is final and
     * then passes it to completionHandler; retry paths return without calling it.
     */
    void doPut(final byte[] data, final String ukey, final UpCompletionHandler completionHandler,
               final UploadOptions uploadOptions) {
        getUploadManager().put(data, ukey, getLocalToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        boolean doCall = false;
                        if (info.isOK()) {
                            doCall = true;
                        } else {
                            if (info.statusCode == 401) {// token 过期或已失效
                                // Clearing first means a later uploadData fetches a new token even
                                // if this retry fails. Example: the first 401 makes retryCounter 1
                                // and a refetch follows; the third failure makes it 3 and the 401
                                // is reported.
                                cleanToken();
                                retryCounter++;

                                if (retryCounter < 3) {
                                    regetToken(new HttpCallback() {

                                        @Override
                                        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                                            // When the refetch fails, the original 401 result is
                                            // reported to completionHandler rather than a token
                                            // error.
                                            if (responseContent.getRetCode() == 1) {
                                                HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
                                                String token = response.getData();

                                                Log.e("cxs", "token=" + token);

                                                saveInstance(token);

                                                doPut(data, ukey, completionHandler, uploadOptions);
                                            } else if (completionHandler != null)
                                                completionHandler.complete(key, info, response);

                                        }

                                        @Override
                                        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                                            if (completionHandler != null)
                                                completionHandler.complete(key, info, response);
                                        }

                                        @Override
                                        public void onFinish(int requestId) {

                                        }

                                        @Override
                                        public int getRequestId() {
                                            return 0;
                                        }
                                    });
                                } else
                                    doCall = true;

                            } else if (info.needRetry()) {
                                // Retryable errors are put again with the same token and count
                                // against the same limit as 401s.
                                retryCounter++;
                                if (retryCounter < 3)
                                    doPut(data, ukey, completionHandler, uploadOptions);
                                else
                                    doCall = true;
                            } else {
                                doCall = true;

                                // Any other error is final; debuggable builds also show its status
                                // code and message in a dialog.
                                if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                                    getActivityHelper().showDialog("debug", "Debug 状态下的调试信息：\n上传七牛遇到错误：" + info.statusCode + ", " + info.error, null);
                            }
                        }

                        if (doCall && completionHandler != null)
                            completionHandler.complete(key, info, response);
                    }

                },
                ((uploadOptions == null) ? null : uploadOptions));
    }

    /**
     * Clears the whole per-uid preferences file, not only the token key.
     */
    public void cleanToken() {
        mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * True when a non-blank token is cached; expiry is not checked here and shows up only as a 401
     * in doPut.
     */
    public boolean tokenIsOk() {
        return StringUtils.isNotEmpty(getLocalToken());
    }

    public void regetToken(HttpCallback callback) {
        getToken(callback);
    }

    /**
     * GET for a new upload token; the callers above read the token from the response data when the
     * return code is 1.
     */
    public void getToken(HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken()); // 用户登录信息ticket
        params.put("uid", mAccount.getUid());
        mProxy.get("user/getUploadToken", params,
                getDefaultHttpResponseHandle(callback));
    }

    /**
     * Cached token, trimmed; an empty string when none is stored.
     */
    public String getLocalToken() {
        return mContext.getSharedPreferences(getSharedPreferencesName(),
                Context.MODE_PRIVATE).getString(KEY_TOKEN_NAME, "").trim();
    }

    private void saveInstance(String object) {
        mContext.getSharedPreferences(getSharedPreferencesName(),
                Context.MODE_PRIVATE).edit().putString(KEY_TOKEN_NAME, object).commit();
    }

    /**
     * The name includes the uid, so each account keeps its own token.
     */
    private String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME + mAccount.getUid();
    }

    public ActivityHelper getActivityHelper() {
        return ((BaseActivity) mContext).getHelper();
    }

    /**
     * Returns url from the first "buy_" onward, e.g. "a/b/buy_1.png" gives "buy_1.png"; without
     * "buy_", indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public String getQiniuUploadUrl(String url) {
        return url.substring(url.indexOf("buy_"), url.length());
    }

}
