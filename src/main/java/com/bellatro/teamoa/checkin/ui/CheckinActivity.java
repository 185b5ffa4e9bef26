package com.bellatro.teamoa.checkin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.views.mapadress.AddressResult;
import com.bellatro.teamoa.views.mapadress.MapAdressActivity;

/**
 * 签到：地点取自地图选点或手动输入，可关联一个业务（BIZ_FOLLOW_CHECKIN_DATA）。成功后把地址以
 * BIZ_FOLLOW_CHECKIN 返回。
 */
public class CheckinActivity extends MapBaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_MAP = 1;
	private static final int REQUEST_CODE_INPUT = 2;

	private TextView mAddressText;
	private EditText mDetailEdit;
	private CheckinScene mCheckinScene;
	private Biz mBiz;
	private String mAddress;
	private double mLat;
	private double mLon;

	@Override
	protected int getLayoutResource() {
		return R.layout.checkin;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCheckinScene = new CheckinScene(this);
		mBiz = getIntent().getParcelableExtra(JTIntent.EXTRA_BIZ_FOLLOW_CHECKIN_DATA);

		setHeaderTitle(mBiz != null ? "业务签到" : "签到");
		setHeaderLeftButtonAsBack();
		mAddressText = (TextView) findViewById(R.id.checkin_textview);
		mDetailEdit = (EditText) findViewById(R.id.etCheckinDetail);
		findViewById(R.id.checkin_search).setOnClickListener(this);
		findViewById(R.id.inputAddress).setOnClickListener(this);
		findViewById(R.id.checkinBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkin_search:
			startActivityForResult(new Intent(this, MapAdressActivity.class), REQUEST_CODE_MAP);
			break;
		case R.id.inputAddress:
			startActivityForResult(new Intent(this, InputAddressActivity.class), REQUEST_CODE_INPUT);
			break;
		case R.id.checkinBtn:
			checkin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_MAP) {
			AddressResult ar = (AddressResult) data.getSerializableExtra(MapAdressActivity.SELECTADRESS);
			mAddress = ar.getAddress();
			mLat = ar.getLat();
			mLon = ar.getLon();
		} else if (requestCode == REQUEST_CODE_INPUT) {
			mAddress = data.getStringExtra(JTIntent.EXTRA_CHECKIN_DATA);
			mLat = 0;
			mLon = 0;
		}
		mAddressText.setText(mAddress);
	}

	private void checkin() {
		if (TextUtils.isEmpty(mAddress)) {
			ToastUtil.makeText(this, "请先选择签到地点");
			return;
		}
		int minutes = mCheckinScene.recheckinValidate();
		if (minutes > 0) {
			ToastUtil.makeText(this, "距上次签到仅" + minutes + "分钟，请稍后再签到");
			return;
		}
		Account account = Account.getAccount(this);
		long now = System.currentTimeMillis();
		CheckinInfo info = new CheckinInfo();
		info.id = StringUtils.getUUID();
		info.uid = account.getUid();
		info.companyId = account.getCompanyId();
		info.createTime = info.updateTime = info.signTime = now;
		info.syncState = SyncState.Add.getRemark();
		info.address = mAddress;
		info.latitude = mLat;
		info.longitude = mLon;
		info.detail = mDetailEdit.getText().toString();
		info.businessId = mBiz != null ? mBiz.id : "";
		info.bizName = mBiz != null ? mBiz.getName() : "";
		if (mCheckinScene.saveCheckin(info, new BaseHttpCallBack(this))) {
			ToastUtil.makeText(this, "签到成功");
			Intent data = new Intent();
			data.putExtra(JTIntent.EXTRA_BIZ_FOLLOW_CHECKIN, mAddress);
			setResult(RESULT_OK, data);
			finishWithSlide();
		} else {
			ToastUtil.makeText(this, "签到失败");
		}
	}
}
