/*
 * An ORMLite row of t_comment, holding a graded comment on a daily report, that can also travel as
 * a Parcelable. writeToParcel writes the inherited sync fields first and then its own, and CREATOR
 * reads them back in exactly that order. Adding, removing or reordering a field must change both
 * sides alike, or every later value lands in the wrong field.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A comment with a grade (stars) on a daily report (t_comment).
 */
@DatabaseTable(tableName = DBConfig.T_COMMENT)
public class Comment extends BaseSync {

	/**
	 * Id of the daily report this comment belongs to.
	 */
	@DatabaseField(columnName = DBConfig.COMMENT_DAILY_ID)
	private String dailyId;
	@DatabaseField(columnName = DBConfig.COMMENT_GRADE)
	private int grade;
	@DatabaseField(columnName = DBConfig.COMMENT_COMMENT)
	private String comment;
	@DatabaseField(columnName = DBConfig.COMMENT_DAILY_TIME)
	private long dailyTime;
	@DatabaseField(columnName = DBConfig.COMMENT_CREATE_BY)
	private String createBy;

	/**
	 * ORMLite and CREATOR both build instances through this no-argument constructor.
	 */
	public Comment() {
	}

	public String getDailyId() {
		return dailyId;
	}

	public void setDailyId(String dailyId) {
		this.dailyId = dailyId;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getDailyTime() {
		return dailyTime;
	}

	public void setDailyTime(long dailyTime) {
		this.dailyTime = dailyTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited BaseSync fields come first and match the first seven reads in
		// createFromParcel.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
		dest.writeString(dailyId);
		dest.writeInt(grade);
		dest.writeString(comment);
		dest.writeLong(dailyTime);
		dest.writeString(createBy);
	}

	public static final Creator<Comment> CREATOR = new Creator<Comment>() {

		@Override
		public Comment createFromParcel(Parcel source) {
			Comment c = new Comment();
			c.id = source.readString();
			c.uid = source.readString();
			c.companyId = source.readString();
			c.createTime = source.readLong();
			c.updateTime = source.readLong();
			c.syncTime = source.readLong();
			// syncState is written as an int and is narrowed back here through a char cast.
			c.syncState = (char) source.readInt();
			c.dailyId = source.readString();
			c.grade = source.readInt();
			c.comment = source.readString();
			c.dailyTime = source.readLong();
			c.createBy = source.readString();
			return c;
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}
