/*
 * Serves the current account's contact data from two places: an ORMLite store of departments,
 * members, customers, customer–product links, opportunities, comments and call records, and HTTP
 * calls that send customer, comment, call-record and resource-pool changes to the server. One
 * shared instance is reached through getInstance, and init sets up its DAOs, the one connection
 * used for manual transactions, the HTTP proxy and the JSON parser. Customer writes save locally
 * first, in a transaction on that connection, then post a bus event and send the record to the
 * server. Server replies come back through methods such as addCustomerSuccess and
 * getCustomerSuccess. Many queries filter by the account's company id and often its uid, print any
 * SQLException instead of throwing, and return an empty list or a new object.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.net.DataCallback;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;
import com.bellatro.teamoa.phonecall.scenes.QueryNameTask;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人 服务
 */
public class ContactsScene extends PermissionBaseScene {

	private static final String TAG = ContactsScene.class.getSimpleName();

	/**
	 * DAOs keyed by String ids. init sets them, and they stay null if the helper throws before
	 * reaching them.
	 */
	private Dao<Customer, String> customerDao;
	private Dao<Opportunity, String> opportunityDao;
	private Dao<Comment, String> commentDao;
	private Dao<StatisticalPhoneInfo, String> statisticalPhoneInfoDao;
	/**
	 * One connection shared by every manual transaction here. Each write path turns auto-commit
	 * off on it, then commits or rolls back through whichever DAO it used. Because every DAO acts
	 * on this same connection, a commit or rollback through any one of them applies to everything
	 * pending on it.
	 */
	private AndroidDatabaseConnection mConnection;
	private JTHttpProxy mProxy;
	private JsonParser mParser;
	/**
	 * In-memory cache of the account's customers not marked Delete. queryCustomers fills it and
	 * getCustomerList reads it; delContact, saveToLocal and addContactToCustomer change it in
	 * place. It stays null until the first queryCustomers call.
	 */
	private List<Customer> customers = null;
	/**
	 * Static context written by every getInstance call. The constructor passes whatever it holds
	 * when SingletonHolder is first loaded, while delContact reads the latest value.
	 */
	private static Context mCContext;

	/**
	 * Runs once, when getInstance first touches SingletonHolder, so super receives the context
	 * stored by that first call.
	 */
	private ContactsScene() {
		super(mCContext); 
		init();
	}

	/**
	 * Synchronized so the context write and the first holder load happen under one lock. Later
	 * calls only replace mCContext and return the same instance; the instance is built once, so
	 * their contexts never reach the superclass constructor.
	 */
	public static synchronized ContactsScene getInstance(Context context) {
		mCContext = context;
		return SingletonHolder.scene;
	}

	/**
	 * Fetches the four DAOs and the shared connection from mHelper, then creates the proxy and the
	 * parser. An SQLException at any step is only printed and leaves that field and every later
	 * one null, including mProxy and mParser.
	 */
	private void init() {
		try {
			customerDao = mHelper.getDAO(Customer.class);
			commentDao = mHelper.getDAO(Comment.class);
			opportunityDao = mHelper.getDao(Opportunity.class);
			statisticalPhoneInfoDao = mHelper.getDao(StatisticalPhoneInfo.class);
			mConnection = mHelper.getAdbc();
			mProxy = new JTHttpProxy(mContext);
			mParser = new JsonParser();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds members whose sortname contains key, or whose department's sort_departname contains
	 * key. joinOr joins Member to Department and combines the two where clauses with OR. Only
	 * members are returned, and each member's department is refreshed so its fields are loaded,
	 * not just its id. The key goes into LIKE as is, so a % or _ in it acts as a wildcard. For key
	 * "li", a member sorted as "zhangli" matches, as does every member of a department sorted as
	 * "liaison".
	 */
	@Override
	public List<DepartStaff> querySearchDepartstaff(String key) {
		QueryBuilder<Department, String> builderDepart = DepartmentDao
				.queryBuilder();
		QueryBuilder<Member, String> builderMember = MemberDao.queryBuilder();
		List<DepartStaff> dslist = new ArrayList<>();
		try { 
			builderMember.where().like("sortname", "%" + key + "%");
			builderDepart.where().like("sort_departname", "%" + key + "%");
			QueryBuilder<Member, String> joinBuilder = builderMember
					.joinOr(builderDepart);
			List<Member> members = joinBuilder.query();
			if (members != null) {
				// 查询所有部门
				dslist.addAll(members);
				for (Member member : members) {
					DepartmentDao.refresh(member.getDepart());
				}
				return dslist;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dslist;
	}

	/**
	 * Lists the direct members and direct sub-departments of the department that
	 * queryRootDepartment returns.
	 */
	@Override
	public List<DepartStaff> queryFirstListDepartstaff() {
		Department depart = queryRootDepartment();
		return queryDepartStaff(depart);
	}

	/**
	 * 插入所有通讯录
	 * 
	 * @param departs
	 * @return
	 */
	public synchronized int insertDeparts(List<Department> departs) {
		// Inserts every department in one transaction on mConnection. count is overwritten by each
		// create, so it ends as the last insert's row count (1 when all succeed), not the list
		// size. Any SQLException rolls back the whole batch and returns 0. An empty list commits
		// nothing and returns 0.
		int count = 0;
		try {
			DepartmentDao.setAutoCommit(mConnection, false);
			for (int i = 0; i < departs.size(); i++) {
				count = DepartmentDao.create(departs.get(i));
			}
			DepartmentDao.commit(mConnection);
		} catch (SQLException e) {
			count = 0;
			try {
				DepartmentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 插入部门
	 * 
	 * @param department
	 * @return
	 */
	public synchronized int insertDepart(Department department) {
		// Same transaction pattern as insertDeparts for a single row: returns 1 on success, or 0
		// after a failure that was rolled back.
		int count = 0;
		try {
			DepartmentDao.setAutoCommit(mConnection, false);
			count = DepartmentDao.create(department);
			DepartmentDao.commit(mConnection);
		} catch (SQLException e) {
			count = 0;
			try {
				DepartmentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Running totals shared by every level of the querMemberCount recursion; getAllMemberCount
	 * zeroes them before each walk.
	 */
	int all_member_count;
	int perm_member_count;

	/**
	 * Returns {total members, permitted members} for depart and all its descendants. It also
	 * stores the same pair for every department in the subtree through SharePref, which is where
	 * queryDepartStaffById gets member_count.
	 */
	public int[] getAllMemberCount(Department depart) {
		int[] counts = new int[2];
		all_member_count = 0;
		perm_member_count = 0;
		querMemberCount(depart);
		counts[0] = all_member_count;
		counts[1] = perm_member_count;
		return counts;
	}

	/**
	 * 获取子类联系人数
	 * 
	 * @param depart
	 */
	
	private synchronized void querMemberCount(Department depart) {
		int all_temp = 0;
		int perm_temp = 0;
		List<Department> departs = new ArrayList<>();
		// Direct sub-departments of this department within the company; the walk below recurses
		// into each one.
		QueryBuilder<Department, String> builder = DepartmentDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("parent_id", depart.id);
			departs = builder.query();
			// The counters are snapshotted before this department adds anything, so after the
			// recursion the counter minus the snapshot is this subtree's own total. Example:
			// depart has 2 members and one child with 3, and the walk starts at 0. depart
			// snapshots 0 and adds 2. The child snapshots 2, adds 3 (reaching 5) and stores 5-2=3.
			// depart then stores 5-0=5.
			all_temp = all_member_count;
			perm_temp = perm_member_count;
			// A department with permission 2 adds only its members whose own permission is 1 to
			// the permitted total. One with permission 1 adds all its members further down. Any
			// other value adds none.
			if (depart.permission == 2) {
				QueryBuilder<Member, String> builder2 = MemberDao
						.queryBuilder();
				builder2.where().eq("company_id", mAccount.getCompanyId())
						.and().eq("uid", mAccount.getUid()).and()
						.eq("departmentId", depart.id).and()
						.eq("permission", 1);
				// countOf returns a long; the compound assignment narrows it to int.
				perm_member_count += builder2.countOf();
			}
			QueryBuilder<Member, String> builder2 = MemberDao.queryBuilder();
			builder2.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and()
					.eq("departmentId", depart.id);
			// Every member of this department counts toward the total, whatever the department's
			// permission.
			all_member_count += builder2.countOf();

			// With permission 1, all members are permitted. countOf runs the same count query a
			// second time rather than reusing the earlier result.
			if (depart.permission == 1)
				perm_member_count += builder2.countOf();
			for (Department dept : departs) {
				querMemberCount(dept);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Stores this department's subtree totals under its id, for later reads such as the
		// member_count fill in queryDepartStaffById.
		SharePref.setAllMemberCount(depart.id, all_member_count - all_temp);
		SharePref.setPermMemberCount(depart.id,perm_member_count - perm_temp );
	}

	/**
	 * Running totals for the recursion in querDepartmentCount; getAllDepartsCount zeroes them
	 * first.
	 */
	int all_depart_count;
	int perm_depart_count;

	/**
	 * Counts depart's descendant departments and how many of them have permission 1 or 2. Nothing
	 * is returned: the results stay in the two fields and in SharePref, one pair per department in
	 * the subtree.
	 */
	public void getAllDepartsCount(Department depart) {
		all_depart_count = 0;
		perm_depart_count = 0;
		querDepartmentCount(depart);
	}

	/**
	 * 获取子部门数
	 * 
	 * @param depart
	 */
	private synchronized void querDepartmentCount(Department depart) {
		int all_temp = 0;
		int perm_temp = 0;
		List<Department> departs = new ArrayList<>();
		QueryBuilder<Department, String> builder = DepartmentDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("parent_id", depart.id);
			departs = builder.query();
			if (departs != null) {
				// Each level adds its direct children to the total and its children with
				// permission 1 or 2 to the permitted count, then recurses. Example: root has
				// children A (permission 1) and B (permission 0), and A has child C (permission
				// 2). At root, all goes to 2 and perm to 1. At A, all goes to 3 and perm to 2, and
				// A stores 1/1. B stores 0/0, and root stores 3/2.
				all_temp = all_depart_count;
				all_depart_count += departs.size();
				perm_temp = perm_depart_count;
				QueryBuilder<Department, String> builder2 = DepartmentDao
						.queryBuilder();
				Where<Department, String> where2 = builder2.where();
				// Builds (permission = 1 OR permission = 2) AND (company_id = account AND
				// parent_id = depart.id). Each eq pushes a clause that the enclosing or/and then
				// consumes, so the nesting order decides the grouping.
				where2.and(
						where2.or(
								where2.eq("permission", Integer.valueOf(1)),
								where2.eq("permission",
										Integer.valueOf(2))), where2.and(
								where2.eq("company_id", mAccount.getCompanyId()),
								where2.eq("parent_id", depart.id)));
				PreparedQuery<Department> prepareC = builder2.prepare();
				List<Department> departs2 = DepartmentDao.query(prepareC);
				perm_depart_count += departs2.size();
				for (Department dept : departs) {
					querDepartmentCount(dept);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		SharePref.setAllDepartCount(depart.id, all_depart_count - all_temp);
		SharePref.setPermDepartCount(depart.id, perm_depart_count
				- perm_temp);
	}

	/**
	 * 更新部门信息
	 * 
	 * @param department
	 * @return
	 */
	public synchronized int updateDepart(Department department) {
		// Updates the row matching the department's id in a transaction. Returns the rows changed:
		// 0 when no row has that id, and 0 after a failure that was rolled back.
		int count = 0;
		try {
			DepartmentDao.setAutoCommit(mConnection, false);
			count = DepartmentDao.update(department);
			DepartmentDao.commit(mConnection);
		} catch (SQLException e) {
			count = 0;
			try {
				DepartmentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 删除通讯录
	 * 
	 * @return
	 */
	public synchronized int deleteDeparts() {
		// Deletes every department of the current company, taking the company from
		// Account.getAccount rather than mAccount. Returns the deleted row count, or -1 if the
		// delete threw. Member rows are left in place.
		int deleteCode = -1;
		DeleteBuilder<Department, String> builder = DepartmentDao
				.deleteBuilder();
		try {
			builder.where().eq("company_id",
					Account.getAccount(mContext).getCompanyId());
			deleteCode = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteCode;
	}

	/**
	 * 查询子部门及联系人
	 * 
	 * @param id
	 * @return
	 */
	public List<DepartStaff> queryDepartStaffById(String id) {
		// Returns the direct members of department id first, then its direct sub-departments. Each
		// sub-department's member_count comes from SharePref, so it is only as current as the last
		// getAllMemberCount walk that covered it. A failure in either query drops only that half
		// of the result.
		List<DepartStaff> departStaffs = new ArrayList<>();
		QueryBuilder<Member, String> builder2 = MemberDao.queryBuilder();
		try {
			// 查询联系人
			builder2.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and()
					.eq("departmentId", id);
			List<Member> members = builder2.query();
			if (members != null && members.size() > 0) {
				// 查询所有部门
				for (Member m : members) {
					DepartmentDao.refresh(m.getDepart());
				}
				departStaffs.addAll(members);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		QueryBuilder<Department, String> builder = DepartmentDao.queryBuilder();
		// 查询下级部门
		List<Department> departs = new ArrayList<>();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("parent_id", id);
			departs = builder.query();
			if (departs != null && departs.size() > 0) {
				for (Department dept : departs) {
					dept.member_count = SharePref
							.getAllMemberCount(dept.id);
				}
				departStaffs.addAll(departs);
				return departStaffs;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return departStaffs;
	}

	/**
	 * 查询子部门及联系人
	 * 
	 * @param depart
	 * @return
	 */
	@Override
	public List<DepartStaff> queryDepartStaff(Department depart) {
		// Keyed by depart.id, so depart must not be null.
		return queryDepartStaffById(depart.id);
	}

	/**
	 * 查询所有成员
	 * 
	 * @param mapMembers
	 * @param department
	 */
	private void queryMembersByDepart(
			HashMap<Department, List<Member>> mapMembers,
			Department department) {
		// Depth-first walk that puts each department of the subtree into mapMembers with its
		// member list. A department with no members gets no entry, and keys are found through
		// Department's equals and hashCode.
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			List<Member> tmpMembers;
			// 查询联系人
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and()
					.eq("departmentId", department.id);
			tmpMembers = builder.query();
			if (tmpMembers != null && tmpMembers.size() > 0) {
				for (Member m : tmpMembers) {
					DepartmentDao.refresh(m.getDepart());
				}
				mapMembers.put(department, tmpMembers);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The sub-department lookup runs even if this department's member query failed, so one
		// failure does not stop the walk below it.
		QueryBuilder<Department, String> builder1 = DepartmentDao
				.queryBuilder();
		// 查询所有下一级部门
		List<Department> departs = new ArrayList<>();
		try {
			builder1.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("parent_id", department.id);
			departs = builder1.query();
			if (departs != null && departs.size() > 0) {
				for (Department dept : departs) {
					queryMembersByDepart(mapMembers, dept);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有成员
	 * 
	 * @param depart
	 * @return
	 */
	@Override
	public HashMap<Department, List<Member>> getAllContainsMember(
			Department depart) {
		// depart itself is included when it has members of its own.
		HashMap<Department, List<Member>> mapMembers = new HashMap<>();
		queryMembersByDepart(mapMembers, depart);
		return mapMembers;
	}

	/**
	 * 查询所有下一级通讯录
	 * 
	 * @param departments
	 * @param id
	 */
	private void queryLowDeparts(List<Department> departments, String id) {
		// Appends each level's children as a whole list before recursing into them one by one, and
		// never includes the starting department. Example: root has children A and B, and A has
		// child C. [A, B] is added first, then the recursion into A adds C, so the result is A, B,
		// C.
		QueryBuilder<Department, String> builder = DepartmentDao.queryBuilder();
		// 查询所有部门
		try {
			List<Department> departs;
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("parent_id", id);
			departs = builder.query();
			if (departs != null && departs.size() > 0) {
				departments.addAll(departs);
				for (Department dept : departs) {
					queryLowDeparts(departments, dept.id);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有下一级通讯录
	 * 
	 * @param depart
	 * @return
	 */
	@Override
	public List<Department> getAllLowDeparts(Department depart) {
		List<Department> departs = new ArrayList<>();
		queryLowDeparts(departs, depart.id);
		return departs;
	}
	
	@Override
	public List<Department> getNextLowDeparts(Department depart) {
		// Direct children only. An empty list replaces null when the query fails.
		List<Department> departments = null;
		QueryBuilder<Department, String> builder1 = DepartmentDao
				.queryBuilder();
		
		try {
			builder1.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("parent_id", depart.id);
			departments = builder1.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(departments==null){
			departments = new ArrayList<Department>();
		}
		return departments;
	}

	public synchronized List<Customer> queryAllCustomers() {
		// Includes rows marked for deletion and loads no products. The local variable shadows the
		// customers field, so the cache is left alone.
		List<Customer> customers = new ArrayList<>();
		QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid());
			customers = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return customers;
	}

	/**
	 * 根据user id或所有电话号码查询所有符合条件客户
	 * 
	 * @param params
	 * @return
	 */
	public synchronized List<Customer> queryCustomersByPhoneNum(String[] params) {
		// params[0] is a uid and params[1] a number, so params needs at least two entries. A row
		// matches when its uid equals params[0] and either one of the six phone columns equals the
		// number or customerFrom contains it. There is no company or sync-state filter. For {"u1",
		// "5550100"}, a customer of u1 with homePhone 5550100 matches.
		List<Customer> customers = null;
		QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
		Where<Customer, String> where = builder.where();
		try {
			where.and(
					where.or(where.eq("mobilePhone", params[1]),
							where.eq("officePhone", params[1]),
							where.eq("homePhone", params[1]),
							where.eq("otherPhone1st", params[1]),
							where.eq("otherPhone2nd", params[1]),
							where.eq("otherPhone3rd", params[1]),
							where.like("customerFrom", "%" + params[1] + "%")),
					where.eq("uid", params[0]));
			PreparedQuery<Customer> prepareC = builder.prepare();
			customers = customerDao.query(prepareC);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(customers==null)
			customers = new ArrayList<>();
		return customers;
	}

	/**
	 * 查询所有客户
	 * 
	 * @return
	 */
	public synchronized List<Customer> queryCustomers() {
		// Reloads the customers cache with the account's customers not marked Delete and attaches
		// each one's products, which costs one more query per customer. Returns an empty list
		// instead of null; a failed query leaves the cache as it was.
		QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark());
			customers = builder.query();
			if (customers != null && customers.size() > 0) {
				for (Customer customer : customers) {
					ArrayList<Product> products = (ArrayList<Product>) queryProductsByCid(customer.id);
					customer.setProducts(products);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return customers == null ? new ArrayList<Customer>() : customers;
	}

	/**
	 * 按customerId查询所有的商品
	 * 
	 * @param cId
	 * @return
	 */
	public synchronized List<Product> queryProductsByCid(String cId) {
		// customerProductQb serves as a subquery: the result is the products whose id is in the
		// product_id values of this customer's link rows. Returns null, not an empty list, when
		// the DAO lookup or the query throws.
		List<Product> products = null;
		try {
			Dao<CustomerProduct, String> cpDao = mHelper
					.getDAO(CustomerProduct.class);
			QueryBuilder<CustomerProduct, String> customerProductQb = cpDao
					.queryBuilder();
			customerProductQb.where().eq("customer_id", cId);
			customerProductQb.selectColumns("product_id");

			Dao<Product, String> productDao = mHelper.getDAO(Product.class);
			QueryBuilder<Product, String> productQb = productDao
					.queryBuilder();
			PreparedQuery<Product> qpBizCustomers = productQb.where()
					.in("id", customerProductQb).prepare();
			Logger.d(TAG, qpBizCustomers.getStatement());
			products = productDao.query(qpBizCustomers);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return products;
	}

	/**
	 * 根据姓名查询客户
	 * 
	 * @param name
	 * @return
	 */
	public synchronized List<Customer> queryCustomersByKey(String name) {
		// Substring match on chineseName among the account's customers not marked Delete. An empty
		// name matches all of them.
		QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
		List<Customer> found = null;
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark()).and()
					.like("chineseName", "%" + name + "%");
			found = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return found == null ? new ArrayList<Customer>() : found;
	}

	/**
	 * 根据名片id查询客户信息
	 * 
	 * @param cardId
	 * @return
	 */
	public synchronized Customer queryCustomersByCardId(String cardId) {
		// Returns a new Customer rather than null when nothing matches, so callers must inspect
		// its fields to tell "not found" apart.
		QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
		Customer customer = null;
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and()
					.eq("biz_card_id", cardId);
			customer = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (customer == null) {
			customer = new Customer();
		}
		return customer;
	}

	/**
	 * 根据客户id查询客户信息
	 * 
	 * @param id
	 * @return
	 */
	public synchronized Customer queryCustomersById(String id) {
		// Also scoped to the current company and uid. Like queryCustomersByCardId, it returns a
		// new Customer when no row matches.
		QueryBuilder<Customer, String> builder = customerDao.queryBuilder();
		Customer customer = null;
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid()).and().eq("id", id);
			customer = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (customer == null) {
			customer = new Customer();
		}
		return customer;
	}

	/**
	 * Loads the cache lazily. A null or empty cache triggers queryCustomers on every call, so an
	 * account with no customers queries each time. Returns the cached list itself, the same object
	 * the other methods edit.
	 */
	public synchronized List<Customer> getCustomerList() {
		if (customers == null || customers.size() <= 0) {
			queryCustomers();
		}
		return customers;
	}

	/**
	 * 查询所有联系人
	 * 
	 * @return
	 */
	public synchronized List<Member> queryAllMembers() {
		// Every member stored for this company and uid. Returns the initial empty list if the
		// query throws.
		List<Member> members = new ArrayList<>();
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("uid", mAccount.getUid());
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return members;
	}

	/**
	 * 查询所有联系人
	 * 
	 * @return
	 */
	public synchronized void queryAllMembers(final DataCallback dataCallback) {

		// Runs the query on a new thread and calls dataCallback from that thread, so UI work in
		// the callback has to be moved to the main thread. The synchronized on run locks the
		// Runnable, not this scene.
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				List<Member> members = new ArrayList<>();
				QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
				try {
					builder.where().eq("company_id", mAccount.getCompanyId())
							.and().eq("uid", mAccount.getUid());
					members = builder.query();
					dataCallback.onSuccess(members);
				} catch (SQLException e) {
					e.printStackTrace();
					dataCallback.onFail(e.getMessage());
				}
			}
		}).start();

	}

	/**
	 * 查询所有员工
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMembers() {
		// Members of the account's group within the company. There is no uid filter, unlike
		// queryAllMembers.
		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("groupId", mAccount.getGroupId());
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}

	/**
	 * 按姓名查询员工
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMembersByKey(String name) {

		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			
			// Substring match on name across the whole company; an empty name matches every
			// member.
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.like("name", "%"+name+"%");

			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}
	

	/**
	 * 按手机号查询联系人
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMembersByMobile(String mobile) {
		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {

			// Exact match on mobile within the company.
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("mobile", mobile);
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}

	/**
	 * 按ID查询联系人
	 * 
	 * @return
	 */
	public synchronized Member queryMemberById(String id) {
		Member member = null;
		try {
			// queryForId returns null when no row has this id, and member also stays null after a
			// failure.
			member = MemberDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return member;
	}

	/**
	 * 按级别查询联系人
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMemberByLevelByThree() {
		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {

			// Level 3 members across the whole company, with no group filter.
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("level", 3);
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}

	/**
	 * 按级别查询联系人
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMemberByLevelByTwo() {
		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {

			// Level 2 across the whole company. queryMemberByLevelAndGroupIdByTwo narrows the same
			// query to the account's group.
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("level", 2);
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}

	/**
	 * 按级别和分组查询联系人
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMemberByLevelAndGroupIdByTwo() {
		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("level", 2).and()
					.eq("groupId", mAccount.getGroupId());
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}

	/**
	 * 按级别和分组查询联系人
	 * 
	 * @return
	 */
	public synchronized List<Member> queryMemberByLevelByOne() {
		List<Member> members = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			// Also limited to the account's group, like queryMemberByLevelAndGroupIdByTwo.
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.eq("level", 1).and()
					.eq("groupId", mAccount.getGroupId());
			members = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (members == null) {
			members = new ArrayList<>();
		}
		return members;
	}

	/**
	 * 查询成员根据环信ID
	 * 
	 * @param id
	 * @return
	 */
	public synchronized Member queryMemberByHxID(String id) {
		Member member = null;
		QueryBuilder<Member, String> builder = MemberDao.queryBuilder();
		try {
			// Matches easemobUserName across all companies. Returns null when no member has it.
			member = builder.where().eq("easemobUserName", id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return member;
	}

	/**
	 * 新增客户集合
	 * 
	 * @param customers
	 * @throws SQLException
	 */
	public synchronized void addCustomers(List<Customer> customers)
			throws SQLException {
		// addCustomer catches its own SQLException, so a failed row is skipped and the loop goes
		// on. Nothing here actually throws the declared exception.
		for (Customer customer : customers) {
			addCustomer(customer);
		}
	}

	/**
	 * 新增客户
	 * 
	 * @param customer
	 */
	public synchronized int addCustomer(Customer customer) {
		int create = 0;
		try {
			create = customerDao.create(customer);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return create;
	}

	/**
	 * 新增联系人
	 * 
	 * @param members
	 * @throws SQLException
	 */
	public synchronized void addMembers(List<Member> members)
			throws SQLException {
		// No transaction: addMember passes SQLException through, so a failure stops the loop and
		// leaves the earlier rows inserted.
		for (Member member : members) {
			addMember(member);
		}
	}

	/**
	 * 删除环信通讯录
	 * 
	 * @throws SQLException
	 */
	public synchronized void deleteMember() throws SQLException {
		// A DeleteBuilder with no where clause removes every Member row, for every company and
		// uid.
		DeleteBuilder<Member, String> deleteBuilder = MemberDao
				.deleteBuilder();
		deleteBuilder.delete();

	}

	/**
	 * 新增联系人
	 * 
	 * @param member
	 */
	public synchronized void addMember(Member member) throws SQLException {
		MemberDao.create(member);

	}

	/**
	 * 更新联系人(存在则更新,不存在则插入)
	 * 
	 * @param member
	 * @throws SQLException
	 */
	public synchronized void addOrUpdateMember(Member member)
			throws SQLException {
		// createOrUpdate inserts when no row has the member's id and updates that row otherwise.
		MemberDao.createOrUpdate(member);
	}

	/**
	 * 删除联系人
	 * 
	 * @param contacts
	 * @param callback
	 * @return
	 */
	public synchronized boolean delContact(final Contacts contacts,
			HttpCallback callback) {
		// Only a Customer is deleted. For any other Contacts type, row stays 0 and false is
		// returned without a server call. For a customer, a name-lookup task is started that posts
		// a call-record update event when it finishes. The object is removed from the cache
		// (matched by equals), and the row is deleted by id. The server delete is sent only if a
		// local row was actually removed.
		boolean isSuccess = true;
		String id = contacts.id;
		int row = 0;
		if (contacts instanceof Customer) {
			final Customer c = (Customer) contacts;
			TextUtils.isEmpty(c.nameCardId);
			// The lookup task gets the current uid and the customer's mobile phone.
			String[] params = new String[] { Account.getAccount(mCContext)
					.getUid(), c.getMobilePhone()};
			new QueryNameTask(new QueryNameTask.QueryNameCallBack() {
				@Override
				public void queryFinish(String[] result) {
					BusEvent.Call_Record_Update_Bus_Event.setData(c);
					NoteApplication.bus
							.post(BusEvent.Call_Record_Update_Bus_Event);
				}
			}).execute(params);
			if (customers != null) {
				customers.remove(c);
			}
			row = delCustomerById(id);
		}
		if (row > 0) {
			delCustomerToRemote(id, callback);
		}
		else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 同步删除客户信息到服务端
	 * 
	 * @param id
	 * @param callback
	 */
	private void delCustomerToRemote(String id, HttpCallback callback) {
		// Sends token, uid and the customer id. The result reaches callback through
		// getDefaultHttpResponseHandle.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("id", id);
		mProxy.post("v11/customer/delete",
				params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 电话同步客户删除成功回来
	 * 
	 * @param responseContent
	 */
	public synchronized void deleteCustomerSuccess(
			HttpResponseBaseInfo responseContent) {
		// Deletes the customer whose id getIdByParseJson reads from the response. The customers
		// cache is not touched.
		String id = getIdByParseJson(responseContent);
		delCustomerById(id);
	}

	/**
	 * 根据客户id主键从数据库中删除
	 * 
	 * @param ids
	 */
	public synchronized void deleteCustomerListByIds(List<String> ids) {
		// Deletes each id on its own, then reloads the customers cache once through
		// queryCustomers.
		for (String id : ids) {
			delCustomerById(id);
		}
		queryCustomers();
	}

	public int delCustomerById(String id) {
		// Returns the rows deleted: 0 when the id is absent or the delete throws.
		int deleteCode = 0;
		try {
			deleteCode = customerDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return deleteCode;
	}

	/**
	 * 保存客户信息
	 * 
	 * @param customer
	 * @param isNew
	 * @param callback
	 * @return
	 */
	public synchronized boolean saveCustomer(Customer customer,
			boolean isNew, HttpCallback callback) {
		// The local save decides the return value. The bus event and the server request happen
		// only after it succeeds, and the server result arrives later through callback.
		// Customer_Add_Event and Customer_Edit_Event are shared objects whose data field is
		// overwritten before each post.
		Logger.d(TAG, customer.toString());
		boolean isSuccess = saveToLocal(customer);
		if (isSuccess) {
			if (isNew) {
				BusEvent.Customer_Add_Event.data = customer;
				NoteApplication.bus.post(BusEvent.Customer_Add_Event);
			}
			else {
				BusEvent.Customer_Edit_Event.data = customer;
				NoteApplication.bus.post(BusEvent.Customer_Edit_Event);
			}
			saveToRemote(customer, isNew, callback);
		}
		return isSuccess;
	}

	/**
	 * 判断客户是否可以转成客户
	 * 
	 * @param c
	 *            客户信息
	 * @param callback
	 */
	public synchronized void checkCustomer(Customer c, HttpCallback callback) {
		// Sends the whole customer serialized by GsonUtil. addContactToCustomer and saveToCustomer
		// read the reply's retCode and its numeric data.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("data", GsonUtil.obj2json(c));
		mProxy.post("v11/customer/checkCustomer",
				params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 资源池里选择客户转成员工
	 * 
	 * @param c
	 */
	public synchronized void saveCustomerFromOpp(Customer c) {
		// Saves locally and posts Customer_Add_Event on success. No server request is made.
		boolean isSuccess = saveToLocal(c);
		if (isSuccess) {
			BusEvent.Customer_Add_Event.data = c;
			NoteApplication.bus.post(BusEvent.Customer_Add_Event);
		}
	}

	/**
	 * 保存点评到服务器
	 * 
	 * @param comment
	 * @param isNew
	 * @param callback
	 */
	public synchronized void saveComment(Comment comment, boolean isNew,
			HttpCallback callback) {
		// isNew picks the insert or update endpoint. An existing comment also gets syncState
		// Update on the object before the request is built.
		String url;
		if (isNew) {
			url = "dailyComment/insert";
		}
		else {
			url = "dailyComment/update";
			comment.syncState = SyncState.Update.getRemark();
		}
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		String uid = mAccount.getUid();
		params.put("uid", uid);
		params.putJsonData("data", geCommenttParamsData(comment));
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 点评请求参数
	 * 
	 * @param c
	 * @return
	 */
	private Map<String, Object> geCommenttParamsData(Comment c) {
		// Fields sent as the comment's data JSON; uid comes from the comment, not from the
		// account.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", c.id);
		params.put("grade", c.getGrade());
		params.put("dailyId", c.getDailyId());
		params.put("comment", c.getComment());
		params.put("uid", c.uid);
		params.put("createBy", c.getCreateBy());
		params.put("dailyTime", c.getDailyTime());
		params.put("createTime", c.createTime);
		params.put("updateTime", c.updateTime);
		return params;
	}

	/**
	 * 保存通讯录到本地数据库
	 * 
	 * @param customer
	 * @return
	 */
	public synchronized boolean saveToLocal(final Customer customer) {
		// Writes the customer and rebuilds its product links in one transaction on mConnection. A
		// failure in saveCustomerProduct therefore rolls back the customer row too, and the method
		// returns false.
		boolean isSuccess = true;
		Dao.CreateOrUpdateStatus status = null;
		// 保存到本地数据库
		try {
			customerDao.setAutoCommit(mConnection, false);
			status = customerDao.createOrUpdate(customer);
			saveCustomerProduct(customer, mAccount.getUid());
			customerDao.commit(mConnection);
			// The name lookup and its call-record update event run only after the commit
			// succeeded.
			String[] params = new String[] {
					mAccount.getUid(), customer.getMobilePhone() };
			new QueryNameTask(new QueryNameTask.QueryNameCallBack() {
				@Override
				public void queryFinish(String[] result) {
					BusEvent.Call_Record_Update_Bus_Event.setData(customer);
					NoteApplication.bus
							.post(BusEvent.Call_Record_Update_Bus_Event);
				}
			}).execute(params);
		} catch (SQLException e) {
			e.printStackTrace();
			status = null;
			try {
				customerDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		// 根据返回结果,判断添加/更新是否成功
		if (status != null && status.getNumLinesChanged() > 0) {
			if (status.isUpdated() && customers != null) {
				// 更新联系人缓存列表
				int index = customers.indexOf(customer);
				if (index >= 0) {
					customers.set(index, customer);
				}
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Replaces the customer's product links. First it deletes this uid's links for the customer,
	 * then it inserts one link per product, each with a new UUID id, the customer's syncTime and
	 * syncState Add. A null or empty product list leaves the customer with no links. Exceptions
	 * propagate so that saveToLocal can roll back.
	 */
	public synchronized void saveCustomerProduct(Customer customer, String uid)
			throws SQLException {

		Dao<CustomerProduct, String> cpDao = mHelper
				.getDAO(CustomerProduct.class);
		DeleteBuilder<CustomerProduct, String> deleteBuilder = cpDao
				.deleteBuilder();
		deleteBuilder.where().eq("uid", uid).and()
				.eq("customer_id", customer.id);
		deleteBuilder.delete();

		List<Product> products = customer.getProducts();
		if (null != products && products.size() > 0) {
			for (Product product : products) {
				CustomerProduct customerPro = new CustomerProduct();
				customerPro.id = StringUtils.getUUID();
				customerPro.uid = uid;
				customerPro.setProduct(product);
				customerPro.setCustomer(customer);
				customerPro.syncTime = customer.syncTime;
				customerPro.syncState = SyncState.Add.getRemark();
				cpDao.create(customerPro);

			}
		}
	}

	/**
	 * 保存客户信息到服务器
	 * 
	 * @param customer
	 * @param isNew
	 * @param callback
	 */
	private void saveToRemote(Customer customer, boolean isNew,
			HttpCallback callback) {
		// isNew picks the insert or update endpoint, and an update marks the object's syncState as
		// Update. The avatar path comes from ImageManager using "avatar", the uid and the customer
		// id; that file is attached only if it exists on disk.
		String url;
		if (isNew) {
			url = "v11/customer/insert";
		}
		else {
			url = "v11/customer/update";
			customer.syncState = SyncState.Update.getRemark();
		}
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		String uid = mAccount.getUid();
		params.put("uid", uid);
		String path = ImageManager.getPhotoPath(mContext, "avatar", uid,
				customer.id);
		File avatar = new File(path);
        if (avatar.exists())
            params.put("avatarFile", avatar);
		params.putJsonData("customer", getParamsData(customer));
		mProxy.post(url, params,
				getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 客户请求参数
	 * 
	 * @param c
	 * @return
	 */
	private Map<String, Object> getParamsData(Customer c) {
		// Maps Customer fields to the server's key names, which differ from the field names
		// (chName, mobilephone, businesscardid). companyId comes from the account, not from the
		// customer.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", c.id);
		params.put("chName", c.chineseName);
		params.put("enName", c.englishName);
		params.put("avatarurl", c.getAvatarurl());
		params.put("cardPicUrl", c.cardPic);
		params.put("birthday", c.birthday);
		params.put("email1", c.getEmail1st());
		params.put("email2", c.email2nd);
		params.put("email3", c.email3rd);
		params.put("company", c.company);
		params.put("department", c.department);
		params.put("job", c.job);
		params.put("mobilephone", c.getMobilePhone());
		params.put("officephone", c.getOfficePhone());
		params.put("fax", c.getFaxPhone());
		params.put("otherPhone1st", c.otherPhone1st);
		params.put("otherPhone2nd", c.otherPhone2nd);
		params.put("otherPhone3rd", c.otherPhone3rd);
		params.put("companyaddress", c.companyAddress);
		params.put("companyAddressDetail", c.companyAddressDetail);
		params.put("companywebsite", c.companyWebsite);
		params.put("homephone", c.homePhone);
		params.put("remark", c.remark);
		// createtime and updatetime are sent as decimal strings; synctime is passed as is.
		params.put("createtime", c.createTime + "");
		params.put("updatetime", c.updateTime + "");
		params.put("businesscardid", c.nameCardId);
		params.put("synctime", c.syncTime);
		params.put("companyId", mAccount.getCompanyId());
		params.put("extField", c.extField);
		params.put("groupId", c.groupId);
		params.put("contactId", c.contactId);
		params.put("sex", c.sex);
		params.put("province", c.province);
		params.put("country", c.country);
		params.put("city", c.city);
		params.put("filingStatus", c.filingStatus);
		params.put("homepage", c.homepage);
		params.put("qq", c.qq);
		params.put("latitude", c.latitude);
		params.put("longitude", c.longitude);
		// Joins product ids with commas and drops the trailing one: products p1 and p2 give
		// "p1,p2,", trimmed to "p1,p2". A null or empty list sends "".
		String productIds = "";
		List<Product> prodcuts = c.getProducts();
		if (prodcuts != null) {
			for (Product product : prodcuts) {
				productIds = productIds + product.id + ",";
			}
			if (!TextUtils.isEmpty(productIds))
				productIds = productIds.substring(0, productIds.length() - 1);
		}
		params.put("productIds", productIds);
		return params;
	}

	/**
	 * 添加客户成功 更新头像地址到数据库
	 * 
	 * @param responseContent
	 */
	public synchronized void addCustomerSuccess(
			HttpResponseBaseInfo responseContent) {
		// 更新头像及同步状态
		if (responseContent.isSuccess()) {
			// Expects data to be a JSON object carrying id and avatarPicUrl. After a parse error,
			// id stays empty, so updateCustomerColumnsById returns -1 without writing. Otherwise
			// the row gets syncState Synced and updateTime set to now, plus avatarUrl when the
			// server sent a non-empty one.
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String data = info.getData();
			JsonObject json = null;
			String id = "";
			String avatarPicUrl = "";
			try {
				json = mParser.parse(data).getAsJsonObject();
			} catch (JsonSyntaxException e) {
				updateCustomerColumnsById(null, "");
				e.printStackTrace();
			}
			if (json != null) {
				id = json.get("id").getAsString();
				avatarPicUrl = json.get("avatarPicUrl").getAsString();
			}
			Map<String, Object> updateColumn = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(avatarPicUrl)) {
				updateColumn.put("avatarUrl", avatarPicUrl);
			}
			updateColumn.put("updateTime", System.currentTimeMillis());
			updateColumn.put("syncState", SyncState.Synced.getRemark());
			updateCustomerColumnsById(updateColumn, id);
		}
	}

	public synchronized <T> int updateCustomerColumnsById(
			Map<String, T> customerColumns, String id) {
		// Each map entry becomes SET column = value, and the row is chosen by id. For
		// {"syncState": s, "updateTime": t} and id "c1", one UPDATE sets both columns on c1.
		// Returns the rows updated, or -1 for an empty id or when the update throws and is rolled
		// back. The empty-id check comes before the map is read, so a null map is accepted with an
		// empty id.
		int count = -1;
		if (StringUtils.isEmpty(id)) {
			return count;
		}
		try {
			try {
				customerDao.setAutoCommit(mConnection, false);
				UpdateBuilder<Customer, String> builder = customerDao
						.updateBuilder();
				Set<Map.Entry<String, T>> keySet = customerColumns.entrySet();
				Iterator<Map.Entry<String, T>> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, T> entry = iterator.next();
					String column = entry.getKey();
					T value = entry.getValue();
					builder.updateColumnValue(column, value);
				}
				builder.where().eq("id", id);
				Logger.d(TAG, builder.prepareStatementString());
				count = builder.update();
				customerDao.commit(mConnection);
			} catch (SQLException e) {
				// If the rollback itself fails, the outer catch only prints and logs it.
				customerDao.rollBack(mConnection);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			Logger.d(TAG, "update customer rollBack fails");
		}
		return count;
	}

	/**
	 * 更新客户
	 * 
	 * @param customer
	 * @return
	 */
	public synchronized int updateCustomer(Customer customer) {
		// Full-row update by id in a transaction. Returns the rows changed, or 0 after a
		// rolled-back failure.
		int count = 0;
		try {
			customerDao.setAutoCommit(mConnection, false);
			count = customerDao.update(customer);
			customerDao.commit(mConnection);
		} catch (SQLException e) {
			count = 0;
			try {
				customerDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 上传名片
	 * 
	 * @param cardFile
	 * @param callback
	 */
	public synchronized void analyzeBizcard(byte[] cardFile,
			final HttpCallback callback) {
		// Hands the upload and parsing to a new BizcardScene. An exception shows a short toast
		// asking the user to retry instead of reaching callback.
		BizcardScene bcScene = new BizcardScene(mContext);
		try {
			bcScene.analyzeBizcard(cardFile, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	public synchronized BizCard analyzeSuccess(
			HttpResponseBaseInfo responseContent) {
		// A fresh UUID is passed to bizcardResponseSuccess along with the response.
		BizcardScene bcScene = new BizcardScene(mContext);
		BizCard bizcard = bcScene.bizcardResponseSuccess(responseContent,
				StringUtils.getUUID());
		return bizcard;
	}

	/**
	 * 通讯录添加成员
	 * 
	 * @param contact
	 * @return
	 */
	public synchronized boolean addContactToCustomer(final Contact contact,
			Dict dict) {
		// BooleanInfo is a mutable holder, so the anonymous callback can set the result through a
		// final reference; it starts out true.
		final BooleanInfo success = new BooleanInfo(); 
		success.setSuccess(true);
		final Customer customer = new Customer();
		customer.id = StringUtils.getUUID();
		customer.uid = mAccount.getUid();
		customer.chineseName = contact.displayName;
		customer.contactId = contact.id;
		customer.companyId = mAccount.getCompanyId();
		// 设置添加类型
		customer.syncState = SyncState.Add.getRemark();
		customer.createTime = customer.updateTime = System.currentTimeMillis();
		if (dict != null) {
			customer.groupId = dict.id;
		}

		if(contact.phone!=null){
			customer.setMobilePhone(contact.phone);
		}
		if(contact.email!=null){
			customer.setEmail1st(contact.email);
		}
		customer.job = "";
		customer.department = "";
		customer.englishName = "";
		
		// org.json's put removes the key when the value is null, so a contact without email gives
		// extField "{}".
		JSONObject json = new JSONObject();
		try {
			json.put("email1", contact.email);
		} catch (JSONException e) {  
			e.printStackTrace();
		}
		customer.extField = json.toString();

		checkCustomer(customer, new HttpCallbackAdapter() { 
			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				// retCode 1 means the server answered the check. data is parsed as an integer, and
				// any value above 0 sets filingStatus 1, otherwise 0: "2" gives 1 and "0" gives 0.
				if (info.getRetCode() == 1) {
					int status = 0;
					if (Integer.parseInt(info.getData()) > 0) {
						status = 1;
					}
					customer.filingStatus = status;
					boolean s = saveCustomer(customer, true,
							new HttpCallbackAdapter() {
								@Override
								public synchronized void onHttpSuccess(
										int requestId,
										HttpResponseBaseInfo responseContent) {
									// A response that is not successful goes to this adapter's own
									// failure handler, which logs it.
									if (responseContent.isSuccess()) {
										addCustomerSuccess(responseContent);
									} else {
										onHttpFailtrue(requestId, null,
												responseContent);
									}
								}

								@Override
								public synchronized void onHttpFailtrue(
										int requestId, Throwable error,
										HttpResponseBaseInfo responseContent) {
									super.onHttpFailtrue(requestId, error,
											responseContent);
									Logger.d(TAG, "onHttpFailtrue");
								}
							});
					success.setSuccess(s);
					// The new customer is appended to the cache only after a successful local
					// save, and only if the cache exists.
					if (success.isSuccess() && customers != null) {
						customers.add(customer);
					}
				}
			}
		});

		return success.isSuccess();
	}

	/**
	 * 获取指定的通讯录信息
	 * 
	 * @param id
	 * @param callback
	 */
	public synchronized void getContactFromRemoteById(String id, HttpCallback callback) {
		// selectUid names the user whose customers are requested. The result reaches callback
		// through the default response handler.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("selectUid", id);
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		mProxy.post("v11/customer/selectByUid",
				params, getDefaultHttpResponseHandle(callback));
	}

	private String getStringFromJsonElement(JsonElement e) {
		// Turns an absent key into null; a present value goes through getAsString.
		return (e == null) ? null : e.getAsString();
	}

	/**
	 * 获取客户回调
	 * 
	 * @param responseContent
	 * @return
	 */
	
	public synchronized ArrayList<Customer> getCustomerSuccess(
			HttpResponseBaseInfo responseContent) {
		// Parses data as a JSON array of customer objects and builds Customer objects from them
		// without saving anything. Elements missing id or uid are skipped. createTime and syncTime
		// must be present, while updateTime defaults to 0.
		HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
		String data = info.getData();
		ArrayList<Customer> customers = new ArrayList<Customer>();

		JsonArray jsonArray = mParser.parse(data).getAsJsonArray();
		for (JsonElement element : jsonArray) {
			JsonObject object = element.getAsJsonObject();

			JsonElement idJson = object.get("id");
			JsonElement uidJson = object.get("uid");
			if (idJson == null || uidJson == null)
				continue;
			String id = idJson.getAsString();
			String uid = uidJson.getAsString();
			String name = getStringFromJsonElement(object.get("chName"));
			String enName = getStringFromJsonElement(object.get("enName"));
			String birthday = getStringFromJsonElement(object.get("birthday"));
			String email1 = getStringFromJsonElement(object.get("email1"));
			String email2 = getStringFromJsonElement(object.get("email2"));
			String email3 = getStringFromJsonElement(object.get("email3"));
			String company = getStringFromJsonElement(object.get("company"));
			String department = getStringFromJsonElement(object.get("department"));
			String job = getStringFromJsonElement(object.get("job"));
			String mobilephone = getStringFromJsonElement(object.get("mobilephone"));
			String homephone = getStringFromJsonElement(object.get("homephone"));
			String officephone = getStringFromJsonElement(object.get("officephone"));
			String fax = getStringFromJsonElement(object.get("fax"));
			String otherphone1st = getStringFromJsonElement(object.get("otherphone1st"));
			String otherphone2nd = getStringFromJsonElement(object.get("otherphone2nd"));
			String otherphone3rd = getStringFromJsonElement(object.get("otherphone3rd"));
			String companywebsite = getStringFromJsonElement(object.get("companywebsite"));
			String companyaddress = getStringFromJsonElement(object.get("companyaddress"));
			String remark = getStringFromJsonElement(object.get("remark"));
			String avatarurl = getStringFromJsonElement(object.get("avatarurl"));
			String groupId = getStringFromJsonElement(object.get("groupId"));

			// ext and extField default to "{}". When extField is absent it is built from job,
			// department and email1, and JSONObject.put leaves out any that are null.
			String extField = "{}";
			String ext = "{}";
			 if(object.has("ext")){
				 ext = getStringFromJsonElement(object.get("ext"));
			 }
			if (object.has("extField")) {
				extField = getStringFromJsonElement(object.get("extField"));
			} else {
				JSONObject j = new JSONObject();
				try {
					j.put("job", job);
					j.put("department", department);
					j.put("email1", email1);
					extField = j.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			long createtime = object.get("createTime").getAsLong();
			long synctime = object.get("syncTime").getAsLong();
			long updateTime = 0;
			if (object.get("updateTime") != null) {
				updateTime = object.get("updateTime").getAsLong();
			}

			Customer customer = new Customer();
			customer.id = id;
			customer.uid = uid;
			customer.chineseName = name;
			customer.englishName = enName;
			customer.birthday = birthday;
			customer.setAvatarurl(avatarurl);
			customer.setEmail1st(email1);
			customer.setEmail2nd(email2);
			customer.setEmail3rd(email3);
			customer.company = company;
			customer.department = department;
			customer.job = job;
			customer.setMobilePhone(mobilephone);
			customer.setHomePhone(homephone);
			customer.setOfficePhone(officephone);
			customer.setFaxPhone(fax);
			customer.setOtherPhone1st(otherphone1st);
			customer.setOtherPhone2nd(otherphone2nd);
			customer.setOtherPhone3rd(otherphone3rd);
			customer.setCompanyWebsite(companywebsite);
			customer.setCompanyAddress(companyaddress);
			customer.remark = remark;
			customer.updateTime = updateTime;
			customer.createTime = createtime;
			customer.syncTime = synctime;
			customer.extField = extField;
			customer.ext = ext;
			customer.groupId = groupId;
			customers.add(customer);

		}
		return customers;

	}

	/**
	 * Saves the call record locally and sends it to the server only if that worked. Returns the
	 * local result.
	 */
	public synchronized boolean saveStatisticalPhone(
			StatisticalPhoneInfo statisticalPhoneInfo, HttpCallback callback) {
		boolean isSuccess = saveStatisticalPhoneToLocal(statisticalPhoneInfo);
		if (isSuccess) {
			saveStatisticalPhoneToRemote(statisticalPhoneInfo, callback);
		}
		return isSuccess;
	}

	public synchronized boolean saveStatisticalPhoneToLocal(
			StatisticalPhoneInfo statisticalPhoneInfo) {
		// Success needs at least one changed row. On failure the rollback goes through
		// customerDao, which works on the same shared mConnection.
		boolean isSuccess = false;
		Dao.CreateOrUpdateStatus status = null;
		// 保存到本地数据库
		try {
			statisticalPhoneInfoDao.setAutoCommit(mConnection, false);
			status = statisticalPhoneInfoDao
					.createOrUpdate(statisticalPhoneInfo);
			statisticalPhoneInfoDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			status = null;
			try {
				customerDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		// 根据返回结果,判断添加/更新是否成功
		if (status != null && status.getNumLinesChanged() > 0) {
			isSuccess = true;
		}
		return isSuccess;
	}

	public synchronized void saveStatisticalPhoneToRemote(
			StatisticalPhoneInfo statisticalPhoneInfo, HttpCallback callback) {
		// Posts token and uid, with id, customerId, mobile, companyId and createTime inside the
		// data JSON.
		String url = "v11/callrecord/save";
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		String uid = mAccount.getUid();
		params.put("uid", uid);
		params.putJsonData("data", getStatisticalPhoneParamsData(statisticalPhoneInfo));
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 通话记录请求参数
	 * 
	 * @param sp
	 * @return
	 */
	private Map<String, Object> getStatisticalPhoneParamsData(
			StatisticalPhoneInfo sp) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", sp.id);
		params.put("customerId", sp.getCustomerId());
		params.put("mobile", sp.getMobile());
		params.put("companyId", sp.getmCompanyId());
		params.put("createTime", sp.createTime);
		return params;
	}

	/**
	 * 查询所有当前时间段的通话记录信息
	 * 
	 * @param sTime
	 * @param eTime
	 * @return
	 */
	public synchronized List<StatisticalPhoneInfo> queryAllStatisticalPhone(
			long sTime, long eTime) {
		// Only the current uid's records. Returns the initial empty list if the query throws.
		List<StatisticalPhoneInfo> list = new ArrayList<>();
		try {
			QueryBuilder<StatisticalPhoneInfo, String> builder = statisticalPhoneInfoDao
					.queryBuilder();
			String startTime = String.valueOf(sTime);
			String endTime = String.valueOf(eTime);
			// The start bound is inclusive and the end bound exclusive, so rows created exactly
			// at sTime are returned and those at eTime are not.
			builder.where().eq("uid", mAccount.getUid()).and()
					.ge("createTime", startTime).and()
					.lt("createTime", endTime);
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询每一个客户的所有电话记录
	 * 
	 * @param customerId
	 * @return
	 */
	public synchronized List<StatisticalPhoneInfo> queryAllStatisticalPhoneByCustomerId(
			String customerId) {
		// All of the current uid's records for one customer, in no stated order.
		List<StatisticalPhoneInfo> list = new ArrayList<>();
		try {
			QueryBuilder<StatisticalPhoneInfo, String> builder = statisticalPhoneInfoDao
					.queryBuilder();
			builder.where().eq("uid", mAccount.getUid()).and()
					.eq("customerId", customerId);
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询所有商机
	 * 
	 * @return
	 */
	public synchronized List<Opportunity> queryAllOpportunity() {
		// Includes opportunities marked Delete, which queryOpportunitys leaves out. The filter is
		// company only, with no uid.
		List<Opportunity> opportunitys = null;
		QueryBuilder<Opportunity, String> build = opportunityDao
				.queryBuilder();
		try {
			build.where().eq("company_id", mAccount.getCompanyId());
			opportunitys = build.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (opportunitys == null) {
			opportunitys = new ArrayList<>();
		}
		return opportunitys;
	}

	/**
	 * 根据ID修改商机
	 * 
	 * @param Columns
	 * @return
	 */
	public synchronized <T> int updateOpportunityColumnsById(
			Map<String, T> Columns, String id) {
		// Same SET-per-entry update as updateCustomerColumnsById, but without an empty-id check.
		// Returns the rows updated, or -1 after a rolled-back failure.
		int count = -1;
		try {
			opportunityDao.setAutoCommit(mConnection, false);
			UpdateBuilder<Opportunity, String> builder = opportunityDao
					.updateBuilder();
			Set<Map.Entry<String, T>> keySet = Columns.entrySet();
			Iterator<Map.Entry<String, T>> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, T> entry = iterator.next();
				String column = entry.getKey();
				T value = entry.getValue();
				builder.updateColumnValue(column, value);
			}
			builder.where().eq("id", id);
			Logger.d(TAG, builder.prepareStatementString());
			count = builder.update();
			opportunityDao.commit(mConnection);
			return count;
		} catch (SQLException e) {
			try {
				opportunityDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return count;
	}

	/**
	 * 根据ID修改点评
	 * 
	 * @param Columns
	 * @return
	 */
	public synchronized <T> int updateCommentColumnsById(
			Map<String, T> Columns, String id) {
		// Same SET-per-entry update by id for comments. Returns -1 after a rolled-back failure.
		int count = -1;
		try {
			commentDao.setAutoCommit(mConnection, false);
			UpdateBuilder<Comment, String> builder = commentDao
					.updateBuilder();
			Set<Map.Entry<String, T>> keySet = Columns.entrySet();
			Iterator<Map.Entry<String, T>> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, T> entry = iterator.next();
				String column = entry.getKey();
				T value = entry.getValue();
				builder.updateColumnValue(column, value);
			}
			builder.where().eq("id", id);
			Logger.d(TAG, builder.prepareStatementString());
			count = builder.update();
			commentDao.commit(mConnection);
			return count;
		} catch (SQLException e) {
			try {
				commentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return count;
	}

	/**
	 * 批量删除商机
	 * 
	 * @param ids
	 */
	public synchronized void deleteOpportunityListByIds(List<String> ids) {
		// Deletes row by row with no transaction. An id whose delete fails is skipped after its
		// error is printed.
		for (String id : ids) {
			delOpportunityById(id);
		}
		queryOpportunitys();
	}

	/**
	 * 批量删除点评
	 * 
	 * @param ids
	 */
	public synchronized void deleteCommentListByIds(List<String> ids) {
		// Deletes row by row with no transaction, then runs queryComments.
		for (String id : ids) {
			delCommentById(id);
		}
		queryComments();
	}

	/**
	 * 根据ID删除商机数据
	 * 
	 * @param id
	 * @return
	 */
	private int delOpportunityById(String id) {
		// Rows deleted, 0 when the id is absent or the delete throws.
		int deleteCode = 0;
		try {
			deleteCode = opportunityDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteCode;
	}

	/**
	 * 根据ID删除点评数据
	 * 
	 * @param id
	 * @return
	 */
	private int delCommentById(String id) {
		// Rows deleted, 0 when the id is absent or the delete throws.
		int deleteCode = 0;
		try {
			deleteCode = commentDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteCode;
	}

	/**
	 * 查询所有未删除数据的商机
	 * 
	 * @return
	 */
	public synchronized List<Opportunity> queryOpportunitys() {
		// Company-wide opportunities not marked Delete; returns an empty list on failure.
		List<Opportunity> opportunitys = null;
		QueryBuilder<Opportunity, String> builder = opportunityDao
				.queryBuilder();
		try {
			builder.where().eq("company_id", mAccount.getCompanyId()).and()
					.ne("syncState", SyncState.Delete.getRemark());
			opportunitys = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (opportunitys == null) {
			opportunitys = new ArrayList<>();
		}
		return opportunitys;
	}

	/**
	 * 查询所有未删除数据的点评
	 * 
	 * @return
	 */
	public synchronized List<Comment> queryComments() {
		// Scoped by uid rather than company, and excludes comments marked Delete.
		List<Comment> comments = null;
		QueryBuilder<Comment, String> builder = commentDao.queryBuilder();
		try {
			builder.where().eq("uid", mAccount.getUid()).and()
					.ne("syncState", SyncState.Delete.getRemark());
			comments = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (comments == null) {
			comments = new ArrayList<>();
		}
		return comments;
	}

	/**
	 * 查询dailyID的点评
	 * 
	 * @return
	 */
	public synchronized List<Comment> queryCommentsByDailyId(String dailyId) {
		// Comments on this daily entry from any uid, including those marked Delete.
		List<Comment> comments = null;
		QueryBuilder<Comment, String> builder = commentDao.queryBuilder();
		try {
			builder.where().eq("dailyId", dailyId);
			comments = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (comments == null) {
			comments = new ArrayList<>();
		}
		return comments;
	}

	/**
	 * 根据客户ID查询资源ID
	 * 
	 * @param customerId
	 * @return
	 */
	public synchronized String queryResoucesIdByCustomerId(String customerId) {
		QueryBuilder<Opportunity, String> builder = opportunityDao
				.queryBuilder();
		// The first opportunity found for the customer decides. Returns "" when none exists or the
		// query fails.
		String ResourcesId = "";
		try {
			builder.where().eq("customerId", customerId);
			Opportunity opp = builder.queryForFirst();
			if (opp != null) {
				ResourcesId = opp.getResourceId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ResourcesId;
	}

	public synchronized List<Opportunity> queryOppByCustomerId(String customerId) {
		QueryBuilder<Opportunity, String> builder = opportunityDao
				.queryBuilder();
		// Logs each match. Returns null, not an empty list, when the query throws.
		List<Opportunity> opps = null;
		try {
			builder.where().eq("customerId", customerId);
			opps = builder.query();
			for (Opportunity op : opps) {
				Logger.e("kami", "Opportunity  customerId = "
						+ op.getCustomerId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return opps;
	}

	/**
	 * 商机更新
	 * 
	 * @param opportunity
	 * @return
	 */
	public synchronized int updateOpportunity(Opportunity opportunity) {
		// Full-row update by id in a transaction. Returns 0 after a rolled-back failure.
		int count = 0;
		try {
			opportunityDao.setAutoCommit(mConnection, false);
			count = opportunityDao.update(opportunity);
			opportunityDao.commit(mConnection);
		} catch (SQLException e) {
			count = 0;
			try {
				opportunityDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 点评更新
	 * 
	 * @param comment
	 * @return
	 */
	public synchronized int updateComment(Comment comment) {
		int count = 0;
		try {
			commentDao.setAutoCommit(mConnection, false);
			count = commentDao.update(comment);
			commentDao.commit(mConnection);
		} catch (SQLException e) {
			count = 0;
			try {
				commentDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 商机接口新增
	 * 
	 * @param opportunity
	 * @return
	 */
	public synchronized int addOpportunity(Opportunity opportunity) {
		// Returns 1 on insert, or 0 when create throws, for example on a duplicate id.
		int create = 0;
		try {
			create = opportunityDao.create(opportunity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return create;
	}

	/**
	 * 点评接口新增
	 * 
	 * @param comment
	 * @return
	 */
	public synchronized int addComment(Comment comment) {
		// Returns 1 on insert, or 0 when create throws.
		int create = 0;
		try {
			create = commentDao.create(comment);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return create;
	}

	public synchronized void getOpportunityDetail(String resourceId,
			HttpCallback callback) {
		// Posts uid, token and resourceId to the resource-pool detail endpoint.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		params.put("resourceId", resourceId);
		mProxy.post(
				"resourcePool/getResPoolDetail", params,
				getDefaultHttpResponseHandle(callback));
	}

	public synchronized void getResourceList(HttpCallback callback) {
		// companyId goes inside the data JSON, not as a top-level parameter.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		HashMap<String, Object> data = new HashMap<>();
		data.put("companyId", mAccount.getCompanyId());
		params.putJsonData("data", data);
		mProxy.post("resourcePool/select",
				params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 转为客户：流程1.判断是否可以转成客户；2.保存客户资料；3.通知服务器保存
	 * 
	 * @param opportunity
	 * @return
	 */
	public synchronized boolean saveToCustomer(final Opportunity opportunity) {
		// Converts the opportunity, marks the customer for Add with both times set to now, then
		// asks the server whether it can become a customer. On retCode 1 the customer is saved as
		// in addContactToCustomer. After a successful local save, the passed opportunity becomes
		// type 2 with syncState Update and a new updateTime. These changes stay on the object;
		// nothing here writes them to the database.
		final Customer customer = Opportunity.convertToCustomer(opportunity);
		final BooleanInfo success = new BooleanInfo(); 
		// 设置添加类型
		customer.syncState = SyncState.Add.getRemark();
		customer.createTime = customer.updateTime = System.currentTimeMillis();

		// 判断是否可以转成客户
		final ContactsScene contactsScene = getInstance(mContext);
		checkCustomer(customer, new HttpCallbackAdapter() {
			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1) {
					int status = 0;
					// 可以转成客户
					if (Integer.parseInt(info.getData()) > 0) {
						status = 1;
					}
					customer.filingStatus = status;

					boolean s = contactsScene.saveCustomer(customer, true,
							new HttpCallbackAdapter() {

								@Override
								public synchronized void onHttpSuccess(
										int requestId,
										HttpResponseBaseInfo responseContent) {
									// Every reply goes to addCustomerSuccess, which checks
									// isSuccess itself. Failures are ignored.
									contactsScene.addCustomerSuccess(responseContent); 
								}

								@Override
								public synchronized void onHttpFailtrue(
										int requestId, Throwable error,
										HttpResponseBaseInfo responseContent) {
								}
							});
					success.setSuccess(s);
					if (success.isSuccess()) { 
						opportunity.setType(2);
						opportunity.syncState = SyncState.Update.getRemark();
						opportunity.updateTime = System.currentTimeMillis();
					}
				}
			}
		});

		return success.isSuccess();
	}

	/**
	 * 抢订单前先获取订单状态
	 * 
	 * @param opportunity
	 * @param callback
	 */
	public synchronized void toGet(Opportunity opportunity,
			HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		// The opportunity's own id is sent as resourceId.
		params.put("resourceId", opportunity.id);
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		mProxy.post("resourcePool/getResource",
				params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 推送
	 * 
	 * @param channelNo
	 * @param callback
	 */
	public synchronized void pushChannelNo(String channelNo,
			HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		// Posts the channel number together with uid and token.
		params.put("channelNo", channelNo);
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		mProxy.post("user/saveChannelNo",
				params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 放弃客户
	 * 
	 * @param id
	 * @param callback
	 */
	public synchronized void regressCustomer(String id, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		// Posts the customer id as customerId together with uid and token.
		params.put("customerId", id);
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		mProxy.post("resourcePool/regress",
				params, getDefaultHttpResponseHandle(callback));
	}

	public synchronized void getTeamBiz(String[] uids, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		Map<String, Object> map = new HashMap<String, Object>();
		// The data JSON with selectedUids is added only when uids is non-null. Otherwise only uid
		// and token are sent.
		if (uids != null) {
			map.put("selectedUids", uids);
			params.putJsonData("data", map);
		}
		mProxy.post("/v11/business/queryTeamFunnel",
				params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * Initialization-on-demand holder: the JVM loads this class, and so runs the constructor, on
	 * the first getInstance call. Class initialization is thread-safe.
	 */
	private static class SingletonHolder {
		public static ContactsScene scene = new ContactsScene();
	}
}
