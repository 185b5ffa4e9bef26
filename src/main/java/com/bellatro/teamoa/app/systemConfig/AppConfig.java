/*
 * Caches the business states of the current account's company in a process-wide singleton backed
 * by the t_biz_state table through OrmLite. getInstance must be called with a context before any
 * other use. Each call refreshes the static context and account that the instance uses to open the
 * database helper and filter rows by company id. Reads re-query when the cached company no longer
 * matches the account. Writes replace the company's rows, and fall back to a fresh read if the
 * save reports failure.
 */
package com.bellatro.teamoa.app.systemConfig;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppConfig {
	private static final String TAG = AppConfig.class.getSimpleName();
	private static Context mContext = null;
	private static Account mAccount = null;

	public static String mBizCardPath = null;

	private SparseArray<BizState> bizStateSparaseArray;
	private List<BizState> bizStates;
	private String bizStatesCompanyId;

	private DatabaseHelper dbHelper;

	private AppConfig() {
		init();
	}

	/**
	 * The holder class loads only on the first access to SingletonHolder.config, which happens
	 * after mContext and mAccount are set, so the constructor's first query can use them. Later
	 * calls only swap the static context and account.
	 */
	public static AppConfig getInstance(Context c) {
		mContext = c;
		mAccount = Account.getAccount(c);
		return SingletonHolder.config;
	}

	private static class SingletonHolder {

		public static AppConfig config = new AppConfig();

	}

	private void init() {
		queryBizStates();
	}

	private void getDBHelper() {
		if (dbHelper == null) {
			// Opened with whatever context was stored at the time and kept for the singleton's
			// lifetime.
			dbHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		}
	}

	public List<BizState> getBizStates() {
		// Re-queries when nothing is cached or the account's company has changed. For example,
		// states cached for company 12 are reloaded once the account reports company 15.
		if (bizStates == null || !String.valueOf(mAccount.getCompanyId()).equals(bizStatesCompanyId)) {
			queryBizStates();
		}
		return bizStates;
	}

	public void setBizStates(List<BizState> bizStates) {
		// Sorts the caller's own list in place by ascending code, matching the order
		// queryBizStates returns.
		Collections.sort(bizStates, new Comparator<BizState>() {

			@Override
			public int compare(BizState lhs, BizState rhs) {
				return lhs.getCode() - rhs.getCode();
			}
		});

		int count = saveBizStates(bizStates);
		// A negative count means the list was empty or a SQLException was swallowed. In that case
		// the cache is rebuilt from the database instead of taking the argument.
		if (count < 0) {
			queryBizStates();
		} else {
			this.bizStates = bizStates;
		}
	}

	public SparseArray<BizState> getBizStateSparaseArray() {
		// Always re-queries first, so the array reflects the database and not the cached list.
		createBizStateSparaseArray();
		return bizStateSparaseArray;
	}

	private void createBizStateSparaseArray() {
		queryBizStates();
		bizStateSparaseArray = new SparseArray<BizState>();
		for (BizState state : bizStates) {
			// Keys each state by its code. If two states share a code, the later one in query
			// order replaces the earlier.
			bizStateSparaseArray.put(state.getCode(), state);
		}
	}

	private void queryBizStates() {
		getDBHelper();

		try {
			Dao<BizState, String> bizStateDao = dbHelper.getDAO(BizState.class);
			QueryBuilder<BizState, String> bizStateQb = bizStateDao.queryBuilder();
			bizStateQb.where().eq("company_id", mAccount.getCompanyId());

			bizStateQb.orderBy("code", true);

			bizStates = bizStateQb.query();
			// Set only after a successful query. On SQLException, both the list and the company id
			// keep their previous values.
			bizStatesCompanyId = String.valueOf(mAccount.getCompanyId());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private int saveBizStates(List<BizState> bizStates) {
		getDBHelper();

		int result = -1;

		Dao.CreateOrUpdateStatus status = null;

		try {
			Dao<BizState, String> bizStateDao = dbHelper.getDAO(BizState.class);

			// 删掉当前公司的数据
			DeleteBuilder<BizState, String> deleteBuilder = bizStateDao.deleteBuilder();
			// Every row of the current company is deleted before inserting, so any state missing
			// from the new list is gone afterwards.
			deleteBuilder.where().eq("company_id", mAccount.getCompanyId());
			deleteBuilder.delete();

			// 插入新数据
			for (BizState bizState : bizStates) {
				status = bizStateDao.createOrUpdate(bizState);
			}

			if (status == null) {
				return result;
			}

			// Only the last createOrUpdate's changed-line count is returned. With three states,
			// the result reflects the third write alone, such as 1 if it inserted a row.
			result = status.getNumLinesChanged();

		} catch (SQLException e) {
		}

		return result;
	}

}
