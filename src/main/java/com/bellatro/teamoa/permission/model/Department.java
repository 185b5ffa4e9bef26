/*
 * Department row mapped by ORMLite that is also Parcelable. Its identity is its id alone: equals
 * and hashCode compare only id, so two copies loaded separately are equal and can serve as the
 * same HashMap key. containsMember climbs the parent chain through ContactsScene lookups.
 * member_count is not a database field, but it is parceled.
 */
package com.bellatro.teamoa.permission.model;

import android.os.Parcel;

import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A department of the company tree. permission: 1 all members visible, 2 part, 0 only a
 * connector to visible ones below, -1 none.
 */
@DatabaseTable(tableName = DBConfig.T_DEPARTMENT)
public class Department extends DepartStaff {

	@DatabaseField(columnName = DBConfig.DEPART_PARENT_ID)
	public String parentId;
	@DatabaseField(columnName = DBConfig.DEPART_DEPT_NAME)
	public String deptName;
	@DatabaseField(columnName = DBConfig.DEPART_NODE_LEVEL)
	public int nodeLevel;
	@DatabaseField(columnName = DBConfig.DEPART_SORT_DEPARTNAME)
	public String sortDepartName;
	@DatabaseField(columnName = DBConfig.IS_ROOT)
	public boolean is_root;
	/**
	 * -1 is what a Department built by the no-argument constructor holds until a stored value is
	 * set.
	 */
	@DatabaseField(columnName = DBConfig.PERMISSION)
	public int permission = -1;

	/** Filled from the cached counts, not stored. */
	public int member_count;

	/**
	 * The no-argument constructor is used by CREATOR below.
	 */
	public Department() {
	}

	/**
	 * Whether the member belongs to this department or to one below it.
	 */
	public boolean containsMember(Member member) {
		// Starts at the member's own department and climbs through parentId. For example, with C
		// under B under A, A.containsMember(a member of C) compares C, then B, then A, and returns
		// true. The walk stops with false when a lookup returns null, as it does for a null
		// parentId.
		ContactsScene scene = ContactsScene.getInstance(NoteApplication.getInstance());
		Department d = scene.queryDepartmentById(member.getOfficeId());
		while (d != null) {
			if (d.equals(this)) {
				return true;
			}
			d = scene.queryDepartmentById(d.parentId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class comparison, so an instance of a subclass never equals a plain Department
		// with the same id.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Department other = (Department) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel field by field, because a Parcel is read
		// back strictly in sequence.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeString(parentId);
		dest.writeString(deptName);
		dest.writeInt(nodeLevel);
		dest.writeString(sortDepartName);
		// The boolean travels as 1 or 0 and is read back as != 0.
		dest.writeInt(is_root ? 1 : 0);
		dest.writeInt(permission);
		dest.writeInt(member_count);
	}

	public static final Creator<Department> CREATOR = new Creator<Department>() {

		@Override
		public Department createFromParcel(Parcel source) {
			Department d = new Department();
			d.id = source.readString();
			d.uid = source.readString();
			d.companyId = source.readString();
			d.parentId = source.readString();
			d.deptName = source.readString();
			d.nodeLevel = source.readInt();
			d.sortDepartName = source.readString();
			d.is_root = source.readInt() != 0;
			d.permission = source.readInt();
			d.member_count = source.readInt();
			return d;
		}

		@Override
		public Department[] newArray(int size) {
			return new Department[size];
		}
	};
}
