/*
 * Shows a weekly table of counts for each row type, one line per row with Monday to Sunday and the
 * total. It loads the user's own table on open. The header button opens a member chooser, and its
 * result reloads the table for the chosen members. Each load shows a loading dialog that closes
 * when the request finishes, and each successful reply replaces all the rows.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.frame.scenes.FrameScenes;
import com.bellatro.teamoa.frame.scenes.TableInfo;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.ui.BaseChooseMemberActivity;
import com.bellatro.teamoa.permission.ui.SalesPerTableChooseActivity;
import com.bellatro.teamoa.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售人员报表：本周每天的电话与拜访数；默认是自己的，筛选成员后是所选成员的合计。
 */
public class SalesPerTableActivity extends BaseActivity {

	private static final int REQUEST_CODE_CHOOSE = 1;

	private ArrayAdapter<String> mAdapter;
	/**
	 * Backing list of mAdapter, refilled in place on each load so the adapter keeps showing it.
	 */
	private List<String> mRows = new ArrayList<String>();

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_sales_per_table;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("销售人员报表");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton("筛选");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
		loadData(null);
	}

	@Override
	protected void onHeaderRightClick() {
		startSlideActivityResult(new Intent(this, SalesPerTableChooseActivity.class), REQUEST_CODE_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			ArrayList<Member> members = data.getParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY);
			// Choosing nobody gives an empty array, not null, so the request still uses type 1.
			String[] uids = new String[members.size()];
			for (int i = 0; i < uids.length; i++) {
				uids[i] = members.get(i).id;
			}
			loadData(uids);
		}
	}

	/** Type 0 is the own table, 1 the table of the given members, as on the home screen. */
	private void loadData(String[] uids) {
		getHelper().showSimpleLoadDialog();
		new FrameScenes(this).getTableListOnline(uids, uids == null ? 0 : 1, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// Cleared before parsing, so a reply that reports failure or carries no data
				// leaves the list empty and shows the empty text.
				mRows.clear();
				String data = responseContent.isSuccess() ? ((HttpResponseStringInfo) responseContent).getData() : null;
				if (!StringUtils.isEmpty(data)) {
					List<TableInfo> rows = new Gson().fromJson(data, new TypeToken<List<TableInfo>>() {
					}.getType());
					for (TableInfo t : rows) {
						// Each row is the type name, then the day labels 一 to 日 (Monday to Sunday)
						// with their counts, then 合计 with the total.
						mRows.add(t.getTypeName() + "  一" + t.getMondayNum() + " 二" + t.getTuesdayNum() + " 三"
								+ t.getWednesdayNum() + " 四" + t.getThursdayNum() + " 五" + t.getFridayNum() + " 六"
								+ t.getSaturdayNum() + " 日" + t.getSundayNum() + "  合计" + t.getTotalCount());
					}
				}
				mAdapter.notifyDataSetChanged();
				findViewById(R.id.empty_tv).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				// Closes the dialog after success or failure alike.
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}
}
