/*
 * Lists the user's plans queried through MeScene, newest first, each as a date line plus its
 * content. mPlans and mRows are kept in the same order, so a tapped position indexes straight into
 * mPlans. Both the new-plan button and a tap open EditablePlanActivity behind a permission check,
 * and a RESULT_OK return re-queries and rebuilds the list.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.ui.EditablePlanActivity;
import com.bellatro.teamoa.permission.scene.PermissionFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 工作计划列表：自己的计划，新的在前；点击修改，右上角新建今天的计划。
 */
public class WorkPlanListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_WRITE_PLAN = 1;

	private List<PlanInfo> mPlans = new ArrayList<PlanInfo>();
	/**
	 * Display strings bound to mAdapter; index i describes mPlans[i]. The list is cleared and
	 * refilled, never replaced, because the adapter holds this instance.
	 */
	private List<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_work_plan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.me_daily_plan);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);
		ListView listView = (ListView) findViewById(android.R.id.list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		mPlans = new MeScene(this).queryPlan();
		Collections.sort(mPlans, new Comparator<PlanInfo>() {
			@Override
			public int compare(PlanInfo lhs, PlanInfo rhs) {
				// Arguments are swapped to get descending order, so createTime 200 sorts before
				// 100. Long.compare avoids the overflow that subtracting longs could cause.
				return Long.compare(rhs.createTime, lhs.createTime);
			}
		});
		mRows.clear();
		for (PlanInfo plan : mPlans) {
			mRows.add(DateFormat.format("yyyy-MM-dd", plan.createTime) + "\n" + plan.getContent());
		}
		mAdapter.notifyDataSetChanged();
		// Shows the empty text when the query returned no plans.
		findViewById(R.id.empty_tv).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onHeaderRightClick() {
		if (PermissionFunc.hasWorkplanAddPermission(true)) {
			Intent intent = new Intent(this, EditablePlanActivity.class);
			// A new plan is passed the current time as its createTime.
			intent.putExtra("createTime", System.currentTimeMillis());
			startSlideActivityResult(intent, REQUEST_CODE_WRITE_PLAN);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (PermissionFunc.hasWorkplanEditPermission(true)) {
			Intent intent = new Intent(this, EditablePlanActivity.class);
			// Uses position directly as the mPlans index, which holds because this list adds no
			// header rows and mPlans matches mRows.
			intent.putExtra(JTIntent.EXTRA_PLAN_DATA, mPlans.get(position));
			startSlideActivityResult(intent, REQUEST_CODE_WRITE_PLAN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_WRITE_PLAN && resultCode == RESULT_OK) {
			loadData();
		}
	}
}
