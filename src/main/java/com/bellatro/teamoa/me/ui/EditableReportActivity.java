/*
 * Screen for writing or editing one day's work report, built like the plan editor. A ReportInfo
 * passed in the intent is edited in place; otherwise a new report for the current account is dated
 * by the createTime extra and marked Add. Saving stores the report locally through MeScene's add
 * or update call, and syncState decides how the sync later uploads it.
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
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;

/**
 * 写工作汇报：REPORT_DATA 给出要修改的一条，否则按 createTime 那天新建。保存到本地，由同步上传。
 */
public class EditableReportActivity extends BaseActivity {

	private EditText mContentEdit;
	private ReportInfo mReport;
	private boolean mIsNew;

	@Override
	protected int getLayoutResource() {
		return R.layout.write_report;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReport = getIntent().getParcelableExtra(JTIntent.EXTRA_REPORT_DATA);
		mIsNew = mReport == null;
		if (mIsNew) {
			long createTime = getIntent().getLongExtra("createTime", 0);
			Account account = Account.getAccount(this);
			mReport = new ReportInfo();
			mReport.id = StringUtils.getUUID();
			mReport.uid = account.getUid();
			mReport.companyId = account.getCompanyId();
			// A missing or non-positive createTime extra dates the report now; the header title
			// shows that date.
			mReport.createTime = createTime > 0 ? createTime : System.currentTimeMillis();
			mReport.syncState = SyncState.Add.getRemark();
		}
		setHeaderTitle(DateFormat.format("yyyy-MM-dd", mReport.createTime) + "工作汇报");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
		mContentEdit = (EditText) findViewById(R.id.content_et);
		if (!mIsNew && mReport.getContent() != null) {
			mContentEdit.setText(mReport.getContent());
			// Puts the cursor after the loaded text.
			mContentEdit.setSelection(mReport.getContent().length());
		}
	}

	@Override
	protected void onHeaderRightClick() {
		String content = mContentEdit.getText().toString();
		// Blank or whitespace-only input is refused with a toast; otherwise the text is saved as
		// typed, untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtil.makeText(this, "请输入内容");
			return;
		}
		mReport.setContent(content);
		mReport.updateTime = System.currentTimeMillis();
		MeScene meScene = new MeScene(this);
		int rows;
		if (mIsNew) {
			rows = meScene.addReport(mReport);
		} else {
			// A row the server has not seen yet stays an insert.
			if (mReport.syncState != SyncState.Add.getRemark()) {
				// Any state other than Add becomes Update, so the sync pushes the edit as a
				// change.
				mReport.syncState = SyncState.Update.getRemark();
			}
			rows = meScene.updateReport(mReport);
		}
		// MeScene returns a row count; zero keeps the editor open and shows a failure toast. A
		// positive count returns RESULT_OK.
		if (rows > 0) {
			setResult(RESULT_OK);
			finishWithSlide();
		} else {
			ToastUtil.makeText(this, "保存失败");
		}
	}
}
