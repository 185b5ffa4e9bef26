/*
 * Shows the signed-in user's daily reports on a calendar. For a chosen day that has a report, it
 * also shows the report's content, its comments, and counts of phone and check-in records on that
 * day. Reports load in a background task into a day-keyed map, which the date listener reads each
 * time a day is picked. The header button opens EditableReportActivity for a new report unless one
 * already exists for the selected day, tapping the content edits the shown report, and a
 * successful return reloads the map. The listener stores the day bounds in fields that both
 * counting methods read, so the bounds must be set before those methods run.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.me.ui.view.CalendarView;
import com.bellatro.teamoa.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作汇报
 * 
 */
public class MyReportActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {

	private static final String TAG = MyReportActivity.class.getSimpleName();

	/** 写汇报 */
	private static final int REQUEST_CODE_WRITE_REPORT = 1;
	private CalendarView mCalendarView;
	private MeScene mMeScene;
	private ContactsScene mContactsScene;
	CheckinScene checkinScene;
	private Member mMember;
	/**
	 * Reports keyed by formatted creation day, null until the first load finishes. The date
	 * listener reads it directly, so it relies on that load having completed.
	 */
	private Map<String, ReportInfo> mReportsMap;
	private List<ReportInfo> reports;
	private TextView mDate;
	private TextView mContent;
	/**
	 * Time of the chosen day, 0 until the listener runs; it is passed to the editor as createTime
	 * for a new report.
	 */
	private long mSelectedTime;
	private TextView myTelTotal;
	private TextView myCheckinTotal;
	private String uid;
	private JsonParser parser;
	private Account account;
	private LinearLayout addComment;
	ContactsScene contactsScene;
	/**
	 * Local midnight and last millisecond of the selected day, set by the date listener and read
	 * by both counting methods.
	 */
	long dayStartTime;
	long dayEndTime;
	private LinearLayout contentNoEmty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactsScene = ContactsScene.getInstance(this);
		checkinScene = new CheckinScene(this);
		init();
		initView();
	}

	private void init() {
		mMeScene = new MeScene(this);
		uid = Account.getAccount(this).getUid();
		mContactsScene = ContactsScene.getInstance(this);
		account = Account.getAccount(this);
		parser = new JsonParser();
		// The task starts before initView, but its onPostExecute runs on the main thread after
		// onCreate returns, so mCalendarView is set by then.
		new QueryReportTask().execute();

	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		mDate = (TextView) findViewById(R.id.date);
		mContent = (TextView) findViewById(R.id.content);
		mContent.setMovementMethod(new ScrollingMovementMethod());
		myTelTotal = (TextView) findViewById(R.id.my_telTotal);
		myCheckinTotal = (TextView) findViewById(R.id.my_checkinTotal);
		contentNoEmty = (LinearLayout) findViewById(R.id.content_no_emty);
		addComment = (LinearLayout) findViewById(R.id.ll_my_add_comment);

		setHeaderTitle(R.string.me_daily_summary);
		setHeaderRightButton(R.string.new_button);

		mContent.setOnClickListener(this);
		mContent.setOnLongClickListener(this);

		mCalendarView = (CalendarView) findViewById(R.id.report_calendar);
		mCalendarView.setOnDateChangeListener(dateChange);
		// On first creation the map is still null here, since onPostExecute cannot run before
		// onCreate returns; the calendar gets the map there instead.
		if (mReportsMap != null && mReportsMap.size() > 0) {
			mCalendarView.setEvents(mReportsMap);
		}
	}

	/**
	 * Formats each report's creation time with DateUtil.DATE_PATTERN to get a day key. Reports
	 * from the same day collide and the later one in the list wins; the list must be non-null.
	 */
	private Map<String, ReportInfo> createEventsByReports(
			List<ReportInfo> reports) {
		Map<String, ReportInfo> events = new HashMap<String, ReportInfo>();
		for (ReportInfo info : reports) {
			long time = info.createTime;

			String date = DateFormat.format(DateUtil.DATE_PATTERN, time)
					.toString();
			events.put(date, info);

		}
		return events;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful editor result triggers a reload of the reports.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_WRITE_REPORT:
				new QueryReportTask().execute();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * If any loaded report falls on the same local day as mSelectedTime, a toast names that day
	 * and the editor is not opened. This relies on the reports list having loaded.
	 */
	@Override
	protected void onHeaderRightClick() {
		for (ReportInfo info : reports) {
			if (isSameDay(info.createTime)) {
				String date = DateFormat
						.format("yyyy-MM-dd", mSelectedTime)
						.toString();
				Toast.makeText(this, date + "已提交过汇报了！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		gotoEditableReportActivity(null);

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.my_report;
	}

	/**
	 * The tag holds the report shown by the date listener and is cleared for days without one, so
	 * a tap on an empty day opens nothing.
	 */
	@Override
	public void onClick(View v) {
		TextView tv = getReportContentView(v);

		ReportInfo info = (ReportInfo) tv.getTag();
		if (info != null)
			gotoEditableReportActivity(info);
	}

	/**
	 * A null report opens the editor for a new one, passing only the selected day's time;
	 * otherwise the report itself is passed for editing.
	 */
	private void gotoEditableReportActivity(ReportInfo info) {
		Intent intent = new Intent(this, EditableReportActivity.class);
		if (info != null) {
			intent.putExtra("bellatro.intent.extra.REPORT_DATA", info);
		} else {
			intent.putExtra("createTime",
					mSelectedTime);
		}
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivityForResult(intent, REQUEST_CODE_WRITE_REPORT);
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
	 * Resolves the touched view to the content text view: a ViewGroup gives its second child and a
	 * TextView gives itself. Otherwise it returns a blank TextView, whose empty text and null tag
	 * make both handlers do nothing.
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
		// Compares local year, month and day of month, so two times hours apart on one calendar
		// day match.
		Time t = new Time();

		t.set(when);
		int thenYear = t.year;
		int thenMonth = t.month;
		int thenDay = t.monthDay;

		t.set(mSelectedTime);
		return (thenYear == t.year) && (thenMonth == t.month)
				&& (thenDay == t.monthDay);
	}

	/**
	 * Updates mSelectedTime on every pick, then fills or clears the report panel from the map
	 * entry for that day.
	 */
	private CalendarView.OnDateChangeListener dateChange = new CalendarView.OnDateChangeListener() {
		@Override
		public void onDateChanged(long time) {

			mSelectedTime = time;
			String newdate;
			String date = DateFormat.format(DateUtil.DATE_PATTERN, time)
					.toString();
			ReportInfo info = mReportsMap.get(date);
			// Rewrites the formatted day as year 年 month 月 day 日 using fixed offsets. This assumes
			// a yyyy-MM-dd shape: a four-digit year, a two-digit month at positions 5–6, and the
			// day from position 8 on.
			newdate = date.substring(0, 4) + "年" + date.substring(5, 7) + "月"
					+ date.substring(8) + "日";
			if (info != null) {
				// Comments for the report's id are queried synchronously on the main thread.
				List<Comment> comments = mContactsScene
						.queryCommentsByDailyId(info.id);
				contentNoEmty.setVisibility(View.VISIBLE);
				// Removes the previous day's comment rows before addRow appends this day's.
				addComment.removeAllViews();
				mDate.setText(newdate);
				mContent.setText(info.getContent());
				mContent.setTag(info);
				// The bounds run from 00:00:00.000 to 23:59:59.999 local time on the selected day.
				// They are kept in fields because both counting methods filter on these fields
				// rather than on their arguments.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date(mSelectedTime));
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				dayStartTime = cal.getTimeInMillis();

				cal = Calendar.getInstance();
				cal.setTime(new Date(mSelectedTime));
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				dayEndTime = cal.getTimeInMillis();
				// Records are fetched for the selected day.
				myTelTotal.setText(loadStatisticalOfPhone(dayStartTime, dayEndTime)
						+ "");
				myCheckinTotal.setText(loadStatisticalOfCheckIn(dayStartTime, dayEndTime)
						+ "");
				if (comments != null && comments.size() > 0) {
					addComment.setVisibility(View.VISIBLE);
					addRow(comments);
				} else {
					addComment.setVisibility(View.GONE);
				}
				mContent.setTag(info);
			} else {
				// With no report, the panel is hidden and the tag cleared, so taps and long
				// presses have nothing to act on.
				contentNoEmty.setVisibility(View.GONE);
				mDate.setText("");
				mContent.setText("");
				mContent.setTag(null);
				TextView rightButton = getRightButtonView();
				if (rightButton != null)
					rightButton.setClickable(true);
			}
		}
	};

	/**
	 * Inflates one comment row per comment and appends it to addComment; the caller clears the
	 * container first.
	 */
	private void addRow(List<Comment> commnets) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = null;
		String date;
		for (Comment c : commnets) {
			view = inflater.inflate(R.layout.item_comment, null);
			TextView commentCotent = (TextView) view
					.findViewById(R.id.comment_content);
			TextView name = (TextView) view.findViewById(R.id.comment_name);
			TextView time = (TextView) view.findViewById(R.id.comemnt_time);
			ImageView img1 = (ImageView) view.findViewById(R.id.img_1);
			ImageView img2 = (ImageView) view.findViewById(R.id.img_2);
			ImageView img3 = (ImageView) view.findViewById(R.id.img_3);
			ImageView img4 = (ImageView) view.findViewById(R.id.img_4);
			ImageView img5 = (ImageView) view.findViewById(R.id.img_5);
			ImageView[] imgs = { img1, img2, img3, img4, img5 };
			commentCotent.setText(c.getComment());
			name.setText(c.getCreateBy());
			long createTime = c.createTime;
			long currentTime = System.currentTimeMillis();
			// Counts whole minutes elapsed, rounded down, and each branch adds 1. So 0 minutes
			// gives 1分钟前, and 90 minutes gives 90/60 = 1, plus 1 = 2小时前. From seven full days on,
			// the full date is shown instead.
			long result = (currentTime - createTime) / 1000 / 60;
			if ((result) < 60) {
				date = (1 + result) + "分钟前";
			} else if ((result / 60) < 24) {
				date = (1 + result / 60) + "小时前";
			} else if (((result / 60) / 24) < 7) {
				date = (1 + ((result / 60) / 24)) + "天前";
			} else {
				date = DateUtil.formatToChinaDate(createTime);
			}
			time.setText(date);
			// Colours the first getGrade() of the five star views, so the grade is expected to be
			// from 0 to 5.
			for (int i = 0; i < c.getGrade(); i++) {
				imgs[i].setImageResource(R.drawable.ic_star_orange);
			}
			addComment.addView(view);
		}
	}

	/**
	 * Loads all reports off the main thread, then hands the day map to the calendar and closes the
	 * loading dialog on the main thread.
	 */
	private class QueryReportTask extends
			AsyncTask<Void, Integer, Map<String, ReportInfo>> {

		@Override
		protected Map<String, ReportInfo> doInBackground(Void... params) {
			reports = mMeScene.queryReport();
			Map<String, ReportInfo> events = createEventsByReports(reports);

			return events;
		}

		@Override
		protected void onPreExecute() {
			getHelper().showSimpleLoadDialog();
		}

		@Override
		protected void onPostExecute(Map<String, ReportInfo> result) {
			mReportsMap = result;
			mCalendarView.setEvents(mReportsMap);

			getHelper().dismissSimpleLoadDialog();
		}
	}

	/***
	 * 统计所选日期内的电话记录数
	 */
	public int loadStatisticalOfPhone(long sTime, long eTime) {
		// Counts the queried records whose time lies within the dayStartTime and dayEndTime
		// fields, which match the arguments when called from the date listener. A null or empty
		// result gives 0.
		List<StatisticalPhoneInfo> callphones = contactsScene
				.queryAllStatisticalPhone(sTime, eTime);
		int count = 0;
		if (callphones == null || callphones.size() == 0)
			return 0;
		for (StatisticalPhoneInfo sp : callphones) {
			// The start bound is inclusive, so a record stamped exactly at dayStartTime is
			// counted.
			if (sp.createTime >= dayStartTime && sp.createTime < dayEndTime) {
				count++;
			}
		}
		return count;
	}

	/***
	 * 统计所选日期内的签到记录数
	 */
	public int loadStatisticalOfCheckIn(long sTime, long eTime) {
		// Counts check-ins the same way as phone records, comparing each signTime against the day
		// fields.
		List<CheckinInfo> checks = checkinScene.queryAllCheckinInfo(sTime,
				eTime);
		int count = 0;
		if (checks == null || checks.size() == 0)
			return 0;
		for (CheckinInfo ck : checks) {
			if (ck.signTime >= dayStartTime && ck.signTime < dayEndTime) {
				count++;
			}
		}
		return count;
	}

}
