package com.bellatro.teamoa.schedule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.utils.ToastUtil;

/**
 * 写分享。
 */
public class EditWorkShareActivity extends BaseActivity {

	private EditText mShareEdit;

	@Override
	protected int getLayoutResource() {
		return R.layout.edit_work_share_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.office_work_write_share);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton("发送");
		mShareEdit = (EditText) findViewById(R.id.ed_share);
	}

	@Override
	protected void onHeaderRightClick() {
		if (TextUtils.isEmpty(mShareEdit.getText().toString().trim())) {
			ToastUtil.makeText(this, "请输入分享内容");
			return;
		}
		// unfinished: the first commit has no call that sends a share, so nothing is sent and no RESULT_OK is given
		ToastUtil.makeText(this, "暂不能发送分享");
	}
}
