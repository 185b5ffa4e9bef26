/*
 * Keeps the local permission marks of departments and members in step with a JSON grant, and
 * answers the queries used to browse the visible part of the department tree.
 * updateDataPermissions parses the id lists and marks granted members and departments with 1. It
 * marks a member's otherwise ungranted department with 2, writes 0 onto intermediate ancestors and
 * flags the topmost granted nodes as roots; clearPermission turns those marks back to -1. The
 * query methods then read the marks: root lists, direct children, recursive descendants and a name
 * search, each scoped to the account's company and, for most member queries, its uid. All calls
 * share the one singleton instance and its connection, and the update methods are synchronized on
 * it.
 */
package com.bellatro.teamoa.permission.scene;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionScene extends PermissionBaseScene {
//	1表示可见,-1表示不可见,2表示部分可见
	public final static int ALL_PERM=1;
	public final static int NEVER_PERM=-1;
	/**
	 * 0 is written onto ancestor departments that lie between a granted department and the level-0
	 * top, so the path stays browsable; child queries accept 0, 1 and 2 and exclude only -1.
	 */
	public final static int NONE_PERM=0;
	public final static int PART_PERM=2;
	
	/**
	 * Static so the holder can hand it to the superclass constructor; later getInstance calls
	 * replace it, but the scene is constructed only once, with the context set by the first call.
	 */
	private static Context mContext;
	private static JTHttpProxy mProxy;
	/**
	 * The holder class is initialized on first access, so the constructor runs lazily, once, and
	 * only after getInstance has assigned mContext.
	 */
	private static class SingletonHolder{
		 public static PermissionScene scene=new PermissionScene();
	}
	
	private PermissionScene(){
		super(mContext);
	}
	
	/**
	 * mContext must be assigned before SingletonHolder is touched; swapping these lines would
	 * build the scene with a null context on the first call. Each call also creates a new
	 * JTHttpProxy.
	 */
	public static PermissionScene getInstance(Context context){
		mContext=context;
		mProxy=new JTHttpProxy(mContext);
		return SingletonHolder.scene;
	}
	
	@Override
	public List<DepartStaff> querySearchDepartstaff(String key) {
		List<DepartStaff> dslist=new ArrayList<DepartStaff>();
		List<Member> mlist=null;
		QueryBuilder<Department, String> builderDepart=DepartmentDao.queryBuilder();
		QueryBuilder<Member, String> builderMember=MemberDao.queryBuilder();
		try {
			Where<Member, String> mwhere=builderMember.where();
			// The key is wrapped in % for a substring LIKE on the sortable name.
			mwhere.like("sortname", "%"+key+"%").and().eq("permission", ALL_PERM);
			Where<Department, String> dwhere=builderDepart.where();
			dwhere.and(
					dwhere.like("sort_departname", "%"+key+"%"), 
					dwhere.eq("permission", ALL_PERM).or().eq("permission", PART_PERM)
					);
			
			// joinOr joins the member query to the department query and ORs the two where clauses.
			// A member matches by its own name with permission 1, or through its department's name
			// and the department's 1 or 2 mark.
			builderMember=builderMember.joinOr(builderDepart);
			mlist=builderMember.query();
			
			if(mlist!=null){
				dslist.addAll(mlist);
				for (Member m : mlist) {
					// refresh fills the member's department object from the table so callers can
					// read its fields, not just its id.
					DepartmentDao.refresh(m.getDepart());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(mlist==null){
			mlist=new ArrayList<Member>();
		}
		// Only member rows are returned; department conditions decide which members match, but
		// departments are never added themselves.
		return dslist;
	}

	/**
	 * Filters by permission alone, not by company or uid, and never returns null: a failed query
	 * yields an empty list.
	 */
	public List<Member> queryAllPermMembers() {
		List<Member> mlist=null;
		QueryBuilder<Member, String> builderMember=MemberDao.queryBuilder();
		try {
			Where<Member, String> mwhere=builderMember.where();
			mwhere.eq("permission", ALL_PERM);
			mlist=builderMember.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(mlist==null){
			mlist=new ArrayList<Member>();
		}
		return mlist;
	}
	
	/**
	 * Builds the top level of the tree: this account's root members first, then the company's root
	 * departments. Each query has its own try, so a failure in one still returns the other's rows.
	 */
	@Override
	public List<DepartStaff> queryFirstListDepartstaff() {
		List<DepartStaff> departStaffs=new ArrayList<DepartStaff>();
		List<Department> dlist=new ArrayList<Department>();
		QueryBuilder<Member, String> builder2=MemberDao.queryBuilder();
		try {
			Where<Member, String> where2=builder2.where();
			where2.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and().eq("is_root", true);
			List<Member> mlist=builder2.query();
			if(mlist!=null&&mlist.size()>0){
				for (Member m : mlist) {
					DepartmentDao.refresh(m.getDepart());
				}
				departStaffs.addAll(mlist);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		dlist=new ArrayList<Department>();
		QueryBuilder<Department, String> builder=DepartmentDao.queryBuilder();
		try {
			Where<Department, String> where1=builder.where();
			where1.eq("company_id", mAccount.getCompanyId())
			.and().eq("is_root", true);
			List<Department> dlist0=builder.query();
			if(dlist0!=null&&dlist0.size()>0){
				for (Department d : dlist0) {
					// member_count is not taken from the table but replaced with the count cached
					// in SharePref under the department id.
					d.member_count=SharePref.getPermMemberCount(d.id);
				}
				departStaffs.addAll(dlist0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return departStaffs;
	}

	/**
	 * Lists one level under depart: its members with permission 1, then its child departments with
	 * any mark except -1, in that order.
	 */
	@Override
	public List<DepartStaff> queryDepartStaff(Department depart) {
		List<DepartStaff> departStaffs=new ArrayList<DepartStaff>();
		List<Department> dlist=new ArrayList<Department>();
		QueryBuilder<Member, String> builder2=MemberDao.queryBuilder();
		try {
			Where<Member, String> where2=builder2.where();
			where2.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and().eq("departmentId", depart.id)
			.and().eq("permission", ALL_PERM);
			List<Member> mlist=builder2.query();
			if(mlist!=null&&mlist.size()>0){
				departStaffs.addAll(mlist);
				for (Member m : mlist) {
					DepartmentDao.refresh(m.getDepart());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		dlist=new ArrayList<Department>();
		QueryBuilder<Department, String> builder=DepartmentDao.queryBuilder();
		try {
			Where<Department, String> where1=builder.where();
			// Reads as (company and parent) and (permission 1 or 2 or 0); each nested and/or call
			// consumes the clauses built as its arguments.
			where1.and(
					where1.and(
							where1.eq("company_id", mAccount.getCompanyId()),
							where1.eq("parent_id", depart.id)
					),
					where1.or(
							where1.eq("permission", ALL_PERM),
							where1.eq("permission", PART_PERM),
							where1.eq("permission", NONE_PERM)
							)
					);
			PreparedQuery<Department> prepareC=builder.prepare();
			List<Department> dlist00=DepartmentDao.query(prepareC);
			if(dlist00!=null&&dlist00.size()>0){
				for (Department d : dlist00) {
					d.member_count=SharePref.getPermMemberCount(d.id);
				}
				departStaffs.addAll(dlist00);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return departStaffs;
	}

	/**
	 * Walks depart and every descendant reachable through departments not marked -1, depth first,
	 * mapping each department to its permission-1 members. Departments with no such members get no
	 * key.
	 */
	@Override
	public HashMap<Department, List<Member>> getAllContainsMember(Department depart){
		HashMap<Department, List<Member>> mapMembers=new HashMap<Department, List<Member>>();
		queryMemberByDepart(mapMembers, depart);
		return mapMembers;
	}
	
	private void queryMemberByDepart(HashMap<Department, List<Member>> mapMembers, Department depart) {
		//查询部门下的员工
		QueryBuilder<Member, String> mBuilder=MemberDao.queryBuilder();
		try {
			Where<Member, String> where3=mBuilder.where();
			where3.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and()
			.eq("departmentId", depart.id)
			.and()
			.eq("permission", ALL_PERM);
			
			List<Member> tmpMembers=mBuilder.query();
			if(tmpMembers!=null&&tmpMembers.size()>0){
				for (Member m : tmpMembers) {
					DepartmentDao.refresh(m.getDepart());
				}
				// Departments are hash keys, so lookups depend on Department's equals and
				// hashCode.
				mapMembers.put(depart, tmpMembers);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		//查询部门下包涵的低一级部门
		QueryBuilder<Department, String> dBuilder=DepartmentDao.queryBuilder();
		try {
			Where<Department, String> where2=dBuilder.where();
			where2.and(
					where2.and(
							where2.eq("company_id", mAccount.getCompanyId()),
							where2.eq("parent_id", depart.id)
							),
					where2.or(
							where2.eq("permission", ALL_PERM),
							where2.eq("permission", PART_PERM),
							where2.eq("permission", NONE_PERM)
							)
					);
			PreparedQuery<Department> prepareC=dBuilder.prepare();
			List<Department> ls=DepartmentDao.query(prepareC);
			if(ls!=null&&ls.size()>0){
				for (Department d : ls) {
					// Recursion depth follows the depth of the department tree below depart.
					queryMemberByDepart(mapMembers, d);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects every descendant not marked -1. With A holding B and C, and B holding D,
	 * getAllLowDeparts(A) returns [B, C, D].
	 */
	@Override
	public List<Department> getAllLowDeparts(Department depart){
		List<Department> departs=new ArrayList<Department>();
		queryJuniorDepartByDepart(departs,depart);
		return departs;
	}
	
	/**
	 * Direct children only, with the same filter as the recursive walks; never null.
	 */
	@Override
	public List<Department> getNextLowDeparts(Department depart) {
		List<Department> departments=null;
		QueryBuilder<Department, String> dBuilder=DepartmentDao.queryBuilder();
		try {
			Where<Department, String> whereb=dBuilder.where();
			whereb.and(
					whereb.and(
							whereb.eq("company_id", mAccount.getCompanyId())
							, whereb.eq("parent_id", depart.id)),
					whereb.or(
							whereb.eq("permission", ALL_PERM),
							whereb.eq("permission", PART_PERM)
							,whereb.eq("permission", NONE_PERM)
							)
					);
			PreparedQuery<Department> prepareC=dBuilder.prepare();
			departments=DepartmentDao.query(prepareC);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(departments==null){
			departments=new ArrayList<Department>();
		}
		
		return departments;
	}
	
	
	private void queryJuniorDepartByDepart(List<Department> departs,Department depart) {
		QueryBuilder<Department, String> dBuilder=DepartmentDao.queryBuilder();
		try {
			Where<Department, String> whereb=dBuilder.where();
			whereb.and(
					whereb.and(
							whereb.eq("company_id", mAccount.getCompanyId()),
							whereb.eq("parent_id", depart.id)),
					whereb.or(
							whereb.eq("permission", ALL_PERM),
							whereb.eq("permission", PART_PERM),
							whereb.eq("permission", NONE_PERM)
							)
					);
			PreparedQuery<Department> prepareC=dBuilder.prepare();
			List<Department> tmpDeparts=DepartmentDao.query(prepareC);
			if(tmpDeparts!=null&&tmpDeparts.size()>0){
				// Children are added before recursing, so each set of siblings stays together
				// ahead of their descendants.
				departs.addAll(tmpDeparts);
				for (Department d : tmpDeparts) {
					queryJuniorDepartByDepart(departs,d);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the granted ids within the company; ids with no local row are dropped.
	 */
	private List<Department> queryAllPermissionedDepart(String[] departIds) {
		QueryBuilder<Department, String> departBuilder=DepartmentDao.queryBuilder();
		List<Department> departments=null;
		try {
			Where<Department, String> where=departBuilder.where();
			where.eq("company_id", mAccount.getCompanyId())
			.and().in("id", departIds);
			departments=departBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(departments==null){
			departments=new ArrayList<Department>();
		}
		return departments;
	}
	
	/**
	 * Same id lookup for members, also scoped to this account's uid.
	 */
	private List<Member> queryAllPermissionedMember(String[] staffIds) {
		QueryBuilder<Member, String> memberBuilder=MemberDao.queryBuilder();
		List<Member> members=null;
		try {
			Where<Member, String> where=memberBuilder.where();
			where.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and().in("id", staffIds);
			members=memberBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(members==null){
			members=new ArrayList<Member>();
		}
		return members;
	}

	/**
	 * Expects JSON such as {"dept":[...],"userIds":[...]}. Departments gathered here are saved
	 * together at the end, while members are saved one by one inside the loop.
	 */
	public void updateDataPermissions(String permissions) {
		String[] deptStr=getDeptPerIds(permissions);
		String[] staffStr=getStaffPerIds(permissions);
		
		List<Department> departments=new ArrayList<Department>();
		List<Member> members=new ArrayList<Member>();
		
		if(deptStr.length>0){
			departments.addAll(queryAllPermissionedDepart(deptStr));
		}
		
		if(staffStr.length>0){
			members.addAll(queryAllPermissionedMember(staffStr));
		}
		
		for (int i=0;i<members.size();i++) {
			members.get(i).permission=ALL_PERM;
			// The member's office id is used as a department id; a level-0 office makes the member
			// a root.
			Department dep=queryDepartmentById(members.get(i).getOfficeId());
			if(dep!=null&&dep.nodeLevel==0){
				members.get(i).is_root=true;
			}
			updateStaffs(members.get(i));
			// An ungranted department of a granted member joins the list marked 2. The loop below
			// visits it too but skips the staff update, so only that member becomes visible there.
			if(dep!=null&&!containsDepart(departments, dep)){
				dep.permission=PART_PERM;
				departments.add(dep);
			}
		}
		
		for (int j=0;j<departments.size();j++) {
			// Only fully granted departments push 1 down to all their staff, and level-0 ones also
			// mark that staff as roots. A department loaded with a stored mark of 2 takes the same
			// skip.
			if(departments.get(j).permission!=PART_PERM){
				departments.get(j).permission=ALL_PERM;
				if(departments.get(j).nodeLevel==0){
					updateStaffsRoot(departments.get(j).id);
				}else{
					updateStaffsPermission(departments.get(j).id);
				}
			}
			// For root(0) > A(1) > B(2) > C(3) with only C granted, B and A are saved as 0 and C
			// becomes a root. If A is also granted, the walk from C stops at A, so C stays
			// non-root and A is the root.
			if(!hasParentDepartment(departments, departments.get(j))){
				if(departments.get(j).nodeLevel!=0){
					departments.get(j).is_root=true;
				}
			}
		}
		
		// Ancestors set to 0 were already saved one at a time inside hasParentDepartment; this
		// call writes only the listed departments.
		updateDepartments(departments);
	}
	
	/**
	 * Returns true when some ancestor above depart and below level 0 is in the list. As a side
	 * effect it saves 0 onto each ancestor checked before that one is found.
	 */
	private boolean hasParentDepartment(List<Department> departs,Department depart) {
		if(depart.nodeLevel==0){
			return false;
		}
		
		Department parent=queyParentDepartment(depart);
		if(parent==null||parent.nodeLevel==0){
			return false;
		}
		if(containsDepart(departs,parent)){
			return true;
		}else{
			parent.permission=NONE_PERM;
			updateDepartment(parent);
			return hasParentDepartment(departs,parent);
		}
	}
	
	/**
	 * Linear scan using Department.equals, so matching depends on how that method compares
	 * departments.
	 */
	private boolean containsDepart(List<Department> departs,Department depart){
		for (int i=0;i<departs.size();i++) {
			if(departs.get(i).equals(depart)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs all updates in one transaction on the shared connection and rolls every one back on any
	 * SQLException, returning 0. On success the result is the last update's row count, e.g. 1 for
	 * three departments, not 3.
	 */
	public synchronized int updateDepartments(List<Department> departments){
		int count=0;
		try {
			DepartmentDao.setAutoCommit(mConnection, false);
			for (int i=0;i<departments.size();i++) {
				count=DepartmentDao.update(departments.get(i));
			}
			DepartmentDao.commit(mConnection);
		} catch (SQLException e) {
			count=0;
			try {
				DepartmentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} 
		return count;
	}
	
	/**
	 * Single-row version: returns the updated row count, or 0 after a rollback.
	 */
	public synchronized int updateDepartment(Department department) {
		int count=0;
		try {
			DepartmentDao.setAutoCommit(mConnection, false);
			count=DepartmentDao.update(department);
			DepartmentDao.commit(mConnection);
		} catch (SQLException e) {
			count=0;
			try {
				DepartmentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} 
		return count;
	}
	
	/**
	 * Saves one member in its own transaction; returns 0 if the update fails and is rolled back.
	 */
	public synchronized int updateStaffs(Member member) {
		int count=0;
		try {
			MemberDao.setAutoCommit(mConnection, false);
			count=MemberDao.update(member);
			MemberDao.commit(mConnection);
		} catch (SQLException e) {
			count=0;
			try {
				MemberDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}
	
	/**
	 * Bulk update: every member of departId for this company and uid gets permission 1, whatever
	 * mark it held. Errors are only printed.
	 */
	public synchronized void updateStaffsPermission(String departId) {
		UpdateBuilder<Member, String> updateBuilder=MemberDao.updateBuilder();
 		try {
			updateBuilder.where()
			.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and().eq("departmentId", departId);
			updateBuilder.updateColumnValue("permission", ALL_PERM);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same bulk update, also setting the root flag, for staff of level-0 departments.
	 */
	public synchronized void updateStaffsRoot(String departId) {
		UpdateBuilder<Member, String> updateBuilder=MemberDao.updateBuilder();
 		try {
			updateBuilder.where()
			.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and().eq("departmentId", departId);
			updateBuilder.updateColumnValue("permission", ALL_PERM);
			updateBuilder.updateColumnValue("is_root", true);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets every department of the company marked 1, 0 or 2 back to -1 and drops its root flag,
	 * in one transaction. The company id here comes from Account.getAccount(mContext) rather than
	 * mAccount.
	 */
	public void clearDeptPermissions(){
		UpdateBuilder<Department, String> updateBuilder=DepartmentDao.updateBuilder();
		try {
			DepartmentDao.setAutoCommit(mConnection, false);
			Where<Department, String> where=updateBuilder.where();
			where.and(
					where.eq("company_id", Account.getAccount(mContext).getCompanyId()), 
					where.or(
							where.eq("permission", ALL_PERM),
							where.eq("permission", NONE_PERM),
							where.eq("permission", PART_PERM)
							)
					);
			
			updateBuilder.updateColumnValue("is_root", false);
			updateBuilder.updateColumnValue("permission", NEVER_PERM);
			PreparedUpdate<Department> prepareUpdate=updateBuilder.prepare();
			DepartmentDao.update(prepareUpdate);
			
			DepartmentDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				DepartmentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d("kami", "update DepartmentDao rollBack fails");
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Matching 1 covers every member this class marks, since members are only ever set to 1 here.
	 */
	public void clearStaffPermissions() {
		UpdateBuilder<Member, String> updateBuilder=MemberDao.updateBuilder();
		try {
			MemberDao.setAutoCommit(mConnection, false);
			updateBuilder.where()
			.eq("company_id", mAccount.getCompanyId())
			.and().eq("uid", mAccount.getUid())
			.and().eq("permission", ALL_PERM);
			
			updateBuilder.updateColumnValue("is_root", false);
			updateBuilder.updateColumnValue("permission", NEVER_PERM);
			PreparedUpdate<Member> prepareUpdate=updateBuilder.prepare();
			MemberDao.update(prepareUpdate);
			
			MemberDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				MemberDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d("kami", "update DepartmentDao rollBack fails");
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * The two resets run as separate transactions, so a failed staff reset still leaves the
	 * departments cleared.
	 */
	public void clearPermission() {
		clearDeptPermissions();
		clearStaffPermissions();
	}
	
	/**
	 * {"dept":["a","b"]} gives ["a","b"]; a missing key gives an empty array; input that is not a
	 * JSON object returns null.
	 */
	public String[] getDeptPerIds(String dataPermissios){
		String[] departs=null;
		try {
			JSONObject permssionJson=new JSONObject(dataPermissios);
			JSONArray deptArray =permssionJson.optJSONArray("dept");
			if(deptArray==null) deptArray=new JSONArray();
			departs=new String[deptArray.length()];
			for (int i=0;i<deptArray.length();i++) {
				// Elements must be JSON strings; any other element makes this cast throw
				// ClassCastException, which the JSONException handler does not catch.
				departs[i]=(String) deptArray.get(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return departs;
	}
	
	/**
	 * Same parsing for the "userIds" array, with the same string-only and null-on-bad-JSON rules.
	 */
	public String[] getStaffPerIds(String dataPermissios){
		String[] staffs=null;
		try {
			JSONObject permssionJson=new JSONObject(dataPermissios);
			JSONArray stafArray =permssionJson.optJSONArray("userIds");
			if(stafArray==null) stafArray=new JSONArray();
			staffs=new String[stafArray.length()];
			for (int i=0;i<stafArray.length();i++) {
				staffs[i]=(String) stafArray.get(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return staffs;
	}
	
	/**
	 * Ids of every member marked 1, in query order; empty when none are.
	 */
	public String[] memberList2Array(){
		List<Member> ms=queryAllPermMembers();
		String[] strs=new String[ms.size()];
		for (int i=0;i<ms.size();i++) {
			strs[i]=ms.get(i).id;
		}
		return strs;
	}
	
}
