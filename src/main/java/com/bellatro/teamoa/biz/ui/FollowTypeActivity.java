/*
 * Lets the user write one follow-up note for a business and save it. onCreate takes the follow
 * type, business id and address from the intent. The save button validates the text and builds a
 * FollowRecord with a new UUID, the current account as creator and the current time, then passes
 * it to BizScene. On a true result the record is posted on the application bus and the screen
 * finishes with RESULT_OK; otherwise a toast is shown and the screen stays open.
 */
package com.bellatro.teamoa.biz.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;

/**
 * 写一条跟进记录：跟进方式来自 biz_follow_type，带上业务 id 和最近一次签到的地址。
 */
public class FollowTypeActivity extends BaseActivity {

	private EditText mContentEdit;
	private Dict mFollowType;
	private String mBusinessId;
	private String mAddress;

	@Override
	protected int getLayoutResource() {
		return R.layout.follow_type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFollowType = getIntent().getParcelableExtra("biz_follow_type");
		mBusinessId = getIntent().getStringExtra("biz_follow_business_id");
		mAddress = getIntent().getStringExtra("biz_follow_business_address");
		// Without a follow type in the intent the title falls back to 跟进 and the record later gets
		// no follow name.
		setHeaderTitle(mFollowType != null ? mFollowType.getName() : "跟进");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
		mContentEdit = (EditText) findViewById(R.id.et_content);
		// With no address the follow_text view keeps its layout text.
		if (!TextUtils.isEmpty(mAddress)) {
			((TextView) findViewById(R.id.follow_text)).setText(mAddress);
		}
	}

	@Override
	protected void onHeaderRightClick() {
		String content = mContentEdit.getText().toString();
		// Whitespace-only input is rejected, but the untrimmed text is what gets saved.
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtil.makeText(this, "请输入跟进内容");
			return;
		}
		Account account = Account.getAccount(this);
		FollowRecord record = new FollowRecord();
		record.id = StringUtils.getUUID();
		// Type 7 is a follow-up written by the user, as for quick notes.
		record.setFollowType(7);
		if (mFollowType != null) {
			record.setFollowName(mFollowType.getName());
		}
		record.setRecordContent(content);
		record.setBusinessId(mBusinessId);
		record.setAddress(mAddress);
		record.setCreateUserId(account.getUid());
		record.setCreateUserName(account.getName());
		record.createTime = System.currentTimeMillis();
		if (new BizScene(this).saveFollowRecord(record, new BaseHttpCallBack(this))) {
			// The event object is shared, so its data is set to this record just before each post.
			BusEvent.Follow_Record_Bus_Event.data = record;
			NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
			setResult(RESULT_OK);
			finishWithSlide();
		} else {
			ToastUtil.makeText(this, "保存跟进记录失败");
		}
	}
}
