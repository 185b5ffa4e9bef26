/*
 * Keeps the signed-in account's businesses (Biz) in the local ORMLite database and sends their
 * changes to the server. Reads filter on the account's uid and hide rows whose syncState is
 * Delete. The list queries then fill each Biz with its linked customers, remarks, charger name,
 * task count and products, running subqueries through query-builder fields that the methods share.
 * Writes stamp uid and syncState, store the row inside a manual commit on the inherited
 * connection, and post to the server through JTHttpProxy; the matching Response or Success method
 * then marks the row Synced or deletes it. Follow records and remarks (BizRemark) use a similar
 * flow, and bus events tell subscribers what changed.
 */
package com.bellatro.teamoa.biz.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.biz.ui.BizEditActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.CustomerBiz;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BizScene extends BaseScene{
	private static final String TAG = BizScene.class.getSimpleName();
	/**
	 * Kept so ContactsScene and TaskScene can be fetched lazily on first use.
	 */
	private Context mContext;
	private JTHttpProxy mProxy;
	private Dao<Biz, String> mBizDao;
	private Dao<BizRemark, String> mBizRemarkDao;
	private DatabaseHelper mHelper;
	private Dao<Customer, String> customerDao;
	/**
	 * Shared builders reused across calls. mCustomerBizQb is set to null after each
	 * related-customer query, so the next call rebuilds it with a fresh column selection.
	 */
	private QueryBuilder<Customer, String> customerQb;
	private QueryBuilder<CustomerBiz, String> mCustomerBizQb;
	private QueryBuilder<Biz, String> bizQb;
	private TaskScene taskScene;
	private  ContactsScene contactsScene;
	private Dao<FollowRecord, String> followRecordDao;
	private QueryBuilder<BizProduct, String> mProductsBizQb;
	private QueryBuilder<BizProduct, String> mProductsBizAll;
	private Dao<Product, String>productDao;
	private QueryBuilder<Product,String> productQb;
	// 按更新时间倒序排列
	Comparator<BizRemark> comparator = new Comparator<BizRemark>() {
		@Override
		public int compare(BizRemark o1, BizRemark o2) {
			return o1.updateTime>o2.updateTime ?-1:o1.updateTime==o2.updateTime?0:1;
		}

	};
	
	/**
	 * Gets the DAOs through the inherited getDbHelper. An SQLException is only printed and leaves
	 * that DAO and the ones after it null; initBizRemarkDao and the null checks in the
	 * related-data lookups fill some of them in later.
	 */
	public BizScene(Context context) {
		super(context);
		this.mContext=context;
		mProxy=new JTHttpProxy(context);
		try {
			mHelper = getDbHelper(context);
			mBizDao = mHelper.getDAO(Biz.class);
			mBizRemarkDao= mHelper.getDAO(BizRemark.class);
			followRecordDao= mHelper.getDao(FollowRecord.class);
			initQueryProductsBuilder();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Contact lookups go through the ContactsScene singleton, which getContactsScene fetches on
	 * first use.
	 */
	public List<Member> getMembers(){
		getContactsScene();
		List<Member> members=contactsScene.queryMembers();
		return members;
	}
	public Member getMemberById(String id){
		getContactsScene();
		return contactsScene.queryMemberById(id);
	}
	public List<Customer> getCustomers(){
		getContactsScene();
		List<Customer> customer=contactsScene.queryCustomers();
		return customer;
	}
	
	
	private void getContactsScene(){
		if(contactsScene==null){
			contactsScene=ContactsScene.getInstance(mContext);
		}
	}
	
	/**
	 * Loads the account's non-deleted businesses. For each one it then runs a customer subquery, a
	 * remark query, a member lookup, a task count and a product query, so the cost grows with the
	 * row count. Returns null when the business query itself throws SQLException.
	 */
	public List<Biz> queryBizs() {
		List<Biz> allBizs = null;
		QueryBuilder<Biz, String> qb = mBizDao.queryBuilder();
		try {
			// Rows marked Delete by deleteToLoacal or saveBiz stay in the table until a delete
			// reply removes them; this ne filter hides them meanwhile.
			qb.where().eq("uid", mAccount.getUid()).and().ne("syncState", SyncState.Delete.getRemark());
			allBizs = qb.query();
			// Fresh builders before the loop. The customer_id selection serves only the first
			// business; because the related-customer query clears the field, later iterations
			// rebuild it there.
			initQueryBuilder();
			mCustomerBizQb.selectColumns("customer_id");
			initQueryProductsBuilder();
			
			if(allBizs!=null&&allBizs.size()>0){
				getTaskScene();
				for(Biz biz:allBizs){
					List<Customer> customers=queryBizRelatedCustomerByBizId(biz.id);
					biz.setCustomers((ArrayList<Customer>) customers);
					List<BizRemark> bizRemarks=queryBizRemarksByBizId(biz.id);
					biz.setBizRemarks(bizRemarks);
					// The row's uid equals the signed-in uid because of the filter above, so the
					// charger name is the current user's member name when that member exists.
					Member member=getMemberById(biz.uid);
					if(member!=null){
						biz.setCharger(member.getFullName());
					}
					int count=taskScene.queryTaskCountByDutyId(biz.id);
					biz.setTaskCount(count);
					List<Product> products=queryBizRelatedProductsByBizId(biz.id);
					biz.setProducts(products);
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allBizs;
	}
	
	/**
	 * Same fill as queryBizs, limited to rows whose important column is 1; getParamsData sends
	 * this flag as "1" or "0".
	 */
	public List<Biz> queryBizsImportant() {
		List<Biz> allBizs = null;
		QueryBuilder<Biz, String> qb = mBizDao.queryBuilder();
		try {
			qb.where().eq("uid", mAccount.getUid()).and().ne("syncState", SyncState.Delete.getRemark()).and()
			.eq("important", 1);
			allBizs = qb.query();
			initQueryBuilder();
			mCustomerBizQb.selectColumns("customer_id");
			initQueryProductsBuilder();
			
			if(allBizs!=null&&allBizs.size()>0){
				getTaskScene();
				for(Biz biz:allBizs){
					List<Customer> customers=queryBizRelatedCustomerByBizId(biz.id);
					biz.setCustomers((ArrayList<Customer>) customers);
					List<BizRemark> bizRemarks=queryBizRemarksByBizId(biz.id);
					biz.setBizRemarks(bizRemarks);
					Member member=getMemberById(biz.uid);
					if(member!=null){
						biz.setCharger(member.getFullName());
					}
					int count=taskScene.queryTaskCountByDutyId(biz.id);
					biz.setTaskCount(count);
					List<Product> products=queryBizRelatedProductsByBizId(biz.id);
					biz.setProducts(products);
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allBizs;
	}
	
	/**
	 * Fills no related data, so customers, remarks and products are not attached. The key is
	 * wrapped in % for a substring match, and % or _ inside it also act as wildcards; a null key
	 * becomes the text "null".
	 */
	public List<Biz> queryBizsByKey(String key){
		List<Biz> allBizs = null;
		QueryBuilder<Biz, String> qb = mBizDao.queryBuilder();
		try {
			qb.where().eq("uid", mAccount.getUid()).and().ne("syncState", SyncState.Delete.getRemark()).and().
			like("name", "%"+key+"%");
			allBizs = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allBizs;
	}
	
	/**
	 * Sums the prices of the matching rows exactly and returns the sum as plain text. Example:
	 * prices "8000000" and "25.5" give "8000025.5". Empty prices are skipped. A non-numeric price
	 * throws NumberFormatException, which is not caught here.
	 */
	public String queryBizsFinishMoney(){
		List<Biz> allBizs = null;
		QueryBuilder<Biz, String> qb = mBizDao.queryBuilder();
		// Starts at zero, so no matching rows or a failed query give "0".
		BigDecimal money=BigDecimal.ZERO;
		try {
			qb.where().eq("uid", mAccount.getUid()).and().ne("syncState", SyncState.Delete.getRemark()).and().
			like("code", 6);
			allBizs = qb.query();
			if(allBizs!=null&&allBizs.size()>0){
				for(Biz biz:allBizs){
					if(!StringUtils.isEmpty(biz.getPrice())){
						money=money.add(new BigDecimal(biz.getPrice().trim()));
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return money.toPlainString();
	}
	
	public List<Biz> queryBizsByCustomer(String customerId){
		// Always rebuilt here: the builder may still hold a customer_id selection.
		initQueryBuilder();
		mCustomerBizQb.selectColumns("biz_id");
		List<Biz> allBizs =null; 
		try {
			// mCustomerBizQb selects only biz_id, so in(...) turns it into a subquery for the ids
			// of businesses linked to customerId. Unlike queryBizs, this query has no uid or
			// syncState filter.
			mCustomerBizQb.where().eq("customer_id", customerId);
			PreparedQuery<Biz> qpBizs = bizQb.where().in("id", mCustomerBizQb).prepare();
			allBizs = mBizDao.query(qpBizs);
			// Cleared so the related-customer query rebuilds the builder with customer_id rather
			// than reusing this biz_id selection.
			mCustomerBizQb = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allBizs;
	}

	/**
	 * Rebuilds only when a builder or the DAO is missing. Because the field is cleared after each
	 * successful query, each call after the first in practice rebuilds it.
	 */
	public List<Customer> queryBizRelatedCustomerByBizId(String id) {
		if (mCustomerBizQb == null || customerDao == null) {
			initQueryBuilder();
			mCustomerBizQb.selectColumns("customer_id");
		}
		
		List<Customer> relatedCustomer=null;
		try {
			mCustomerBizQb.where().eq("biz_id", id);
			// Selects customers whose id appears in the customer_id column of this business's link
			// rows.
			PreparedQuery<Customer> qpBizCustomers = customerQb.where().in("id", mCustomerBizQb).prepare();
			Logger.d(TAG, qpBizCustomers.getStatement());
			relatedCustomer = customerDao.query(qpBizCustomers);
			mCustomerBizQb = null;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return relatedCustomer;
	}
	
	/**
	 * Reads the BizProduct link rows for the business and returns their Product objects, each
	 * given the link row's productSize. Link rows without a product are skipped. On SQLException
	 * the list is returned empty, not null.
	 */
	public List<Product>queryBizRelatedProductsByBizId(String bizId){
		if(mProductsBizQb==null||productDao==null||mProductsBizAll==null){
			initQueryProductsBuilder();
		}
		List<Product>products=new ArrayList<Product>();
		try{
			// mProductsBizAll is queried, not mProductsBizQb, because the latter selects only
			// product_id and the loop needs productSize.
			mProductsBizAll.where().eq("biz_id", bizId);
			List<BizProduct> productRelates = mProductsBizAll.query();
			int size=productRelates.size();
			for(int i=0;i<size;i++){
				Product product=productRelates.get(i).getProduct();
				if(product!=null){
					product.setSize(productRelates.get(i).getProductSize());
					products.add(product);
					Logger.d("kami", "Query  product = "+productRelates.get(i).getProduct().getName()+",size = "+productRelates.get(i).getProduct().getSize());
				}
			}
			return products;
		}catch(SQLException e){
			e.printStackTrace();
		}
		return products;
	}
	
	
	/**
	 * Recreates the customer-link, customer and business builders together. A caller that needs a
	 * column selection on mCustomerBizQb sets it right after, as queryBizs and queryBizsByCustomer
	 * do.
	 */
	private void initQueryBuilder(){
		try {
			Dao<CustomerBiz, String> customerBizDao=mHelper.getDAO(CustomerBiz.class);
			mCustomerBizQb = customerBizDao.queryBuilder();
			customerDao=mHelper.getDAO(Customer.class);
			customerQb=customerDao.queryBuilder();
			customerDao=mHelper.getDAO(Customer.class);
			bizQb=mBizDao.queryBuilder();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Public, and also run by the constructor and before each filled list query, so the product
	 * builders start fresh.
	 */
	public  void initQueryProductsBuilder(){
		try {
			Dao<BizProduct, String> productsBizDao=mHelper.getDAO(BizProduct.class);
			mProductsBizQb=productsBizDao.queryBuilder();
			mProductsBizQb.selectColumns("product_id");
			mProductsBizAll = productsBizDao.queryBuilder();
			productDao = mHelper.getDAO(Product.class);
			productQb=productDao.queryBuilder();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Unlike queryBizs, includes rows marked Delete and fills no related data.
	 */
	public List<Biz> queryAllBizs() {
		List<Biz> allBizs = null;
		QueryBuilder<Biz, String> qb = mBizDao.queryBuilder();
		try {
			qb.where().eq("uid", mAccount.getUid());
			allBizs = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return allBizs;
	}
	
	/**
	 * Returns every follow record stored under the signed-in uid, whatever its syncState.
	 */
	public List<FollowRecord> queryFollowRecord() {
		List<FollowRecord> followRecords = null;
		QueryBuilder<FollowRecord, String> qb = followRecordDao.queryBuilder();
		try {
			qb.where().eq("uid", mAccount.getUid());
			followRecords=qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return followRecords;
	}
	
	//查询业务所有的跟进信息
	public List<FollowRecord> queryFollowRecordByBusinessId(String businessId){
		List<FollowRecord> followRecords = null;
		QueryBuilder<FollowRecord, String> qb = followRecordDao.queryBuilder();
		try {
			// Filters only by businessId, with no uid or syncState, so records of any user and any
			// sync state are returned.
			qb.where().eq("businessId", businessId);
			followRecords=qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return followRecords;
	}

	/**
	 * 保存Biz
	 * @param biz
	 * @param callback
	 * @param crt
	 * @return
	 */
	public boolean saveBiz(Biz biz, HttpCallback callback, BizEditActivity.CreateType crt){
		boolean flag=false;
		if(crt==BizEditActivity.CreateType.CREATE_FOR_SELF){
			biz.uid = mAccount.getUid();
			biz.companyId = mAccount.getCompanyId();
			biz.syncState = SyncState.Add.getRemark();
			// The post is built before setOldbizState, so the request carries the oldBizstateId
			// the Biz had on entry, while the stored row gets the new state as its old state.
			saveToRemote(biz, callback, crt);
			biz.setOldbizState(biz.getBizState());
			flag=saveToLocal(biz);
			// data is set on the shared event object just before posting, so subscribers read the
			// saved Biz from the event.
			BusEvent.Biz_Add_Event.data=biz;
			NoteApplication.bus.post(BusEvent.Biz_Add_Event);
		}else if(crt==BizEditActivity.CreateType.UPDATE_FOR_SELF){
			biz.uid=mAccount.getUid();
			biz.companyId = mAccount.getCompanyId();
			biz.syncState=SyncState.Update.getRemark();
			saveToRemote(biz, callback, crt);
			biz.setOldbizState(biz.getBizState());
			flag=saveToLocal(biz);
			BusEvent.Biz_Edit_Event.data=biz;
			NoteApplication.bus.post(BusEvent.Biz_Edit_Event);
		}else if(crt==BizEditActivity.CreateType.UPDATE_FOR_OTHER){
			// Assigning an existing business to another user hides it locally at once by marking
			// it Delete. saveToRemoteResponse later removes the row for good.
			Map<String, Object> bizColumns=new HashMap<String, Object>();
			bizColumns.put("updateTime", System.currentTimeMillis());
			bizColumns.put("syncState",SyncState.Delete.getRemark());
			int num=updateBizColumnsById(bizColumns, biz.id);
			if(num>0){
				saveToRemote(biz, callback, crt);
				flag=true;
			}
			// Posted whether or not the local update matched a row.
			BusEvent.Biz_Move_Event.data=biz;
			NoteApplication.bus.post(BusEvent.Biz_Move_Event);
		}else if(crt==BizEditActivity.CreateType.CREATE_FOR_OTHER){
			// A business created for another user is never stored locally; only the server
			// receives it.
			saveToRemote(biz, callback, crt);
			flag=true;
		}
		return flag;
	}
	
	
	/**
	 * 保存跟进信息
	 * @param followRecord
	 * @param callback
	 * @return
	 */
	public boolean saveFollowRecord(FollowRecord followRecord, HttpCallback callback){
		// The server is only contacted after the local save succeeded; the sync sends it too.
		followRecord.uid=mAccount.getUid();
		followRecord.syncState=SyncState.Add.getRemark();
		boolean flag=saveFollowRecordToLocal(followRecord);
		if(flag){
			saveFollowRecordToRemote(followRecord, callback);
		}
		return flag;
	
	}
	
	/** Marks a follow record that a sync sent as synced. */
	public int followRecordSynced(String id){
		Map<String, Object> columns=new HashMap<String, Object>();
		columns.put("syncState", SyncState.Synced.getRemark());
		return updateColumnsById(followRecordDao, columns, id);
	}

	/**
	 * Sends the record as JSON under "data", with token and uid as plain parameters. The reply
	 * goes to callback through the inherited default handler.
	 */
	private void saveFollowRecordToRemote(FollowRecord followRecord, HttpCallback callback) {
		String requesturl="businessrecord/save";
		if(!TextUtils.isEmpty(requesturl)){
			JTHttpRequestParams requestParams=new JTHttpRequestParams();
			requestParams.put("token", mAccount.getToken());
			requestParams.put("uid", mAccount.getUid());
			requestParams.putJsonData("data", getFollowRecordParams(followRecord));
			mProxy.post(requesturl, requestParams, getDefaultHttpResponseHandle(callback));
		}
	}

	/**
	 * Numbers are sent as text: followType and createTime are appended to "", so 3 becomes "3".
	 */
	private Map<String, String> getFollowRecordParams(FollowRecord followRecord) {
		Map<String, String> params=new HashMap<String, String>();
		params.put("id", followRecord.id);
		params.put("followType", followRecord.getFollowType()+"");
		params.put("followName", followRecord.getFollowName());
		params.put("recordContent", followRecord.getRecordContent());
		params.put("createUserId", followRecord.getCreateUserId());
		params.put("createUserName", followRecord.getCreateUserName());
		params.put("createTime", followRecord.createTime+"");
		params.put("businessId", followRecord.getBusinessId());
		params.put("companyId", followRecord.companyId);
		params.put("address", followRecord.getAddress());
		params.put("picUrl", followRecord.getPicUrl());
		return params;
	}
	
	/**
	 * 向服务器推送Biz变化
	 * @param biz
	 * @param callback
	 * @param crt
	 */
	private void saveToRemote(Biz biz, HttpCallback callback,BizEditActivity.CreateType  crt) {
		String requesturl="";
		int assignType=0;
		if(crt==BizEditActivity.CreateType.CREATE_FOR_SELF){
			requesturl="v11/business/save";
		}else if(crt==BizEditActivity.CreateType.UPDATE_FOR_SELF){
			requesturl="v11/business/update";
		}else if(crt==BizEditActivity.CreateType.CREATE_FOR_OTHER){
			requesturl="v11/business/assgin";
			assignType=1;
		}else if (crt==BizEditActivity.CreateType.UPDATE_FOR_OTHER){
			requesturl="v11/business/assgin";
			assignType=2;
		}
		if(!TextUtils.isEmpty(requesturl)){
			JTHttpRequestParams requestParams=new JTHttpRequestParams();
			requestParams.put("token", mAccount.getToken());
			requestParams.put("uid", mAccount.getUid());
			// Only assignment requests carry assignType; save and update requests have no such
			// parameter.
			if(assignType!=0){
				requestParams.put("assignType", assignType+"");
			}
			requestParams.putJsonData("data", getParamsData(biz));
			mProxy.post(requesturl, requestParams, getDefaultHttpResponseHandle(callback));
		}
	}
	
	/**
	 * 向服务器更新Biz变化的相应处理
	 * @param responseContent
	 * @param biz
	 * @param crt
	 */
	public void saveToRemoteResponse(HttpResponseBaseInfo responseContent,Biz biz,BizEditActivity.CreateType crt){
		if(crt==BizEditActivity.CreateType.CREATE_FOR_SELF || crt==BizEditActivity.CreateType.UPDATE_FOR_SELF){
			Map<String, Character> params=new HashMap<String, Character>();
			params.put("syncState", SyncState.Synced.getRemark());
			updateBizColumnsById(params, biz.id);
		}else if(crt==BizEditActivity.CreateType.UPDATE_FOR_OTHER){
			deleteBizById(biz.id);
		}
		
	}
	
	/**
	 * 向服务器更新Biz变化的相应处理
	 * @param responseContent
	 * @param biz
	 * @param crt
	 * @param cid
	 */
	public void saveToRemoteResponse(HttpResponseBaseInfo responseContent,Biz biz,BizEditActivity.CreateType crt,String cid){
		if(crt==BizEditActivity.CreateType.CREATE_FOR_SELF || crt==BizEditActivity.CreateType.UPDATE_FOR_SELF){
			Map<String, Character> params=new HashMap<String, Character>();
			params.put("syncState", SyncState.Synced.getRemark());
			updateBizColumnsById(params, biz.id);
		}else if(crt==BizEditActivity.CreateType.UPDATE_FOR_OTHER){
			deleteBizById(biz.id);
			ContactsScene.getInstance(mContext).delCustomerById(cid);
			NoteApplication.bus.post(BusEvent.Customer_Delete_Event);
		}
		
	}
	
	/**
	 * 更新biz
	 * @param biz
	 * @return
	 */
	public int updateBiz(Biz biz){
		int result = -1;
		try {
			mBizDao.setAutoCommit(mConnection, false);
			result = mBizDao.update(biz);
			mBizDao.commit(mConnection);
		} catch (SQLException e1) {
			try {
				mBizDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "updateBizcard rollBack fails");
			}
		}
		return result;
	}
	/**
	 * 通过biz的id删除biz
	 * @param id
	 * @return
	 */
	public boolean deleteBizById(String id){
		int result = 0;
		try {
			mBizDao.setAutoCommit(mConnection, false);
			result=mBizDao.deleteById(id);
			mBizDao.commit(mConnection);
		} catch (SQLException e1) {
			e1.printStackTrace();
			try {
				mBizDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "deleteBizcardById rollBack fails");
			}
		}
		return result>0?true:false;
	}
	
	
	/**
	 * 在本地将业务标记为删除
	 * @param biz
	 * @return
	 */
	public boolean deleteToLoacal(Biz biz){
		boolean flag=false;
		Map<String, Object> bizColumns=new HashMap<String, Object>();
		bizColumns.put("syncState", SyncState.Delete.getRemark());
		bizColumns.put("updateTime", System.currentTimeMillis());
		int num=updateBizColumnsById(bizColumns, biz.id);
		if(num>0){
			getTaskScene();
			taskScene.updateTaskColumnsByBizId(bizColumns, biz.id);
			flag=true;
		}
		return flag;
	}
	
	private void getTaskScene(){
		if(taskScene==null){
			taskScene=TaskScene.getInstance(mContext);
		}
	}
	
	
	/**
	 * 删除业务信息 
	 * @param id
	 * @param callback
	 */
	public void deleteToRemote(String id,HttpCallback callback){
		JTHttpRequestParams requestParams=new JTHttpRequestParams();
		requestParams.put("token", mAccount.getToken());
		requestParams.put("uid", mAccount.getUid());
		requestParams.put("id", id);
		mProxy.post("business/delete", requestParams, getDefaultHttpResponseHandle(callback));
	}
	/**
	 * Acts only when isSuccess() is true. It then expects an HttpResponseStringInfo whose data is
	 * a JSON object with an id string, and that id from the reply decides which business and tasks
	 * are hard-deleted. Without an id field, Gson's get returns null and getAsString throws.
	 */
	public void deleteToRemoteSuccess(HttpResponseBaseInfo responseContent){
		if(responseContent.isSuccess()){
			HttpResponseStringInfo responseStringInfo=(HttpResponseStringInfo)responseContent;
			String strData=responseStringInfo.getData();
			JsonParser jsonParser=new JsonParser();
			JsonObject jo=jsonParser.parse(strData).getAsJsonObject();
			String id=jo.get("id").getAsString();
			deleteBizById(id);
			getTaskScene();
			taskScene.deleteTaskByBizId(id);
		}
	}
	
	
	/**
	 * 更新特定字段
	 * @param bizColumns
	 * @param id
	 * @return
	 */
	public <T> int updateBizColumnsById(Map<String, T> bizColumns,String id){
		int result = -1;
		try {
			mBizDao.setAutoCommit(mConnection, false);
			UpdateBuilder<Biz, String> ub = mBizDao.updateBuilder();
			Set<Map.Entry<String, T>> columns = bizColumns.entrySet();
			for (Iterator<Map.Entry<String, T>> iterator = columns.iterator(); iterator.hasNext();) {
				Map.Entry<String, T> entry = iterator.next();
				String column = entry.getKey();
				T value = entry.getValue();
				ub.updateColumnValue(column, value);
			}
			ub.where().eq("id", id);
			Logger.d(TAG, ub.prepareStatementString());
			result = ub.update();
			mBizDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				mBizDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "updateBizcard rollBack fails");
			}
		}
		return result;
	}
	
	/**
	 * Builds the flat string map sent as JSON "data". companyId and assignId come from the account
	 * rather than from biz, and updateTime is always the moment of sending.
	 */
	private Map<String, String> getParamsData(Biz biz){
		Map<String, String> params=new HashMap<String, String>();
		params.put("id", biz.id);
		params.put("uid", biz.uid);
		params.put("companyId", mAccount.getCompanyId());
		params.put("bizName", biz.getName());
		params.put("bizMoney", biz.getPrice());
		params.put("important", biz.isImportant()?"1":"0");
		// Omitted when createTime is 0 or negative, e.g. for a Biz whose creation time was never
		// set.
		if(biz.createTime>0){
			params.put("createTime", biz.createTime+"");
		}
		long curtime= System.currentTimeMillis();
		params.put("updateTime", curtime+"");
		params.put("bizstateId", biz.getBizState()+"");
		params.put("oldBizstateId", biz.getOldbizState()+"");
		params.put("assignId", mAccount.getUid());
		params.put("marketId", biz.getMarketId());
		params.put("extField", biz.getExtField());
		// Joins customer ids with commas and no trailing comma: a, b, c give "a,b,c". No customers
		// give an empty string, which is still sent.
		String cids="";
		List<Customer> customers=biz.getCustomers();
		if(customers!=null&&customers.size()>0){
			Iterator<Customer> iterator=customers.iterator();
			while(iterator.hasNext()){
				Customer c=iterator.next();
				cids+=c.id;
				if(iterator.hasNext()){
					cids+=",";
				}
			}
		}
		params.put("cids", cids);
		// productIds and productNums are parallel lists in the same order: p1 with size 2 and p2
		// with size 5 give "p1,p2" and "2,5". A null list leaves out both keys; an empty list
		// sends two empty strings.
		if(biz.getProducts()!=null){
			String productId="";
			String productSize="";
			int size=  biz.getProducts().size();
			for(int i=0;i<size;i++){
			    Product p=biz.getProducts().get(i);
			     if(i==0){
			    	 productId+=p.id;
			    	 productSize+=p.getSize();
			     }else{
			    	 productId+=","+p.id;
			    	 productSize+=","+p.getSize();
			     }
			}
			params.put("productIds", productId);
			params.put("productNums", productSize);
		}
		return params;
	}
	
	/**
	 * 保存到本地数据库
	 * @param biz
	 * @return
	 */
	private boolean saveToLocal(Biz biz) { 
		Dao.CreateOrUpdateStatus result = null;
		try {
			mBizDao.setAutoCommit(mConnection, false);
			result=mBizDao.createOrUpdate(biz);
			// Links are keyed by biz.uid as owner, so only that owner's links for this business
			// are replaced.
			saveBizCustomer(biz,biz.uid);
			saveBizProduct(biz, biz.uid);
			mBizDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
			try {
				mBizDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return result != null && result.getNumLinesChanged() > 0;
	}
	
	
	/**
	 * 保存到本地数据库
	 * @param followRecord
	 * @return
	 */
	public boolean saveFollowRecordToLocal(FollowRecord followRecord) { 
		Dao.CreateOrUpdateStatus result = null;
		try {
			followRecordDao.setAutoCommit(mConnection, false);
			result=followRecordDao.createOrUpdate(followRecord);
			followRecordDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
			try {
				followRecordDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		// return true即为成功
		return  result != null && result.getNumLinesChanged() > 0;
	}

	/**
	 * Replaces rather than merges: all link rows for this owner and business are deleted, then one
	 * row per customer is inserted with a fresh UUID and the customer's syncTime and syncState. A
	 * null or empty list leaves no customer links, and a customer listed twice gets two rows.
	 * SQLException propagates so saveToLocal can roll back.
	 */
	public void saveBizCustomer(Biz biz, String ownerId) throws SQLException {
		Dao<CustomerBiz, String> customerBizDao = mHelper.getDAO(CustomerBiz.class);
		DeleteBuilder<CustomerBiz, String> db = customerBizDao.deleteBuilder();
		db.where().eq("uid", ownerId).and().eq("biz_id", biz.id);
		db.delete();
		List<Customer> customers = biz.getCustomers();
		if (customers != null && customers.size() > 0) {
			for (Customer customer : customers) {
				CustomerBiz customerBiz = new CustomerBiz();
				customerBiz.id = StringUtils.getUUID();
				customerBiz.uid = ownerId;
				customerBiz.biz = biz;
				customerBiz.customer = customer;
				customerBiz.syncTime = customer.syncTime;
				customerBiz.syncState = customer.syncState;
				customerBizDao.create(customerBiz);
			}
		}
	}
	
	/**
	 * Same replace pattern for products. productSize is copied from the Product so
	 * queryBizRelatedProductsByBizId can set it back on read.
	 */
	public void saveBizProduct(Biz biz, String ownerId) throws SQLException {
		Dao<BizProduct, String> bizProductDao = mHelper.getDAO(BizProduct.class);
		DeleteBuilder<BizProduct, String> db = bizProductDao.deleteBuilder();
		db.where().eq("uid", ownerId).and().eq("biz_id", biz.id);
		db.delete();
		List<Product> products = biz.getProducts();
		if (products != null && products.size() > 0) {
			for (Product product : products) {
				Logger.d("kami", "product = "+product.getName()+",size = "+product.getSize());
				BizProduct bizProduct = new BizProduct();
				bizProduct.id = StringUtils.getUUID();
				bizProduct.uid = ownerId;
				bizProduct.biz = biz;
				bizProduct.product = product;
				bizProduct.productSize = product.getSize();
				bizProduct.syncTime = product.syncTime;
				bizProduct.syncState = product.syncState;
				bizProductDao.create(bizProduct);
			}
		}
	}
	
	
    /**
     * The cast requires TaskScene to return an ArrayList; any other List type throws
     * ClassCastException.
     */
    public ArrayList<Task> queryTask(String bizId){
    	getTaskScene();
    	return (ArrayList<Task>) taskScene.queryTasksByBizId(bizId);
    }
   
	/**
	 * Stores biz as given, with no uid or syncState stamping and no server call; the boolean
	 * result is dropped.
	 */
	public void addBiz(Biz biz) {
		saveToLocal(biz);
	}
	
	
	/**
	 * 获取其他人的业务
	 */
	
	public void getOthersBizByUid(String id,HttpCallback callback){
		JTHttpRequestParams requestParams=new JTHttpRequestParams();
		requestParams.put("teamUserId",id);
		requestParams.put("uid", mAccount.getUid());
		requestParams.put("token", mAccount.getToken());
		mProxy.post("business/getBusinessByUid", requestParams, getDefaultHttpResponseHandle(callback));
	}
	
	/**
	 * 查看其他人的跟进详情
	 * @param bizId
	 * @param callback
	 */
	public void getOthersFollowByUid(String bizId,HttpCallback callback)  {
		JTHttpRequestParams requestParams=new JTHttpRequestParams();
		requestParams.put("businessId",bizId);
		requestParams.put("uid", mAccount.getUid());
		requestParams.put("token", mAccount.getToken());
		mProxy.post("businessrecord/getRecordByBusinessId", requestParams, getDefaultHttpResponseHandle(callback));
	}
	
	/*******************************跟进记录***************************************************/
	
	/**
	 * 保存跟进记录
	 * @return
	 */
	public boolean saveBizRemark(BizRemark bizRemark,HttpCallback callback,boolean isFirst){
		boolean flag=saveBizRemarkToLoacal(bizRemark);
		if(flag){
			NoteApplication.bus.post(BusEvent.Biz_Remark_Event);
			saveBizRemarkToRemote(bizRemark, callback,isFirst);
		}
		return flag;
	}
	
	/**
	 * 保存到本地
	 * @param bizRemark
	 * @return
	 */
	public boolean saveBizRemarkToLoacal(BizRemark bizRemark){
		Dao.CreateOrUpdateStatus statuse = null;
		try {
			// Needed because the constructor may have left mBizRemarkDao null. Rollback is skipped
			// when that lookup itself failed and left the DAO null.
			initBizRemarkDao();
			mBizRemarkDao.setAutoCommit(mConnection,false);
			statuse =mBizRemarkDao.createOrUpdate(bizRemark);
			mBizRemarkDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			statuse = null;
			if(mBizRemarkDao!=null){
				try {
					mBizRemarkDao.rollBack(mConnection);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			
		}
		if(statuse!=null&&statuse.getNumLinesChanged()>0){
			return true;
		}
		return false;
	}
	
	private void initBizRemarkDao() throws SQLException{
		if(mBizRemarkDao==null){
			mBizRemarkDao= mHelper.getDAO(BizRemark.class);
		}
	}
	
	
	/**
	 * 保存到Remote
	 * @param bizRemark
	 * @param callback
	 * @param isFirst
	 */
	private void saveBizRemarkToRemote(BizRemark bizRemark,HttpCallback callback,boolean isFirst){
		if(isFirst){
		  mProxy.post("v11/remark/save", getBizRemarkParams(bizRemark), getDefaultHttpResponseHandle(callback));
		}else{
			mProxy.post("v11/remark/update", getBizRemarkParams(bizRemark), getDefaultHttpResponseHandle(callback));
		}
	}
	
	/**
	 * Unlike the business requests, values keep their own types, so createTime and updateTime are
	 * put as numbers rather than text. bizRemark.getBiz() must be non-null, or building the map
	 * throws.
	 */
	private JTHttpRequestParams  getBizRemarkParams(BizRemark bizRemark){
		JTHttpRequestParams requestParams=new JTHttpRequestParams();
		Map<String, Object> data = new HashMap<String,Object>();
		data.put("id", bizRemark.id);
		data.put("uid", bizRemark.uid);
		data.put("companyId", bizRemark.companyId);
		data.put("createTime", bizRemark.createTime);
		data.put("updateTime", bizRemark.updateTime);
		data.put("businessId", bizRemark.getBiz().id);
		data.put("remarkContent", bizRemark.getRemark());
		requestParams.putJsonData("data", data);
		requestParams.put("token", mAccount.getToken());
		requestParams.put("uid", mAccount.getUid());
		return requestParams;
	}
	
	
	/**
	 * 保存成功处理本地同步状态
	 * @param responsed
	 */
	public void saveBizRemardkSuccess(HttpResponseBaseInfo responsed){
		// The id comes from the reply through the inherited getIdByParseJson. The new updateTime
		// also moves the remark to the front of the order queryBizRemarksByBizId returns.
		String id=getIdByParseJson(responsed);
		Map<String, Object> bizRemarkColumns = new HashMap<String,Object>();
		bizRemarkColumns.put("syncState", SyncState.Synced.getRemark());
		bizRemarkColumns.put("updateTime", System.currentTimeMillis());
		updateColumnsById(mBizRemarkDao, bizRemarkColumns, id);
	}
	
	
	
	/**
	 * 查询业务Id对应的跟进记录
	 * @param bizId
	 * @return 该业务相关的跟进记录
	 */
	public List<BizRemark> queryBizRemarksByBizId(String bizId){
		QueryBuilder<BizRemark, String> qb=null;
		List<BizRemark> bizRemarkList=null;
		try {
			initBizRemarkDao();
			qb = mBizRemarkDao.queryBuilder();
			// Hides other users' remarks and those marked Delete. The result is then sorted newest
			// updateTime first; returns null on SQLException.
			qb.where().eq("uid", mAccount.getUid()).and().eq("biz_id", bizId).and().ne("syncState", SyncState.Delete.getRemark());
			Logger.d(TAG, qb.prepareStatementString());
			bizRemarkList=qb.query();
			Collections.sort(bizRemarkList,comparator);
		} catch (SQLException e) {
			e.printStackTrace();
			bizRemarkList=null;
		}
		return bizRemarkList;		
	}
	
	/**
	 * 本地删除标记位更新
	 * @param id
	 * @param callback
	 * @return
	 */
	public boolean deleteBizRemark(String id,HttpCallback callback){
		// Soft delete locally; the server is asked to delete only if a row was marked.
		// deleteBizRemarkSuccess removes the row once the reply names it.
		boolean flag=deleteBizRemarkToLocal(id);
		if(flag){
			deleteBizRemarkToRemote(id, callback);
		}
		return flag;
	}
	
	public boolean deleteBizRemarkToLocal(String id){
		try {
			// A failed DAO lookup is only printed; the update below still runs.
			initBizRemarkDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Map<String, Object> bizRemarkColumns = new HashMap<String,Object>();
		bizRemarkColumns.put("id", id);
		bizRemarkColumns.put("syncState", SyncState.Delete.getRemark());
		int code=updateColumnsById(mBizRemarkDao, bizRemarkColumns, id);
		if(code>0){
		   return true;
		}else{
			return false;
		}
	}
	
	private void deleteBizRemarkToRemote(String id ,HttpCallback callback ){
		JTHttpRequestParams requestParams=new JTHttpRequestParams();
		requestParams.put("token", mAccount.getToken());
		requestParams.put("uid", mAccount.getUid());
		requestParams.put("id", id);
		mProxy.post("v11/remark/delete", requestParams, getDefaultHttpResponseHandle(callback));
	}
	
	/**
	 * Hard-deletes the remark whose id the reply carries; SQLException is printed and swallowed.
	 */
	public void deleteBizRemarkSuccess(HttpResponseBaseInfo responseContent){
		String id=getIdByParseJson(responseContent);
		try {
			mBizRemarkDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	


	/**
	 * Unlike queryBizRemarksByBizId, includes remarks marked Delete and returns them unsorted. It
	 * uses mBizRemarkDao directly, so it needs the constructor to have set it.
	 */
	public List<BizRemark> queryAllBizRemarks() {
		List<BizRemark> bizRemarks = null;
		QueryBuilder<BizRemark, String> qb = mBizRemarkDao.queryBuilder();
		try {
			qb.where().eq("uid", mAccount.getUid());
			bizRemarks = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bizRemarks;
	}
	
	/**
	 * Same column-map update as updateBizColumnsById, applied to the remark table: rows changed,
	 * or -1 after a rollback.
	 */
	public <T> int updateBizRemarkColumnsById(Map<String, T> bizRemarkColumns,String id){
		int result = -1;
		try {
			mBizRemarkDao.setAutoCommit(mConnection, false);
			UpdateBuilder<BizRemark, String> ub = mBizRemarkDao.updateBuilder();
			Set<Map.Entry<String, T>> columns = bizRemarkColumns.entrySet();
			for (Iterator<Map.Entry<String, T>> iterator = columns.iterator(); iterator.hasNext();) {
				Map.Entry<String, T> entry = iterator.next();
				String column = entry.getKey();
				T value = entry.getValue();
				ub.updateColumnValue(column, value);
			}
			ub.where().eq("id", id);
			Logger.d(TAG, ub.prepareStatementString());
			result = ub.update();
			mBizRemarkDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				mBizRemarkDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}
	
	/**
	 * Full-row remark update in a manual transaction; returns -1 after a rollback.
	 */
	public int updateBizRemark(BizRemark bizRemark){
		int result = -1;
		try {
			mBizRemarkDao.setAutoCommit(mConnection, false);
			result = mBizRemarkDao.update(bizRemark);
			mBizRemarkDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				mBizRemarkDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}
	
	/**
	 * Nothing here stores the remarks; the reply goes only to callback.
	 */
	public void getRemarkByBizId(String id,HttpCallback callback){
		JTHttpRequestParams requestParams=new JTHttpRequestParams();
		requestParams.put("token", mAccount.getToken());
		requestParams.put("uid", mAccount.getUid());
		requestParams.put("businessId", id);
		mProxy.post("v11/remark/getRearkList", requestParams, getDefaultHttpResponseHandle(callback));
	}
	
}
