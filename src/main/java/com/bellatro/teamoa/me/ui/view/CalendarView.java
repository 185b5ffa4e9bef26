/*
 * Builds a month calendar entirely in code: a title bar with month arrows, a hidden all-day
 * button, a weekday header and a grid of day cells rebuilt by refresh. mMonth sets the month shown
 * and mSelected the chosen day, which starts as today. Day cells are matched to event dates and to
 * the selection through a string key in DateUtil.DATE_PATTERN. Each change of selection or event
 * set reruns refresh, then passes the selected time to the listener, or 0 when nothing is
 * selected.
 */
package com.bellatro.teamoa.me.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.utils.DateUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A month calendar: a title with the previous/next month buttons, an optional all-day button and a
 * grid of days. Days that are keys of the given events map (DateUtil.DATE_PATTERN) are marked.
 * Tapping a day selects it, tapping it again clears the selection.
 */
public class CalendarView extends LinearLayout {

	public interface OnDateChangeListener {
		void onDateChanged(long time);
	}

	private static final String[] WEEK_TITLES = { "日", "一", "二", "三", "四", "五", "六" };

	private OnDateChangeListener mListener;
	private Button mAllDayBtn;
	private TextView mTitleView;
	private LinearLayout mGrid;
	/** First day of the month shown. */
	private Calendar mMonth;
	/** The selected day, or null when nothing is selected. */
	private Calendar mSelected;
	/**
	 * Keys in the DateUtil.DATE_PATTERN format; a day whose key is here gets a dot after its
	 * number.
	 */
	private Set<String> mEventDates = new HashSet<String>();

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// The selection starts as now, so hasSelected is true until the user taps today's cell
		// again.
		mSelected = Calendar.getInstance();
		mMonth = Calendar.getInstance();
		// mMonth always sits on day 1, and refresh relies on this to find the weekday of the first
		// cell. Adding or subtracting whole months keeps it there.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout titleBar = new LinearLayout(getContext());
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		Button last = new Button(getContext());
		last.setText("<");
		last.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		Button next = new Button(getContext());
		next.setText(">");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		mTitleView = new TextView(getContext());
		mTitleView.setGravity(Gravity.CENTER);
		titleBar.addView(last);
		titleBar.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(next);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mAllDayBtn = new Button(getContext());
		mAllDayBtn.setText("全部日期");
		mAllDayBtn.setVisibility(GONE);
		addView(mAllDayBtn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout weekRow = new LinearLayout(getContext());
		for (String title : WEEK_TITLES) {
			TextView tv = new TextView(getContext());
			tv.setText(title);
			tv.setGravity(Gravity.CENTER);
			weekRow.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mGrid = new LinearLayout(getContext());
		mGrid.setOrientation(VERTICAL);
		addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Runs last because refresh writes to mTitleView and mGrid, which are created above.
		refresh();
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mListener = listener;
	}

	/** Shows the all-day button and hands its clicks to the listener. */
	public void setOnAllDayBtnClick(View.OnClickListener listener) {
		mAllDayBtn.setVisibility(VISIBLE);
		mAllDayBtn.setOnClickListener(listener);
	}

	/** Marks the days that have a report, then reports the selected day again. */
	public void setEvents(Map<String, ?> events) {
		setEventDates(events.keySet());
	}

	/** Marks the days that have a plan, then reports the selected day again. */
	public void setEventsByPlan(Map<String, ?> events) {
		setEventDates(events.keySet());
	}

	protected void setEventDates(Set<String> dates) {
		// Copies the keys, so later changes to the caller's map do not affect the marks.
		mEventDates = new HashSet<String>(dates);
		refresh();
		notifyDateChanged();
	}

	public boolean hasSelected() {
		return mSelected != null;
	}

	private void notifyDateChanged() {
		if (mListener != null) {
			mListener.onDateChanged(mSelected != null ? mSelected.getTimeInMillis() : 0);
		}
	}

	/**
	 * Two days count as the same when they format to the same string here; this string is also the
	 * lookup key in mEventDates.
	 */
	private String key(Calendar day) {
		return DateFormat.format(DateUtil.DATE_PATTERN, day.getTimeInMillis()).toString();
	}

	private void refresh() {
		mTitleView.setText(DateFormat.format("yyyy年MM月", mMonth.getTimeInMillis()));
		mGrid.removeAllViews();
		String selectedKey = mSelected != null ? key(mSelected) : null;
		Calendar day = (Calendar) mMonth.clone();
		int month = day.get(Calendar.MONTH);
		// Blank cells come before the 1st. SUNDAY is 1, so a month starting on Wednesday (4) gets
		// 3 blanks.
		int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		LinearLayout row = null;
		int cell = 0;
		// Covers every day of the month, then pads the last row to 7 cells. Example: 3 blanks plus
		// 31 days is 34 cells, padded to 35, which makes five rows.
		while (day.get(Calendar.MONTH) == month || cell % 7 != 0) {
			if (cell % 7 == 0) {
				row = new LinearLayout(getContext());
				mGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 12, 0, 12);
			// day only moves forward when a real day cell is filled, so blank and padding cells
			// leave it unchanged.
			if (cell >= blanks && day.get(Calendar.MONTH) == month) {
				// The click listener gets its own copy, because day keeps advancing through the
				// loop.
				final Calendar thisDay = (Calendar) day.clone();
				String dayKey = key(thisDay);
				tv.setText(mEventDates.contains(dayKey) ? thisDay.get(Calendar.DAY_OF_MONTH) + "•"
						: String.valueOf(thisDay.get(Calendar.DAY_OF_MONTH)));
				// The highlight appears only when the selected day is in the month shown;
				// switching months does not clear the selection.
				if (dayKey.equals(selectedKey)) {
					tv.setBackgroundColor(Color.LTGRAY);
				}
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDayClick(thisDay);
					}
				});
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			cell++;
		}
	}

	private void onDayClick(Calendar day) {
		// Tapping the selected day again clears the selection, and the listener then receives 0.
		if (mSelected != null && key(mSelected).equals(key(day))) {
			mSelected = null;
		} else {
			// Keeps the time of day of now, so today's pick is the current time.
			Calendar selected = Calendar.getInstance();
			selected.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			mSelected = selected;
		}
		refresh();
		notifyDateChanged();
	}
}
