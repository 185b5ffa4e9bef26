/*
 * Checks DatabaseHelper against its own schema under Robolectric. One test looks up each expected
 * table name in sqlite_master on the writable database. The other takes a table of entity classes,
 * their table names and the columns the app uses. It fills those columns through ORMLite field
 * metadata with values from valueFor, stores each entity through the helper's DAO, reads it back
 * and compares each column's SQL value. BaseSync subclasses also get the six base columns.
 */
package com.bellatro.teamoa.db;

import static com.bellatro.teamoa.db.DBConfig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.service.BaseSync;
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
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.task.scenes.Task;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own helper on
	 * the Robolectric application.
	 */
	private final DatabaseHelper mHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@Test
	public void createsEveryTable() {
		// t_location and "table" have no DBConfig name.
		String[] tables = {T_CUSTOMER, T_BIZ_STATE, T_CUSTOMER_BIZ, T_BIZ_CARD, T_CHECKIN, T_BIZ, T_TEAM_MEMBER,
				T_TASK, T_REPORT, T_PLAN, T_PRODUCT, T_BIZ_PRODUCT, T_BIZ_REMARK, T_CUSTOMER_PRODUCT,
				T_STATISTICAL_PHONE, T_RESOURCE, T_COMMENT, T_DICT, T_Document, T_DYNAFORM, T_FOLLOWRECORD,
				T_Traindoc, NOTIFY_TABLE, "t_location", T_PHONECALL_RECORD, T_DEPARTMENT, "table"};
		// Opening the writable database runs the helper's table creation when the database is new.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (String table : tables) {
			// The table name is bound as an argument; moveToFirst is true only if sqlite_master
			// has a row for it.
			Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
			assertTrue("table " + table, c.moveToFirst());
			c.close();
		}
	}

	/**
	 * Each row: the entity, its table, then the DBConfig columns the scenes read or write. Every
	 * column is filled with a distinct value, stored through getDAO and read back by id.
	 */
	@Test
	public void entitiesRoundTripThroughDao() throws Exception {
		// In each row, index 0 is the entity class, index 1 its expected table name and the rest
		// its column names.
		Object[][] rows = {
				{Customer.class, T_CUSTOMER, CUSTOMER_CHINESENAME, CONTACTS_ENGLISHNAME, CUSTOMER_MOBILEPHONE,
						CUSTOMER_OFFICEPHONE, CUSTOMER_FAXPHONE, CONTACTS_HOMEPHONE, CONTACTS_OTHERPHONE1ST,
						CONTACTS_OTHERPHONE3RD, CUSTOMER_EMAILADDRESS, CONTACTS_EMAIL3RD, CUSTOMER_COMPANY,
						CUSTOMER_CARDPIC, CUSTOMER_BIZ_CARD_ID, CONTACTS_EXT_FILED, CONTACTS_CUSTOMER_FROM,
						CONTACTS_FILING_STATUS, CONTACTS_LATITUDE, CONTACTS_REGRESS_TIME, CUSTOMER_CONTACTID,
						CONTACTS_AVATAR, CONTACTS_GROUP_ID},
				{BizState.class, T_BIZ_STATE, BIZ_STATE_CODE, BIZ_STATE_NAME},
				{CustomerBiz.class, T_CUSTOMER_BIZ, FOREIGN_BIZ_ID, FOREIGN_CUSTOMER_ID},
				{BizCard.class, T_BIZ_CARD, BIZ_CARD_CHINESENAME, BIZ_CARD_MOBILEPHONE, BIZ_CARD_OTHERPHONE2ND,
						BIZ_CARD_EMAILADDRESS, BIZ_CARD_CARDPIC, BIZ_CARD_HOMEPAGE, BIZ_CARD_COMPANY_WEBSITE},
				{CheckinInfo.class, T_CHECKIN, CHECKIN_BIZ_ID, CHECKIN_LATITUDE, CHECKIN_ADDRESS,
						CHECKIN_CHECKIN_TIME, CHECKIN_PHOTO_URL},
				{Biz.class, T_BIZ, BIZ_NAME, BIZ_PRICE, BIZ_CHARGER, BIZ_IMPORTANT, BIZ_STATE_CODE,
						BIZ_STATE_OLD_CODE, BIZ_MARKET_ID, BIZ_CUSTOM_FIELD},
				{Member.class, T_TEAM_MEMBER, MEMBER_NAME, MEMBER_MOBILE, MEMBER_DEPARTMENT_ID, MEMBER_GROUP_ID,
						MEMBER_LEVEL, MEMBER_SORT_NAME, MEMBER_EASEMOBUSERNAME, PERMISSION, IS_ROOT},
				{Task.class, T_TASK, TASK_DESC, TASK_BIZ_ID, TASK_DUTY_ID, TASK_TASK_TIME, TASK_COMPLETED},
				{ReportInfo.class, T_REPORT, REPORT_CONTENT},
				{PlanInfo.class, T_PLAN, PLAN_CONTENT},
				{Product.class, T_PRODUCT, PRODUCT_NAME, PRODUCT_DESC, PRODUCT_PIC_URL},
				{BizProduct.class, T_BIZ_PRODUCT, FOREIGN_BIZ_ID, FOREIGN_PRODUCT_ID, FOREIGN_PRODUCT_SIZE},
				{BizRemark.class, T_BIZ_REMARK, BIZ_REMARK, FOREIGN_BIZ_ID},
				{CustomerProduct.class, T_CUSTOMER_PRODUCT, FOREIGN_PRODUCT_ID, FOREIGN_CUSTOMER_ID},
				{StatisticalPhoneInfo.class, T_STATISTICAL_PHONE, STATISTICAL_PHONE_CUSTOMERID,
						STATISTICAL_PHONE_MOBILE},
				{Opportunity.class, T_RESOURCE, OPPORTUNITY_CHNAME, OPPORTUNITY_MOBILE, OPPORTUNITY_EMAIL,
						OPPORTUNITY_COMPANY, OPPORTUNITY_CUSTOMER_ID, OPPORTUNITY_RESOURCE_ID, OPPORTUNITY_TYPE,
						OPPORTUNITY_STATUS, OPPORTUNITY_OPERTIME, OPPORTUNITY_ISDEL, OPPORTUNITY_CARD_PIC},
				{Comment.class, T_COMMENT, COMMENT_DAILY_ID, COMMENT_CREATE_BY, COMMENT_COMMENT,
						COMMENT_DAILY_TIME, COMMENT_GRADE},
				{Dict.class, T_DICT, DICT_TYPE, DICT_IS_NAME, DICT_IS_DEL},
				{DocumentInfo.class, T_Document, ME_DOCUMENT_NAME, ME_DOCUMENT_TYPE, ME_DOCUMENT_URL,
						ME_DOCUMENT_SIZE},
				{DynaForm.class, T_DYNAFORM, DYNA_TYPE, DYNA_FILED_NAME, DYNA_LABEL, DYNA_IS_EMPTY,
						DYNA_FILED_STATUS, DYNA_FILED_ITEMS, DYNA_FILED_FORM_TYPE, DYNA_IS_DEL},
				{FollowRecord.class, T_FOLLOWRECORD, FOLLOW_RECORD_TYPE, FOLLOW_RECORD_CONTENT,
						FOLLOW_RECORD_USERID, FOLLOW_RECORD_USER_NAME, FOLLOW_RECORD_BUSINESS_ID,
						FOLLOW_RECORD_ADRESS, FOLLOW_RECORD_NAME, FOLLOW_RECORD_PICURL},
				{TraindocInfo.class, T_Traindoc, ME_DOCUMENT_NAME, ME_DOCUMENT_URL, ME_DOCUMENT_SIZE},
				{NotifyWithPointInfo.class, NOTIFY_TABLE, NOTIFY_PUSH_TYPE, NOTIFY_PUSH_CONTENT,
						NOTIFY_PUSH_TIME, NOTIFY_PUSH_DETAIL_ID},
				{LocationInfo.class, "t_location", LOCATION_MAP_TYPE, LOCATION_INFO, LOCATION_TIME},
				{Department.class, T_DEPARTMENT, DEPART_PARENT_ID, DEPART_DEPT_NAME, DEPART_NODE_LEVEL,
						DEPART_SORT_DEPARTNAME, IS_ROOT, PERMISSION},
				{TableInfo.class, "table", "typeName", "mondayNum", "totalCount"},
		};
		List<String> base = Arrays.asList(BASE_ID, BASE_UID, BASE_CID, BASE_CREATETIME, BASE_UPDATETIME,
				BASE_SYNC_STATE);
		for (Object[] row : rows) {
			Class<?> cls = (Class<?>) row[0];
			BaseDaoImpl<Object, Object> dao = (BaseDaoImpl<Object, Object>) mHelper.getDAO((Class<Object>) cls);
			// The DAO's table name is checked first, with the class name as the failure message.
			assertEquals(cls.getSimpleName(), row[1], dao.getTableInfo().getTableName());

			List<String> columns = new ArrayList<String>();
			// Base columns come first for BaseSync subclasses, which shifts the position of every
			// listed column by six.
			if (BaseSync.class.isAssignableFrom(cls)) {
				columns.addAll(base);
			}
			for (int i = 2; i < row.length; i++) {
				columns.add((String) row[i]);
			}
			// Every listed class needs an accessible no-argument constructor.
			Object entity = cls.newInstance();
			// Each column's position becomes the value's offset: in a BaseSync class the first
			// listed column has position 6, so an int there gets 106 and a String gets its column
			// name followed by -6.
			for (int i = 0; i < columns.size(); i++) {
				// ORMLite rejects a column name the entity does not map, so a stale name in the
				// table above fails here.
				FieldType field = dao.getTableInfo().getFieldTypeByColumnName(columns.get(i));
				// Entity fields may be private, so reflective access is enabled before setting
				// them.
				field.getField().setAccessible(true);
				field.getField().set(entity, valueFor(field, i));
			}
			dao.create(entity);

			FieldType idField = dao.getTableInfo().getIdField();
			// An entity with no id field cannot be read by id, so the first row of its table is
			// taken instead; that row is this entity when the table held nothing before.
			Object back = idField == null ? dao.queryForAll().get(0) : dao.queryForId(dao.extractId(entity));
			for (String column : columns) {
				FieldType field = dao.getTableInfo().getFieldTypeByColumnName(column);
				// Values are compared in the form ORMLite binds them, so a foreign field compares
				// by the referenced id; the not-null check proves each listed column was really
				// set.
				Object stored = field.extractJavaFieldToSqlArgValue(entity);
				assertNotNull(cls.getSimpleName() + "." + column, stored);
				assertEquals(cls.getSimpleName() + "." + column, stored, field.extractJavaFieldToSqlArgValue(back));
			}
		}
	}

	/**
	 * A distinct value of the field's type. Every row has the id "r1", and a foreign field points
	 * at the row "r1" of its type, stored before (Task reads its Biz back from t_biz).
	 */
	private static Object valueFor(FieldType field, int i) throws Exception {
		Class<?> type = field.getType();
		// Id and foreign fields get "r1", so every entity shares one id and each foreign reference
		// finds that type's row stored earlier; any other field gets its column name plus its
		// position.
		String text = field.isId() || field.isForeign() ? "r1" : field.getColumnName() + "-" + i;
		if (field.isForeign()) {
			// A foreign value is a bare instance of the referenced type with only its id set, so
			// that type must extend BaseSync and have a no-argument constructor.
			BaseSync ref = (BaseSync) type.newInstance();
			ref.id = text;
			return ref;
		} else if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			// Numbers are offset by position too: at position 3 an int is 103, a long
			// 1500000000003 and a double 33.5.
			return 100 + i;
		} else if (type == long.class || type == Long.class) {
			return 1500000000000L + i;
		} else if (type == double.class) {
			return 30.5 + i;
		} else if (type == boolean.class) {
			return true;
		} else if (type == char.class) {
			return 'U';
		}
		// Boxed Double or Boolean fields and any other type end here with the type's name, so a
		// listed entity with such a field fails the round trip.
		throw new IllegalArgumentException(type.getName());
	}
}
