/*
 * Shows one sales opportunity passed in the intent and lets the user claim it as a customer.
 * onCreate binds the views, then loadData fetches the opportunity's detail. The detail callback
 * fills the pools and calls lists from the response, writes the intent's values into the header
 * views and calls addView to build the history and extra-info rows. Claiming takes two requests
 * that share OppHttpCallBack: the header button sends a check tagged CHECK, and that reply either
 * opens CheckCustomerPop or sends the claim tagged OPP, whose reply saves the returned customer
 * locally.
 */
package com.bellatro.teamoa.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.RequestIds;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.widget.CheckCustomerPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpportunityDetailActivity extends BaseActivity implements
		CheckCustomerPop.CheckCustomerResponser {
	/**
	 * Tags that tell an OppHttpCallBack which reply it handles: CHECK is 0 for the checkCustomer
	 * reply, and OPP is 1 for the toGet reply.
	 */
	private static final int CHECK = 0;
	private static final int OPP = CHECK + 1;

	private TextView tvName;
	private TextView tvCompany;
	private TextView tveName;
	private TextView tvDept;
	private TextView tvPosition;
	private TextView tvMobilephone;
	private TextView tvEmail;
	private TextView tvTime;
	private TextView tvSummaryOption;
	private TextView tvElseLable;
	private TextView tvElseOption;
	private TextView tvFrom;

	private LinearLayout llCall;
	private LinearLayout llElse;
	private LinearLayout llRecord;

	/**
	 * The opportunity received in the intent. The header views and the extra-info rows read from
	 * it, and its id keys the detail request.
	 */
	private Opportunity opportunity;
	/**
	 * History entries from the response, each holding only operTime and type. The list stays null
	 * unless a reply carries poologs.
	 */
	private ArrayList<Opportunity> pools;
	/**
	 * Call times from callRecords, stored as decimal strings of the createTime longs. addView
	 * parses them back with Long.valueOf.
	 */
	private ArrayList<String> calls;

	private Context context;
	private ContactsScene contactsScene;
	private int requestId;

	@Override
	protected int getLayoutResource() {
		return R.layout.opportunity_profile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		contactsScene = ContactsScene.getInstance(this);
		// The extra must be present, because initView and loadData dereference opportunity
		// straight away.
		opportunity = getIntent().getParcelableExtra(
				"bellatro.intent.action.OPPORTUNITY_DATA");

		initView();
		loadData();
	}

	private void initView() {
		setHeaderTitle(R.string.opportunity_detail);
		setHeaderLeftButtonAsBack();
		// The add button is shown for any status other than 1.
		if (opportunity.getStatus() != 1) {
			setHeaderRightButton(R.string.opportunity_add);
		}
		this.tvName = (TextView) findViewById(R.id.tv_opportunity_name);
		this.tvCompany = (TextView) findViewById(R.id.tv_opportunity_company);
		this.tveName = (TextView) findViewById(R.id.tv_opportunity_eName);
		this.tvDept = (TextView) findViewById(R.id.tv_opportunity_dept);
		this.tvPosition = (TextView) findViewById(R.id.tv_opportunity_position);
		this.tvMobilephone = (TextView) findViewById(R.id.tv_opportunity_mobilephone);
		this.tvEmail = (TextView) findViewById(R.id.tv_opportunity_email);
		this.llCall = (LinearLayout) findViewById(R.id.ll_call);
		this.llElse = (LinearLayout) findViewById(R.id.ll_else);
		this.llRecord = (LinearLayout) findViewById(R.id.ll_record);
		this.tvFrom = (TextView) findViewById(R.id.tv_opp_from);
	}

	@Override
	protected void onHeaderRightClick() {
		// Builds a Customer from the opportunity's name, company and mobile, plus the signed-in
		// account's company id and uid, and sends it to checkCustomer. The reply goes to
		// OppHttpCallBack's CHECK branch. Nothing is sent without the respool-get permission.
		if (PermissionFunc.hasRespoolGetPermission(true)) {
			RequestIds.setUid(requestId);
			Customer c = new Customer();
			 c.id = "123";
			c.chineseName = opportunity.getUserName();
			c.company = opportunity.getCompany();
			c.setMobilePhone(opportunity.getMobile());
			c.companyId = Account.getAccount(this).getCompanyId();
			c.uid = Account.getAccount(this).getUid();
			contactsScene.checkCustomer(c, new OppHttpCallBack(CHECK,
					opportunity));
		}
	}

	/**
	 * Shows the load dialog, then requests the detail for opportunity.id. The success, failure and
	 * onFinish paths each dismiss the dialog.
	 */
	public void loadData() {
		getHelper().showSimpleLoadDialog();
		HttpCallback httpCallback = new HttpCallback() {

			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				if (responseContent.isSuccess()) {
					JsonParser mParser = new JsonParser();
					HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
					String data = info.getData();
					// The data string must parse as a JSON object. poologs and callRecords are
					// each optional, and a missing one leaves its list null.
					JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
					JsonElement poologsElement = jsonObject.get("poologs");
					 if (poologsElement != null) {
						JsonArray poologs = poologsElement
								.getAsJsonArray();
						pools = new ArrayList<Opportunity>();
						for (JsonElement element : poologs) {
							// This local shadows the field only inside the loop. The header text
							// below still reads the intent's opportunity.
							Opportunity opportunity = new Opportunity();
							JsonObject poolog = element.getAsJsonObject();
							long operTime = poolog.get("operTime").getAsLong();
							int type = poolog.get("type").getAsInt();
							opportunity.setOperTime(operTime);
							opportunity.setType(type);
							pools.add(opportunity);
						}
					}
					JsonElement callElement = jsonObject
							.get("callRecords");
					if (callElement != null) {
						JsonArray callRecords = callElement
								.getAsJsonArray();
						calls = new ArrayList<String>();
						for (JsonElement element : callRecords) {
							JsonObject call = element.getAsJsonObject();
							long callTime = call.get("createTime").getAsLong();
							calls.add(callTime + "");
						}
					}
					// Header text comes from the intent's opportunity, not from the response,
					// which supplies only the two history lists.
					tvName.setText(opportunity.getUserName());
					tvCompany.setText(opportunity.getCompany());
					tveName.setText(opportunity.getEnglishName());
					tvDept.setText(opportunity.getDepartment());
					tvPosition.setText(opportunity.getJob());
					tvMobilephone.setText(opportunity.getMobile());
					tvEmail.setText(opportunity.getEmail());
					// The source view keeps its layout visibility unless a source value is
					// present.
					if (!TextUtils.isEmpty(opportunity.getCustomerFrom())) {
						tvFrom.setText(opportunity.getCustomerFrom());
						tvFrom.setVisibility(View.VISIBLE);
					}
					addView();
					getHelper().dismissSimpleLoadDialog();
				} else {
					// A non-success reply goes to the failure path with a null error, so the token
					// check and the dialog dismissal run in one place.
					onHttpFailtrue(requestId, null, responseContent);
				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error,
					HttpResponseBaseInfo responseContent) {
				// Only the first error is inspected. When its id is user.token.invalid, a long
				// toast is shown and MeScene signs out from this activity; any other error only
				// closes the dialog.
				if (!responseContent.isSuccess()) {
					HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
					final String id = e.getMessgeId();
					if ("user.token.invalid".equals(id)) {
						Toast.makeText(context, "您的账号已在其他设备登录",
								Toast.LENGTH_LONG).show();
						MeScene mMeScene = new MeScene(context);
						mMeScene.signOut(OpportunityDetailActivity.this);
					}

				}
				getHelper().dismissSimpleLoadDialog();
			}

			@Override
			public void onFinish(int requestId) {
				getHelper().dismissSimpleLoadDialog();
			}

			@Override
			public int getRequestId() {
				return 0;
			}
		};
		contactsScene.getOpportunityDetail(opportunity.id, httpCallback);
	}

	/**
	 * Appends rows rather than replacing them, so each call adds another set; loadData calls it
	 * once per successful reply. Call rows go to llCall, history rows to llRecord and the optional
	 * fields to llElse.
	 */
	@SuppressLint("InflateParams") private void addView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (calls != null && calls.size() > 0) {
			for (String t : calls) {
				View view = inflater.inflate(R.layout.item_summary, null);
				tvTime = (TextView) view.findViewById(R.id.tv_summary_time);
				tvSummaryOption = (TextView) view
						.findViewById(R.id.tv_summary_option);
				tvTime.setText(DateUtil.formatToMillDate(Long.valueOf(t)));
				tvSummaryOption.setText(R.string.opportunity_call);
				llCall.addView(view);
			}
		}

		if (pools != null && pools.size() > 0) {
			for (Opportunity opp : pools) {
				View view = inflater.inflate(R.layout.item_summary, null);
				tvTime = (TextView) view.findViewById(R.id.tv_summary_time);
				tvSummaryOption = (TextView) view
						.findViewById(R.id.tv_summary_option);
				tvTime.setText(DateUtil
						.formatToMillDate(opp.getOperTime()));
				int type = opp.getType();
				// Types 1, 2 and 3 map to the set, get and out strings. Any other type leaves the
				// option text as item_summary inflated it.
				switch (type) {
				case 1:
					tvSummaryOption.setText(R.string.opportunity_set);
					break;
				case 2:
					tvSummaryOption.setText(R.string.opportunity_get);
					break;
				case 3:
					tvSummaryOption.setText(R.string.opportunity_out);
					break;
				}
				llRecord.addView(view);
			}
		}

		// Each optional row is added only when its value is not the empty string. llElse therefore
		// ends with zero to five rows, in the order platform, version, message, level, code.
		if (!opportunity.getCustomerPlatform().equals("")) {
			View viewElse = inflater.inflate(R.layout.item_else, null);
			tvElseLable = (TextView) viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption = (TextView) viewElse
					.findViewById(R.id.tv_else_option);

			tvElseLable.setText(R.string.opportunity_platform);
			tvElseOption.setText(opportunity.getCustomerPlatform());
			llElse.addView(viewElse);
		}

		if (!opportunity.getVersion().equals("")) {
			View viewElse = inflater.inflate(R.layout.item_else, null);
			tvElseLable = (TextView) viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption = (TextView) viewElse
					.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_version);
			tvElseOption.setText(opportunity.getVersion());
			llElse.addView(viewElse);
		}

		if (!opportunity.getMessage().equals("")) {
			View viewElse = inflater.inflate(R.layout.item_else, null);
			tvElseLable = (TextView) viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption = (TextView) viewElse
					.findViewById(R.id.tv_else_option);
			tvElseLable.setText(R.string.opportunity_message);
			tvElseOption.setText(opportunity.getMessage());
			llElse.addView(viewElse);
		}

		if (!opportunity.getCustomerLevel().equals("")) {
			View viewElse = inflater.inflate(R.layout.item_else, null);
			tvElseLable = (TextView) viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption = (TextView) viewElse
					.findViewById(R.id.tv_else_option);

			tvElseLable.setText(R.string.opportunity_level);
			tvElseOption.setText(opportunity.getCustomerLevel());
			llElse.addView(viewElse);
		}

		if (!opportunity.getCustomerCode().equals("")) {
			View viewElse = inflater.inflate(R.layout.item_else, null);
			tvElseLable = (TextView) viewElse.findViewById(R.id.tv_else_lable);
			tvElseOption = (TextView) viewElse
					.findViewById(R.id.tv_else_option);

			tvElseLable.setText(R.string.opportunity_code);
			tvElseOption.setText(opportunity.getCustomerCode());
			llElse.addView(viewElse);
		}
	}

	@Override
	public void filling(Opportunity opp) {
		// Claims the opportunity the popup hands back, using the same OPP-tagged reply handling as
		// a direct claim.
		contactsScene.toGet(opp, new OppHttpCallBack(OPP, opp));
	}

	@Override
	public void fillingContact(Contact contact) {
	}

	/**
	 * One instance serves one request. The request tag selects the branch, and only the CHECK
	 * branch reads opp, passing it on to the popup or to toGet.
	 */
	private class OppHttpCallBack implements HttpCallback {
		private int request;
		private Opportunity opp;

		public OppHttpCallBack(int request, Opportunity opp) {
			this.request = request;
			this.opp = opp;
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			switch (request) {
			case CHECK:
				HttpResponseStringInfo inf = (HttpResponseStringInfo) responseContent;
				// Any retCode other than 1 reports failure. The data is parsed as a count: above zero
				// shows the popup so the user can choose, and zero or below claims directly.
				if (inf.getRetCode() == 1) {
					// parseInt throws on data that is not an integer string. For example, data "2"
					// opens the popup and "0" sends the claim at once.
					if (Integer.parseInt(inf.getData()) > 0) {
						new CheckCustomerPop(context, opp,
								null, OpportunityDetailActivity.this)
								.showPop();
					} else {
						// The OPP branch reads only the response, so this callback needs no
						// opportunity.
						contactsScene.toGet(opp, new OppHttpCallBack(OPP, null));
					}
				} else {
					ToastUtil.makeText(context, "领取失败");
				}
				break;
			case OPP:
				if (responseContent.isSuccess()) {
					// The claim succeeded, so the add button is hidden and cannot be pressed again
					// for this opportunity.
					getRightButtonView().setVisibility(View.GONE);
					HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
					String data = info.getData();
					JsonParser mParser = new JsonParser();
					JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
					Customer c = new Customer();
					// id, uid, companyId, createTime and updateTime are read without a has()
					// check, so the reply must carry them. The other fields are copied only when
					// present.
					c.id = jsonObject.get("id").getAsString();
					c.uid = jsonObject.get("uid").getAsString();
					if (jsonObject.has("chName"))
						c.chineseName = jsonObject.get("chName").getAsString();
					if (jsonObject.has("company"))
						c.company = jsonObject.get("company").getAsString();
					if (jsonObject.has("regressTime"))
						c.regressTime = jsonObject.get("regressTime")
								.getAsLong();
					if (jsonObject.has("filingStatus"))
						c.filingStatus = jsonObject.get("filingStatus")
								.getAsInt();
					c.companyId = jsonObject.get("companyId").getAsString();
					c.createTime = jsonObject.get("createTime").getAsLong();
					c.updateTime = jsonObject.get("updateTime").getAsLong();
					if (jsonObject.has("mobilephone"))
						c.setMobilePhone(jsonObject.get("mobilephone")
								.getAsString());
					if (jsonObject.has("enName"))
						c.setEnglishName(jsonObject.get("enName").getAsString());
					if (jsonObject.has("customerFrom"))
						c.customerFrom = jsonObject.get("customerFrom")
								.getAsString();

					// Email, department and job are packed into a JSON string stored in extField.
					// A field the reply lacks is left out, so a reply with none of them gives
					// "{}".
					JSONObject json = new JSONObject();
					try {
						if (jsonObject.has("email1"))
							json.put("email1", jsonObject.get("email1")
									.getAsString());
						if (jsonObject.has("department"))
							json.put("department", jsonObject.get("department")
									.getAsString());
						if (jsonObject.has("job"))
							json.put("job", jsonObject.get("job").getAsString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					c.extField = json.toString();
					// The customer is saved first, and then its row is updated by id: updateTime
					// becomes the current time and syncState becomes the Synced remark.
					contactsScene.saveCustomerFromOpp(c);
				
					String id = jsonObject.get("id").getAsString();
					Map<String, Object> updateColumn = new HashMap<String, Object>();
					updateColumn.put("updateTime", System.currentTimeMillis());
					// 设置成已同步
					updateColumn.put("syncState",
							SyncState.Synced.getRemark());
					contactsScene.updateCustomerColumnsById(
							updateColumn, id);
					
					ToastUtil.makeText(context, "领取成功");
				} else {
					onHttpFailtrue(requestId, null, responseContent);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			// Both tags show the same claim-failed toast; any other tag skips it.
			switch (request) {
			case CHECK:
			case OPP:
				ToastUtil.makeText(OpportunityDetailActivity.this, "领取失败");
				break;
			}
			// Unlike the detail request's handler, a token-invalid error here only shows the toast
			// and does not sign out.
			if (!responseContent.isSuccess()) {
				HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
				final String id = e.getMessgeId();
				if ("user.token.invalid".equals(id)) {
					Toast.makeText(OpportunityDetailActivity.this,
							"您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onFinish(int requestId) {

		}

		@Override
		public int getRequestId() {
			return 0;
		}
	}
}
