/*
 * Team sales report screen: the deal count and amount for each business stage, one text line per
 * stage. It first loads with the member array from PermissionScene. The filter header button opens
 * a member chooser, and its result reloads the report for the chosen members only. loadData
 * fetches through ContactsScene, parses the JSON list with Gson and refills mRows.
 */
package com.bellatro.teamoa.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.index.scenes.TeamBiz;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.permission.ui.BaseChooseMemberActivity;
import com.bellatro.teamoa.permission.ui.TeamSaleTableChooseActivity;
import com.bellatro.teamoa.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队销售报表：各业务阶段的业务数与金额，可筛选成员。
 */
public class TeamDataActivity extends BaseActivity {

	private static final int REQUEST_CODE_CHOOSE = 1;

	private ArrayAdapter<String> mAdapter;
	/**
	 * Backing list of mAdapter: it is changed in place and followed by notifyDataSetChanged, never
	 * reassigned.
	 */
	private List<String> mRows = new ArrayList<String>();

	@Override
	protected int getLayoutResource() {
		return R.layout.me_team_data_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("团队销售报表");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton("筛选");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);
		loadData(PermissionScene.getInstance(this).memberList2Array());
	}

	@Override
	protected void onHeaderRightClick() {
		startSlideActivityResult(new Intent(this, TeamSaleTableChooseActivity.class), REQUEST_CODE_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			ArrayList<Member> members = data.getParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY);
			// Only the chosen members' ids go to loadData; an empty choice gives an empty array.
			String[] uids = new String[members.size()];
			for (int i = 0; i < uids.length; i++) {
				uids[i] = members.get(i).id;
			}
			loadData(uids);
		}
	}

	private void loadData(String[] uids) {
		// The dialog shown here is dismissed in onFinish of the same callback.
		getHelper().showSimpleLoadDialog();
		ContactsScene.getInstance(this).getTeamBiz(uids, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// Rows are cleared even when the response reports failure, so a failed reload
				// shows the empty view instead of old figures.
				mRows.clear();
				String data = responseContent.isSuccess() ? ((HttpResponseStringInfo) responseContent).getData() : null;
				if (!StringUtils.isEmpty(data)) {
					List<TeamBiz> teamBizs = new Gson().fromJson(data, new TypeToken<List<TeamBiz>>() {
					}.getType());
					for (TeamBiz tb : teamBizs) {
						// One line per TeamBiz, in the order the server returns them: stage name,
						// count, then amount.
						mRows.add(tb.getName() + "：" + tb.getNum() + "个，金额" + tb.getTotal());
					}
				}
				mAdapter.notifyDataSetChanged();
				// The empty view is toggled after every successful callback, whatever the result.
				findViewById(R.id.empty_tv).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}
}
