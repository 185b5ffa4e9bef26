/*
 * Synchronizes the team's departments, members and permissions from the server into local storage
 * and reports the outcome through a single DataCallback. syncTeamUser posts to the permission sync
 * endpoint; the string response reaches the inner HttpCallback, which on success parses it on a
 * new thread in handleTeamUser. handleTeamUser replaces departments and members when the server
 * sends any, stores function and data permissions, sets the account's permission flag from the
 * company member count, and last saves the server's sync time under a key built from uid and app
 * version code. The callback has to be set with setTeamUserListCallback before syncing for any
 * result to be seen; success is reported on the parsing thread.
 */
package com.bellatro.teamoa.frame.scenes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.net.DataCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.HttpHelper;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.HttpUtils;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;
import com.bellatro.teamoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @Description TeamUser场景
 * @Detail 通讯录场景
 */
public class PermissionScenes extends BaseScene {

    /**
     * Preferences key for the last sync time, rebuilt by every constructor call; it is static, so
     * the latest instance's uid and version code decide it for all instances.
     */
    public static String last_teamUser_sync_key = "";
    /**
     * teamUser同步请求
     */
    private static final int REQUEST_ID_SYNC_TEAMUSER = 19;

    /**
     * 记录上次TeamUser列表同步时间
     */
    private static final String LAST_TEAMUSER_SYNC_TIME = "%s_last_TeamUser_sync_time";

    private Context context;
    private SharedPreferencesUtil mShared;
    private JTHttpProxy mProxy;
    private String uid;

    /**
     * Receives the sync result; may be null, and every use checks for that.
     */
    DataCallback teamUserListCallback;


    public PermissionScenes(Context context) {
        super(context);
        this.context = context;
        this.mContext = context;
        this.mProxy = new JTHttpProxy(context);
        this.uid = mAccount.getUid();
        mShared = SharedPreferencesUtil.getInstance();
        PackageInfo packageInfo = null;
        try {
            packageInfo = NoteApplication.getInstance().getPackageManager().getPackageInfo(NoteApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Appending versionCode makes the key change with each app version, e.g. uid "42" and
        // version 7 give "427_last_TeamUser_sync_time", so a time stored under an older version's
        // key is not found. Without package info the uid alone is used.
        String sUid = uid;
        if (packageInfo != null) {
            sUid = uid + packageInfo.versionCode;
        }
        last_teamUser_sync_key = String.format(LAST_TEAMUSER_SYNC_TIME, sUid);
    }

    /**
     * Without network, reports the HTTP error string to the callback and sends nothing. Otherwise
     * the request goes out and the result arrives later through the handler built for
     * REQUEST_ID_SYNC_TEAMUSER.
     */
    public void syncTeamUser() {
        boolean isNetworkAvaiable = HttpUtils.isNetworkAvaiable(context);
        if (isNetworkAvaiable) {
            /*客户端最后一次同步通讯录的时间戳*/
            long lastSycnTime = mShared.getLong(context,last_teamUser_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            // A stored time of zero or less leaves lastSyncTime out of the request, and so do stored
            // members of another account (the whole team is fetched again for this one).
            if(lastSycnTime > 0 && !ContactsScene.getInstance(context).queryAllMembers().isEmpty()) {
                data.put("lastSyncTime", lastSycnTime);
            }
            Logger.d("kami","lastSyncTime = " + lastSycnTime);
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("team/sync/permission", params,
                    getHttpResponseHandle(REQUEST_ID_SYNC_TEAMUSER));
        } else {
            if(teamUserListCallback != null) {
                teamUserListCallback.onFail(context.getResources().getString(R.string.error_message_http));
            }
        }
    }

    public void setTeamUserListCallback(DataCallback callback) {
        teamUserListCallback = callback;
    }

    /**
     * Common parameters: the uid captured at construction and the account's current token.
     */
    private JTHttpRequestParams getHttpParams() {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("uid", uid);
        params.put("token", mAccount.getToken());
        return params;
    }

    /**
     * @param requestId
     * @return
     * @Description 获取http请求响应处理集合...
     */
    private IHttpResponseHandle getHttpResponseHandle(int requestId) {
        // handleTeamUser casts the response to HttpResponseStringInfo, which relies on this string
        // build type.
        HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
        builder.setBuildType(HttpHelper.BuildType.BUILD_TYPE_STRING);
        return builder.build(new HttpCallback(requestId));
    }

    /**
     * Routes the sync response: a successful reply goes to handleTeamUser on a new thread, while a
     * server-side refusal or HTTP failure goes to teamUserListCallback.onFail.
     */
    private class HttpCallback extends HttpCallbackAdapter {
        public HttpCallback(int requestId) {
            this.requestId = requestId;
        }

        private int requestId;

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            if (responseContent.isSuccess ()) {
                // Parsing and the database writes run off the thread that delivered the response.
                Thread t = new Thread() {
                    public void run() {
                        handleTeamUser(responseContent);
                        super.run();
                    }
                };
                t.start();
            } else {
                if(teamUserListCallback != null) {
                    teamUserListCallback.onFail("获取权限失败");
                }
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            if(teamUserListCallback != null) {
                teamUserListCallback.onFail(responseContent.getErrors().toString());
            }
        }
    }

    /**
     * Applies one sync response. Any exception in parsing or storing skips everything after it,
     * including saving the sync time, so the next sync starts again from the previous time, and
     * the failure is posted to the main thread.
     */
    private void handleTeamUser(HttpResponseBaseInfo responseContent) {
        if(responseContent.isSuccess ()) {
            HttpResponseStringInfo helper = (HttpResponseStringInfo) responseContent;
            String response = helper.getData();
            Logger.d("kami","teamUser:" + response);
            ContactsScene contactScene = ContactsScene.getInstance(context);
            try {
                JSONObject toObject = new JSONObject(response);
                JSONObject jsonload = toObject.optJSONObject("downloadInsert");
                // Held until every write below succeeds, then saved as the final step.
                long sycnTime = toObject.optLong("sycnTime");
                JSONArray departMentArrays = jsonload.optJSONArray("deptList");
                // Departments are replaced only when the list is non-empty, so an empty list keeps
                // the stored ones. If deptList is absent, length() throws and the whole sync is
                // reported as failed.
                if( departMentArrays.length() > 0 ){
                    contactScene.deleteDeparts();
                    List<Department> departments = new ArrayList<Department>();
                    for (int i = 0; i < departMentArrays.length(); i++) {
                        Department depart = GsonUtil.json2obj(departMentArrays.getString(i), Department.class);
                        // Sort key built by StringUtils.getPinYin from the department name.
                        depart.sortDepartName = StringUtils.getPinYin(depart.deptName);
                        departments.add(depart);
                    }
                    contactScene.insertDeparts(departments);
                }

                JSONArray memberArrays = jsonload.optJSONArray("teamUserList");
                // Members are likewise deleted and re-added one by one only when the server sends
                // some.
                if(memberArrays.length() > 0 ){
                    contactScene.deleteMember();
                    for (int i = 0; i < memberArrays.length(); i++) {
                        Member member = GsonUtil.json2obj(memberArrays.getString(i), Member.class);
                        // Each member is marked synced, stamped with this account's uid and given
                        // a sort key; getDepartMentByDB runs after the departments above have been
                        // written.
                        member.syncState = SyncState.Synced.getRemark();
                        member.updateTime =member.createTime;
                        member.uid= mAccount.getUid();
                        member.sortName = StringUtils.getPinYin(member.getFullName());
                        member.setDepart(member.getDepartMentByDB());
                        contactScene.addMember(member);
                    }
                }
                //功能权限
                JSONArray functionPermission = jsonload.optJSONArray("funcPermissionList");
                // Function permissions are stored as raw JSON only when the list is present.
                if ( functionPermission != null) {
                    Logger.d("kami","funcPermissions = " + functionPermission.toString());
                    SharePref.setFunctionPermission(functionPermission.toString());
                }
                //数据权限
                JSONObject dataPermission = jsonload.optJSONObject("dataPermissionList");
                PermissionScene permissionScene = PermissionScene.getInstance(context);
                // Both branches clear the in-memory permissions, apply the new JSON and store it;
                // they differ only in whether storing comes before or after applying.
                if (dataPermission != null) {
                    Logger.d("kami","dataPermissions = " + dataPermission.toString());
                    String dataPermissionStr = dataPermission.toString();
                    if (TextUtils.isEmpty(SharePref.getDataPermission())) {
                        permissionScene.clearPermission();
                        SharePref.setDataPermission(dataPermissionStr);
                        permissionScene.updateDataPermissions(dataPermissionStr);
                    } else {
                        permissionScene.clearPermission();
                        permissionScene.updateDataPermissions(dataPermissionStr);
                        SharePref.setDataPermission(dataPermissionStr);
                    }
                } else {
                    // With no data permissions in the reply but new departments or members, the
                    // stored permission JSON, if there is any, is cleared and applied again.
                    if (departMentArrays.length() > 0 || memberArrays.length() > 0) {
                        String localDataPermissions = SharePref.getDataPermission();
                        if (!TextUtils.isEmpty(localDataPermissions)) {
                            permissionScene.clearPermission();
                            permissionScene.updateDataPermissions(localDataPermissions);
                        }
                    }
                }

                // Index 1 of getAllMemberCount's result is used as the company member count: more
                // than one member sets the permission flag, e.g. 1 gives false and 2 gives true.
                Department rootDepart = contactScene.queryRootDepartment();
                int[] departCount = contactScene.getAllMemberCount(rootDepart);
                contactScene.getAllDepartsCount(rootDepart);
                int allCompanyCount = departCount[1];
                if (allCompanyCount > 1) {
                    Account.getAccount(context).setHasPermission(true);
                } else {
                    Account.getAccount(context).setHasPermission(false);
                }
                // Reached only after every write above succeeded.
                mShared.put(context, last_teamUser_sync_key, sycnTime);
            } catch (Exception e) {
                e.printStackTrace();
                if(teamUserListCallback != null) {
                    // This runs on the parsing thread; the failure is shown on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            teamUserListCallback.onFail("获取权限失败");
                        }
                    });
                }
                return;
            }
            // Runs on the parsing thread, unlike the failure path, which is posted to the main
            // looper.
            if(teamUserListCallback != null) {
                teamUserListCallback.onSuccess(null);
            }
        }
    }
}
