package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.permission.ui.ApproveChooseActivity;

/**
 * 审批：发起审批时先选审批人。
 */
public class ApproveActivity extends BaseActivity {

	private static final int REQUEST_CODE_CHOOSE = 1;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_office_approve;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("审批");
		setHeaderLeftButtonAsBack();
		// unfinished: approvals have no table or endpoint yet, so the list stays empty and the chosen approvers are not used
		findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.approve_my_send_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSlideActivityResult(new Intent(ApproveActivity.this, ApproveChooseActivity.class),
						REQUEST_CODE_CHOOSE);
			}
		});
	}
}
