/*
 * Screen for writing or editing one day's work plan. onCreate either takes the PlanInfo passed in
 * the intent or builds a new one for the current account, dated by the createTime extra.
 * onHeaderRightClick copies the text into the plan and saves it through MeScene, inserting a new
 * plan and updating an existing one. The syncState set here tells the later sync whether to add
 * the row on the server or update it.
 */
package com.bellatro.teamoa.me.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.me.scenes.PlanInfo;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;

/**
 * 写工作计划：PLAN_DATA 给出要修改的一条，否则按 createTime 那天新建。保存到本地，由同步上传。
 */
public class EditablePlanActivity extends BaseActivity {

	private EditText mContentEdit;
	private PlanInfo mPlan;
	private boolean mIsNew;

	@Override
	protected int getLayoutResource() {
		return R.layout.write_plan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlan = getIntent().getParcelableExtra(JTIntent.EXTRA_PLAN_DATA);
		mIsNew = mPlan == null;
		if (mIsNew) {
			long createTime = getIntent().getLongExtra("createTime", 0);
			Account account = Account.getAccount(this);
			mPlan = new PlanInfo();
			mPlan.id = StringUtils.getUUID();
			mPlan.uid = account.getUid();
			mPlan.companyId = account.getCompanyId();
			// A missing or non-positive createTime extra falls back to now, so the new plan lands
			// on today.
			mPlan.createTime = createTime > 0 ? createTime : System.currentTimeMillis();
			mPlan.syncState = SyncState.Add.getRemark();
		}
		setHeaderTitle(DateFormat.format("yyyy-MM-dd", mPlan.createTime) + "工作计划");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
		mContentEdit = (EditText) findViewById(R.id.content_et);
		if (!mIsNew && mPlan.getContent() != null) {
			mContentEdit.setText(mPlan.getContent());
			// Puts the cursor after the existing text.
			mContentEdit.setSelection(mPlan.getContent().length());
		}
	}

	@Override
	protected void onHeaderRightClick() {
		String content = mContentEdit.getText().toString();
		// Text that is only whitespace is rejected, but the untrimmed text is what gets saved.
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtil.makeText(this, "请输入内容");
			return;
		}
		mPlan.setContent(content);
		mPlan.updateTime = System.currentTimeMillis();
		MeScene meScene = new MeScene(this);
		int rows;
		if (mIsNew) {
			rows = meScene.addPlan(mPlan);
		} else {
			// A row the server has not seen yet stays an insert.
			if (mPlan.syncState != SyncState.Add.getRemark()) {
				// Any other state of an edited plan becomes Update, so the sync sends it as a
				// change.
				mPlan.syncState = SyncState.Update.getRemark();
			}
			rows = meScene.updatePlan(mPlan);
		}
		// If zero rows are written, the screen stays open with the text in place and a toast is
		// shown. On success the caller gets RESULT_OK and can reload.
		if (rows > 0) {
			setResult(RESULT_OK);
			finishWithSlide();
		} else {
			ToastUtil.makeText(this, "保存失败");
		}
	}
}
