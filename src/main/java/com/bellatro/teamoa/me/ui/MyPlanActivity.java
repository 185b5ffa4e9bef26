/*
 * Shows work plans on a calendar: either the signed-in user's own plans, loaded in the background,
 * or another member's plans, passed in with the launching intent. Plans are keyed by their
 * creation day into a map. The calendar marks those days, and the date listener reads the map to
 * fill the name, date and content views. In self mode, the header button and taps on the content
 * open EditablePlanActivity, a successful return reloads the plans, and a long press on the
 * content copies it to the clipboard. The background task writes mMember and plans, which the
 * header button and the date listener read later.
 */
package com.bellatro.teamoa.me.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.ui.view.CalendarView;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作计划
 * 1.可以查看指定人的计划
 * 2.也可以查看自己新建的计划
 */
public class MyPlanActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {

	private static final String TAG = MyPlanActivity.class.getSimpleName();

	/** 写计划 */
	private static final int REQUEST_CODE_WRITE_PLAN = 1;
	private TextView mName;
	private TextView mDate;
	private TextView mContent;
	private CalendarView mCalendarView;
	private MeScene mMeScene;
	/**
	 * Time in milliseconds of the day last chosen on the calendar. It stays 0 until the date
	 * listener runs, and is passed to the editor as createTime for a new plan.
	 */
	private long mSelectedTime;
	/**
	 * True when no contact extra was passed; this turns on the new button, tap-to-edit and
	 * long-press copy.
	 */
	private boolean mForSelf;
	/**
	 * Plans keyed by their formatted creation day. It is null until loaded, so the calendar only
	 * receives it once it is non-null.
	 */
	private Map<String, PlanInfo> mPlansMap;
	private Member mMember;
	/**
	 * Own plans from the last query, assigned only by the background task. The header button scans
	 * it for a plan already on the selected day.
	 */
	private List<PlanInfo> plans;
	private Contacts mContacts;
	private String uid;
	private ContactsScene mContactsScene;
	private LinearLayout mContentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		initView();
	}

	/**
	 * Decides the mode before initView runs, because initView reads mForSelf and, for another
	 * member, the plan map built here.
	 */
	private void init() {
		mMeScene = new MeScene(this);
		uid = Account.getAccount(this).getUid();
		mContactsScene = ContactsScene.getInstance(this);

		// 获取通讯录联系人
		mContacts = getIntent().getParcelableExtra(
				"bellatro.intent.extra.CONTACT");
		// A contact extra means another member's plans. These come from the intent's plan array,
		// which must be present because createEventsByPlans iterates it directly. The contact is
		// read as a Member so the date listener can show its name.
		if (mContacts != null) {
			mForSelf = false;
			mMember = (Member) mContacts;

			// 获取计划列表
			List<PlanInfo> plans = getIntent().getParcelableArrayListExtra(
					"bellatro.intent.extra.PLAN_DATA_ARRAY");
			// 初始化本地计划数据
			mPlansMap = createEventsByPlans(plans);
		} else {
			mForSelf = true;

			// The task's onPostExecute runs on the main thread after onCreate returns, so the
			// views found in initView are ready when it uses them.
			new QueryReportTask().execute();
		}
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		mName = (TextView) findViewById(R.id.name);
		mDate = (TextView) findViewById(R.id.date);
		mContent = (TextView) findViewById(R.id.content);
		mContentLayout = (LinearLayout) findViewById(R.id.content_no_emty);
		mContent.setMovementMethod(new ScrollingMovementMethod());
		
		if (mForSelf) {
			setHeaderTitle(R.string.me_daily_plan);
			setHeaderRightButton(R.string.new_button);
			
			mContent.setOnClickListener(this);
			mContent.setOnLongClickListener(this);
		} else {
			setHeaderTitle(mContacts.getFullName() + "" + "的工作计划");
		}

		mCalendarView = (CalendarView) findViewById(R.id.report_calendar);
		mCalendarView.setOnDateChangeListener(dateChange);
		// Only the other-member mode has a map at this point; in self mode the task supplies it
		// later.
		if (mPlansMap!=null&&mPlansMap.size() > 0) {
			mCalendarView.setEventsByPlan(mPlansMap);
		}
	}

	/**
	 * Formats each plan's creation time with DateUtil.DATE_PATTERN to get a day key. Two plans on
	 * the same day share a key, so the later one in the list replaces the earlier.
	 */
	private Map<String, PlanInfo> createEventsByPlans(
			List<PlanInfo> plans) {
		Map<String, PlanInfo> events = new HashMap<String, PlanInfo>();
		for (PlanInfo info : plans) {
			long time = info.createTime;

			String date = DateFormat.format(DateUtil.DATE_PATTERN, time)
					.toString();
			events.put(date, info);

		}
		return events;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the editor reports success, so a cancelled edit leaves the calendar as
		// it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_WRITE_PLAN:
				new QueryReportTask().execute();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * If any stored plan falls on the same calendar day as mSelectedTime, a toast naming that day
	 * is shown and the editor is not opened for a new plan.
	 */
	@Override
	protected void onHeaderRightClick() {
		//判断权限
		if (!PermissionFunc.hasWorkplanAddPermission(true)) return;
		
		for (PlanInfo info : plans) {
			if (isSameDay(info.createTime)) {
				String date = DateFormat.format("yyyy-MM-dd", mSelectedTime).toString();
				Toast.makeText(this, date+ "已提交过计划了！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		gotoEditablePlanActivity(null);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.my_plan;
	}

	/**
	 * Opens the editor for the plan held in the content view's tag, which the date listener sets
	 * when the chosen day has a plan.
	 */
	@Override
	public void onClick(View v) {
		//判断权限
		if (!PermissionFunc.hasWorkplanEditPermission(true))return;
				
		TextView tv = getReportContentView(v);

		PlanInfo info = (PlanInfo) tv.getTag();
		if (info != null) gotoEditablePlanActivity(info);
	}

	/**
	 * A null plan means a new one, and the editor then gets only the selected day as createTime.
	 * Either way, the result comes back through onActivityResult.
	 */
	private void gotoEditablePlanActivity(PlanInfo info) {
		Intent intent = new Intent(this, EditablePlanActivity.class);
		if (info != null) {
			intent.putExtra("bellatro.intent.extra.PLAN_DATA", info);
		} else {
			intent.putExtra("createTime",
					mSelectedTime);
		}
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivityForResult(intent, REQUEST_CODE_WRITE_PLAN);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onLongClick(View v) {
		TextView tv = getReportContentView(v);

		String text = tv.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (Build.VERSION.SDK_INT >= 11) {
				ClipData clipData = ClipData.newPlainText(null, text);

				clipManager.setPrimaryClip(clipData);
			} else {
				clipManager.setText(text);
			}

			Toast.makeText(this, "内容已经复制到剪切板", Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	/**
	 * Maps the touched view to the text view holding the plan: a ViewGroup yields its second
	 * child, and a TextView yields itself. Anything else yields a new empty TextView, whose empty
	 * text and null tag make both handlers do nothing.
	 */
	private TextView getReportContentView(View v) {
		TextView tv = null;
		if (v instanceof ViewGroup) {
			tv = (TextView) ((ViewGroup) v).getChildAt(1);
		} else if (v instanceof TextView) {
			tv = (TextView) v;
		} else {
			tv = new TextView(this);
		}

		return tv;
	}

	/** 判断是否是同一天 */
	private boolean isSameDay(long when) {
		// Splits both times into local year, month and day of month, so 09:00 and 21:00 on one
		// calendar day compare equal.
		Time time = new Time();

		time.set(when);
		int thenYear = time.year;
		int thenMonth = time.month;
		int thenDay = time.monthDay;

		time.set(mSelectedTime);
		return (thenYear == time.year) && (thenMonth == time.month)
				&& (thenDay == time.monthDay);
	}

	/**
	 * Hides the content area when nothing is selected or the chosen day has no plan; mSelectedTime
	 * is only updated when a day is selected. It reads mPlansMap directly, so the plans must
	 * already be loaded.
	 */
	private CalendarView.OnDateChangeListener dateChange = new CalendarView.OnDateChangeListener() {
		@Override
		public void onDateChanged(long time) {
			if (!mCalendarView.hasSelected()) {
				// 如果什么都没选择
				mContentLayout.setVisibility(View.GONE);
			} else {
				mContentLayout.setVisibility(View.VISIBLE);
				mSelectedTime = time;

				String date = DateFormat
						.format(DateUtil.DATE_PATTERN, time).toString();
				PlanInfo info = mPlansMap.get(date);
				if (info != null) {
					// This is the passed contact for another member, or the signed-in user's
					// record that the task looked up in self mode.
					String fullName = mMember.getFullName();

					mName.setText(fullName);
					mDate.setText(date);
					mContent.setText(info.getContent());
					mContent.setTag(info);
				} else {
					mContentLayout.setVisibility(View.GONE);
					
					TextView rightButton = getRightButtonView();
					// Makes the header button clickable when the chosen day has no plan.
					if (rightButton != null) rightButton.setClickable(true);
				}
			}
		}
	};

	/**
	 * Looks up the user's member record and plans off the main thread. It then hands the day map
	 * to the calendar on the main thread, between showing and dismissing the loading dialog.
	 */
	private class QueryReportTask extends
			AsyncTask<Void, Integer, Map<String, PlanInfo>> {

		@Override
		protected Map<String, PlanInfo> doInBackground(Void... params) {
			mMember = mContactsScene.queryMemberById(uid);
			plans = mMeScene.queryPlan();
			Map<String, PlanInfo> events = createEventsByPlans(plans);

			return events;
		}

		@Override
		protected void onPreExecute() {
			getHelper().showSimpleLoadDialog();
		}

		@Override
		protected void onPostExecute(Map<String, PlanInfo> result) {
			mPlansMap = result;
			mContentLayout.setVisibility(View.VISIBLE);
			mCalendarView.setEventsByPlan(mPlansMap);

			getHelper().dismissSimpleLoadDialog();
		}

	}

}
