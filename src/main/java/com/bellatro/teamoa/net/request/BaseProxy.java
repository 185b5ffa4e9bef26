/*
 * Resolves request paths to full server URLs and appends platform and app-version query
 * parameters; the server root comes from the teamoa.server system property.
 */
package com.bellatro.teamoa.net.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;

public abstract class BaseProxy {

    /**
     * 基础网址
     */
    private static final String BASE_SERVER_URL = System.getProperty("teamoa.server", "http://server.example/") + "%s.json";

	
	public static final String BASE_URL = System.getProperty("teamoa.server", "http://server.example/");
	private static final String JSON_SUFFIX = ".json";//连接需要的后缀

    /**
     * 七牛基础地址
     */
    public static final String BASE_IMAGE_URL = QiniuUploadHelper.QINIU_URL;
    public static final String BASE_WORD_URL = QiniuUploadHelper.QINIU_URL;


    protected Context mContext = null;

    /**
     * An absolute URL only gets the version parameters. A relative path loses any .json text and
     * is placed into the base, so 'note/list.json' becomes
     * '<server>note/list.json?platform=ANDROID&version=<name>'.
     */
    protected String getRealUrl(String url) {
        getVersionName();
        Uri uri = Uri.parse(url);
        if (uri.isAbsolute()) {
            return addVersionUrl(url);
        } else {
            url = String.format(BASE_SERVER_URL, url.replace(JSON_SUFFIX, ""));
            return addVersionUrl(url);
        }
    }

	public String getBaseUrl(){
		getVersionName();
		return addVersionUrl(BASE_URL);
	}

    public String addVersionUrl(String url){
		String versionName =getVersionName();
        // Uses & when the URL already has a query, otherwise ?.
        return url + (url.contains("?") ? "&" : "?") + "platform=ANDROID"+"&version="+versionName;
    }

    /**
     * 获取应用程序版本信息
     *
     * @return
     */
    public static String getVersionName() {
        // Reads the versionName of this app's package; it returns an empty string if the package
        // lookup fails.
        PackageManager pm = NoteApplication.getInstance().getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = pm.getPackageInfo(NoteApplication.getInstance().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
