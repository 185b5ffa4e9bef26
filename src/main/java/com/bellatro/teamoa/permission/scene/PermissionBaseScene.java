/*
 * Shared base for the scenes over the department and member tree. The constructor takes the
 * database helper and the two ORMLite DAOs, subclasses supply the tree queries, and the id, parent
 * and root lookups are kept here. Each lookup prints any SQLException and returns null instead of
 * throwing.
 */
package com.bellatro.teamoa.permission.scene;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 部门/成员树的公共场景: 通讯录(ContactsScene)与权限(PermissionScene)共用
 */
public abstract class PermissionBaseScene extends BaseScene {

	protected DatabaseHelper mHelper;
	protected Dao<Department, String> DepartmentDao;
	protected Dao<Member, String> MemberDao;

	public PermissionBaseScene(Context context) {
		super(context);
		mHelper = getDbHelper(context);
		// Both DAOs are fetched in one try, so if the department DAO throws, MemberDao is never
		// fetched.
		try {
			DepartmentDao = mHelper.getDAO(Department.class);
			MemberDao = mHelper.getDAO(Member.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public abstract List<DepartStaff> querySearchDepartstaff(String key);

	public abstract List<DepartStaff> queryFirstListDepartstaff();

	public abstract List<DepartStaff> queryDepartStaff(Department depart);

	public abstract HashMap<Department, List<Member>> getAllContainsMember(Department depart);

	public abstract List<Department> getAllLowDeparts(Department depart);

	public abstract List<Department> getNextLowDeparts(Department depart);

	public Department queryDepartmentById(String id) {
		// A null id returns null without a query, which is how a walk up through parentId ends at
		// a department with no parent.
		if (id == null) {
			return null;
		}
		Department department = null;
		try {
			department = DepartmentDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return department;
	}

	/**
	 * Returns null for a department whose parentId is null or matches no stored row.
	 */
	public Department queyParentDepartment(Department depart) {
		return queryDepartmentById(depart.parentId);
	}

	/**
	 * 公司的根部门(node_level 0)
	 */
	public Department queryRootDepartment() {
		Department department = null;
		QueryBuilder<Department, String> builder = DepartmentDao.queryBuilder();
		try {
			// The company id comes from the account held by BaseScene, and queryForFirst returns
			// null when no department at level 0 matches.
			builder.where().eq(DBConfig.DEPART_COMPANY_ID, mAccount.getCompanyId())
					.and().eq(DBConfig.DEPART_NODE_LEVEL, 0);
			department = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return department;
	}
}
