/*
 * Stores notification records and a table of per-weekday counts in the local ORMLite database, and
 * sends three account-signed POST requests through one JTHttpProxy. The constructor fetches both
 * DAOs once; if that throws, the SQLException is only printed and the DAO fields stay null. Every
 * database method is synchronized on the instance and catches SQLException, turning it into an
 * empty list or false. The network methods send the account token and uid as plain parameters and
 * any extra fields as a JSON "data" object, and hand the callback to the base class's default
 * response handler.
 */
package com.bellatro.teamoa.frame.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.info.NotifyWithPointInfo;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameScenes extends BaseScene {

	private static final String TAG = BizcardScene.class.getSimpleName();

	private JTHttpProxy mProxy;

	/**
	 * Notification records keyed by a String id, used by every notify method below.
	 */
	private Dao<NotifyWithPointInfo, String> mDao;
	private DatabaseHelper databaseHelper;

	/**
	 * DAO for the TableInfo rows that saveTable replaces and getTableList reads.
	 */
	private Dao<TableInfo, String> tDao;

	public FrameScenes(Context context) {
		super(context);

		mContext = context;
		mProxy = new JTHttpProxy(context);

		try {
			databaseHelper = getDbHelper(context);
			mDao = databaseHelper.getDAO(NotifyWithPointInfo.class);
			tDao = databaseHelper.getDAO(TableInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers jPushRegId for the current uid; the uid is sent both as a top-level parameter and
	 * inside the JSON data, together with the fixed platform "android".
	 */
	public void regJPush(String jPushRegId, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", mAccount.getUid());
		map.put("registrationId", jPushRegId);
		map.put("platform", "android");
		params.putJsonData("data", map);
		mProxy.post("v11/user/regMsg", params,
				getDefaultHttpResponseHandle(callback));
	}

	/**
	 * Only token and uid are sent; the result reaches callback through the default handler.
	 */
	public void checkLogoPic(HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		mProxy.post("company/checklogo", params,
				getDefaultHttpResponseHandle(callback));
	}

	/**
	 * Inserts ni or updates the row with the same id. Returns true only when at least one row
	 * changed, so a thrown SQLException (status stays null) or zero changed lines give false.
	 */
	public synchronized boolean saveNotify(NotifyWithPointInfo ni) {
		boolean ret = false;

		Dao.CreateOrUpdateStatus status = null;
		try {
			status = mDao.createOrUpdate(ni);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null != status && status.getNumLinesChanged() > 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the notifications whose notify_push_type is any of the given values, e.g.
	 * queryNotifyInfos(1, 3) matches type 1 or type 3. It never returns null: a query error or no
	 * match yields a new empty list.
	 */
	public synchronized List<NotifyWithPointInfo> queryNotifyInfos(
			Integer... notifyPushType) {
		List<NotifyWithPointInfo> notifyInfos = null;
		QueryBuilder<NotifyWithPointInfo, String> builder = mDao
				.queryBuilder();
		try {
			Where<NotifyWithPointInfo, String> where = builder.where();
			where.in("notify_push_type", (Object[]) notifyPushType);
			notifyInfos = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null == notifyInfos || notifyInfos.size() == 0) {
			notifyInfos = new ArrayList<NotifyWithPointInfo>();
		}
		return notifyInfos;
	}

	/**
	 * Runs the same IN query as queryNotifyInfos but only reports whether any row matched; on a
	 * match the first requested type is logged.
	 */
	public synchronized boolean isNotify(Integer... notifyPushType) {
		boolean ret = false;
		List<NotifyWithPointInfo> notifyInfos = null;
		QueryBuilder<NotifyWithPointInfo, String> builder = mDao
				.queryBuilder();
		try {
			Where<NotifyWithPointInfo, String> where = builder.where();
			where.in("notify_push_type", (Object[]) notifyPushType);
			notifyInfos = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null != notifyInfos && notifyInfos.size() != 0) {
			Logger.e(TAG, "query------" + notifyPushType[0]);
			ret = true;
		}
		return ret;
	}

	/**
	 * Deletes every notification whose type is in notifyPushType. Returns true only when at least
	 * one row was removed, so -1 (the delete threw) and 0 (nothing matched) both give false.
	 */
	public synchronized boolean deleteNotify(Integer... notifyPushType) {
		boolean ret = false;
		int ii = -1;
		DeleteBuilder<NotifyWithPointInfo, String> builder = mDao
				.deleteBuilder();
		try {
			Where<NotifyWithPointInfo, String> where = builder.where();
			where.in("notify_push_type", (Object[]) notifyPushType);
			ii = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (ii <= 0) {
			ret = false;
		} else {
			Logger.e(TAG, "del---------true");
			ret = true;
		}
		return ret;
	}

	/**
	 * Deletes by notify_push_detail_id; true only if a row was removed, false on no match or
	 * error.
	 */
	public synchronized boolean deleteNotifyById(String pushDetailId) {
		boolean ret = false;
		int ii = -1;
		DeleteBuilder<NotifyWithPointInfo, String> builder = mDao
				.deleteBuilder();
		try {
			Where<NotifyWithPointInfo, String> where = builder.where();
			where.eq("notify_push_detail_id", pushDetailId);
			ii = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (ii > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Replaces the whole table with tableInfo: all rows are deleted first, then each item is
	 * inserted. Returns true only when the inserts add up to the list size, e.g. 3 items each
	 * returning 1 give rValue 3 == size. null leaves the table untouched and returns false; an
	 * empty list clears it and returns true. An exception part-way keeps the rows inserted so far
	 * and returns false.
	 */
	public synchronized boolean saveTable(List<TableInfo> tableInfo) {
		int rValue = 0;
		if (tableInfo != null) {
			try {
				tDao.deleteBuilder().delete();
				for (TableInfo ti : tableInfo) {
					rValue = rValue + tDao.create(ti);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return tableInfo != null && rValue == tableInfo.size();
	}

	/**
	 * All stored TableInfo rows, or an empty list when the query throws.
	 */
	public synchronized List<TableInfo> getTableList() {
		List<TableInfo> tableInfo = null;

		try {
			tableInfo = tDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (null == tableInfo) {
			tableInfo = new ArrayList<TableInfo>();
		}

		return tableInfo;
	}

	/**
	 * Requests the call report for the given type; selectedUids is added only when uidList is
	 * non-null, so a null list leaves the field out of the data.
	 */
	public void getTableListOnline(String[] uidList, int type,
			HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		if (null != uidList)
			map.put("selectedUids", uidList);
		params.putJsonData("data", map);
		mProxy.post("v11/callrecord/getCallReport", params,
				getDefaultHttpResponseHandle(callback));
	}

}
