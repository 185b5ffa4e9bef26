/*
 * Opens the app's SQLite database through ORMLite under the name and version in DBConfig. On first
 * creation it makes one table per entity class. Callers then get DAOs through getDAO, which caches
 * one DAO per entity class keyed by the class's simple name, or a single shared
 * AndroidDatabaseConnection through getAdbc. close() shuts the underlying helper first, then
 * clears each cached DAO's object cache and last iterator.
 */
package com.bellatro.teamoa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizProduct;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.CustomerBiz;
import com.bellatro.teamoa.contacts.scenes.CustomerProduct;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.frame.info.NotifyWithPointInfo;
import com.bellatro.teamoa.frame.scenes.TableInfo;
import com.bellatro.teamoa.location.scenes.LocationInfo;
import com.bellatro.teamoa.me.scenes.DocumentInfo;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.me.scenes.TraindocInfo;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.phonecall.model.CallRecordModel;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.task.scenes.Task;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库创建
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private final static String TAG = DatabaseHelper.class.getName();
	/**
	 * Filled lazily by getDAO and read by close(). Because the key is getSimpleName(), two entity
	 * classes with the same simple name in different packages would share one entry, so simple
	 * names must stay unique.
	 */
	private Map<String, Dao<?, ?>> daos = new HashMap<String, Dao<?, ?>>();

	/**
	 * Built on first getAdbc call over the writable database. The true flag opens it read-write,
	 * and the same instance is then returned every time.
	 */
	private AndroidDatabaseConnection adbc;

	/**
	 * A null cursor factory makes SQLite use its default cursors.
	 */
	public DatabaseHelper(Context context) {
		super(context, DBConfig.DB_NAME, null, DBConfig.DB_VERSION);
	}
	
	/**
	 * Android calls this only when the database file does not exist yet. createTableIfNotExists
	 * makes a repeated run skip tables that are already there instead of failing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {

		Log.i(TAG, "onCreate");
		try {
			TableUtils.createTableIfNotExists(cs, Customer.class);
			TableUtils.createTableIfNotExists(cs, BizState.class);
			TableUtils.createTableIfNotExists(cs, CustomerBiz.class);
			TableUtils.createTableIfNotExists(cs, BizCard.class);
			TableUtils.createTableIfNotExists(cs, CheckinInfo.class);
			TableUtils.createTableIfNotExists(cs, Biz.class);
			TableUtils.createTableIfNotExists(cs, Member.class);
			TableUtils.createTableIfNotExists(cs, Task.class);
			TableUtils.createTableIfNotExists(cs, ReportInfo.class); // 报告表
			TableUtils.createTableIfNotExists(cs, PlanInfo.class); // 计划目标表
			TableUtils.createTableIfNotExists(cs, Product.class); // 运营的产品表
			TableUtils.createTableIfNotExists(cs, BizProduct.class); // 运营的产品关联绑定表
			TableUtils.createTableIfNotExists(cs, BizRemark.class); // 商机报备表
			TableUtils.createTableIfNotExists(cs, CustomerProduct.class);//联系人产品表
			TableUtils.createTableIfNotExists(cs, StatisticalPhoneInfo.class); //商机运营电话
			TableUtils.createTableIfNotExists(cs, Opportunity.class);//商机机会表
			TableUtils.createTableIfNotExists(cs, Comment.class);//日报评论
			TableUtils.createTableIfNotExists(cs, Dict.class);  //字典表
			TableUtils.createTableIfNotExists(cs, DocumentInfo.class);
			TableUtils.createTableIfNotExists(cs, DynaForm.class);
			TableUtils.createTableIfNotExists(cs, FollowRecord.class);
			TableUtils.createTableIfNotExists(cs, TraindocInfo.class);
			TableUtils.createTableIfNotExists(cs, NotifyWithPointInfo.class);
			TableUtils.createTableIfNotExists(cs, LocationInfo.class);
			TableUtils.createTableIfNotExists(cs, CallRecordModel.class);
			TableUtils.createTableIfNotExists(cs, Department.class);
			TableUtils.createTableIfNotExists(cs, TableInfo.class);
		} catch (SQLException e) {
			// onCreate can't declare SQLException, so the error is logged and rethrown unchecked.
			// It then surfaces from the call that opened the database.
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * With an empty body, raising DBConfig.DB_VERSION only records the new version on an existing
	 * database. Its tables keep their old layout, and onCreate does not run again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVer,
			int newVer) {
	}

	public synchronized AndroidDatabaseConnection getAdbc() {
		if (adbc == null) {
			// getWritableDatabase may open or create the file, so the first getAdbc call can
			// trigger onCreate.
			adbc = new AndroidDatabaseConnection(getWritableDatabase(), true);
		}
		return adbc;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T, ID> Dao<T, ID> getDAO(Class<T> cls) throws SQLException {
		Dao<T, ID> dao;
		String className = cls.getSimpleName();

		// A cache hit skips super.getDao. A miss asks ORMLite for the DAO and stores it, so later
		// calls for the same class return the same object.
		if (daos.containsKey(className)) {
			dao = (Dao<T, ID>)daos.get(className);
		} else {
			dao = super.getDao(cls);
			daos.put(className, dao);
		}
		return dao;
	}

	@Override
	public void close() {
		// The helper is closed before the DAO loop. A SQLException from one DAO is printed and the
		// loop moves on to the rest.
		super.close();

		for (String key : daos.keySet()) {
			@SuppressWarnings("rawtypes")
			Dao d = daos.get(key);
			try {
				d.clearObjectCache();
				d.closeLastIterator();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}
}
