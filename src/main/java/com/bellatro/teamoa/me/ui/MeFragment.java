/*
 * Shows the Me tab: the account name and three actions, which open the plan list, open the report
 * list or sign out. One click listener serves all three views and dispatches on the view id.
 */
package com.bellatro.teamoa.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseFragment;
import com.bellatro.teamoa.me.scenes.MeScene;

/**
 * 我: 当前账户, 我的计划, 我的总结, 退出登录
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

	private TextView mUserName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment, container, false);
		mUserName = (TextView) view.findViewById(R.id.user_name);
		TextView plan = (TextView) view.findViewById(R.id.me_plan);
		TextView report = (TextView) view.findViewById(R.id.me_report);
		// The two entries take their labels from string resources here rather than from the
		// layout.
		plan.setText(R.string.me_daily_plan);
		report.setText(R.string.me_daily_summary);
		plan.setOnClickListener(this);
		report.setOnClickListener(this);
		view.findViewById(R.id.btn_sign_out).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The name is set on every resume rather than once in onCreateView, so it is current each
		// time the tab returns to view.
		mUserName.setText(mAccount.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_plan:
			startActivityWithSlide(new Intent(mActivity, MyPlanActivity.class));
			break;
		case R.id.me_report:
			startActivityWithSlide(new Intent(mActivity, MyReportActivity.class));
			break;
		case R.id.btn_sign_out:
			// Signs out through MeScene first, then closes the host activity.
			new MeScene(mActivity).signOut(mActivity);
			mActivity.finish();
			break;
		default:
			break;
		}
	}
}
