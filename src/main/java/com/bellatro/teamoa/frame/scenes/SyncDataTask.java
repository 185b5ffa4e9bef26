/*
 * Runs one two-way sync between the local scene stores and the server. Only when onPreExecute
 * found a network, doInBackground calls one sync method per data kind. Each method reads local
 * rows, sorts them by SyncState into delete, insert, synced and update lists, adds the last saved
 * sync time, and posts them through the HTTP proxy tagged with a request id. HttpCallback routes
 * each reply by that id to a handler that marks acknowledged uploads as synced, applies the
 * server's downloaded deletes, updates and inserts locally, and saves the reply's sync time under
 * a per-user, per-version preference key built by initKey. Handlers set per-kind finish flags, and
 * postSyncSuccess reports success on the UI thread once every flag checked by getAllSynState is
 * set, while an invalid-token failure clears sendRequest so later sync methods stop sending.
 */
package com.bellatro.teamoa.frame.scenes;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizCardConverters;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.me.scenes.DocumentInfo;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.me.scenes.TraindocInfo;
import com.bellatro.teamoa.net.DataCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.HttpHelper;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.request.JTSyncHttpProxy;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.net.response.IHttpResponseHandle;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.scenes.ProductScene;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.task.ui.TaskEditActivity;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.HttpUtils;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步数据异步任务
 *
 */
public class SyncDataTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * log标志
     */
    private static final String TAG = SyncDataTask.class.getSimpleName();

    //数据同步请求标记
    /**
     * 名片同步请求标记
     */
    private static final int REQUEST_ID_SYNC_BIZCARD = 1;
    /**
     * 商机同步请求标记
     */
    private static final int REQUEST_ID_SYNC_BIZ = 2;
    /**
     * 客户同步请求标记
     */
    private static final int REQUEST_ID_SYNC_CUSTOMER = 3;
    /**
     * 任务同步请求标记
     */
    private static final int REQUEST_ID_SYNC_TASK = 4;
    /**
     * 日报同步请求标记
     */
    private static final int REQUEST_ID_SYNC_REPORT = 5;
    /**
     * 头像图片上传请求标记
     */
    private static final int REQUEST_ID_SYNC_AVATAR = 6;
    /**
     * 名片图片上传请求标记
     */
    private static final int REQUEST_ID_SYNC_BIZ_CARD = 7;
    /**
     * 产品同步请求标记
     */
    private static final int REQUEST_ID_SYNC_PRODUCT = 8;
    /**
     * 同步商机备注请求标记
     */
    private static final int REQUEST_ID_SYNC_BIZREMARK = 9;//同步商机备注请求标记
    /**
     * 同步通话记录请求标记
     */
    private static final int REQUEST_ID_SYNC_CALLRECORD = 10;
    /**
     * 同步签到记录请求标记
     */
    private static final int REQUEST_ID_SYNC_CHECKIN = 11;
    /**
     * 同步计划请求标记
     */
    private static final int REQUEST_ID_SYNC_PLAN = 12;
    /**
     * 同步资讯池请求标记
     */
    private static final int REQUEST_ID_SYNC_OPPORTUNITY = 13;
    /**
     * 同步表单请求标记
     */
    private static final int REQUEST_ID_SYNC_FORM = 14;
    /**
     * 同步评论请求标记
     */
    private static final int REQUEST_ID_SYNC_COMMENT = 15;
    /**
     * 同步字典表请求标记
     */
    private static final int REQUEST_ID_SYNC_DICT = 16;
    /**
     * 工作文档请求标记
     */
    private final static int REQUEST_ID_SYNC_DOCUMENT = 17;
    /**
     * 同步动态表单请求标记
     */
    private final static int REQUEST_ID_SYNC_DYNAFORM = 18;
    /**
     * 同步团队通讯录请求标记
     */
    private final static int REQUEST_ID_SYNC_TEAMUSER = 19;
    /**
     * 同步跟进记录请求标记
     */
    private final static int REQUEST_ID_SYNC_FOLLOWRECORD = 20;


    /**
     * 培训文档请求标记
     */
    private final static int REQUEST_ID_SYNC_TRAINDOC = 21;
    /**
     * 同步商机状态请求标记
     */
    private final static int REQUEST_ID_SYNC_BIZ_STATUS = 22;

    /**
     * 同步商机自定义表单请求标记
     */
    private final static int REQUEST_ID_SYNC_BIZ_FORM = 23;
    /**
     * 最后一次名片数据同步时间key
     */
    private static final String LAST_BIZCARD_SYNC_TIME = "%s_last_bizcard_sync_time";
    /**
     * 最后一次商机数据同步时间key
     */
    private static final String LAST_BIZ_SYNC_TIME = "%s_last_biz_sync_time";
    /**
     * 最后一次客户数据同步时间key
     */
    private static final String LAST_CUSTOMER_SYNC_TIME = "%s_last_customer_sync_time";
    /**
     * 最后一次任务数据同步时间key
     */
    private static final String LAST_TASK_SYNC_TIME = "%s_last_task_sync_time";
    /**
     * 最后一次日报数据同步时间key
     */
    private static final String LAST_REPORT_SYNC_TIME = "%s_last_report_sync_time";
    /**
     * 上一次成功同步点名册时间
     **/
    private static final String LAST_PLAN_SYNC_TIME = "%s_last_plan_sync_time";
    /**
     * 最后一次产品数据同步时间key
     */
    private static final String LAST_PRODUCT_SYNC_TIME = "%s_last_product_sync_time";
    /**
     * 最后一次同步商机备注的时间key
     */
    private static final String LAST_BIZREMARK_SYNC_TIME = "%s_last_bizremark_sync_time";
    /**
     * 最后一次同步拨打电话数据时间key
     */
    private static final String LAST_CALLPHONE_SYNC_TIME = "%s_last_callphone_sync_time";
    /**
     * 最后一次同步签到表的时间key
     **/
    private static final String LAST_CHECKIN_SYNC_TIME = "%s_last_checkin_sync_time";
    /**
     * 最后一次同步资讯池数据的时间key
     **/
    private static final String LAST_OPPORTUNITY_SYNC_TIME = "%s_last_opportunity_sync_time";
    /**
     * 最后一次同步评论数据的时间key
     **/
    private static final String LAST_Comment_SYNC_TIME = "%s_last_comment_sync_time";
    /**
     * 上一次成功同步DocumentInfo时间
     */
    private static final String LAST_Document_SYNC_TIME = "%s_last_DocumentInfo_sync_time";
    /**
     * 上一次成功同步动态表单时间
     */
    private static final String LAST_DynaForm_SYNC_TIME = "%s_last_DynaForm_sync_time";
    /**
     * 上一次成功同步团队通讯录时间
     */
    private static final String LAST_TEAMUSER_SYNC_TIME = "%s_last_TeamUser_sync_time";
    /**
     * 上一次成功同步跟进记录时间
     */
    private static final String LAST_FOLLOWRECORD_SYNC_TIME = "%s_last_FollowRecord_sync_time";


    /**
     * 上一次成功同步培训文档时间
     */
    private static final String LAST_Traindoc_SYNC_TIME = "%s_last_traindoc_sync_time";
    /**
     * 上一次成功同步商机状态时间
     */
    private static final String LAST_BIZ_STATUS_SYNC_TIME = "%s_last_biz_status_sync_time";

    /**
     * 上一次成功同步自定义商机表单时间
     */
    private static final String LAST_BIZ_FORM_SYNC_TIME = "%s_last_biz_form_sync_time";

    /**
     * 上一次成功同步自定义客户表单时间
     */
    private static final String LAST_FORM_SYNC_TIME = "%s_last_form_sync_time";


    /**
     * 名片同步时间指纹key
     */
    public static String last_bizcard_sync_key = "";
    /**
     * 商机同步时间指纹key
     */
    public static String last_biz_sync_key = "";
    /**
     * 客户同步时间指纹key
     */
    public static String last_customer_sync_key = "";
    /**
     * 任务同步时间指纹key
     */
    public static String last_task_sync_key = "";
    /**
     * 日报同步时间指纹key
     */
    public static String last_report_sync_key = "";
    /**
     * 点名册同步时间指纹key
     **/
    public static String last_plan_sync_key = "";
    /**
     * 产品同步时间指纹Key
     */
    public static String last_product_sync_key = "";
    /**
     * 资讯池同步指纹key
     */
    public static String last_Opportunity_sync_key = "";

    /**
     * 评论同步指纹key
     */
    public static String last_Comment_sync_key = "";
    /**
     * DocumentInfo同步指纹key
     */
    public static String last_Document_sync_key = "";
    /**
     * 动态表单同步指纹key
     */
    public static String last_DynaForm_sync_key = "";
    /**
     * 培训文档同步指纹key
     */
    public static String last_Traindoc_sync_key = "";

    /**
     * 商机状态同步指纹key
     */
    public static String last_Biz_status_sync_key = "";

    /**
     * 商机自定义表单同步指纹key
     */
    public static String last_Biz_form_sync_key = "";
    /**
     * 客户自定义表单同步指纹key
     */
    public static String last_form_sync_key = "";
    /**
     * 商机备注同步指纹key
     */
    public static String last_bizremark_sync_key = "";
    /**
     * 拨打电话的同步指纹key
     */
    public static String last_sp_sync_key = "";

    /**
     * 签到表的同步指纹key
     **/
    public static String last_checkin_sync_key = "";

    /**
     * 同步团队通讯录指纹key
     */
    public static String last_teamUser_sync_key = "";
    /**
     * 同步跟进记录指纹key
     */
    public static String last_followRecord_sync_key = "";

    /**
     * 商机表单(自定义字段)参数
     */
    public static final int BIZ_FORMTYPE = 1;
    /**
     * 客户表单(自定义字段)参数
     */
    public static final int CUSTOMER_FORMTYPE = 0;

    /**
     * 活动上下文
     */
    private Activity mActivity;
    /**
     * json转换对象
     */
    private Gson mGson;
    /**
     * json解析
     */
    private JsonParser mParser;
    /**
     * http代理
     */
    private JTSyncHttpProxy mProxy;
    /**
     * 存放头像文件list
     */
    private List<File> avatarFileList = new ArrayList<File>();
    /**
     * 存放名片文件list
     */
    private List<File> bizcardFileList = new ArrayList<File>();
    /**
     * 是否同步名片完成
     */
    private boolean isSyncBizcardFinish;
    /**
     * 是否同步商机完成
     */
    private boolean isSyncBizFinish;
    /**
     * 是否同步客户完成
     */
    private boolean isSyncCustomerFinish;
    /**
     * 是否同步任务成功
     */
    private boolean isSyncTaskFinish;
    /**
     * 是否同步日报成功
     */
    private boolean isSyncReportFinish;
    /**
     * 是否同步点名册成功
     */
    private boolean isSyncPlanFinish;
    /**
     * 是否同步产品成功
     */
    private boolean isSyncProductFinish;
    /**
     * 是否同步商机备注完成的标记
     */
    private boolean isSyncBizRemarkFinish;
    /**
     * 是否同步拨打电话成功的标记
     */
    private boolean isSyncCallrecordFinish;
    /**
     * 是否同步签到表成功的标记
     */
    private boolean isSyncCheckInFinish;
    /**
     * 是否同步跟进记录成功的标记
     */
    private boolean isSyncFollowRecord;
    /**
     * 是否同步资讯池成功的标记
     */
    private boolean isSyncOpportunityFinsh;
    /**
     * 是否同步评论成功的标记
     */
    private boolean isSyncCommentFinsh;
    /**
     * 是否同步字典表成功的标记
     */

    private boolean isSyncDictFinsh;
    /**
     * 是否同步工作文档成功的标记
     */
    private boolean isSyncDocumentFinsh;

    /**
     * 是否同步动态表单成功的标记
     */
    private boolean isSyncDynaForm;
    /**
     * 是否同步团队通讯录成功的标记
     */
    private boolean isSyncTeamUser;
    /**
     * 是否同步商机状态成功的标记
     */
    private boolean isSyncBizStatusFinsh;

    /**
     * 是否同步培训文档成功的标记
     */
    private boolean isSyncTraindocFinsh;
    /**
     * 本地share preferences引用
     */
    private SharedPreferencesUtil mShared = null;
    /**
     * 同步账号的uid
     */
    private String uid;
    /**
     * 账号信息
     */
    private Account mAccount;
    /**
     * 是否可继续可发送同步请求
     */
    private boolean sendRequest = true;

    /**
     * 没有网络的标记
     */
    private boolean network = false;

    /**
     * 初始化同步数据异步任务
     *
     * @param activity 活动上下文
     */
    public SyncDataTask(Activity activity) {
        // Everything the sync needs is captured here on the calling thread: the account, its uid,
        // the preference helper and the proxy. Background work later reads this snapshot rather
        // than looking the account up again. initKey has to run after uid is assigned, because
        // every key it builds starts with uid.
        this.mActivity = activity;
        mGson = new Gson();
        mParser = new JsonParser();
        mProxy = new JTSyncHttpProxy(activity);
        mAccount = Account.getAccount(activity);
        mShared = SharedPreferencesUtil.getInstance();
        this.uid = mAccount.getUid();
        initKey();
    }


    /**
     * 在包含uid的同步key上加versionCode
     */
    private void initKey() {
        // The key prefix is the uid followed directly by the app's versionCode, with no separator.
        // For uid "u1" and versionCode 12 the prefix is "u112", so LAST_BIZ_SYNC_TIME becomes
        // "u112_last_biz_sync_time". A different versionCode therefore gives different keys, and
        // times saved under an earlier version are not found through these keys.
        PackageInfo info = null;
        try {
            info = NoteApplication.getInstance().getPackageManager().getPackageInfo(NoteApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String str;
        if (info != null) {
            str = uid + info.versionCode;
        } else {
            // Without package info the prefix is just the uid, so the same template gives
            // "u1_last_biz_sync_time" for uid "u1".
            str = uid;
        }
        // The results go into public static fields, so they are shared by every instance and by
        // any class that reads them; each newly constructed task overwrites all of them with its
        // own account's keys.
        last_bizcard_sync_key = String.format(LAST_BIZCARD_SYNC_TIME, str);
        last_biz_sync_key = String.format(LAST_BIZ_SYNC_TIME, str);
        last_customer_sync_key = String.format(LAST_CUSTOMER_SYNC_TIME, str);
        last_task_sync_key = String.format(LAST_TASK_SYNC_TIME, str);
        last_report_sync_key = String.format(LAST_REPORT_SYNC_TIME, str);
        last_plan_sync_key = String.format(LAST_PLAN_SYNC_TIME, str);
        last_product_sync_key = String.format(LAST_PRODUCT_SYNC_TIME, str);
        last_bizremark_sync_key = String.format(LAST_BIZREMARK_SYNC_TIME, str);
        last_sp_sync_key = String.format(LAST_CALLPHONE_SYNC_TIME, str);
        last_checkin_sync_key = String.format(LAST_CHECKIN_SYNC_TIME, str);
        last_Opportunity_sync_key = String.format(LAST_OPPORTUNITY_SYNC_TIME, str);
        last_Comment_sync_key = String.format(LAST_Comment_SYNC_TIME, str);
        last_Document_sync_key = String.format(LAST_Document_SYNC_TIME, str);
        last_DynaForm_sync_key = String.format(LAST_DynaForm_SYNC_TIME, str);
        last_teamUser_sync_key = String.format(LAST_TEAMUSER_SYNC_TIME, str);
        last_followRecord_sync_key = String.format(LAST_FOLLOWRECORD_SYNC_TIME, str);
        last_Biz_status_sync_key = String.format(LAST_BIZ_STATUS_SYNC_TIME, str);
        last_Traindoc_sync_key = String.format(LAST_Traindoc_SYNC_TIME, str);
        last_Biz_form_sync_key = String.format(LAST_BIZ_FORM_SYNC_TIME, str);
        last_form_sync_key = String.format(LAST_FORM_SYNC_TIME, str);

    }

    /**
     * Runs off the UI thread. All the work is the requests started by distributeSyncEvent; null is
     * returned because onPostExecute does not read the result.
     */
    @Override
    protected Integer doInBackground(Void... arg0) {
        distributeSyncEvent();
        return null;
    }

    /**
     * 分发同步事件
     */
    private void distributeSyncEvent() {
        // network was fixed in onPreExecute. When it is false nothing is sent at all, and
        // onPostExecute reports the missing network to the callback instead.
        if (network) {
            // Each of these methods except syncForm checks sendRequest itself. Once an
            // invalid-token reply has cleared that flag, every method that runs afterwards builds
            // no request.
            syncTeamUser();//同步联系人通讯录
            syncBizcard();//同步名片
            syncBizStatus();//商机状态
            syncBiz();//商机
            syncBizForm();//商机自定义表单
            syncCustomer();//客户
            syncTask();//任务
            syncReport();//日报
            syncPlan();//点名册
            syncProduct();//产品
            syncBizRemark();//商机备注
            syncCallrecord();//拨打电话记录
            syncCheckin();//签到
            syncOpportunity();//资讯池

            syncForm();//客户自定义表单
            syncComment();//评论信息
            syncDict();//字典表
            syncDocument();//工作文档
            syncDynaForm();//动态表单
            syncFollowRecord();//跟进纪录
            syncTraindoc();//培训文档

            // The two uploads run last because their file lists are filled earlier in this
            // sequence: syncCustomer and syncOpportunity add to avatarFileList and syncBizcard
            // adds to bizcardFileList. Called before those methods, the uploads would see empty
            // lists and send nothing.
            uploadAvatarImage();//上传头像
            uploadBizcardImage();//上传名片图片
        }
    }

    /**
     * 同步跟进记录
     */
    private void syncFollowRecord() {
        // Follow records are upload-only for new rows. Only records whose syncState equals
        // SyncState.Add are collected into insertList, and this request carries no delete, update
        // or synced lists.
        if (sendRequest) {
            BizScene bizScene = new BizScene(mActivity);
            List<FollowRecord> followRecords = bizScene.queryFollowRecord();
            long lastSyncTime = mShared.getLong(mActivity, last_followRecord_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            if (followRecords != null) {
                for (FollowRecord record : followRecords) {
                    if (SyncState.Add.getRemark() == record.syncState) {
                        Map<String, String> infoMap = getFollowRecordMap(record);
                        insertList.add(infoMap);
                    }
                }
            }
            data.put("insertList", insertList);
            // The time is sent only when a positive value was saved, so a first sync, or one after
            // the keys change with a new version, leaves lastSyncTime out of the body entirely
            // instead of sending 0.
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("companyId", mAccount.getCompanyId());
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            // The reply comes back to HttpCallback under REQUEST_ID_SYNC_FOLLOWRECORD and is
            // applied by handleFollowRecord, which saves the new time under
            // last_followRecord_sync_key.
            mProxy.post("businessrecord/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_FOLLOWRECORD));
        }
    }



    /**
     * 同步商机自定义表单
     */
    private void syncBizForm() {
        Logger.d("kami", "syncBizForm");
        // This request sends the saved time under the key "syncTime" rather than "lastSyncTime".
        // The time itself is written by hanleBizForm from the reply's lastSyncTime field, and no
        // local forms are uploaded.
        if (sendRequest) {
            Map<String, Object> data = new HashMap<String, Object>();
            long lastSyncTime = mShared.getLong(mActivity, last_Biz_form_sync_key);
            if (lastSyncTime > 0) {
                data.put("syncTime", lastSyncTime);
            }
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("business/form/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_FORM));
        }
    }

    /**
     * 同步团队通讯录
     */
    private void syncTeamUser() {
        // No local rows are uploaded for team users. The body holds only the saved time, with no
        // companyId, and handleTeamUser rebuilds departments, members and permissions from the
        // reply.
        if (sendRequest) {
            long lastSyncTime = mShared.getLong(mActivity, last_teamUser_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            Logger.d("kami", "lastSyncTime = " + lastSyncTime);
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("team/sync/permission",params,getHttpResponseHandle(REQUEST_ID_SYNC_TEAMUSER));
        }
    }
    /**
     * 同步DynaForm
     */
    private void syncDynaForm() {
        // Only forms of CUSTOMER_FORMTYPE (0) are read. Each form lands in exactly one of the four
        // lists according to its syncState, and a state matching none of Delete, Add, Synced or
        // Update is left out.
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<DynaForm> dynaForms = meScene.queryDynaForm(CUSTOMER_FORMTYPE);
            long lastSyncTime = mShared.getLong(mActivity, last_DynaForm_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (dynaForms != null) {
                for (DynaForm dynaForm : dynaForms) {
                    if (SyncState.Delete.getRemark() == dynaForm.syncState) {
                        deleteList.add(dynaForm.id);
                    } else if (SyncState.Add.getRemark() == dynaForm.syncState) {
                        Map<String, String> infoMap = getDynaFormMap(dynaForm);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == dynaForm.syncState) {
                        syncedList.add(dynaForm.id);
                    } else if (SyncState.Update.getRemark() == dynaForm.syncState) {
                        Map<String, String> infoMap = getDynaFormMap(dynaForm);
                        updateList.add(infoMap);
                    }
                }
            }
            // All four lists are always put, even when empty, so the server always sees every
            // list. lastSyncTime is the only optional entry in the body.
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("form/getfieldform", params, getHttpResponseHandle(REQUEST_ID_SYNC_DYNAFORM));
        }
    }

    /**
     * 同步工作文档
     */
    private void syncDocument() {
        // Documents use the same four-way split, with maps built by getDocumentMap. handleDocument
        // reads only the download lists of the reply, so rows sent here in insertList or
        // updateList keep their local syncState after the reply.
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<DocumentInfo> documents = meScene.queryDocument();
            long lastSyncTime = mShared.getLong(mActivity, last_Document_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (documents != null) {
                for (DocumentInfo document : documents) {
                    if (SyncState.Delete.getRemark() == document.syncState) {
                        deleteList.add(document.id);
                    } else if (SyncState.Add.getRemark() == document.syncState) {
                        Map<String, String> infoMap = getDocumentMap(document);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == document.syncState) {
                        syncedList.add(document.id);
                    } else if (SyncState.Update.getRemark() == document.syncState) {
                        Map<String, String> infoMap = getDocumentMap(document);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            data.put("companyId", mAccount.getCompanyId());

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("workdoc/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_DOCUMENT));
        }
    }

    /**
     * 同步培训文档
     */
    private void syncTraindoc() {
        // Training documents mirror syncDocument: same split, maps from getTraindocMap, and a
        // reply handler that reads only the download lists.
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<TraindocInfo> documents = meScene.queryTraindoc();
            long lastSyncTime = mShared.getLong(mActivity, last_Traindoc_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (documents != null) {
                for (TraindocInfo document : documents) {
                    if (SyncState.Delete.getRemark() == document.syncState) {
                        deleteList.add(document.id);
                    } else if (SyncState.Add.getRemark() == document.syncState) {
                        Map<String, String> infoMap = getTraindocMap(document);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == document.syncState) {
                        syncedList.add(document.id);
                    } else if (SyncState.Update.getRemark() == document.syncState) {
                        Map<String, String> infoMap = getTraindocMap(document);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            data.put("companyId", mAccount.getCompanyId());

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("traindoc/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_TRAINDOC));
        }
    }

    /**
     * 同步客户自定义表单
     */
    private void syncForm() {
        //同步请求
        JTHttpRequestParams params = new JTHttpRequestParams();
        // Parameters are built directly rather than through getHttpParams, with the same uid and
        // token taken from the account, and no data body is sent. The reply names a zip file,
        // which handleForm downloads only when its key has changed.
        params.put("uid", mAccount.getUid());
        params.put("token", mAccount.getToken());
        mProxy.post("form/getForm", params, getHttpResponseHandle(REQUEST_ID_SYNC_FORM));
    }

    /**
     * 同步产品
     */
    private void syncProduct() {
        // Every local product id goes into syncedList whatever its syncState, so the request tells
        // the server which products the device already holds and uploads no product edits.
        // companyId is sent as a plain parameter here, not inside the data JSON.
        if (sendRequest) {
            ProductScene proScene = new ProductScene(mActivity);
            List<Product> products = proScene.queryProducts();
            long lastSyncTime = mShared.getLong(mActivity, last_product_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> syncedList = new ArrayList<String>();
            if (products != null) {
                for (Product product : products) {
                    syncedList.add(product.id);
                }
            }
            data.put("syncedList", syncedList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            params.put("companyId", mAccount.getCompanyId());
            mProxy.post("product/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_PRODUCT));
        }
    }


    /**
     * 同步上传头像图片
     */
    private void uploadAvatarImage() {
        if (sendRequest) {
            // Two conditions gate the upload. The per-user avatar directory must exist, and
            // avatarFileList must be non-empty. The list is filled only by syncCustomer and
            // syncOpportunity, for records in the Add or Update state during this run.
            File avatars = ImageManager.getPhotoFullName("avatar" + File.separator + uid);
            if (avatars.exists()) {
                if (!avatarFileList.isEmpty()) {
                    File avatarZip = null;
                    try {
                        // The zip is temp/avatars.zip under the photo root. Its parent directory
                        // is made if missing and the file created if missing, then ZipUtils writes
                        // every queued avatar path into it, with "avatars" passed as the name
                        // argument.
                        File temp = ImageManager.getPhotoFullName("temp");
                        avatarZip = new File(temp, "avatars.zip");
                        File parentFile = avatarZip.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        if (!avatarZip.exists()) {
                            avatarZip.createNewFile();
                        }
                        ZipUtils.zipFiles(avatarFileList, avatarZip, "avatars");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The zip goes up as the avatarZipFile parameter alongside uid and token. The
                    // reply, a JSON array of id and avatarPicUrl pairs, is handled by
                    // handleUploadAvatar.
                    JTHttpRequestParams params = getHttpParams();
                    params.put("avatarZipFile", avatarZip);
                    mProxy.post("customer/uploadAvatarFile", params, getHttpResponseHandle(REQUEST_ID_SYNC_AVATAR));
                }
            }
        }
    }

    /**
     * 同步上传名片图片
     */
    private void uploadBizcardImage() {
        if (sendRequest) {
            // Mirrors the avatar upload for business cards. It is gated on the per-user
            // businessCard directory and on bizcardFileList, which only syncBizcard fills. The zip
            // is temp/bizcard.zip, sent as cardZipFile, and the reply goes to handleUploadBizCard.
            File avatars = ImageManager.getPhotoFullName("businessCard" + File.separator + uid);
            if (avatars.exists()) {
                if (!bizcardFileList.isEmpty()) {
                    File bizcardZip = null;
                    try {
                        File temp = ImageManager.getPhotoFullName("temp");
                        bizcardZip = new File(temp, "bizcard.zip");
                        File parentFile = bizcardZip.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        if (!bizcardZip.exists()) {
                            bizcardZip.createNewFile();
                        }
                        ZipUtils.zipFiles(bizcardFileList, bizcardZip, "avatars");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JTHttpRequestParams params = getHttpParams();
                    params.put("cardZipFile", bizcardZip);
                    mProxy.post("businesscard/uploadCardFile", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_CARD));
                }
            }
        }
    }


    /**
     * 同步日报
     */
    private void syncReport() {
        // Reports are split by syncState into the four lists, with getReportMap building the
        // insert and update entries. No companyId is added to the body here, though each report
        // map carries its own companyId.
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<ReportInfo> reports = meScene.queryReport();
            long lastSyncTime = mShared.getLong(mActivity, last_report_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (reports != null) {
                for (ReportInfo report : reports) {
                    if (SyncState.Delete.getRemark() == report.syncState) {
                        deleteList.add(report.id);
                    } else if (SyncState.Add.getRemark() == report.syncState) {
                        Map<String, String> infoMap = getReportMap(report);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == report.syncState) {
                        syncedList.add(report.id);
                    } else if (SyncState.Update.getRemark() == report.syncState) {
                        Map<String, String> infoMap = getReportMap(report);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("workDaily/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_REPORT));
        }
    }

    /**
     * 同步评论
     */
    private void syncComment() {
        // Comment rows are read through MeScene, but handleComment applies the reply through
        // ContactsScene. Insert and update entries are built by getCommenttMap, and the saved time
        // lives under last_Comment_sync_key.
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<Comment> comments = meScene.queryComment();
            long lastSyncTime = mShared.getLong(mActivity, last_Comment_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (comments != null) {
                for (Comment comment : comments) {
                    if (SyncState.Delete.getRemark() == comment.syncState) {
                        deleteList.add(comment.id);
                    } else if (SyncState.Add.getRemark() == comment.syncState) {
                        Map<String, String> infoMap = getCommenttMap(comment);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == comment.syncState) {
                        syncedList.add(comment.id);
                    } else if (SyncState.Update.getRemark() == comment.syncState) {
                        Map<String, String> infoMap = getCommenttMap(comment);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("dailyComment/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_COMMENT));
        }
    }

    /**
     * 同步点名册
     */
    private void syncPlan() {
        // Plans follow the same four-list split with getPlanMap. The time saved under
        // last_plan_sync_key is written back by handlePlan once the whole reply has been applied.
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<PlanInfo> plans = meScene.queryPlan();
            long lastSyncTime = mShared.getLong(mActivity, last_plan_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (plans != null) {
                for (PlanInfo plan : plans) {
                    if (SyncState.Delete.getRemark() == plan.syncState) {
                        deleteList.add(plan.id);
                    } else if (SyncState.Add.getRemark() == plan.syncState) {
                        Map<String, String> infoMap = getPlanMap(plan);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == plan.syncState) {
                        syncedList.add(plan.id);
                    } else if (SyncState.Update.getRemark() == plan.syncState) {
                        Map<String, String> infoMap = getPlanMap(plan);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("workPlan/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_PLAN));
        }
    }

    /**
     * 同步字典表
     */
    private void syncDict() {
        // The dictionary request sends only the company id, with no local rows and no saved time.
        // handledICT clears the local dictionary before inserting the reply, so every run replaces
        // the whole dictionary.
        if (sendRequest) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("dict/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_DICT));
        }
    }

    /**
     * 同步日报Map
     *
     * @param report 获取日报对象的引用
     * @return 同步日报Map
     */
    private Map<String, String> getReportMap(ReportInfo report) {
        // A null report gives null; otherwise the report is converted into the string map the
        // server expects. Numbers are sent as decimal text, so a createTime of 1500000000000
        // becomes "1500000000000". The StringBuilder wrapper yields the same text as
        // String.valueOf alone.
        Map<String, String> infoMap;
        if (report == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", report.id);
            infoMap.put("uid", report.uid);
            infoMap.put("content", report.getContent());
            infoMap.put("type", String.valueOf(report.getType()));
            infoMap.put("createtime", new StringBuilder(String.valueOf(report.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(report.updateTime)).toString());
            infoMap.put("syncTime", new StringBuilder(String.valueOf(report.syncTime)).toString());
            infoMap.put("companyId", report.companyId);
        }
        return infoMap;
    }

    /**
     * 工作文档Map
     *
     * @param document 获取工作文档对象的引用
     * @return 工作文档Map
     */
    private Map<String, String> getDocumentMap(DocumentInfo document) {
        // The keys here (docName, docType, docUrl, docSize plus the three times) are the same as
        // in getTraindocMap, so both document kinds are sent in one shape. docSize is turned into
        // text the same way as the times.
        Map<String, String> infoMap;
        if (document == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", document.id);
            infoMap.put("docName", document.getDocName());
            infoMap.put("docType", document.getDocType());
            infoMap.put("docUrl", document.getDocUrl());
            infoMap.put("docSize", new StringBuilder(String.valueOf(document.getDocSize())).toString());
            infoMap.put("createtime", new StringBuilder(String.valueOf(document.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(document.updateTime)).toString());
            infoMap.put("syncTime", new StringBuilder(String.valueOf(document.syncTime)).toString());
            infoMap.put("companyId", document.companyId);
        }
        return infoMap;
    }

    /**
     * 培训文档Map
     *
     * @param document 获取培训文档对象的引用
     * @return 培训文档Map
     */
    private Map<String, String> getTraindocMap(TraindocInfo document) {
        // Same shape as getDocumentMap but fed from a TraindocInfo; a null document gives null.
        Map<String, String> infoMap;
        if (document == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", document.id);
            infoMap.put("docName", document.getDocName());
            infoMap.put("docType", document.getDocType());
            infoMap.put("docUrl", document.getDocUrl());
            infoMap.put("docSize", new StringBuilder(String.valueOf(document.getDocSize())).toString());
            infoMap.put("createtime", new StringBuilder(String.valueOf(document.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(document.updateTime)).toString());
            infoMap.put("syncTime", new StringBuilder(String.valueOf(document.syncTime)).toString());
            infoMap.put("companyId", document.companyId);
        }
        return infoMap;
    }


    /**
     * 动态表单Map
     *
     * @param dynaForm 获取动态表单对象的引用
     * @return 动态表单Map
     */
    private Map<String, String> getDynaFormMap(DynaForm dynaForm) {
        // Integer flags such as isEmpty, isDel, isEnabled, isBase and isUse are sent as decimal
        // text, so 1 becomes "1". fieldItems passes through String.valueOf, so a null value is
        // sent as the text "null" rather than left out.
        Map<String, String> infoMap;
        if (dynaForm == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", dynaForm.id);
            infoMap.put("fieldName", dynaForm.getFieldName());
            infoMap.put("label", dynaForm.getLabel());
            infoMap.put("type", new StringBuilder(String.valueOf(dynaForm.getType())).toString());
            infoMap.put("isEmpty", new StringBuilder(String.valueOf(dynaForm.getIsEmpty())).toString());
            infoMap.put("isDel", new StringBuilder(String.valueOf(dynaForm.getIsDel())).toString());
            infoMap.put("isEnabled", new StringBuilder(String.valueOf(dynaForm.getIsEnabled())).toString());
            infoMap.put("syncTime", new StringBuilder(String.valueOf(dynaForm.syncTime)).toString());
            infoMap.put("companyId", dynaForm.companyId);
            infoMap.put("isBase", new StringBuilder(String.valueOf(dynaForm.getIsBase())).toString());
            infoMap.put("isUse", new StringBuilder(String.valueOf(dynaForm.getIsUse())).toString());
            infoMap.put("fieldItems", new StringBuilder(String.valueOf(dynaForm.getFieldItems())).toString());
        }
        return infoMap;
    }

    /**
     * 同步跟进纪录Map
     *
     * @param bizRemark 跟进纪录对象
     * @return 跟进纪录map
     */
    private Map<String, String> getFollowRecordMap(FollowRecord bizRemark) {
        // followType is sent as decimal text, and createTime goes under the camel-case key
        // createTime, unlike the lowercase createtime used by most other maps in this class.
        // businessId ties the record to its business, and address is sent as stored.
        Map<String, String> infoMap;
        if (bizRemark == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", bizRemark.id);
            infoMap.put("followType", new StringBuilder(String.valueOf(bizRemark.getFollowType())).toString());
            infoMap.put("followName", bizRemark.getFollowName());
            infoMap.put("recordContent", bizRemark.getRecordContent());
            infoMap.put("createUserId", bizRemark.getCreateUserId());
            infoMap.put("createUserName", bizRemark.getCreateUserName());
            infoMap.put("createTime", new StringBuilder(String.valueOf(bizRemark.createTime)).toString());
            infoMap.put("businessId", bizRemark.getBusinessId());
            infoMap.put("companyId", bizRemark.companyId);
            infoMap.put("address", bizRemark.getAddress());
        }
        return infoMap;
    }

    /**
     * 同步评论Map
     *
     * @param bizRemark 获取评论对象的引用
     * @return 评论Map
     */
    private Map<String, String> getCommenttMap(Comment bizRemark) {
        // A raw Map is used internally and returned as Map<String, String>; every value put into
        // it is a String. dailyTime is turned into text by string concatenation, which gives the
        // same text String.valueOf would.
        Map infoMap;
        if (bizRemark == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", bizRemark.id);
            infoMap.put("uid", bizRemark.uid);
            infoMap.put("dailyId", bizRemark.getDailyId());
            infoMap.put("grade", new StringBuilder(String.valueOf(bizRemark.getGrade())).toString());
            infoMap.put("comment", bizRemark.getComment());
            infoMap.put("dailyTime", bizRemark.getDailyTime() + "");
            infoMap.put("createtime", new StringBuilder(String.valueOf(bizRemark.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(bizRemark.updateTime)).toString());
            infoMap.put("syncTime", new StringBuilder(String.valueOf(bizRemark.syncTime)).toString());
        }
        return infoMap;
    }

    /**
     * 同步点名册Map
     *
     * @param plan 获取点名册对象的引用
     * @return 点名册Map
     */
    private Map<String, String> getPlanMap(PlanInfo plan) {
        // Carries id, uid, content, the three times as decimal text, and companyId. A null plan
        // gives null.
        Map<String, String> infoMap;
        if (plan == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", plan.id);
            infoMap.put("uid", plan.uid);
            infoMap.put("content", plan.getContent());
            infoMap.put("createtime", new StringBuilder(String.valueOf(plan.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(plan.updateTime)).toString());
            infoMap.put("syncTime", new StringBuilder(String.valueOf(plan.syncTime)).toString());
            infoMap.put("companyId", plan.companyId);
        }
        return infoMap;
    }

    /**
     * 字典表Map
     *
     * @param dict 获取字典对象的引用
     * @return 字典表Map
     */
    private Map<String, String> getDictMap(Dict dict) {
        Map<String, String> infoMap;
        if (dict == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", dict.id);
            infoMap.put("companyId", dict.companyId);
            infoMap.put("type", dict.companyId);
            infoMap.put("isDel", dict.companyId);
            infoMap.put("name", dict.companyId);
        }
        return infoMap;
    }

    /**
     * 同步任务
     */
    private void syncTask() {
        // Tasks come from the TaskScene singleton, and insert and update entries are built by
        // getTaskMap. The reply is applied in handleTask, which also rebuilds each downloaded
        // task's reminder choice.
        if (sendRequest) {
            TaskScene taskScene = TaskScene.getInstance(mActivity);
            List<Task> tasks = taskScene.queryAllTasks();
            long lastSyncTime = mShared.getLong(mActivity, last_task_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (tasks != null) {
                for (Task task : tasks) {
                    if (SyncState.Delete.getRemark() == task.syncState) {
                        deleteList.add(task.id);
                    } else if (SyncState.Add.getRemark() == task.syncState) {
                        Map<String, String> infoMap = getTaskMap(task);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == task.syncState) {
                        syncedList.add(task.id);
                    } else if (SyncState.Update.getRemark() == task.syncState) {
                        Map<String, String> infoMap = getTaskMap(task);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("businessTask/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_TASK));
        }
    }

    /**
     * 同步任务Map
     *
     * @param task 获取任务对象的引用
     * @return 任务Map
     */
    private Map<String, String> getTaskMap(Task task) {
        // A task with no related business is sent with an empty businessId, not null. completed is
        // the boolean's text, "true" or "false". The reminder and execute times are sent as
        // decimal text under taskRemindTime and taskExecuteTime.
        Map<String, String> infoMap;
        if (task == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", task.id);
            infoMap.put("taskDesc", task.getTaskDesc());
            infoMap.put("dutyId", task.getDutyId());
            infoMap.put("isdel", task.getIsdel());
            infoMap.put("assignId", task.getAssignId());
            Biz biz = task.getRelatedBiz();
            infoMap.put("businessId", biz == null ? "" : biz.id);
            infoMap.put("createtime", new StringBuilder(String.valueOf(task.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(task.updateTime)).toString());
            infoMap.put("taskRemindTime", new StringBuilder(String.valueOf(task.getRemindTime())).toString());
            infoMap.put("taskExecuteTime", new StringBuilder(String.valueOf(task.getTaskTime())).toString());
            infoMap.put("completed", String.valueOf(task.isCompleted()));
            infoMap.put("companyId", task.companyId);
        }
        return infoMap;
    }

    /**
     * 同步商机备注
     */
    private void syncBizRemark() {
        // Remarks are sorted into the four lists by syncState and sent to the v11 endpoint.
        // handleBizRemark later links each downloaded remark to a stub business built from its
        // businessId.
        if (sendRequest) {
            //同步商机备注
            BizScene bizScene = new BizScene(mActivity);
            List<BizRemark> bizRemarks = bizScene.queryAllBizRemarks();
            long lastSyncTime = mShared.getLong(mActivity, last_bizremark_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (bizRemarks != null) {
                for (BizRemark bizRemark : bizRemarks) {
                    if (SyncState.Delete.getRemark() == bizRemark.syncState) {
                        deleteList.add(bizRemark.id);
                    } else if (SyncState.Add.getRemark() == bizRemark.syncState) {
                        Map<String, String> infoMap = getBizRemarkMap(bizRemark);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == bizRemark.syncState) {
                        syncedList.add(bizRemark.id);
                    } else if (SyncState.Update.getRemark() == bizRemark.syncState) {
                        Map<String, String> infoMap = getBizRemarkMap(bizRemark);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/remark/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZREMARK));
        }
    }

    /**
     * 同步商机备注map
     *
     * @param bizRemark 商机备注对象
     * @return 商机备注Map
     */
    private Map<String, String> getBizRemarkMap(BizRemark bizRemark) {
        // The remark's business must be set, because its id is read directly for businessId. Times
        // go under the camel-case keys createTime and updateTime, and the text itself goes under
        // remarkContent.
        Map<String, String> data;
        if (bizRemark == null) {
            data = null;
        } else {
            data = new HashMap<String, String>();
            data.put("id", bizRemark.id);
            data.put("uid", bizRemark.uid);
            data.put("companyId", bizRemark.companyId);
            data.put("createTime", new StringBuilder(String.valueOf(bizRemark.createTime)).toString());
            data.put("updateTime", new StringBuilder(String.valueOf(bizRemark.updateTime)).toString());
            data.put("businessId", bizRemark.getBiz().id);
            data.put("remarkContent", bizRemark.getRemark());
        }
        return data;
    }


    /**
     * 同步客户
     */
    private void syncCustomer() {
        // Added and updated customers also queue their avatar path into avatarFileList.
        // uploadAvatarImage later zips exactly those paths, together with the ones syncOpportunity
        // adds to the same list.
        if (sendRequest) {
            //同步客户
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            List<Customer> customers = contactScene.queryAllCustomers();
            long lastSyncTime = mShared.getLong(mActivity, last_customer_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (customers != null) {
                for (Customer customer : customers) {
                    if (SyncState.Delete.getRemark() == customer.syncState) {
                        deleteList.add(customer.id);
                    } else if (SyncState.Add.getRemark() == customer.syncState) {
                        // The path is queued whether or not a file exists at it; addToImageList
                        // does not check the file.
                        addToImageList(avatarFileList, "avatar", uid, customer.id);
                        Map<String, String> infoMap = getCustomerMap(customer);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == customer.syncState) {
                        syncedList.add(customer.id);
                    } else if (SyncState.Update.getRemark() == customer.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, customer.id);
                        Map<String, String> infoMap = getCustomerMap(customer);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/customer/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_CUSTOMER));
        }
    }

    /**
     * 获取客户的map
     *
     * @param customer 获取客户对象
     * @return 客户map
     */
    public Map<String, String> getCustomerMap(Customer customer) {
        // Public, unlike the other map builders. uid is the syncing account's uid rather than a
        // field of the customer, and the sync time goes under lowercase synctime. extField,
        // groupId and contactId are passed through as stored.
        Map<String, String> infoMap;
        if (customer == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", customer.id);
            infoMap.put("chName", customer.chineseName);
            infoMap.put("enName", customer.getEnglishName());
            infoMap.put("birthday", customer.getBirthday());
            infoMap.put("email1", customer.getEmail1st());
            infoMap.put("email2", customer.getEmail2nd());
            infoMap.put("email3", customer.getEmail3rd());
            infoMap.put("company", customer.company);
            infoMap.put("department", customer.getDepartment());
            infoMap.put("job", customer.getJob());
            infoMap.put("mobilephone", customer.getMobilePhone());
            infoMap.put("homephone", customer.getHomePhone());
            infoMap.put("officephone", customer.getOfficePhone());
            infoMap.put("fax", customer.getFaxPhone());
            infoMap.put("otherphone1st", customer.getOtherPhone1st());
            infoMap.put("otherphone2nd", customer.getOtherPhone2nd());
            infoMap.put("otherphone3rd", customer.getOtherPhone3rd());
            infoMap.put("companywebsite", customer.getCompanyWebsite());
            infoMap.put("companyaddress", customer.getCompanyAddress());
            infoMap.put("remark", customer.getRemark());
            infoMap.put("avatarurl", customer.getAvatarurl());
            infoMap.put("cardPicUrl", customer.cardPic);
            infoMap.put("businesscardid", customer.nameCardId);
            infoMap.put("uid", uid);
            infoMap.put("createtime", new StringBuilder(String.valueOf(customer.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(customer.updateTime)).toString());
            infoMap.put("synctime", new StringBuilder(String.valueOf(customer.syncTime)).toString());
            infoMap.put("companyId", customer.companyId);
            infoMap.put("extField", customer.extField);
            infoMap.put("groupId", customer.groupId);
            infoMap.put("contactId", customer.contactId);
        }
        return infoMap;
    }

    /**
     * 同步商机
     */
    private void syncBiz() {
        // getBizMap gets the same BizScene so that, while building each map, it can look up the
        // business's related customers for the cids entry.
        if (sendRequest) {
            BizScene bizScene = new BizScene(mActivity);
            List<Biz> bizs = bizScene.queryAllBizs();
            long lastSyncTime = mShared.getLong(mActivity, last_biz_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (bizs != null) {
                for (Biz biz : bizs) {
                    if (SyncState.Delete.getRemark() == biz.syncState) {
                        deleteList.add(biz.id);
                    } else if (SyncState.Add.getRemark() == biz.syncState) {
                        Map<String, String> infoMap = getBizMap(biz, bizScene);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == biz.syncState) {
                        syncedList.add(biz.id);
                    } else if (SyncState.Update.getRemark() == biz.syncState) {
                        Map<String, String> infoMap = getBizMap(biz, bizScene);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/business/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ));
        }
    }

    /**
     * 同步商机Map
     *
     * @param biz      获取商机对象的引用
     * @param bizScene 获取商机业务场景
     * @return 商机Map
     */
    private Map<String, String> getBizMap(Biz biz, BizScene bizScene) {
        // cids is built by appending each related customer id plus a comma and then dropping the
        // final comma: customers c1 and c2 give "c1,c2," trimmed to "c1,c2", and no customers give
        // "". The customer query must return a list, possibly empty, since the loop walks it
        // directly.
        Map<String, String> infoMap;
        if (biz != null) {
            infoMap = new HashMap<String, String>();
            infoMap.put("uid", uid);
            infoMap.put("id", biz.id);
            infoMap.put("bizName", biz.getName());
            infoMap.put("bizMoney", biz.getPrice());
            // important is sent as "1" or "0". bizstateId and synchState carry the local numbers
            // as decimal text.
            infoMap.put("important", biz.isImportant() ? "1" : "0");
            String cid = "";
            List<Customer> customers = bizScene.queryBizRelatedCustomerByBizId(biz.id);
            for (Customer customer : customers) {
                cid += customer.id + ",";
            }
            if (cid.endsWith(",")) {
                cid = cid.substring(0, cid.length() - 1);
            }
            infoMap.put("cids", cid);
            infoMap.put("bizstateId", String.valueOf(biz.getBizState()));
            infoMap.put("createtime", new StringBuilder(String.valueOf(biz.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(biz.updateTime)).toString());
            infoMap.put("synchState", new StringBuilder(String.valueOf(biz.syncState)).toString());
        } else {
            infoMap = null;
        }
        return infoMap;
    }

    /**
     * 同步名片
     */
    private void syncBizcard() {
        // Added and updated cards queue their image path into bizcardFileList for
        // uploadBizcardImage, and the entries for those cards are built by getBizCardMap.
        if (sendRequest) {
            //同步名片
            BizcardScene bizcardScene = new BizcardScene(mActivity);
            List<BizCard> bizcards = bizcardScene.queryAllBizcard();
            long lastSyncTime = mShared.getLong(mActivity, last_bizcard_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (bizcards != null) {
                for (BizCard bizCard : bizcards) {
                    if (SyncState.Delete.getRemark() == bizCard.syncState) {
                        deleteList.add(bizCard.id);
                    } else if (SyncState.Add.getRemark() == bizCard.syncState) {
                        addToImageList(bizcardFileList, "businessCard", uid, bizCard.id);
                        Map<String, String> infoMap = getBizCardMap(bizCard);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == bizCard.syncState) {
                        syncedList.add(bizCard.id);
                    } else if (SyncState.Update.getRemark() == bizCard.syncState) {
                        addToImageList(bizcardFileList, "businessCard", uid, bizCard.id);
                        Map<String, String> infoMap = getBizCardMap(bizCard);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("businesscard/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZCARD));
        }
    }

    /**
     * 同步商机状态
     */
    private void syncBizStatus() {
        // Only companyId and newStatus set to "1" are sent, as plain parameters, and the account
        // is looked up again instead of using mAccount. No time is saved for this kind, so each
        // run asks for the full list.
        if (sendRequest) {
            JTHttpRequestParams params = getHttpParams();
            params.put("companyId", Account.getAccount(mActivity).getCompanyId());
            params.put("newStatus","1");
            mProxy.post("bizstate/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_STATUS));
        }
    }

    /**
     * 通过名片对象获取名片Map
     *
     * @param bizCard 名片对象
     * @return 名片Map
     */
    private Map<String, String> getBizCardMap(BizCard bizCard) {
        // The card's local id is sent as appid rather than id, and the first email comes from
        // getEmailAddress under email1st. synchState carries the local syncState number as text.
        Map<String, String> infoMap;
        if (bizCard == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("uid", uid);
            infoMap.put("appid", bizCard.id);
            infoMap.put("chName", bizCard.getChineseName());
            infoMap.put("enName", bizCard.getEnglishName());
            infoMap.put("birthday", bizCard.getBirthday());
            infoMap.put("cardUrl", bizCard.getCardPic());
            infoMap.put("email1st", bizCard.getEmailAddress());
            infoMap.put("email2nd", bizCard.getEmail2nd());
            infoMap.put("email3rd", bizCard.getEmail3rd());
            infoMap.put("company", bizCard.getCompany());
            infoMap.put("department", bizCard.getDepartment());
            infoMap.put("job", bizCard.getJob());
            infoMap.put("mobilephone", bizCard.getMobilePhone());
            infoMap.put("homephone", bizCard.getHomePhone());
            infoMap.put("officephone", bizCard.getOfficePhone());
            infoMap.put("fax", bizCard.getFaxPhone());
            infoMap.put("otherPhone1st", bizCard.getOtherPhone1st());
            infoMap.put("otherPhone2nd", bizCard.getOtherPhone2nd());
            infoMap.put("otherPhone3rd", bizCard.getOtherPhone3rd());
            infoMap.put("companyAddress", bizCard.getCompanyAddress());
            infoMap.put("createtime", new StringBuilder(String.valueOf(bizCard.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(bizCard.updateTime)).toString());
            infoMap.put("synchState", String.valueOf(bizCard.syncState));
        }
        return infoMap;
    }

    /**
     * 同步资讯池
     */
    private void syncOpportunity() {
        // Added and updated opportunities queue an avatar path into avatarFileList, the same list
        // customers use, so one avatar zip carries both kinds. Deletes come back batched in
        // handleOpportunity.
        if (sendRequest) {
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            List<Opportunity> opportunitys = contactScene.queryAllOpportunity();
            long lastSyncTime = mShared.getLong(mActivity, last_Opportunity_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (opportunitys != null) {
                for (Opportunity opportunity : opportunitys) {
                    if (SyncState.Delete.getRemark() == opportunity.syncState) {
                        deleteList.add(opportunity.id);
                    } else if (SyncState.Add.getRemark() == opportunity.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, opportunity.id);
                        Map<String, String> infoMap = getOpportunityMap(opportunity);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == opportunity.syncState) {
                        syncedList.add(opportunity.id);
                    } else if (SyncState.Update.getRemark() == opportunity.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, opportunity.id);
                        Map<String, String> infoMap = getOpportunityMap(opportunity);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            JTHttpRequestParams params = getHttpParams();
            data.put("companyId", mAccount.getCompanyId());
            params.putJsonData("data", data);
            mProxy.post("resourcePoolog/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_OPPORTUNITY));
        }
    }

    /**
     * 获取资讯池的map
     *
     * @param opportunity 获取资讯池对象
     * @return 资讯池map
     */
    private Map<String, String> getOpportunityMap(Opportunity opportunity) {
        // Like getCustomerMap, this sends the account uid rather than one from the record. type
        // and operTime are sent as decimal text, and resourceId and customerId are passed through
        // as stored.
        Map<String, String> infoMap;
        if (opportunity == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", opportunity.id);
            infoMap.put("userName", opportunity.getUserName());
            infoMap.put("englishName", opportunity.getEnglishName());
            infoMap.put("email", opportunity.getEmail());
            infoMap.put("company", opportunity.getCompany());
            infoMap.put("department", opportunity.getDepartment());
            infoMap.put("job", opportunity.getJob());
            infoMap.put("mobile", opportunity.getMobile());
            infoMap.put("companywebsite", opportunity.getCompanyWebsite());
            infoMap.put("companyaddress", opportunity.getCompanyAddress());
            infoMap.put("remark", opportunity.getRemark());
            infoMap.put("avatarurl", opportunity.getAvatarurl());
            infoMap.put("uid", uid);
            infoMap.put("createtime", new StringBuilder(String.valueOf(opportunity.createTime)).toString());
            infoMap.put("updatetime", new StringBuilder(String.valueOf(opportunity.updateTime)).toString());
            infoMap.put("synctime", new StringBuilder(String.valueOf(opportunity.syncTime)).toString());
            infoMap.put("companyId", opportunity.companyId);
            infoMap.put("resourceId", opportunity.getResourceId());
            infoMap.put("customerId", opportunity.getCustomerId());
            infoMap.put("type", new StringBuilder(String.valueOf(opportunity.getType())).toString());
            infoMap.put("operTime", new StringBuilder(String.valueOf(opportunity.getOperTime())).toString());
        }
        return infoMap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so this one check decides whether the whole
        // run sends anything. A network that drops later in the run is not rechecked here.
        network = HttpUtils.isNetworkAvaiable(mActivity);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread after distributeSyncEvent returns and reads sendRequest as it
        // stands at that moment. The no-network case is the only failure this method reports to
        // the callback.
        super.onPostExecute(result);
        if (!sendRequest) {
            Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();//如果账号在其他的设备登录，则在当前设备退出
        }
        if (!network && mDataCallback != null) {
            mDataCallback.onFail("no network");
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 构造http请求参数
     *
     * @return http请求参数
     */
    private JTHttpRequestParams getHttpParams() {
        // Every request built here carries the account uid and token. A new params object is made
        // on each call, so requests never share entries.
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("uid", uid);
        params.put("token", mAccount.getToken());

        return params;
    }

    /**
     * 根据http的响应回调类型进行处理，并返回结果
     *
     * @param whichRequest http请求类型
     * @return 处理结果
     */
    private IHttpResponseHandle getHttpResponseHandle(int whichRequest) {
        // Each request gets its own HttpCallback holding its request id. The builder uses the
        // string build type, and the handlers below cast every reply to HttpResponseStringInfo
        // before reading getData.
        HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
        builder.setBuildType(HttpHelper.BuildType.BUILD_TYPE_STRING);
        return builder.build(new HttpCallback(whichRequest));
    }

    public void setDataCallback(DataCallback dataCallback) {
        // Optional. When it is set, postSyncSuccess hands success to it instead of showing the
        // toast and posting the bus event, and failures and the no-network case reach it through
        // onFail. Setting it before execute lets every reply see it.
        mDataCallback = dataCallback;
    }

    /**
     * Stays null unless setDataCallback is called; every use checks for null first.
     */
    private DataCallback mDataCallback;

    /**
     * 提供Http回调的方法
     */
    private class HttpCallback extends HttpCallbackAdapter {

        /**
         * Preference helper that handleForm uses to remember, under form_key, the key of the last
         * form zip it downloaded.
         */
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        /**
         * http请求标识
         */
        private int requestId;

        /**
         * @param requestId 同步请求标识
         */
        public HttpCallback(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // A reply that arrives but is not marked successful goes to onHttpFailtrue with no
            // throwable, so a token error is handled the same way as a transport failure. The
            // switch uses the requestId parameter, which shadows the field.
            if (responseContent.isSuccess()) {
                switch (requestId) {
                    case REQUEST_ID_SYNC_BIZCARD://名片同步回调
                        handleBizcard(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZ://商机同步回调
                        handleBiz(responseContent);
                        break;
                    case REQUEST_ID_SYNC_CUSTOMER://客户同步回调
                        handleCustomer(responseContent);
                        break;
                    case REQUEST_ID_SYNC_TASK://任务同步回调
                        handleTask(responseContent);
                        break;
                    case REQUEST_ID_SYNC_REPORT://日报同步回调
                        handleReport(responseContent);
                        break;
                    case REQUEST_ID_SYNC_AVATAR://同步头像
                        handleUploadAvatar(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZ_CARD://同步名片
                        handleUploadBizCard(responseContent);
                        break;
                    case REQUEST_ID_SYNC_PRODUCT://同步产品
                        handleProduct(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZREMARK:
                        handleBizRemark(responseContent);
                        break;
                    case REQUEST_ID_SYNC_CALLRECORD:
                        handleCallrecord(responseContent);
                        break;
                    case REQUEST_ID_SYNC_CHECKIN:
                        handleCheckIn(responseContent);
                        break;
                    case REQUEST_ID_SYNC_PLAN:
                        handlePlan(responseContent);
                        break;
                    case REQUEST_ID_SYNC_OPPORTUNITY:
                        handleOpportunity(responseContent);
                        break;
                    case REQUEST_ID_SYNC_FORM:
                        handleForm(responseContent);
                        break;
                    case REQUEST_ID_SYNC_COMMENT:
                        handleComment(responseContent);
                        break;
                    case REQUEST_ID_SYNC_DICT:
                        handledICT(responseContent);
                        break;
                    case REQUEST_ID_SYNC_DOCUMENT:
                        handleDocument(responseContent);
                        break;
                    case REQUEST_ID_SYNC_DYNAFORM:
                        handleDynaFrom(responseContent);
                        break;
                    case REQUEST_ID_SYNC_TEAMUSER:

                        // Team-user replies are applied on a new thread, so this callback returns
                        // before departments and members are written. handleTeamUser calls
                        // postSyncSuccess from that thread, and postSyncSuccess still does its
                        // work on the UI thread through runOnUiThread.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                handleTeamUser(responseContent);
                                super.run();
                            }
                        };
                        t.start();
                        break;

                    case REQUEST_ID_SYNC_FOLLOWRECORD:
                        handleFollowRecord(responseContent);
                        break;

                    case REQUEST_ID_SYNC_TRAINDOC:
                        handleTraindoc(responseContent);
                        break;

                    case REQUEST_ID_SYNC_BIZ_STATUS:
                        handleBizStatus(responseContent);
                        break;

                    case REQUEST_ID_SYNC_BIZ_FORM:
                        this.hanleBizForm(responseContent);
                        break;
                }
            } else {
                // Ids with no case in the switch are ignored; only the not-successful branch
                // passes control to the failure handler.
                onHttpFailtrue(requestId, null, responseContent);
            }
        }

        /**
         * 处理获取商机自定义表单
         * @param responseContent
         */
        private void hanleBizForm(HttpResponseBaseInfo responseContent) {
            // Parsed with org.json. The saved time is written before the form list is examined, so
            // it advances even when the reply holds no forms. optLong yields 0 when lastSyncTime
            // is absent, and a stored 0 makes syncBizForm leave syncTime out next time.
            if (responseContent.isSuccess())
            {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d("kami", "hanleBizForm: " + data);
                MeScene meScene = new MeScene(mActivity);
                try{
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonArray = json.optJSONArray("fieldForm");
                    long syncTime = json.optLong("lastSyncTime");
                    mShared.put(mActivity, last_Biz_form_sync_key, syncTime);
                    // Local business forms are replaced only when the reply has at least one form.
                    // All BIZ_FORMTYPE forms are deleted first, and the new ones are inserted only
                    // if the delete did not return -1. An empty or missing fieldForm keeps the
                    // existing forms.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int del = meScene.deleteDynaForm(BIZ_FORMTYPE);
                        if (del!=-1)
                        {
                            for (int i =0; i<jsonArray.length(); i++)
                            {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                DynaForm bizFrom = new DynaForm();
                                // Fields absent from an entry keep the defaults set here, empty
                                // text or 0. id, companyId and fieldItems use optString, which
                                // gives empty text when the key is absent.
                                String fieldName = "", label = "";
                                int type=0, isEmpty=0 , isDel=0, isEnabled=0, isBase=0, isUse=0,status=0;
                                String id = obj.optString("id");
                                if(obj.has("fieldName"))
                                    fieldName = obj.optString("fieldName");
                                if(obj.has("label"))
                                    label = obj.optString("label");
                                if(obj.has("type"))
                                    type = obj.optInt("type");
                                if(obj.has("isEmpty"))
                                    isEmpty = obj.optInt("isEmpty");
                                if(obj.has("isDel"))
                                    isDel = obj.optInt("isDel");
                                if(obj.has("isEnabled"))
                                    isEnabled = obj.optInt("isEnabled");
                                if(obj.has("isBase"))
                                    isBase =obj.optInt("isBase");
                                if(obj.has("isUse"))
                                    isUse =  obj.optInt("isUse");
                                if(obj.has("status"))
                                    status = obj.optInt("status");
                                String companyId = obj.optString("companyId");
                                String fieldItems = obj.optString("fieldItems");

                                bizFrom.id = id;
                                bizFrom.setFieldName(fieldName);
                                bizFrom.setLabel(label);
                                bizFrom.setType(type);
                                bizFrom.setIsEmpty(isEmpty);
                                bizFrom.setIsDel(isDel);
                                bizFrom.setIsEnabled(isEnabled);
                                bizFrom.setIsBase(isBase);
                                bizFrom.setIsUse(isUse);
                                bizFrom.setStatus(status);
                                bizFrom.companyId = companyId;
                                // Stored under BIZ_FORMTYPE (1), the same type the delete above
                                // cleared, and marked Synced, so the next reply with forms
                                // replaces exactly this set.
                                bizFrom.setFormType(BIZ_FORMTYPE);
                                bizFrom.setFieldItems(fieldItems);
                                bizFrom.syncState = SyncState.Synced.getRemark();
                                meScene.addDynaForm(bizFrom);
                            }
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 处理跟进记录
         *
         * @param responseContent 响应内容
         */
        private void handleFollowRecord(HttpResponseBaseInfo responseContent) {
            // Each id in uploadInsert is marked synced through followRecordSynced, the counterpart
            // of the Add-only upload in syncFollowRecord. No update or delete lists are read from
            // this reply.
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d(data, "FollowRecord:" + data);
                JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
                BizScene bizScene = new BizScene(mActivity);
                JsonElement insertElement = jsonObject.get("uploadInsert");
                if (insertElement != null) {
                    for (JsonElement element : insertElement.getAsJsonArray()) {
                        bizScene.followRecordSynced(element.getAsJsonObject().get("id").getAsString());
                    }
                }
                JsonElement dInsertElement = jsonObject.get("downloadInsert");
                if (dInsertElement != null) {
                    JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                    for (JsonElement element : downloadInsert) {
                        // Of the download lists only downloadInsert is applied; each record is marked
                        // synced and assigned to the current account.
                        FollowRecord followRecord = mGson.fromJson(element, FollowRecord.class);
                        followRecord.syncState = SyncState.Synced.getRemark();
                        followRecord.uid = mAccount.getUid();
                        bizScene.saveFollowRecordToLocal(followRecord);
                    }
                }
                // sycnTime is read with get(...).getAsLong(), so the reply must contain it. An
                // absent key makes get return null and the call throws before the time and the
                // finish flag are saved.
                long syncTime = jsonObject.get("sycnTime").getAsLong();
                mShared.put(mActivity, last_followRecord_sync_key, syncTime);
                isSyncFollowRecord = true;
                postSyncSuccess();
            }

        }

        /**
         * 处理团队通讯录
         *
         * @param responseContent 响应内容
         */
        private void handleTeamUser(HttpResponseBaseInfo responseContent) {
            // Runs on the thread started in onHttpSuccess. downloadInsert is dereferenced without
            // a check, so an exception anywhere in the try block skips the rest of it, including
            // the saved time, while the finish flag and postSyncSuccess below still run.
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d("kami", "teamUser:" + data);
                ContactsScene contactScene = ContactsScene.getInstance(mActivity);

                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject jsonload = json.optJSONObject("downloadInsert");
                    long syncTime = json.optLong("sycnTime");


                    //联系人表添加元素
                    JSONArray depts = jsonload.optJSONArray("deptList");
                    // Departments are replaced wholesale only when the reply lists at least one,
                    // and each gets a pinyin sort name from deptName before the batch insert. An
                    // empty list keeps the local departments.
                    if (depts.length() > 0) {
                        contactScene.deleteDeparts();
                        List<Department> departs = new ArrayList<Department>();
                        for (int i = 0; i < depts.length(); i++) {
                            Department depart = (Department) GsonUtil.json2obj(depts.getString(i), Department.class);
                            depart.sortDepartName = StringUtils.getPinYin(depart.deptName);
                            departs.add(depart);
                        }
                        contactScene.insertDeparts(departs);
                    }

                    JSONArray teamUser = jsonload.optJSONArray("teamUserList");

                    // Members are likewise cleared and re-added only for a non-empty list.
                    // Departments are written first because each member's department is resolved
                    // from the database through getDepartMentByDB. updateTime is copied from
                    // createTime and uid is set to the current account.
                    if (teamUser.length() > 0) {
                        contactScene.deleteMember();
                        for (int i = 0; i < teamUser.length(); i++) {
                            Member member = (Member) GsonUtil.json2obj(teamUser.getString(i), Member.class);
                            member.syncState = SyncState.Synced.getRemark();
                            member.updateTime = member.createTime;
                            member.uid = mAccount.getUid();
                            member.sortName = StringUtils.getPinYin(member.getFullName());
                            member.setDepart(member.getDepartMentByDB());
                            contactScene.addMember(member);
                        }
                    }
                    /**功能权限列表*/
                    JSONArray funcPermissions = jsonload.optJSONArray("funcPermissionList");
                    // The function permission list is stored as its JSON text when present; an
                    // absent list leaves the stored value as it was.
                    if (funcPermissions != null) {
                        Logger.d("kami", "funcPermissions = " + funcPermissions.toString());
                        SharePref.setFunctionPermission(funcPermissions.toString());
                    }
                    /** 数据权限列表*/
                    JSONObject dataPermissions = jsonload.optJSONObject("dataPermissionList");
                    PermissionScene permissionScene = PermissionScene.getInstance(mActivity);
                    // When data permissions come down, both branches clear the permission tables,
                    // apply the new JSON and store it. They differ only in whether the JSON is
                    // stored before or after it is applied.
                    if (null != dataPermissions) {
                        Logger.d("kami", "dataPermissions = " + dataPermissions.toString());
                        String str = dataPermissions.toString();
                        String listCompany = SharePref.getDataPermission();
                        if (TextUtils.isEmpty(listCompany)) {
                            permissionScene.clearPermission();
                            SharePref.setDataPermission(str);
                            permissionScene.updateDataPermissions(str);
                        } else {
                            permissionScene.clearPermission();
                            permissionScene.updateDataPermissions(str);
                            SharePref.setDataPermission(str);
                        }
                    } else {//没有下发数据权限但通讯录有更新时，加载本地的权限配置
                        // With no data permissions in the reply but a rebuilt department or member
                        // list, the stored permission JSON is cleared and re-applied. Nothing
                        // happens when no JSON is stored.
                        if (depts.length() > 0 || teamUser.length() > 0) {
                            String dataPermission = SharePref.getDataPermission();
                            if (!TextUtils.isEmpty(dataPermission)) {
                                permissionScene.clearPermission();
                                permissionScene.updateDataPermissions(dataPermission);
                            }
                        }
                    }

                    Department rootDepartment = contactScene.queryRootDepartment();
                    int[] counts = contactScene.getAllMemberCount(rootDepartment);
                    contactScene.getAllDepartsCount(rootDepartment);
                    // hasPermission follows the second value returned for the root department: a
                    // value above 1 sets true, while 1 or 0 sets false. The result of
                    // getAllDepartsCount is not used here.
                    if (counts[1] > 1) {
                        Account.getAccount(mActivity).setHasPermission(true);
                    } else {
                        Account.getAccount(mActivity).setHasPermission(false);
                    }

                    // The team-user time is saved only after every step above succeeded, so any
                    // failure leaves the old time for the next run.
                    mShared.put(mActivity, last_teamUser_sync_key, syncTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // isSyncTeamUser is not among the flags getAllSynState checks, so this flag alone
                // never decides success. If every checked flag is already set, this call reports
                // success again.
                isSyncTeamUser = true;
                postSyncSuccess();
            }
        }

        /**
         * 同步动态表单
         *
         * @param responseContent
         */
        private void handleDynaFrom(HttpResponseBaseInfo responseContent) {
            // There is no isSuccess check, because onHttpSuccess dispatches only successful
            // replies. The reply's lastSyncTime is stored under last_form_sync_key, and
            // lastSyncTime, fieldForm, id, companyId and fieldItems must all be present because
            // get(...) results are used directly.
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsob = mParser.parse(data).getAsJsonObject();
            long syncTime = jsob.get("lastSyncTime").getAsLong();
            mShared.put(mActivity, last_form_sync_key, syncTime);
            JsonArray jsonArray = jsob.get("fieldForm").getAsJsonArray();
            MeScene meScene = new MeScene(mActivity);
            if (jsonArray != null && jsonArray.size() > 0) {
                int del = meScene.deleteDynaForm(CUSTOMER_FORMTYPE);
                // As with business forms, customer forms are replaced only when at least one comes
                // down and deleting the CUSTOMER_FORMTYPE rows did not return -1.
                if (del != -1) {
                    for (JsonElement jsonElement : jsonArray) {
                        DynaForm dynaForm = new DynaForm();
                        String fieldName = "", label = "";
                        int type = 0, isEmpty = 0, isDel = 0, isEnabled = 0, isBase = 0, isUse = 0,status = 0;
                        JsonObject obj = jsonElement.getAsJsonObject();
                        String id = obj.get("id").getAsString();
                        if (obj.has("fieldName"))
                            fieldName = obj.get("fieldName").getAsString();
                        if (obj.has("label"))
                            label = obj.get("label").getAsString();
                        if (obj.has("type"))
                            type = obj.get("type").getAsInt();
                        if (obj.has("isEmpty"))
                            isEmpty = obj.get("isEmpty").getAsInt();
                        if (obj.has("isDel"))
                            isDel = obj.get("isDel").getAsInt();
                        if (obj.has("isEnabled"))
                            isEnabled = obj.get("isEnabled").getAsInt();
                        if (obj.has("isBase"))
                            isBase = obj.get("isBase").getAsInt();
                        if (obj.has("isUse"))
                            isUse = obj.get("isUse").getAsInt();
                        if(obj.has("status"))
                            status = obj.get("status").getAsInt();
                        String companyId = obj.get("companyId").getAsString();
                        // fieldItems is kept as the element's JSON text via toString, so an array
                        // stays serialized, for example ["a","b"].
                        String fieldItems = obj.get("fieldItems").toString();
                        dynaForm.id = id;
                        dynaForm.setFieldName(fieldName);
                        dynaForm.setLabel(label);
                        dynaForm.setType(type);
                        dynaForm.setIsEmpty(isEmpty);
                        dynaForm.setIsDel(isDel);
                        dynaForm.setIsEnabled(isEnabled);
                        dynaForm.setIsBase(isBase);
                        dynaForm.setIsUse(isUse);
                        dynaForm.companyId = companyId;
                        // Form type 0 is CUSTOMER_FORMTYPE, the type deleted above and the one
                        // syncDynaForm reads.
                        dynaForm.setFormType(0);
                        dynaForm.setFieldItems(fieldItems);
                        dynaForm.setStatus(status);
                        dynaForm.syncState = SyncState.Synced.getRemark();
                        meScene.addDynaForm(dynaForm);
                    }
                }
            }
            // The customer-form flag checked by getAllSynState is set even when the reply held no
            // forms.
            isSyncDynaForm = true;
            postSyncSuccess();
        }

        /**
         * 处理获取自定义表单返回结果
         *
         * @param responseContent
         */
        private void handleForm(HttpResponseBaseInfo responseContent) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            // The reply gives a key and a relative path. The zip is fetched only when the stored
            // form_key is empty or differs from key, so unchanged forms are not downloaded again.
            String key = jsonObject.get("key").getAsString();
            String path = jsonObject.get("path").getAsString();
            String mk = sp.getString(mActivity, "form_key", "");
            if (mk.equals("") || !mk.equals(key)) {
                // The base address comes from the teamoa.server system property, with a built-in
                // default. path is appended without any separator, so the base must end with a
                // slash when path does not start with one.
                String baseurl = System.getProperty("teamoa.server", "https://app.sync-server.example/");
                baseurl += path;
                try {
                    URL url = new URL(baseurl);
                    URLConnection connection = url.openConnection();
                    InputStream is = connection.getInputStream();
                    Logger.e(TAG, is + "---------is");
                    loadFile(is);
                    // form_key is saved only after loadFile returns, so a failed download or unzip
                    // keeps the old key and the next sync tries again. Both exceptions are only
                    // printed.
                    sp.put(mActivity, "form_key", key);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 保存zipfile并解压
         *
         * @throws IOException
         */
        private void loadFile(InputStream is) throws IOException {
            // Writes the stream to Form/dynaForm.zip under the app's files directory, removing any
            // older copy first, then unzips it into the same Form directory. mkdir creates one
            // level, which is enough because getFilesDir returns an existing directory.
            String dirName = mActivity.getFilesDir().getPath() + "/Form/";// 获取文件存放目录的名称
            File file = new File(dirName);// 获取一个文件存放目录
            if (!file.exists()) { // 判断此目录是否存在，没有则新建一个
                file.mkdir();
            }
            String fileName = "dynaForm.zip";//文件名
            String newFile = dirName + fileName;// 得到新文件的完全路径
            File f = new File(newFile);// 得到一个新文件
            if (f.exists()) { // 如果该文件存在，则删除之
                f.delete();
            }

            byte[] bs = new byte[1024]; // 以1k为缓存单位
            OutputStream os = new FileOutputStream(f); // 获取一个输出流（写到本地的）
            // Copies in 1 KB chunks: a 2500-byte body is written as 1024, 1024 and 452 bytes. The
            // read that returns -1 closes both streams and starts the unzip.
            while (true) {
                int len = is.read(bs);
                if (len == -1) {
                    // 写完后关闭流并解压
                    os.close();
                    is.close();
                    unZipFile(dirName, newFile);
                    return;
                }
                os.write(bs, 0, len);// 每次写入本地的文件1k
            }
        }


        private void unZipFile(String unZipDirName, String zipFilePath) throws IOException {
            // bin wraps zin, so each inner read loop stops at the end of the current entry and the
            // next getNextEntry moves on. Both streams are closed after the last entry.
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath));//输入源zip路径
            BufferedInputStream bin = new BufferedInputStream(zin);
            String Parent = unZipDirName; //输出路径（文件夹目录）
            // parentPath is the canonical target directory plus a separator. The prefix test below
            // therefore cannot match a sibling directory whose name merely starts with the same
            // text, such as Form2 next to Form.
            String parentPath = new File(Parent).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File Fout = new File(Parent, entry.getName());
                // 跳过指向解压目录之外的条目
                if (!Fout.getCanonicalPath().startsWith(parentPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Fout.mkdirs();
                    continue;
                }
                // An existing file is deleted before it is rewritten, and the entry is then copied
                // one byte at a time through the buffered streams.
                Fout.delete();
                FileOutputStream out = new FileOutputStream(Fout);
                BufferedOutputStream bout = new BufferedOutputStream(out);
                int b;
                while ((b = bin.read()) != -1) {
                    bout.write(b);
                }
                bout.close();
                out.close();
            }
            bin.close();
            zin.close();
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Only the first error's message id is examined. user.token.invalid signs the account
            // out through MeScene and clears sendRequest, so sync methods that run later skip
            // their request and onPostExecute, if it runs after this, shows the other-device
            // toast.
            Logger.d("kami", "requestId =" + requestId + ",onHttpFailtrue = " + responseContent.getErrors().toString());
            if (!responseContent.isSuccess()) {
                List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                HttpResponseBaseInfo.Error e = errors.get(0);
                String id = e.getMessgeId();
                if ("user.token.invalid".equals(id)) {
                    MeScene mMeScene = new MeScene(mActivity);
                    mMeScene.signOut(mActivity);
                    sendRequest = false;
                }
            }
            // Every failure, token-related or not, reaches the callback as the String.valueOf text
            // of the error list.
            if (mDataCallback != null) {
                mDataCallback.onFail(String.valueOf(responseContent.getErrors()));
            }
        }
        @Override
        public int getRequestId() {
            // Returns the id this callback was built with in getHttpResponseHandle.
            return requestId;
        }
    }

    /**
     * 处理同步任务返回结果
     *
     * @param responseContent http响应结果
     */
    public void handleTask(HttpResponseBaseInfo responseContent) {
        // The reply is applied in a fixed order: acknowledged uploads (uploadUpdate, then
        // uploadInsert) are marked Synced by id, server deletes are removed, then downloaded
        // updates and inserts are written as Synced. The saved time and the finish flag come last,
        // so a throw part way keeps the old time.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            TaskScene taskScene = TaskScene.getInstance(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    taskScene.updateTaskColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    taskScene.updateTaskColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    taskScene.deleteTaskById(id);
                }
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Task task = mGson.fromJson(element, Task.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    task.setRelatedBiz(relatedBiz);
                    // The reminder choice is rebuilt from the gap between execute time and
                    // reminder time. A gap equal to REMIND_OFFSET[2] selects 2, and a gap that
                    // matches no offset falls back to 0.
                    task.setSelectedRemind(getRemindSelection(task.getTaskTime() - task.getRemindTime()));
                    task.syncState = SyncState.Synced.getRemark();
                    taskScene.updateTask(task);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Task task = mGson.fromJson(element, Task.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    task.setRelatedBiz(relatedBiz);
                    task.setSelectedRemind(getRemindSelection(task.getTaskTime() - task.getRemindTime()));
                    task.syncState = SyncState.Synced.getRemark();
                    taskScene.addTask(task);

                }
            }
            // Only after all five lists are applied does the new time replace the saved one, so
            // the next request starts from the server's stamp.
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_task_sync_key, syncTime);
            isSyncTaskFinish = true;
            postSyncSuccess();
        }
    }

    /**
     * 处理同步商机备注返回结果
     *
     * @param responseContent
     */
    public void handleBizRemark(HttpResponseBaseInfo responseContent) {
        // Same five-part order as handleTask, applied through BizScene. Downloaded remarks get a
        // stub business holding only the businessId from the element, or none when that key is
        // absent.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();

            BizScene bizScene = new BizScene(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    bizScene.updateBizRemarkColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    bizScene.updateBizRemarkColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    bizScene.deleteBizRemarkToLocal(id);
                }
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    BizRemark bizRemark = mGson.fromJson(element, BizRemark.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    bizRemark.setBiz(relatedBiz);
                    bizRemark.syncState = SyncState.Synced.getRemark();
                    bizScene.updateBizRemark(bizRemark);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    BizRemark bizRemark = mGson.fromJson(element, BizRemark.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    bizRemark.setBiz(relatedBiz);
                    bizRemark.syncState = SyncState.Synced.getRemark();
                    bizScene.saveBizRemarkToLoacal(bizRemark);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_bizremark_sync_key, syncTime);
            isSyncBizRemarkFinish = true;
            postSyncSuccess();
        }
    }

    private Biz getRelatedBiz(JsonElement element) {
        // Builds a Biz carrying only the id taken from the element's businessId; every other field
        // stays at its default. Returns null when the key is absent.
        Biz biz = null;
        if (element.getAsJsonObject().get("businessId") != null) {
            String bizId = element.getAsJsonObject().get("businessId").getAsString();
            biz = new Biz();
            biz.id = bizId;
        }
        return biz;
    }

    /**
     * 获得提醒选择确定选择项
     *
     * @param remindTime 提醒时间
     * @return 提醒选项
     */
    private int getRemindSelection(long remindTime) {
        // Linear search for the first offset equal to the gap. A match at index 0 and no match at
        // all both return 0.
        int selection = 0;
        for (int i = 0, len = TaskEditActivity.REMIND_OFFSET.length; i < len; i++) {
            long time = TaskEditActivity.REMIND_OFFSET[i];
            if (remindTime == time) {
                selection = i;
                break;
            }
        }
        return selection;
    }

    /**
     * 处理同步资讯池返回的结果
     *
     * @param responseContent 响应结果
     */
    public void handleOpportunity(HttpResponseBaseInfo responseContent) {
        // Unlike handleTask, server deletes are gathered into one id list and removed with a
        // single deleteOpportunityListByIds call.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(data, "Opportunity:" + data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateOpportunityColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateOpportunityColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteOpportunityListByIds(idArray);
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Opportunity opportunity = mGson.fromJson(element, Opportunity.class);
                    opportunity.syncState = SyncState.Synced.getRemark();
                    contactScene.updateOpportunity(opportunity);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Opportunity opportunity = mGson.fromJson(element, Opportunity.class);
                    opportunity.syncState = SyncState.Synced.getRemark();
                    contactScene.addOpportunity(opportunity);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步资讯池数据的时间
            mShared.put(mActivity, last_Opportunity_sync_key, syncTime);
            isSyncOpportunityFinsh = true;
            postSyncSuccess();
        }
    }

    private void handleComment(HttpResponseBaseInfo responseContent) {
        // Although comments were read through MeScene for the upload, this reply is applied
        // through ContactsScene. Deletes are batched into one call, as they are for opportunities.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(data, "comment:" + data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCommentColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCommentColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteCommentListByIds(idArray);
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Comment comment = mGson.fromJson(element, Comment.class);
                    comment.syncState = SyncState.Synced.getRemark();
                    contactScene.updateComment(comment);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Comment comment = mGson.fromJson(element, Comment.class);
                    comment.syncState = SyncState.Synced.getRemark();
                    contactScene.addComment(comment);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步评论数据的时间
            mShared.put(mActivity, last_Comment_sync_key, syncTime);
            isSyncCommentFinsh = true;
            postSyncSuccess();
        }
    }

    /**
     * 处理同步客户返回的结果
     *
     * @param responseContent 响应结果
     */
    private void handleCustomer(HttpResponseBaseInfo responseContent) {
        // Same five-part order as the other record handlers, except that downloaded customers also
        // have their extField unpacked or created before being stored as Synced.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(data, "Customer:" + data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCustomerColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCustomerColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteCustomerListByIds(idArray);
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Customer customer = mGson.fromJson(element, Customer.class);
                    try {
                        // When extField holds JSON text, its officephone, birthday, fax,
                        // phoneType, companywebsite, date, homephone, mobileType and job values
                        // overwrite the parsed fields, each defaulting to empty text. For example
                        // {"job":"Sales"} sets job to Sales and all the others to empty text.
                        if (customer.extField != null && !customer.extField.equals("")) {
                            JSONObject j = new JSONObject(customer.extField);
                            customer.setOfficePhone(j.optString("officephone", ""));
                            customer.setBirthday(j.optString("birthday", ""));
                            customer.setFaxPhone(j.optString("fax", ""));
                            customer.phoneType = j.optString("phoneType", "");
                            customer.setCompanyWebsite(j.optString("companywebsite", ""));
                            customer.date = j.optString("date", "");
                            customer.setHomePhone(j.optString("homephone", ""));
                            customer.mobileType = j.optString("mobileType", "");
                            customer.setJob(j.optString("job", ""));
                        }
                        // When the element had no extField key at all, a new one is built from
                        // job, department and email1. An extField that is present but empty is
                        // left as it is.
                        if(!element.getAsJsonObject().has("extField"))
                        {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("job",customer.getJob());
                                json.put("department",customer.getDepartment());
                                json.put("email1",customer.getEmail1st());
                                customer.extField = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    customer.syncState = SyncState.Synced.getRemark();
                    contactScene.updateCustomer(customer);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    // Inserted customers go through the same extField handling as updated ones
                    // before addCustomer.
                    Customer customer = mGson.fromJson(element, Customer.class);
                    try {
                        if (customer.extField != null && !customer.extField.equals("")) {
                            JSONObject j = new JSONObject(customer.extField);
                            customer.setOfficePhone(j.optString("officephone", ""));
                            customer.setBirthday(j.optString("birthday", ""));
                            customer.setFaxPhone(j.optString("fax", ""));
                            customer.phoneType = j.optString("phoneType", "");
                            customer.setCompanyWebsite(j.optString("companywebsite", ""));
                            customer.date = j.optString("date", "");
                            customer.setHomePhone(j.optString("homephone", ""));
                            customer.mobileType = j.optString("mobileType", "");
                            customer.setJob(j.optString("job", ""));
                        }
                        if(!element.getAsJsonObject().has("extField"))
                        {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("job",customer.getJob());
                                json.put("department",customer.getDepartment());
                                json.put("email1",customer.getEmail1st());
                                customer.extField = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    customer.syncState = SyncState.Synced.getRemark();
                    contactScene.addCustomer(customer);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步客户数据的时间
            mShared.put(mActivity, last_customer_sync_key, syncTime);
            isSyncCustomerFinish = true;
            postSyncSuccess();
        }
    }

    /**
     * 处理同步商机状态返回的结果
     *
     * @param responseContent 响应结果
     */
    private void handleBizStatus(HttpResponseBaseInfo responseContent) {
        // The whole data string is a JSON array of BizState, parsed with a fresh Gson and passed
        // to AppConfig.setBizStates. No sync time is kept for this kind.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String json = info.getData();
            List<BizState> bizStates = new Gson().fromJson(json, new TypeToken<List<BizState>>() {
            }.getType());
            AppConfig config = AppConfig.getInstance(mActivity);
            config.setBizStates(bizStates);
            isSyncBizStatusFinsh = true;
            postSyncSuccess();
        }
    }
    /**
     * 处理同步名片返回的结果
     *
     * @param responseContent 响应结果
     */
    private void handleBizcard(HttpResponseBaseInfo responseContent) {
        // Acknowledged uploads are marked by passing updateBizcard a new BizCard that holds only
        // the id and the Synced state. Downloaded cards arrive in converter form and are turned
        // into BizCard by getBizCard.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();

            BizcardScene bizcardScene = new BizcardScene(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    BizCard card = new BizCard();
                    card.id = id;
                    card.syncState = SyncState.Synced.getRemark();
                    bizcardScene.updateBizcard(card);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    BizCard card = new BizCard();
                    card.id = id;
                    card.syncState = SyncState.Synced.getRemark();
                    bizcardScene.updateBizcard(card);

                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    bizcardScene.deleteBizcardById(id);
                }
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    BizCardConverters converts = mGson.fromJson(element, BizCardConverters.class);
                    BizCard bizcard = converts.getBizCard();
                    bizcard.syncState = SyncState.Synced.getRemark();
                    bizcardScene.updateBizcard(bizcard);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    BizCardConverters converts = mGson.fromJson(element, BizCardConverters.class);
                    BizCard bizcard = converts.getBizCard();
                    bizcard.syncState = SyncState.Synced.getRemark();
                    bizcardScene.addBizcard(bizcard);

                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步名片数据的时间
            mShared.put(mActivity, last_bizcard_sync_key, syncTime);
            // This handler sets its flag but does not call postSyncSuccess, so success is reported
            // by whichever later handler calls it once all checked flags are set.
            isSyncBizcardFinish = true;
        }
    }

    /**
     * 处理同步商机返回的结果
     *
     * @param responseContent 响应结果
     */
    private void handleBiz(HttpResponseBaseInfo responseContent) {
        // Downloaded businesses have their related customers and products saved before the
        // business row itself is updated or added.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            BizScene bizScene = new BizScene(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    bizScene.updateBizColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    bizScene.updateBizColumnsById(updateColumns, id);

                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    bizScene.deleteBizById(id);
                }
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Biz biz = mGson.fromJson(element, Biz.class);
                    addBizCustomer(element, bizScene, biz);
                    addBizProducts(element, bizScene, biz);
                    biz.syncState = SyncState.Synced.getRemark();
                    bizScene.updateBiz(biz);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Biz biz = mGson.fromJson(element, Biz.class);
                    addBizCustomer(element, bizScene, biz);
                    addBizProducts(element, bizScene, biz);
                    biz.syncState = SyncState.Synced.getRemark();
                    bizScene.addBiz(biz);

                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步商机数据的时间
            mShared.put(mActivity, last_biz_sync_key, syncTime);
            isSyncBizFinish = true;
            postSyncSuccess();
        }
    }

    /**
     * 添加商机的关联客户
     *
     * @param element  json元素
     * @param bizScene 获取商机场景
     * @param biz      获取商机
     */
    private void addBizCustomer(JsonElement element, BizScene bizScene, Biz biz) {
        // cids is a comma-separated id list: "c1,c2" gives two Customer stubs with those ids, both
        // stamped with the same current time as syncTime and saved through saveBizCustomer for
        // this uid. An empty string saves nothing, and a SQLException is printed while the caller
        // still stores the business.
        if (element.getAsJsonObject().get("cids") != null) {
            String customerIds = element.getAsJsonObject().get("cids").getAsString();
            long syncTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(customerIds)) {
                String[] cIdArray = customerIds.split(",");
                ArrayList<Customer> customers = new ArrayList<Customer>();
                for (String cid : cIdArray) {
                    Customer customer = new Customer();
                    customer.id = cid;
                    customer.syncTime = syncTime;
                    customers.add(customer);
                }
                biz.setCustomers(customers);
                try {
                    bizScene.saveBizCustomer(biz, uid);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 添加商机的关联产品
     *
     * @param element  json元素
     * @param bizScene 获取商机场景
     * @param biz      获取商机
     */
    private void addBizProducts(JsonElement element, BizScene bizScene, Biz biz) {
        // productIds and productNums are parallel comma-separated lists: "p1,p2" with "3,5" gives
        // p1 of size 3 and p2 of size 5. productNums needs at least as many entries as productIds,
        // each a decimal integer, or indexing or parseInt throws.
        if (element.getAsJsonObject().get("productIds") != null && element.getAsJsonObject().get("productNums") != null) {
            String productIds_json = element.getAsJsonObject().get("productIds").getAsString();
            String productNums_json = element.getAsJsonObject().get("productNums").getAsString();
            long syncTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(productIds_json)) {
                String[] cIdArray = productIds_json.split(",");
                String[] cNumArray = productNums_json.split(",");
                ArrayList<Product> products = new ArrayList<Product>();
                for (int i = 0; i < cIdArray.length; i++) {
                    Product product = new Product();
                    product.id = cIdArray[i];
                    product.setSize(Integer.parseInt(cNumArray[i]));
                    product.syncTime = syncTime;
                    products.add(product);
                }
                biz.setProducts(products);
                try {
                    bizScene.saveBizProduct(biz, uid);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理上传名片图片返回结果
     *
     * @param responseContent http响应结果
     */
    public void handleUploadBizCard(HttpResponseBaseInfo responseContent) {
        // The reply is a bare JSON array of objects with id and avatarPicUrl; no flag or saved
        // time is involved in this upload.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonArray jsonArray = mParser.parse(data).getAsJsonArray();
            BizcardScene bizcardScene = new BizcardScene(mActivity);
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String id = jsonObject.get("id").getAsString();
                String bizcardUrl = jsonObject.get("avatarPicUrl").getAsString();
                Map<String, String> columns = new HashMap<String, String>();
                columns.put("cardPic", bizcardUrl);
                // Each returned card id gets its cardPic column set to the returned avatarPicUrl.
                bizcardScene.updateBizcardColumnsById(columns, id);
            }
        }
    }

    /**
     * 处理上传头像返回结果
     *
     * @param responseContent http响应结果
     */
    public void handleUploadAvatar(HttpResponseBaseInfo responseContent) {
        // Each returned id is applied only to the customer table, through
        // updateCustomerColumnsById, setting avatarUrl to the returned avatarPicUrl. No flag is
        // set, so this reply does not count toward getAllSynState.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonArray jsonArray = mParser.parse(data).getAsJsonArray();
            ContactsScene contactsScene = ContactsScene.getInstance(mActivity);
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String id = jsonObject.get("id").getAsString();
                String avatarUrl = jsonObject.get("avatarPicUrl").getAsString();
                Map<String, String> columns = new HashMap<String, String>();
                columns.put("avatarUrl", avatarUrl);
                contactsScene.updateCustomerColumnsById(columns, id);
            }
        }
    }

    /**
     * 处理日报返回的结果
     *
     * @param responseContent 响应结果
     */
    public void handleReport(HttpResponseBaseInfo responseContent) {
        // Same five-part order as handleTask, applied through MeScene, with the new time saved
        // under last_report_sync_key at the end.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            MeScene meScene = new MeScene(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updateReportColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updateReportColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    meScene.deleteReportById(id);
                }
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    ReportInfo report = mGson.fromJson(element, ReportInfo.class);
                    report.syncState = SyncState.Synced.getRemark();
                    meScene.updateReport(report);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    ReportInfo report = mGson.fromJson(element, ReportInfo.class);
                    report.syncState = SyncState.Synced.getRemark();
                    meScene.addReport(report);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步日报数据的时间
            mShared.put(mActivity, last_report_sync_key, syncTime);
            isSyncReportFinish = true;
            postSyncSuccess();
        }
    }


    /**
     * 工作文档同步处理
     *
     * @param responseContent http响应结果
     */
    private void handleDocument(HttpResponseBaseInfo responseContent) {
        // Only the download lists are read, and deletes are applied after updates and inserts, so
        // an id present in both downloadInsert and downloadDelete ends up removed.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            MeScene meScene = new MeScene(mActivity);
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    DocumentInfo document = mGson.fromJson(element, DocumentInfo.class);
                    document.syncState = SyncState.Synced.getRemark();
                    meScene.updateDocument(document);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    DocumentInfo document = mGson.fromJson(element, DocumentInfo.class);
                    document.syncState = SyncState.Synced.getRemark();
                    meScene.addDocument(document);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    meScene.deleteDocumentById(id);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步工作文档数据的时间
            mShared.put(mActivity, last_Document_sync_key, syncTime);
            isSyncDocumentFinsh = true;
            postSyncSuccess();
        }
    }

    /**
     * 培训文档同步处理
     *
     * @param responseContent http响应结果
     */
    private void handleTraindoc(HttpResponseBaseInfo responseContent) {
        // Mirrors handleDocument for training documents: updates, then inserts, then deletes, with
        // the time saved under last_Traindoc_sync_key.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            MeScene meScene = new MeScene(mActivity);
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    TraindocInfo document = mGson.fromJson(element, TraindocInfo.class);
                    document.syncState = SyncState.Synced.getRemark();
                    meScene.updateTraindoc(document);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    TraindocInfo document = mGson.fromJson(element, TraindocInfo.class);
                    document.syncState = SyncState.Synced.getRemark();
                    meScene.addTraindoc(document);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    meScene.deleteTraindocById(id);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步培训文档数据的时间
            mShared.put(mActivity, last_Traindoc_sync_key, syncTime);
            isSyncTraindocFinsh = true;
            postSyncSuccess();
        }
    }

    /**
     * 处理点名册返回的结果
     *
     * @param responseContent 响应结果
     */
    private void handlePlan(HttpResponseBaseInfo responseContent) {
        // Same five-part order as handleTask for plans, applied through MeScene.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            MeScene meScene = new MeScene(mActivity);
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updatePlanColumnsById(updateColumns, id);
                }
            }
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updatePlanColumnsById(updateColumns, id);
                }
            }
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    meScene.deletePlanById(id);
                }
            }
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    PlanInfo plan = mGson.fromJson(element, PlanInfo.class);
                    plan.syncState = SyncState.Synced.getRemark();
                    meScene.updatePlan(plan);
                }
            }
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    PlanInfo plan = mGson.fromJson(element, PlanInfo.class);
                    plan.syncState = SyncState.Synced.getRemark();
                    meScene.addPlan(plan);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功点名册数据的时间
            mShared.put(mActivity, last_plan_sync_key, syncTime);
            isSyncPlanFinish = true;
            postSyncSuccess();
        }
    }

    /**
     * 处理字典表返回的结果
     *
     * @param responseContent 响应结果
     */
    private void handledICT(HttpResponseBaseInfo responseContent) {
        // Clears the whole local dictionary first, then inserts the arrays found under the keys
        // "4" through "8"; other keys are ignored and a missing key is skipped. There is no
        // isSuccess check, since onHttpSuccess dispatches only successful replies.
        HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
        String data = info.getData();
        JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
        MeScene meScene = new MeScene(mActivity);
        meScene.cleanDict();
        for (int i = 4; i < 9; i++) {
            JsonElement element = jsonObject.get(i + "");
            if (element != null) {
                JsonArray insert = element.getAsJsonArray();
                for (JsonElement ele : insert) {
                    Dict dict = mGson.fromJson(ele, Dict.class);
                    dict.syncState = SyncState.Synced.getRemark();
                    meScene.addDict(dict);
                }
            }
        }
        // The flag is set without a call to postSyncSuccess, so another handler reports success
        // once all checked flags are set.
        isSyncDictFinsh = true;
    }

    /**
     * 处理产品同步返回结果
     *
     * @param responseContent http响应结果
     */
    private void handleProduct(HttpResponseBaseInfo responseContent) {
        // Only downloadInsert is applied, and each product is added exactly as parsed, with no
        // syncState set here. The time is still saved when the reply has no inserts.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            JsonElement insertElement = jsonObject.get("downloadInsert");
            if (insertElement != null) {
                ProductScene productScene = new ProductScene(mActivity);
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    Product product = mGson.fromJson(insert, Product.class);
                    productScene.addProduct(product);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步产品数据的时间
            mShared.put(mActivity, last_product_sync_key, syncTime);
            isSyncProductFinish = true;

            postSyncSuccess();
        }
    }

    /**
     * 同步拨打电话返回结果
     *
     * @param responseContent
     */
    private void handleCallrecord(HttpResponseBaseInfo responseContent) {
        // Only downloadInsert is applied, each record saved as Synced. The insert and update lists
        // sent by syncCallrecord are not acknowledged per id here.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            JsonElement insertElement = jsonObject.get("downloadInsert");
            if (insertElement != null) {
                ContactsScene contactsScene = ContactsScene.getInstance(mActivity);
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    StatisticalPhoneInfo sp = mGson.fromJson(insert, StatisticalPhoneInfo.class);
                    sp.syncState = SyncState.Synced.getRemark();
                    contactsScene.saveStatisticalPhoneToLocal(sp);
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步通话记录数据的时间
            mShared.put(mActivity, last_sp_sync_key, syncTime);
            isSyncCallrecordFinish = true;
            postSyncSuccess();
        }

    }

    private void handleCheckIn(HttpResponseBaseInfo responseContent) {
        // Same as handleCallrecord for check-ins: downloaded records are saved as Synced and the
        // time is stored under last_checkin_sync_key.
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            JsonElement insertElement = jsonObject.get("downloadInsert");
            if (insertElement != null) {
                CheckinScene checkinScene = new CheckinScene(mActivity);
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    CheckinInfo ck = mGson.fromJson(insert, CheckinInfo.class);
                    ck.syncState = SyncState.Synced.getRemark();

                    checkinScene.saveCheckinToLocal(ck);
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            //保存最后一次成功同步签到数据的时间
            mShared.put(mActivity, last_checkin_sync_key, syncTime);
            isSyncCheckInFinish = true;
            postSyncSuccess();
        }

    }

    /**
     * 把图片添加到list中
     *
     * @param list 图片列表
     * @param type 类型
     * @param uid  用户标识
     * @param id   标识
     */
    private void addToImageList(List<File> list, String type, String uid, String id) {
        // Builds the path from type, uid and id through ImageManager.getPhotoPath and appends it
        // without checking whether the file exists or is already listed.
        String path = ImageManager.getPhotoPath(mActivity, type, uid, id);
        File file = new File(path);
        list.add(file);
    }

    /**
     * 同步拨打电话
     */
    private void syncCallrecord() {
        if (sendRequest) {
            ContactsScene contactsScene = ContactsScene.getInstance(mActivity);
            // Only this week's call records, from the Monday to the Sunday computed by DateUtil,
            // are read, so records outside that range are not sent by this method.
            List<StatisticalPhoneInfo> callphones = contactsScene.queryAllStatisticalPhone(DateUtil.getMondayOfThisWeek(),
                    DateUtil.getSundayOfThisWeek());//查询本星期的通话记录
            long lastSyncTime = mShared.getLong(mActivity, last_sp_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (callphones != null) {
                for (StatisticalPhoneInfo sp : callphones) {
                    if (SyncState.Delete.getRemark() == sp.syncState) {
                        deleteList.add(sp.id);
                    } else if (SyncState.Add.getRemark() == sp.syncState) {
                        Map<String, String> infoMap = getStatisticalPhoneMap(sp);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == sp.syncState) {
                        syncedList.add(sp.id);
                    } else if (SyncState.Update.getRemark() == sp.syncState) {
                        Map<String, String> infoMap = getStatisticalPhoneMap(sp);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/callrecord/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_CALLRECORD));
        }
    }

    /**
     * 统计拨打电话转换为Map
     *
     * @param sp 统计电话
     * @return 统计电话Map
     */
    private Map<String, String> getStatisticalPhoneMap(StatisticalPhoneInfo sp) {
        // companyId is read through getmCompanyId, and createTime goes under the camel-case key
        // createTime as decimal text.
        Map<String, String> params;
        if (sp == null) {
            params = null;
        } else {
            params = new HashMap<String, String>();
            params.put("id", sp.id);
            params.put("customerId", sp.getCustomerId());
            params.put("mobile", sp.getMobile());
            params.put("companyId", sp.getmCompanyId());
            params.put("createTime", new StringBuilder(String.valueOf(sp.createTime)).toString());
        }
        return params;
    }

    /**
     * 同步签到
     */
    private void syncCheckin() {
        if (sendRequest) {
            CheckinScene checkinScene = new CheckinScene(mActivity);
            // Like call records, only this week's check-ins are read and split into the four
            // lists.
            List<CheckinInfo> checks = checkinScene.queryAllCheckinInfo(DateUtil.getMondayOfThisWeek(),
                    DateUtil.getSundayOfThisWeek());
            long lastSyncTime = mShared.getLong(mActivity, last_checkin_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (checks != null) {
                for (CheckinInfo ck : checks) {
                    if (SyncState.Delete.getRemark() == ck.syncState) {
                        deleteList.add(ck.id);
                    } else if (SyncState.Add.getRemark() == ck.syncState) {
                        Map<String, String> infoMap = getCheckInMap(ck);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == ck.syncState) {
                        syncedList.add(ck.id);
                    } else if (SyncState.Update.getRemark() == ck.syncState) {
                        Map<String, String> infoMap = getCheckInMap(ck);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            //http请求参数
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("checkIn/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_CHECKIN));
        }
    }

    /**
     * 获取签到的map
     *
     * @param ck 获取签到对象
     * @return 签到map
     */
    private Map<String, String> getCheckInMap(CheckinInfo ck) {
        // latitude, longitude and signTime are sent as String.valueOf text, so a latitude of 31.2
        // becomes "31.2". address, detail, businessId and companyId are sent as stored.
        Map<String, String> params;
        if (ck == null) {
            params = null;
        } else {
            params = new HashMap<String, String>();
            params.put("id", ck.id);
            params.put("latitude", String.valueOf(ck.latitude));
            params.put("longitude", String.valueOf(ck.longitude));
            params.put("address", ck.address);
            params.put("signTime", String.valueOf(ck.signTime));
            params.put("detail", ck.detail);
            params.put("businessId", ck.businessId);
            params.put("companyId", ck.companyId);
        }
        return params;
    }

    /**
     * 获取所用同步的状态
     *
     * @return 返回所有同步事件是否完成
     */
    public boolean getAllSynState() {
        // True only when all 18 listed flags are set. isSyncTeamUser, the business-form reply, the
        // form zip and the image uploads take no part. The empty then-branch leaves isAllSyn true.
        boolean isAllSyn = true;
        if ((isSyncBizStatusFinsh && isSyncBizcardFinish && isSyncBizFinish
                && isSyncCustomerFinish && isSyncTaskFinish
                && isSyncReportFinish && isSyncProductFinish
                && isSyncBizRemarkFinish && isSyncCallrecordFinish && isSyncCheckInFinish && isSyncPlanFinish)
                && isSyncOpportunityFinsh && isSyncCommentFinsh && isSyncDocumentFinsh && isSyncDynaForm
                && isSyncFollowRecord && isSyncTraindocFinsh
                && isSyncDictFinsh) {

        } else {
            isAllSyn = false;
        }
        return isAllSyn;
    }

    /**
     * 同步成功后，发送订阅事件
     */
    public void postSyncSuccess() {
        // Called by most handlers right after they set their flag. Once every checked flag is set,
        // each further call reports success again, for example a team-user reply handled last.
        if (getAllSynState()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mDataCallback != null) {
                        // the callback shows the toast and posts the bus event itself
                        mDataCallback.onSuccess(null);
                        return;
                    }
                    // Without a callback, the default path shows the success toast and posts
                    // Sync_Bus_Event on the application bus.
                    ToastUtil.makeText(mActivity, R.string.sync_success);
                    NoteApplication.bus.post(BusEvent.Sync_Bus_Event);
                }
            });
        }
    }
}
