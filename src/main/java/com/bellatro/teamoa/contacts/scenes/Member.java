/*
 * ORMLite row of a team member that also moves between screens as a Parcelable, for example into
 * ContactProfileActivity. Identity is the id alone: equals and hashCode ignore every other field,
 * so collections treat two copies of the same member as one. The department is held both as a
 * foreign Department and as the plain officeId string. getOfficeId picks between them, and
 * getDepartMentByDB uses that id to look the department up through ContactsScene.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.permission.model.Department;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A colleague of the team (t_team_member). The department is a foreign field stored in the
 * departmentId column; officeId is the department id as the server sends it.
 */
@DatabaseTable(tableName = DBConfig.T_TEAM_MEMBER)
public class Member extends Contacts {

	@DatabaseField(columnName = DBConfig.MEMBER_NAME)
	private String name;
	@DatabaseField(columnName = DBConfig.MEMBER_MOBILE)
	private String mobile;
	@DatabaseField(columnName = DBConfig.MEMBER_EMAIL)
	private String email;
	@DatabaseField(columnName = DBConfig.CONTACTS_AVATAR)
	private String avatarUrl;
	@DatabaseField(columnName = DBConfig.MEMBER_GROUP_ID)
	private String groupId;
	@DatabaseField(columnName = DBConfig.MEMBER_LEVEL)
	private int level;
	@DatabaseField(columnName = DBConfig.MEMBER_EASEMOBUSERNAME)
	private String easemobUserName;
	@DatabaseField(columnName = DBConfig.MEMBER_SORT_NAME)
	public String sortName;
	/**
	 * Stays -1 until a stored or parcelled value replaces it.
	 */
	@DatabaseField(columnName = DBConfig.PERMISSION)
	public int permission = -1;
	@DatabaseField(columnName = DBConfig.IS_ROOT)
	public boolean is_root;
	/**
	 * Only the department id sits in this column, so a loaded Department may carry just its id.
	 */
	@DatabaseField(columnName = DBConfig.MEMBER_DEPARTMENT_ID, foreign = true)
	private Department depart;

	/**
	 * Not a database column, so it is empty after a member is read from the table and survives
	 * only in memory and in parcels.
	 */
	private String officeId;

	public Member() {
	}

	@Override
	public String getFullName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getEasemobUserName() {
		return easemobUserName;
	}

	public Department getDepart() {
		return depart;
	}

	public void setDepart(Department depart) {
		this.depart = depart;
	}

	/**
	 * The id of the member's department.
	 */
	public String getOfficeId() {
		// Example: a member loaded from the table has depart with an id, so that id is returned. A
		// member whose depart is null returns officeId. The result is null when both are missing.
		return depart != null && depart.id != null ? depart.id : officeId;
	}

	/**
	 * Reads the member's department from the local table, or null when it is not there.
	 */
	public Department getDepartMentByDB() {
		// Goes through the ContactsScene singleton with the application context. The id comes from
		// getOfficeId and can therefore be null.
		return ContactsScene.getInstance(NoteApplication.getInstance()).queryDepartmentById(getOfficeId());
	}

	@Override
	public int hashCode() {
		// Consistent with equals: members with equal ids hash alike, and every member without an
		// id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class must match, so a Member never equals an instance of a subclass or of
		// another Contacts type.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Member other = (Member) o;
		// Two members that both lack an id count as equal.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// Written as an int and cast back to char when read.
		dest.writeInt(syncState);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(avatarUrl);
		dest.writeString(groupId);
		dest.writeInt(level);
		dest.writeString(easemobUserName);
		dest.writeString(sortName);
		dest.writeInt(permission);
		// The boolean goes in as 1 or 0 and comes back true for any non-zero value.
		dest.writeInt(is_root ? 1 : 0);
		// The Department, possibly null, is written as a nested Parcelable and rebuilt with its
		// own class loader by the reader.
		dest.writeParcelable(depart, flags);
		dest.writeString(officeId);
	}

	public static final Creator<Member> CREATOR = new Creator<Member>() {

		@Override
		public Member createFromParcel(Parcel source) {
			// Must read in exactly the order writeToParcel writes.
			Member m = new Member();
			m.id = source.readString();
			m.uid = source.readString();
			m.companyId = source.readString();
			m.createTime = source.readLong();
			m.updateTime = source.readLong();
			m.syncTime = source.readLong();
			m.syncState = (char) source.readInt();
			m.name = source.readString();
			m.mobile = source.readString();
			m.email = source.readString();
			m.avatarUrl = source.readString();
			m.groupId = source.readString();
			m.level = source.readInt();
			m.easemobUserName = source.readString();
			m.sortName = source.readString();
			m.permission = source.readInt();
			m.is_root = source.readInt() != 0;
			m.depart = source.readParcelable(Department.class.getClassLoader());
			m.officeId = source.readString();
			return m;
		}

		@Override
		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
}
