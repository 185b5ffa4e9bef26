/*
 * Serves the "me" area in two ways. For the account it posts login, token and version requests
 * through JTHttpProxy, copies a login reply into Account, and signs out by clearing the account
 * and the chat session. For local data it wraps OrmLite DAOs for reports, plans, documents,
 * training documents, comments, dictionaries, dynamic forms and members, using shared helpers that
 * return an empty list, null or -1 on SQLException instead of throwing. Reports and plans are
 * filtered to the current uid; documents, comments and dictionaries are not filtered.
 */
package com.bellatro.teamoa.me.scenes;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.sign.ui.LoginActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的: 账户(登录、登出、令牌与版本检查)以及日报、计划、文档、字典、自定义表单的本地数据
 */
public class MeScene extends BaseScene {

	/**
	 * 字典表中跟进方式的类型
	 */
	public static final int DICT_TYPE_FOLLOW = 7;

	private JTHttpProxy mProxy;
	private Dao<ReportInfo, String> mReportDao;
	private Dao<PlanInfo, String> mPlanDao;
	private Dao<DocumentInfo, String> mDocumentDao;
	private Dao<TraindocInfo, String> mTraindocDao;
	private Dao<Comment, String> mCommentDao;
	private Dao<Dict, String> mDictDao;
	private Dao<DynaForm, String> mDynaFormDao;
	private Dao<Member, String> mMemberDao;

	/**
	 * All eight DAOs come from the same database helper inside a single try block.
	 */
	public MeScene(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
		try {
			mReportDao = getDbHelper(context).getDAO(ReportInfo.class);
			mPlanDao = getDbHelper(context).getDAO(PlanInfo.class);
			mDocumentDao = getDbHelper(context).getDAO(DocumentInfo.class);
			mTraindocDao = getDbHelper(context).getDAO(TraindocInfo.class);
			mCommentDao = getDbHelper(context).getDAO(Comment.class);
			mDictDao = getDbHelper(context).getDAO(Dict.class);
			mDynaFormDao = getDbHelper(context).getDAO(DynaForm.class);
			mMemberDao = getDbHelper(context).getDAO(Member.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 */
	public void login(String account, String password, HttpCallback callback) {
		// Unlike the other requests here, this one carries no token or uid.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("account", account);
		params.put("password", password);
		mProxy.post("user/login", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 保存登录返回的账户信息, data 为 user/login 返回的 data
	 */
	public void saveLoginAccount(String data) {
		// getAsJsonObject() throws if data is not a JSON object, so the reply must be an object.
		JsonObject json = getJsonParser().parse(data).getAsJsonObject();
		Account account = Account.getAccount(mContext);
		account.setUid(getString(json, "uid"));
		account.setToken(getString(json, "token"));
		account.setCompanyId(getString(json, "companyId"));
		account.setGroupId(getString(json, "groupId"));
		// A missing or JSON-null level is stored as 0.
		account.setLevel(json.has("level") && !json.get("level").isJsonNull() ? json.get("level").getAsInt() : 0);
		account.setName(getString(json, "name"));
		account.setMobile(getString(json, "mobile"));
		account.setEasemobUserName(getString(json, "easemobUserName"));
		account.setEasemobPassword(getString(json, "easemobPassword"));
		// Replacing mAccount makes later requests from this scene use the new token and uid.
		mAccount = account;
	}

	/**
	 * Returns null both when the key is absent and when its value is JSON null.
	 */
	private String getString(JsonObject json, String key) {
		if (!json.has(key) || json.get(key).isJsonNull()) {
			return null;
		}
		return json.get(key).getAsString();
	}

	/**
	 * 退出登录: 清除账户, 登出聊天, 回到登录页
	 */
	public void signOut(Context context) {
		// Clears the stored account first, then ends the chat session with no callback, then opens
		// login; NEW_TASK|CLEAR_TASK empties the back stack and lets a non-activity context start
		// it.
		Account.getAccount(context).logout();
		NoteApplication.getInstance().logout(null);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * 检查令牌是否有效, 返回 {isValid}
	 */
	public void checkTokenInvalid(HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		mProxy.post("user/checkToken", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 检查新版本, 返回 VersionInfo
	 */
	public void detectVersion(HttpCallback callback, String version) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("version", version);
		mProxy.post("version/checkVersion", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 当前登录用户的成员信息
	 */
	public Member getUseryInfo() {
		// Returns null when the current uid has no member row, and also on a database error.
		Member member = null;
		try {
			member = mMemberDao.queryForId(mAccount.getUid());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return member;
	}

	// ---------------------------------- 日报 ----------------------------------

	/**
	 * 本人的日报, 含待删除的记录
	 */
	public List<ReportInfo> queryReport() {
		// Filtered on DBConfig.BASE_UID with the uid at the time of the call, so another user's
		// reports never appear.
		return queryByUid(mReportDao);
	}

	/**
	 * Adding and updating share one path: createOrUpdate inserts when the id is new and replaces
	 * the row otherwise.
	 */
	public int addReport(ReportInfo report) {
		return createOrUpdate(mReportDao, report);
	}

	public int updateReport(ReportInfo report) {
		return createOrUpdate(mReportDao, report);
	}

	public <T> int updateReportColumnsById(Map<String, T> columns, String id) {
		return updateColumnsById(mReportDao, columns, id);
	}

	public int deleteReportById(String id) {
		return deleteById(mReportDao, id);
	}

	/**
	 * 立即上传一条新总结, 作为日报同步的新增; 之后的同步照常把它标为已同步
	 */
	public void sendReport(ReportInfo report, HttpCallback callback) {
		// The keys use the server's lowercase spelling ("createtime", "updatetime"), so the JSON
		// sent is {"insertList":[{"id":…,"content":…,…}]}.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", report.id);
		row.put("uid", report.uid);
		row.put("companyId", report.companyId);
		row.put("content", report.getContent());
		row.put("type", report.getType());
		row.put("createtime", report.createTime);
		row.put("updatetime", report.updateTime);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("insertList", Collections.singletonList(row));
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.putJsonData("data", data);
		// Uses the same workDaily/sync endpoint as a normal report sync, carrying a single
		// inserted row.
		mProxy.post("workDaily/sync", params, getDefaultHttpResponseHandle(callback));
	}

	// ---------------------------------- 计划 ----------------------------------

	public List<PlanInfo> queryPlan() {
		return queryByUid(mPlanDao);
	}

	public int addPlan(PlanInfo plan) {
		return createOrUpdate(mPlanDao, plan);
	}

	public int updatePlan(PlanInfo plan) {
		return createOrUpdate(mPlanDao, plan);
	}

	public <T> int updatePlanColumnsById(Map<String, T> columns, String id) {
		return updateColumnsById(mPlanDao, columns, id);
	}

	public int deletePlanById(String id) {
		return deleteById(mPlanDao, id);
	}

	// ---------------------------------- 文档 ----------------------------------

	public List<DocumentInfo> queryDocument() {
		// Returns every stored document, with no uid filter.
		return queryAll(mDocumentDao);
	}

	public int addDocument(DocumentInfo document) {
		return createOrUpdate(mDocumentDao, document);
	}

	public int updateDocument(DocumentInfo document) {
		return createOrUpdate(mDocumentDao, document);
	}

	public int deleteDocumentById(String id) {
		return deleteById(mDocumentDao, id);
	}

	public List<TraindocInfo> queryTraindoc() {
		return queryAll(mTraindocDao);
	}

	public int addTraindoc(TraindocInfo document) {
		return createOrUpdate(mTraindocDao, document);
	}

	public int updateTraindoc(TraindocInfo document) {
		return createOrUpdate(mTraindocDao, document);
	}

	public int deleteTraindocById(String id) {
		return deleteById(mTraindocDao, id);
	}

	// ---------------------------------- 评论 ----------------------------------

	public List<Comment> queryComment() {
		return queryAll(mCommentDao);
	}

	// ---------------------------------- 字典 ----------------------------------

	public List<Dict> queryAllDict() {
		return queryAll(mDictDao);
	}

	public List<Dict> queryDictByType(int type) {
		// Returns an empty list rather than null if the query fails.
		List<Dict> dicts = new ArrayList<Dict>();
		try {
			QueryBuilder<Dict, String> builder = mDictDao.queryBuilder();
			builder.where().eq(DBConfig.DICT_TYPE, type);
			dicts = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dicts;
	}

	/**
	 * 跟进方式(字典类型 7)
	 */
	public List<Dict> queryAllFollowType() {
		return queryDictByType(DICT_TYPE_FOLLOW);
	}

	public Dict queryDictById(String id) {
		Dict dict = null;
		try {
			dict = mDictDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dict;
	}

	public int addDict(Dict dict) {
		return createOrUpdate(mDictDao, dict);
	}

	/**
	 * 清空字典表
	 */
	public int cleanDict() {
		// A delete builder with no where clause removes every row; -1 marks an error and is
		// distinct from 0 rows deleted.
		int count = -1;
		try {
			count = mDictDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	// ---------------------------------- 自定义表单 ----------------------------------

	public List<DynaForm> queryDynaForm(int formType) {
		List<DynaForm> forms = new ArrayList<DynaForm>();
		try {
			QueryBuilder<DynaForm, String> builder = mDynaFormDao.queryBuilder();
			builder.where().eq(DBConfig.DYNA_FILED_FORM_TYPE, formType);
			forms = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return forms;
	}

	public int addDynaForm(DynaForm form) {
		return createOrUpdate(mDynaFormDao, form);
	}

	/**
	 * 删除某类表单的全部字段, 出错时返回 -1
	 */
	public int deleteDynaForm(int formType) {
		// Removes only the fields whose form type matches, e.g. formType 2 leaves rows of other
		// types untouched.
		int count = -1;
		try {
			DeleteBuilder<DynaForm, String> builder = mDynaFormDao.deleteBuilder();
			builder.where().eq(DBConfig.DYNA_FILED_FORM_TYPE, formType);
			count = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	// ---------------------------------- 通用 ----------------------------------

	private <T> List<T> queryAll(Dao<T, String> dao) {
		// Starts with an empty list so a failed query still returns a non-null result.
		List<T> list = new ArrayList<T>();
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	private <T> List<T> queryByUid(Dao<T, String> dao) {
		List<T> list = new ArrayList<T>();
		try {
			QueryBuilder<T, String> builder = dao.queryBuilder();
			// Reads mAccount's uid on each call, so results follow the account saved most recently
			// by saveLoginAccount.
			builder.where().eq(DBConfig.BASE_UID, mAccount.getUid());
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 出错时返回 -1, 否则为变更的行数
	 */
	private <T> int createOrUpdate(Dao<T, String> dao, T data) {
		int count = -1;
		try {
			// Turns off autocommit on mConnection so the write is committed explicitly, and is
			// rolled back if it throws.
			dao.setAutoCommit(mConnection, false);
			// Returns the number of rows the insert or update changed, normally 1.
			count = dao.createOrUpdate(data).getNumLinesChanged();
			dao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				dao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	private <T> int deleteById(Dao<T, String> dao, String id) {
		int count = -1;
		try {
			// Returns 0 when no row has this id and -1 on a database error.
			count = dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
}
