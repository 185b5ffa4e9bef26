/*
 * ORMLite-mapped row for one network call, with public fields that map one to one onto
 * t_phonecall_record columns. id is the table's primary key, so it is the value a DAO keyed on
 * this table looks a record up by. The times and the duration are held as long values, and byeType
 * and callTimes as int.
 */
package com.bellatro.teamoa.phonecall.model;

import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One network call of the user (t_phonecall_record): both parties, times, who hung up, the
 * duration and the recording.
 */
@DatabaseTable(tableName = DBConfig.T_PHONECALL_RECORD)
public class CallRecordModel {

	/**
	 * Marked id = true, which makes this column the primary key.
	 */
	@DatabaseField(columnName = DBConfig.CALL_RECOED_ID, id = true)
	public String id;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_UID)
	public String uid;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_COMPANY_ID)
	public String companyId;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CALLER)
	public String caller;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CALLED)
	public String called;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CALLER_NAME)
	public String callerName;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CALLED_NAME)
	public String calledName;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_AVATAR_URL)
	public String avatarUrl;
	/**
	 * The start, end and creation times are stored exactly as set and are not derived from one
	 * another here.
	 */
	@DatabaseField(columnName = DBConfig.CALL_RECOED_START_TIME)
	public long startTime;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_END_TIME)
	public long endTime;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CREATE_TIME)
	public long createTime;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_BYE_TYPE)
	public int byeType;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CALL_DURATION)
	public long callDuration;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_CALL_TIMES)
	public int callTimes;
	@DatabaseField(columnName = DBConfig.CALL_RECOED_VISIT_RECORD_URL)
	public String visitRecordUrl;
}
