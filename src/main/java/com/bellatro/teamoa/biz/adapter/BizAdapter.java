/*
 * Lists business opportunities (Biz) in a ListView, one item_biz row each, showing name, price,
 * product names, numbered state and related customers. The constructor copies the items and loads
 * the state table, the current member and the account once; the member and account stamp the
 * follow records written on star clicks. Tapping the star, wired only when remark is empty, flips
 * the item's important flag and saves it through BizScene with the listener as its HTTP callback.
 * When the save returns true, it updates the icon, saves a follow record through the shared
 * callback field and posts that record on the application bus. Both callbacks show a toast only
 * when the server's first error is an invalid token.
 */
package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.biz.ui.BizEditActivity;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BizAdapter extends BaseAdapter {
	private static final String TAG = "BizAdapter";
	private List<Biz> bizs = new ArrayList<Biz>();
	private List<Task> mTasks;
	private Context mContext;
	/**
	 * Any non-empty value stops getView from attaching the star click listener.
	 */
	private String remark = "";


	/** key为状态Id，value为对应的状态名称 **/
	private SparseArray<BizState> mBizStates;
	private BizScene bizScene;

	private  Member  userInfo;

	private  Account maccount;
	public BizAdapter(Context context, List<Biz> bizs) {
		super();
		// Copies the items so that later changes to the caller's list do not reach the adapter.
		this.bizs.addAll(bizs);
		this.mContext = context;
		mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
		bizScene = new BizScene(context);
		MeScene meScene=new MeScene(context);
		 // The member and account are read once here; onClick stamps their name and uid on every
		 // follow record.
		 userInfo=meScene.getUseryInfo();
		 maccount=Account.getAccount(context);

		NoteApplication.bus.register(context);


	}

	public BizAdapter(Context context, List<Biz> bizs, String remark) {
		this(context, bizs);
		this.remark = remark;
	}

	/**
	 * Replaces all items and redraws the list.
	 */
	public void setBizs(List<Biz> bizs) {
		this.bizs.clear();
		this.bizs.addAll(bizs);
		notifyDataSetChanged();
	}

	/**
	 * Empties the items without calling notifyDataSetChanged, so the list updates only on the
	 * caller's next notify or setBizs.
	 */
	public void clear() {
		bizs.clear();
	}

	@Override
	public int getCount() {
		return bizs.size();
	}

	@Override
	public Biz getItem(int position) {
		return bizs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row gets its ViewHolder back from the plain tag. The Biz goes under the keyed
		// tag R.id.tag_data at the end, so both can live on the same view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_biz, null);
			holder.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);
			holder.tvBizRelatedCustomers = (TextView) convertView.findViewById(R.id.tvBizRelatedCustomers);
			holder.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
			holder.tvBizStateText = (TextView) convertView.findViewById(R.id.tvBizStateText);
			holder.imgBizImportant = (ImageView) convertView.findViewById(R.id.important);
			holder.bizMoney = (TextView) convertView.findViewById(R.id.biz_money);
			holder.bizProduct=(TextView) convertView.findViewById(R.id.tv_product);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Biz biz = getItem(position);
		// When remark is set, the star still shows the flag but gets no listener from this
		// adapter.
		if (remark.equals("")) {
			holder.imgBizImportant.setOnClickListener(new myOnclickListener(biz, holder.imgBizImportant));
		}
		holder.tvBizName.setText(biz.getName());

		// A missing or empty price shows as ￥ 0.
		if(biz.getPrice()!=null&&!biz.getPrice().equals("")){
			holder.bizMoney.setText("￥ "+biz.getPrice());
		}else {
			holder.bizMoney.setText("￥ "+"0");
		}
		// Joins the product names with commas, then drops the trailing comma: products A and B
		// give "A,B," and then "A,B". With no products the text is empty.
		String rproduct="";
		if(biz.getProducts()!=null&&biz.getProducts().size()>0){

			for (int i=0;i<biz.getProducts().size();i++){
				rproduct+=((Product) biz.getProducts().get(i)).getName()+",";
			}
			rproduct=rproduct.substring(0,rproduct.length()-1);

		}
		holder.bizProduct.setText(rproduct);

		// 显示商机状态
		int bizStateId = biz.getBizState();
		if (bizStateId > 0) {
			BizState bizState = mBizStates.get(bizStateId);
			holder.tvBizStateNumber.setText(bizStateId + "");
			// States 1 to 19 pick a numbered background from Constants.bizstateNumberImageIds at
			// index state minus one, so state 3 uses entry 2. Higher ids get a plain white
			// background.
			if(bizStateId > 0 && bizStateId < 20){
				holder.tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizStateId-1]);
			}else{
				holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
			// A state id missing from the table, or one without a name, hides both the number and
			// the text.
			if (bizState != null && bizState.getName() != null) {
				holder.tvBizStateText.setVisibility(View.VISIBLE);
				holder.tvBizStateNumber.setVisibility(View.VISIBLE);
				holder.tvBizStateText.setText(bizState.getName());
			} else {
				holder.tvBizStateText.setVisibility(View.INVISIBLE);
				holder.tvBizStateNumber.setVisibility(View.INVISIBLE);
			}
		} else {
			// A state of 0 or below clears the number and the text and sets a white background.
			holder.tvBizStateText.setText("");
			holder.tvBizStateNumber.setText("");
			holder.tvBizStateNumber.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		if (biz.isImportant()) {
			holder.imgBizImportant.setImageResource(R.drawable.ic_star_orange);

		} else {
			holder.imgBizImportant.setImageResource(R.drawable.ic_star_grey);
		}
		// 获取相关任务
		mTasks = bizScene.queryTask(biz.id);
		// 设置关联联系人
		ArrayList<Customer> customers = biz.getCustomers();
		if (customers != null && customers.size() > 0) {
			holder.tvBizRelatedCustomers.setText(getReleatedCustomers(customers));
			holder.tvBizRelatedCustomers.setVisibility(View.VISIBLE);
		} else {
			holder.tvBizRelatedCustomers.setVisibility(View.GONE);
		}
		// Lets code holding the row view read back its Biz without needing the position.
		convertView.setTag(R.id.tag_data, biz);
		return convertView;
	}

	public void setBizStatus(SparseArray<BizState> mBizStates) {
		this.mBizStates = mBizStates;
	}

	/**返回相关联系人列表*/
	private String getReleatedCustomers(List<Customer> customerList) {
		// Each customer adds a comma and a space, then the name, two spaces and the company.
		// substring(2) strips the leading comma and space, so customers A of X and B of Y give ",
		// A  X, B  Y" and then "A  X, B  Y".
		String customers = "";
		for (Customer customer : customerList) {
			customers = customers + ", " + customer.getFullName() + "  " + customer.company;
		}
		if (customers.length() > 0) {
			customers = customers.substring(2);
		}
		return customers;
	}

	/**
	 * One instance per bound row, holding that row's Biz and star view. It is both the click
	 * handler and the HTTP callback for the Biz save, so onHttpSuccess works on the same Biz and
	 * createType.
	 */
	private class myOnclickListener implements View.OnClickListener, HttpCallback {

		private Biz biz;
		private ImageView imgImport;
		private BizEditActivity.CreateType createType;

		public myOnclickListener(Biz data, ImageView imgImport) {
			this.biz = data;
			this.imgImport = imgImport;
		}

		@Override
		public void onClick(View v) {
			createType = BizEditActivity.CreateType.UPDATE_FOR_SELF;

			FollowRecord followRecord =new FollowRecord();
			// The flag is flipped on the Biz before saving. Only the icon, the follow record and
			// the bus post wait for saveBiz to return true. Unmarking writes follow type 1004 and
			// marking writes 1005.
			if (biz.isImportant()) {
				biz.setImportant(false);
				boolean is =bizScene.saveBiz(biz, this, createType);
				if(is){
					imgImport.setImageResource(R.drawable.ic_star_grey);
					followRecord.setFollowType(1004);
					// Each record gets a fresh UUID, the biz id, the current user's uid and name,
					// and the current time in milliseconds.
					followRecord.id=StringUtils.getUUID();
					followRecord.setBusinessId(biz.id);
					followRecord.setCreateUserId(maccount.getUid());
					followRecord.setCreateUserName(userInfo.getName());
					followRecord.createTime=System.currentTimeMillis();
					bizScene.saveFollowRecord(followRecord,callback);
					// The bus event is a shared static object whose data is overwritten before
					// each post, so it holds only the latest record.
					BusEvent.Follow_Record_Bus_Event.data=followRecord;
					NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);

				}
			} else {
				biz.setImportant(true);
				boolean is = bizScene.saveBiz(biz, this, createType);
				if(is){
					imgImport.setImageResource(R.drawable.ic_star_orange);
					followRecord.setFollowType(1005);
					followRecord.id=StringUtils.getUUID();
					followRecord.setBusinessId(biz.id);
					followRecord.setCreateUserId(maccount.getUid());
					followRecord.setCreateUserName(userInfo.getName());
					followRecord.createTime=System.currentTimeMillis();
					bizScene.saveFollowRecord(followRecord,callback);
					BusEvent.Follow_Record_Bus_Event.data=followRecord;
					NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);

				}
			}

		}

		@Override
		public int getRequestId() {
			return 0;
		}

		@Override
		public void onFinish(int requestId) {

		}


		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			// A reply that is not a success goes to onHttpFailtrue with a null error, so both
			// paths share the token check.
			if (responseContent.isSuccess()) {
				bizScene.saveToRemoteResponse(responseContent, biz, createType);
			} else {
				onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			// Only the first error's message id is checked: user.token.invalid shows a long toast,
			// and other errors are silent.
			if (!responseContent.isSuccess()) {
				HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
				String id = e.getMessgeId();
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(mContext, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
				}
			}
		}
	};


	/**
	 * Shared callback for follow-record saves. A successful reply needs no local work, so only
	 * failures are acted on.
	 */
	HttpCallback callback = new HttpCallback() {
		@Override
		public int getRequestId() {
			return 0;
		}

		@Override
		public void onFinish(int requestId) {

		}

		@Override
		public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
			if (!responseContent.isSuccess()) {
				onHttpFailtrue(requestId, null, responseContent);
			}

		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			// Applies the same token check as the star listener to the first error of each failed
			// reply.
			HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			if ("user.token.invalid".equals(id)) {

				Toast.makeText(mContext, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
			}

		}
	};

	class ViewHolder {
		public TextView tvBizName;
		public TextView tvBizRelatedCustomers;
		public TextView bizProduct;
		public TextView tvBizStateText;
		public TextView tvBizStateNumber;
		public TextView bizMoney;
		public  TextView tvCompany;
		public ImageView imgBizImportant;
		public LinearLayout llBackground;
	}
}
