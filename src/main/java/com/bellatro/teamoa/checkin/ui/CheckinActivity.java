/*
 * Collects a check-in place, an optional note and an optional photo, then builds a CheckinInfo and
 * stores it through CheckinScene. The place arrives in onActivityResult, either from the map
 * picker with coordinates or from the text input screen with coordinates set to zero. The camera
 * writes a photo into mPhotoPath, and it is then decoded into mPhoto. When a photo is present it
 * is uploaded first, and save runs only from the upload callback. A successful save hands the
 * address back to the caller and closes the screen.
 */
package com.bellatro.teamoa.checkin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.views.mapadress.AddressResult;
import com.bellatro.teamoa.views.mapadress.MapAdressActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.io.File;

/**
 * 签到：地点取自地图选点或手动输入，可拍照，可关联一个业务（BIZ_FOLLOW_CHECKIN_DATA）。成功后把地址以
 * BIZ_FOLLOW_CHECKIN 返回。
 */
public class CheckinActivity extends MapBaseActivity implements View.OnClickListener {

	/**
	 * These request codes let onActivityResult tell the map, input and camera results apart.
	 */
	private static final int REQUEST_CODE_MAP = 1;
	private static final int REQUEST_CODE_INPUT = 2;
	private static final int REQUEST_CODE_CAMERA = 3;

	private TextView mAddressText;
	private EditText mDetailEdit;
	private CheckinScene mCheckinScene;
	private Biz mBiz;
	/**
	 * Empty until a place result arrives; checkin refuses to go on while it is empty.
	 */
	private String mAddress;
	private double mLat;
	private double mLon;
	private ImageView mPhotoView;
	/**
	 * Computed once in onCreate, so every capture on this screen writes to the same file and a
	 * retake replaces the earlier photo.
	 */
	private String mPhotoPath;
	/**
	 * Null until a capture succeeds; while it is null, checkin saves without any upload.
	 */
	private Bitmap mPhoto;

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
		mPhotoView = (ImageView) findViewById(R.id.checkin_img);
		mPhotoView.setOnClickListener(this);
		mPhotoPath = ImageManager.getPhotoPath(this, "checkin", Account.getAccount(this).getUid(), "photo");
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
		case R.id.checkin_img:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
			startActivityForResult(camera, REQUEST_CODE_CAMERA);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With EXTRA_OUTPUT set, the camera writes into the file and may return no data intent.
		// That is why this branch runs before the data == null check below.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
			mPhoto = BitmapFactory.decodeFile(mPhotoPath);
			mPhotoView.setImageBitmap(mPhoto);
			return;
		}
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
			// Typed addresses carry no coordinates, and zeroing drops those of an earlier map
			// pick. So a map pick followed by a typed address stores 0, 0.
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
		// A positive value blocks this check-in and is shown in the message as the minutes since
		// the last one. For example, 3 gives a toast that names 3 minutes.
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
		// One timestamp serves as create, update and sign time, so all three agree.
		info.createTime = info.updateTime = info.signTime = now;
		// Marked as a newly added row for syncing.
		info.syncState = SyncState.Add.getRemark();
		info.address = mAddress;
		info.latitude = mLat;
		info.longitude = mLon;
		info.detail = mDetailEdit.getText().toString();
		// Without a business, both business fields are empty strings rather than null.
		info.businessId = mBiz != null ? mBiz.id : "";
		info.bizName = mBiz != null ? mBiz.getName() : "";
		if (mPhoto == null) {
			save(info);
			return;
		}
		// the photo is uploaded first; its key is the check-in's picture
		getHelper().showSimpleLoadDialog();
		// The upload key is a fresh UUID, and imageUrl takes the key from the response JSON. The
		// dialog closes on both outcomes. On failure nothing is saved, so the user can tap
		// check-in again.
		getHelper().getQiniuUploadHelper().uploadPicture(mPhoto, StringUtils.getUUID(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
				getHelper().dismissSimpleLoadDialog();
				if (responseInfo.isOK()) {
					info.imageUrl = response.optString("key");
					save(info);
				} else {
					ToastUtil.makeText(CheckinActivity.this, "图片上传失败");
				}
			}
		}, null);
	}

	private void save(CheckinInfo info) {
		// The address goes back under EXTRA_BIZ_FOLLOW_CHECKIN only when saveCheckin returns true;
		// on false the screen stays open.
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
