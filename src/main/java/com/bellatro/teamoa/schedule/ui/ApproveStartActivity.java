/*
 * Lets the user start an approval of the type given in the extra. A tap on the approver row opens
 * the member chooser. The members it returns replace mApprovers and the names shown. Submitting
 * checks the trimmed content and that at least one approver is chosen. It then sends the type,
 * content and approver ids through CalendarScene, and only a reply that reports success sets
 * RESULT_OK and closes the screen.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.ui.ApproveChooseActivity;
import com.bellatro.teamoa.permission.ui.BaseChooseMemberActivity;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起审批：extra_type 为 Constants.APPROVE_* 类型；填内容、选审批人后提交，返回 RESULT_OK。
 */
public class ApproveStartActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_TYPE = "extra_type";
	private static final int REQUEST_CODE_CHOOSE = 1;

	private int mType;
	private EditText mContentEdit;
	private TextView mApproverText;
	/**
	 * Starts empty and is replaced, not merged, by each chooser result; submit reads it for the
	 * ids.
	 */
	private ArrayList<Member> mApprovers = new ArrayList<Member>();

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_office_approve_start;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra(EXTRA_TYPE, Constants.APPROVE_NORMAL);
		// The title array is read at mType - 1, so the extra must lie from 1 to the array's
		// length; a type of 1 picks the first title.
		setHeaderTitle(Constants.APPROVE_TYPES[mType - 1]);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton("提交");
		mContentEdit = (EditText) findViewById(R.id.content_et);
		mApproverText = (TextView) findViewById(R.id.approve_preson_tv);
		findViewById(R.id.approve_preson_ll).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ApproveChooseActivity.class);
		// The current approvers are handed to the chooser under the same key its result is read
		// back from.
		intent.putParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY, mApprovers);
		startSlideActivityResult(intent, REQUEST_CODE_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			mApprovers = data.getParcelableArrayListExtra(BaseChooseMemberActivity.EXTRA_MEMBER_ARRAY);
			List<String> names = new ArrayList<String>();
			for (Member m : mApprovers) {
				names.add(m.getFullName());
			}
			// Names are joined with the Chinese enumeration comma, so two members give "A、B".
			mApproverText.setText(TextUtils.join("、", names));
		}
	}

	@Override
	protected void onHeaderRightClick() {
		String content = mContentEdit.getText().toString().trim();
		// Content is checked before approvers, so with both missing only the content message
		// shows.
		if (content.isEmpty()) {
			ToastUtil.makeText(this, "请输入审批内容");
			return;
		}
		if (mApprovers.isEmpty()) {
			ToastUtil.makeText(this, "请选择审批人");
			return;
		}
		List<String> approverIds = new ArrayList<String>();
		for (Member m : mApprovers) {
			approverIds.add(m.id);
		}
		new CalendarScene(this).saveApprove(mType, content, approverIds, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// A reply that arrives but reports failure leaves the screen open with its input,
				// so the user can submit again.
				if (responseContent.isSuccess()) {
					setResult(RESULT_OK);
					finishWithSlide();
				}
			}
		});
	}
}
