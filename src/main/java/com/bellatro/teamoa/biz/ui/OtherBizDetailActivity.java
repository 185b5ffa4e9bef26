/*
 * Shows a read-only detail screen for one business passed in by intent, together with its
 * follow-up history. onCreate reads the business, the person-in-charge name and the follow records
 * from intent extras. init then registers with the application bus and loads the state lookup and
 * contacts scene, and initView finds the views before bindData fills the fields and refreshUi
 * builds the history rows. refreshUi sorts the records newest first and hands each one to
 * addRecord, which fills avatar, type, content and date according to the record's follow type. The
 * product and task rows open list screens keyed by the business id, and onDestroy undoes the bus
 * registration made in init.
 */
package com.bellatro.teamoa.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.RecordPicAdapter;
import com.bellatro.teamoa.biz.scenes.BizDummy;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.product.ui.ProductsActivity;
import com.bellatro.teamoa.task.ui.OrtherTaskActivity;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.views.imagescan.ImageUrlsData;
import com.bellatro.teamoa.views.imagescan.PictureViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class OtherBizDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int REQUEST_CODE_REMARK = 2;

	private static final int REQUEST_CODE_TASK_COUNT = 1;

	/**
	 * Business shown on this screen, read from the BIZ_DATA extra; bindData and onClick both read
	 * it.
	 */
	private BizDummy mBiz;
	/**
	 * Intent extra key for the person-in-charge name, which is shown as given in the charger field
	 * rather than looked up from the business.
	 */
	public static final String EXTRA_ORTHERBIZ_CHAGERNAME = "extra_ortherbiz_chagername";

	private TextView bizNameTxt;
	private TextView bizStateTxt;
	private TextView bizPriceTxt;
	private TextView bizChagerTxt;
	private TextView bizTaskCountTxt;
	private int mTaskCount;
	private int mRemarkCount;
	private ImageView mySwitch;
	private BizScene mBizScene;
	private LinearLayout isEmty;
	private LinearLayout addRow;
	private ImageView productArrow;
	private TextView bizProduct;
	/**
	 * Maps a business state id to its BizState, so bindData can turn the numeric state into a
	 * display name.
	 */
	private SparseArray<BizState> bizStateArray;
	/**
	 * Follow records from the intent; may be null, and refreshUi sorts this list in place.
	 */
	private List<FollowRecord> records;
	private TextView bizRelatedCustomersTxt;
	private ImageView taskkArrow;
	private ContactsScene mcontactSence;
	String chagerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBizScene = new BizScene(this);
		mBiz = (BizDummy) getIntent().getParcelableExtra(
				"bellatro.intent.extra.BIZ_DATA");
		chagerName = getIntent().getStringExtra(EXTRA_ORTHERBIZ_CHAGERNAME);
		records = getIntent().getParcelableArrayListExtra(
				"bellatro.intent.extra.OTHER_BIZ_FOLLOW");

		// init must run before initView, because bindData reads bizStateArray and addRecord uses
		// mcontactSence.
		init();
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_detail;
	}

	private void initView() {
		setHeaderTitle(R.string.biz_detail);
		setHeaderLeftButtonAsBack();

		mySwitch = (ImageView) findViewById(R.id.mySwitch);
		bizNameTxt = (TextView) findViewById(R.id.biz_name_text);
		bizStateTxt = (TextView) findViewById(R.id.biz_state_text);
		bizPriceTxt = (TextView) findViewById(R.id.biz_price_text);
		bizChagerTxt = (TextView) findViewById(R.id.biz_charger_text);
		bizTaskCountTxt = (TextView) findViewById(R.id.biz_task_count);
		bizRelatedCustomersTxt = (TextView) findViewById(R.id.biz_customer_text);
		productArrow = (ImageView) findViewById(R.id.product_arrow);
		bizProduct = (TextView) findViewById(R.id.biz_product);
		taskkArrow = (ImageView) findViewById(R.id.task_arrow);
		isEmty = (LinearLayout) findViewById(R.id.is_emty);
		addRow = (LinearLayout) findViewById(R.id.add_row);

		findViewById(R.id.ln_biz_product).setOnClickListener(this);
		findViewById(R.id.task_count_container).setOnClickListener(this);
		bindData();
		refreshUi();
	}

	@Override
	protected void onHeaderRightClick() {
	}

	private void init() {
		// Registration on the shared bus; the matching unregister is in onDestroy.
		NoteApplication.bus.register(this);
		bizStateArray = AppConfig.getInstance(this).getBizStateSparaseArray();
		new BizScene(this);
		mcontactSence = ContactsScene.getInstance(this);
	}

	private void refreshUi() {
		// Clears existing rows first so that a repeated call rebuilds the history instead of
		// appending duplicates.
		addRow.removeAllViews();

		if (records != null && records.size() > 0) {
			// 排序
			Collections.sort(records, new SortByTime());
			for (int i = 0; i < records.size(); i++) {
				addRecord(records.get(i));
			}
			// The is_emty container is made visible only when at least one record row was added,
			// and hidden for a null or empty list.
			isEmty.setVisibility(View.VISIBLE);
		} else {
			isEmty.setVisibility(View.GONE);
		}

	}

	private void bindData() {
		bizNameTxt.setText(mBiz.getBizName());
		int code = mBiz.getBizstateId();
		// The state name comes from the app configuration lookup keyed by the business's state id.
		BizState bizState = bizStateArray.get(code);
		bizStateTxt.setText(bizState.getName());
		bizPriceTxt.setText(mBiz.getBizMoney());
		bizChagerTxt.setText(chagerName);
		// Converts the numeric task count to text, e.g. 3 becomes "3".
		bizTaskCountTxt
				.setText(new StringBuilder(String.valueOf(mBiz.getTaskCount()))
						.toString());
		bizProduct.setText(mBiz.getProductNames());
		// Empty customer names are shown as a single space.
		bizRelatedCustomersTxt.setText(StringUtils.isEmpty(mBiz.getCusNames())?" ":mBiz.getCusNames());
		// An important value of 1 shows the open icon; any other value shows the close icon.
		mySwitch.setBackgroundResource(mBiz.getImportant() == 1 ? R.drawable.open_icon
				: R.drawable.close_icon);
		// Each arrow is shown only for a positive count, which matches the guards in onClick that
		// ignore taps on empty rows.
		productArrow.setVisibility(mBiz.getProductCount() > 0 ? View.VISIBLE
				: View.GONE);
		taskkArrow.setVisibility(mBiz.getTaskCount() > 0 ? View.VISIBLE
				: View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ln_biz_product: {
			// Tapping the product row does nothing when the business has no product names.
			if (mBiz != null && StringUtils.isEmpty(mBiz.getProductNames())) {
				return;
			}
			JTIntent intent = new JTIntent(this, ProductsActivity.class);

			intent.putExtra(ProductsActivity.EXTRA_BIZ_ID, mBiz.getId());
			startActivityWithSlide(intent);

			break;
		}

		case R.id.task_count_container: {
			// Tapping the task row does nothing when the task count is zero or below.
			if (mBiz != null && mBiz.getTaskCount() <= 0) {
				return;
			}
			JTIntent intent = new JTIntent(this, OrtherTaskActivity.class);
			intent.putExtra(OrtherTaskActivity.EXTRA_BIZ_ID, mBiz.getId());
			startActivityWithSlide(intent);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Inflates one history row for a follow record and appends it to addRow; the row text depends
	 * on the record's follow type.
	 */
	private void addRecord(final FollowRecord followRecord) {

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.item_add_follow, null);
		ImageView userIcon = (ImageView) view.findViewById(R.id.user_icon);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView type = (TextView) view.findViewById(R.id.tv_type);
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		TextView date = (TextView) view.findViewById(R.id.follow_date);
		GridView gv = (GridView) view.findViewById(R.id.gridView1);

		/** 绑定头像 */
		String userId = followRecord.getCreateUserId();
		Member member = mcontactSence.queryMemberById(userId);
		// The same default user photo is used for an empty URI, for a failed load and while
		// loading.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// 设置下载的图片是否缓存在内存中
		builder.cacheInMemory(true);
		// 设置下载的图片是否缓存在SD卡中
		builder.cacheOnDisk(true);
		builder.showImageForEmptyUri(R.drawable.user_photo);
		builder.showImageOnFail(R.drawable.user_photo);
		builder.showImageOnLoading(R.drawable.user_photo);
		DisplayImageOptions mOptions = builder.build();
		// The default photo is set directly when the creator is not found among contacts or
		// ImageManager reports that nothing was displayed.
		boolean isDisplay = false;
		if (member != null) {
			isDisplay = ImageManager.displayImage("", member.getAvatarUrl(),
					userIcon, mOptions);
		}
		if (!isDisplay) {
			userIcon.setImageResource(R.drawable.user_photo);
		}

		name.setText(followRecord.getCreateUserName());

		try {
			// The picture grid is hidden by default and shown only for type 1001 records that have
			// picture URLs.
			gv.setVisibility(View.GONE);
			// 如果是签到
			if (followRecord.getFollowType() == 1001) {
				type.setText("签到" + " " + followRecord.getAddress());
				if (!StringUtils.isEmpty(followRecord.getPicUrl())) {
					gv.setVisibility(View.VISIBLE);
					// picUrl is a comma-separated list, e.g. "a.jpg,b.jpg" gives two grid cells;
					// the same array is later passed to the picture viewer.
					final String[] urls = followRecord.getPicUrl().split(",");
					RecordPicAdapter adapter = new RecordPicAdapter(this, urls);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id) {
							// Tapping a cell with a non-empty URL opens PictureViewActivity with
							// every URL and the tapped index, so the viewer can page through all
							// pictures.
							if (StringUtils.isNotEmpty(urls[position])) {

								ImageUrlsData data = new ImageUrlsData();
								data.setUrls(urls);
								data.setPosition(position);
								Intent intent = new Intent(
										OtherBizDetailActivity.this,
										PictureViewActivity.class);
								intent.putExtra("data", data);
								startActivity(intent);

							}

						}
					});
					gv.setAdapter(adapter);
				}

			}

			// 不是签到
			else {
				type.setText(followRecord.getFollowName());
			}

			// Most types parse recordContent as JSON and read destName, plus sourceName for type
			// 1003; if a key is missing the content text is left unchanged, and unknown types show
			// the raw recordContent.
			if (followRecord.getFollowType() == 1001) {
				// 签到
				JSONObject jsonObject = new JSONObject(
						followRecord.getRecordContent());
				if (jsonObject.has("destName")) {
					content.setText(jsonObject.getString("destName"));
				}
			} else if (followRecord.getFollowType() == 1002) {
				// 变更负责人
				JSONObject jsonObject = new JSONObject(
						followRecord.getRecordContent());
				if (jsonObject.has("destName")) {
					content.setText("业务的负责人变更为" + "   "
							+ jsonObject.getString("destName"));
				}
			} else if (followRecord.getFollowType() == 1003) {
				// 状态变更
				JSONObject jsonObject = new JSONObject(
						followRecord.getRecordContent());
				if (jsonObject.has("sourceName")
						&& jsonObject.has("destName")) {
					// Content is built from both keys, e.g. sourceName "A" and destName "B"
					// produce the state-change sentence from A to B.
					content.setText("业务状态由" + "  " + jsonObject.getString("sourceName") + " 变为" +"  " + jsonObject.getString("destName"));
				}
			} else if (followRecord.getFollowType() == 1004) {
				// 取消重点关注
				content.setText("业务取消了 重点关注");
			} else if (followRecord.getFollowType() == 1005) {
				// 设置重点关注
				content.setText("业务设为  重点关注");
			} else if (followRecord.getFollowType() == 1006) {
				// 新增任务
				JSONObject jsonObject = new JSONObject(
						followRecord.getRecordContent());
				if (jsonObject.has("destName")) {
					content.setText("新增了一个任务" + "   "
							+ jsonObject.getString("destName"));
				}
			} else if (followRecord.getFollowType() == 1007) {
				// 关联客户
				JSONObject jsonObject = new JSONObject(
						followRecord.getRecordContent());
				if (jsonObject.has("destName")) {
					content.setText("关联了客户" + "   "
							+ jsonObject.getString("destName"));
				}
			} else if (followRecord.getFollowType() == 1008) {
				// 新建业务
				JSONObject jsonObject = new JSONObject(
						followRecord.getRecordContent());
				if (jsonObject.has("destName")) {
					content.setText("新建了业务" + "   "
							+ jsonObject.getString("destName"));
				}
			} else {
				content.setText(followRecord.getRecordContent());
			}

		} catch (Exception e) {
			// Any failure, such as recordContent that is not valid JSON, is only printed; the row
			// still gets its date and is still added.
			e.printStackTrace();
		}
		// createTime is used both for this date text and for sorting in SortByTime.
		date.setText(DateUtil.formatToMillDate(followRecord.createTime));

		addRow.addView(view);

	}

	/**
	 * Orders records by createTime descending, e.g. 200 sorts before 100; Long.compare avoids the
	 * overflow that subtracting two longs could cause.
	 */
	class SortByTime implements Comparator<FollowRecord> {
		@Override
		public int compare(FollowRecord o1, FollowRecord o2) {
			return Long.compare(o2.createTime, o1.createTime);
		}
	}
}
