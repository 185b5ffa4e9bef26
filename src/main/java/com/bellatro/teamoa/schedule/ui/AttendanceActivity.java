/*
 * Lists the user's own sign-ins for the current month, newest first, each as a time line and an
 * address line, and shows the empty text when there are none. The header button opens the sign-in
 * screen. When that screen returns RESULT_OK the list is read again, so a new sign-in appears at
 * the top.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.checkin.ui.CheckinActivity;
import com.bellatro.teamoa.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 考勤：本月自己的签到记录，新的在前；右上角去签到。
 */
public class AttendanceActivity extends BaseActivity {

	private static final int REQUEST_CODE_CHECKIN = 1;

	/**
	 * Backing list of mAdapter; loadData clears and refills this same instance, because the
	 * adapter keeps its reference and a new list would not be shown.
	 */
	private List<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.attendance_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("考勤");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton("签到");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		List<CheckinInfo> checkins = new CheckinScene(this).queryAllCheckinInfo(DateUtil.startOfThisMonth(),
				DateUtil.endOfThisMonth());
		Collections.sort(checkins, new Comparator<CheckinInfo>() {
			@Override
			public int compare(CheckinInfo lhs, CheckinInfo rhs) {
				// The arguments are swapped to sort by signTime descending, so a sign-in at 18:00
				// comes before one at 09:00 of the same day.
				return Long.compare(rhs.signTime, lhs.signTime);
			}
		});
		mRows.clear();
		for (CheckinInfo info : checkins) {
			mRows.add(DateFormat.format(DateUtil.MIDDLE_DATE_TIME_PATTERN, info.signTime) + "\n" + info.address);
		}
		mAdapter.notifyDataSetChanged();
		findViewById(R.id.empty_tv).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onHeaderRightClick() {
		startSlideActivityResult(new Intent(this, CheckinActivity.class), REQUEST_CODE_CHECKIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHECKIN && resultCode == RESULT_OK) {
			// A cancelled or unconfirmed sign-in leaves the list as it is.
			loadData();
		}
	}
}
