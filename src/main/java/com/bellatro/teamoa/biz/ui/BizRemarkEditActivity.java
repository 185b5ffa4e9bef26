/*
 * Lets the user write a remark on a business record, either creating a new remark or editing one
 * passed in. init picks the mode from the intent. save checks the text, copies it in and hands the
 * remark to BizScene with this activity as the HTTP callback. onHttpSuccess stores the server's
 * answer only for new remarks.
 */
package com.bellatro.teamoa.biz.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.utils.StringUtils;

/** 商机备注编辑 */
public class BizRemarkEditActivity extends BaseActivity implements HttpCallback{

	private static final String TAG = BizRemarkEditActivity.class.getSimpleName();

	public static final String EXTRA_BIZ_REMARK_DATA = "extra_biz_remark_data";	// 备注实体数据(如果为null则新增)
	public static final String EXTRA_BIZ_DATA = "extra_biz_data";	// 商机实体数据（新增）

	private EditText mRemarkEditText;

	private boolean isNew;
	private BizRemark mBizRemark;
	Biz mBiz;

	private BizScene mBizScene;
	private Account mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Looked up before init, which fills it with the existing text when editing.
		mRemarkEditText = (EditText) findViewById(R.id.biz_remark_content);
		
		init();
		setHeaderTitle(R.string.new_biz_remark);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);
	}

	private void init() {
		mBizScene = new BizScene(this);
		mAccount = Account.getAccount(this);
		mBizRemark = (BizRemark) getIntent().getParcelableExtra(EXTRA_BIZ_REMARK_DATA);
		mBiz = getIntent().getParcelableExtra(EXTRA_BIZ_DATA);
		// With no remark extra a new one is built: a fresh UUID, the account's uid and company,
		// equal create and update times, Add sync state, and the biz from the intent.
		if(mBizRemark == null){
			isNew = true;
			mBizRemark = new BizRemark();
			mBizRemark.id = StringUtils.getUUID();
			mBizRemark.uid = mAccount.getUid();
			mBizRemark.companyId = mAccount.getCompanyId();
			mBizRemark.updateTime = mBizRemark.createTime = System.currentTimeMillis();
			mBizRemark.syncState = SyncState.Add.getRemark();
			mBizRemark.setBiz(mBiz);
		}else {
			isNew = false;
			// For an edit, updateTime and the Update sync state are set when the screen opens, not
			// at save; the cursor is placed after the existing text.
			mBizRemark.updateTime = System.currentTimeMillis();
			mBizRemark.syncState = SyncState.Update.getRemark();
			mRemarkEditText.setText(mBizRemark.getRemark());
			mRemarkEditText.setSelection(mBizRemark.getRemark().length());
		}
	}

	@Override
	protected void onHeaderRightClick() {
		save();
	}

	public void save(){
		if(validate()){
			// isNew tells the scene whether to add or update, and this activity is passed as the
			// HttpCallback.
			boolean success = mBizScene.saveBizRemark(mBizRemark, this, isNew);
			if(success){
				finishWithSlide();
			}else{
				Toast.makeText(this, "保存业务备注失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean validate(){
		boolean validate = false;
		String remark = mRemarkEditText.getText().toString();
		// Only an empty string is rejected; text of only spaces passes and is saved as is.
		if(TextUtils.isEmpty(remark)){
			Toast.makeText(this, R.string.input_remark_hint, Toast.LENGTH_SHORT).show();
		}else{
			mBizRemark.setRemark(remark);
			validate = true;
		}
		return validate;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_remark_edit;
	}

	@Override
	public int getRequestId() {
		return 0;
	}

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// Only a new remark's response is passed on; for edits it is ignored.
		if(isNew)
			mBizScene.saveBizRemardkSuccess(responseContent);
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

	}

	@Override
	public void onFinish(int requestId) {

	}

}
