/*
 * Writes a new summary for the current user and returns to the caller. Saving checks for non-blank
 * text and stores a ReportInfo with the Add sync state through MeScene. For type 1 it also records
 * the daily flag. It then sends the report, and the screen closes with isSelect false when that
 * send finishes, whether or not it succeeded.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;

/**
 * 写总结：extra_type 1 日、2 周、3 月。存为本人的工作汇报并立即上传；返回 isSelect。
 */
public class EditWorkDailyActivity extends BaseActivity {

	public static final String EXTRA_EDIT_TYPE = "extra_edit_type";
	public static final String EXTRA_TYPE = "extra_type";

	public static final String[] TITLES = { "日总结", "周总结", "月总结" };

	private EditText mContentEdit;
	private int mType;

	@Override
	protected int getLayoutResource() {
		return R.layout.edit_work_daily_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra(EXTRA_TYPE, 1);
		// An out-of-range type falls back to the first title for display only: with type 5 the
		// title is the daily one while the report is still saved with type 5.
		setHeaderTitle(TITLES[mType >= 1 && mType <= 3 ? mType - 1 : 0]);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
		mContentEdit = (EditText) findViewById(R.id.ed_content);
	}

	@Override
	protected void onHeaderRightClick() {
		// The text is checked trimmed but saved as typed, leading and trailing spaces included.
		String content = mContentEdit.getText().toString();
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtil.makeText(this, "请输入总结内容");
			return;
		}
		Account account = Account.getAccount(this);
		ReportInfo report = new ReportInfo();
		report.id = StringUtils.getUUID();
		report.uid = account.getUid();
		report.companyId = account.getCompanyId();
		report.createTime = report.updateTime = System.currentTimeMillis();
		report.syncState = SyncState.Add.getRemark();
		report.setContent(content);
		report.setType(mType);
		MeScene meScene = new MeScene(this);
		// A return of zero or less counts as a failed insert; the screen stays open and nothing is
		// sent.
		if (meScene.addReport(report) <= 0) {
			ToastUtil.makeText(this, "保存失败");
			return;
		}
		if (mType == 1) {
			// The key OtherWorkDailyActivity checks so that one day gets one summary.
			getSharedPreferences(OtherWorkDailyActivity.name, MODE_PRIVATE).edit()
					.putBoolean(account.getUid() + OtherWorkDailyActivity.DayKey
							+ DateUtil.formatToChinaDate(System.currentTimeMillis()), true)
					.commit();
		}
		// Sent at once so that the reloaded list shows it; a failed send is left to the sync.
		meScene.sendReport(report, new BaseHttpCallBack(this) {
			@Override
			public void onFinish(int requestId) {
				Intent data = new Intent();
				data.putExtra("isSelect", false);
				setResult(RESULT_OK, data);
				finishWithSlide();
			}
		});
	}
}
