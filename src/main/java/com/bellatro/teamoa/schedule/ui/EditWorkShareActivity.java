/*
 * Composes a work share of text plus pictures picked from the gallery. Each pick is decoded at a
 * reduced size into mImages and shown in the grid. Sending checks the text, shows a loading dialog
 * and uploads the pictures one at a time, each finished upload starting the next. After the last
 * one, the text and the collected keys go to CalendarScene. A failed upload or send closes the
 * dialog and shows the failure message, and the next send starts all the uploads again.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 写分享：文字与相册中选的图片；图片先上传，再发送分享，成功后 RESULT_OK。
 */
public class EditWorkShareActivity extends BaseActivity {

	private static final String TAG = "EditWorkShareActivity";
	private static final int REQUEST_CODE_PICK_IMAGE = 1;

	private EditText mShareEdit;
	/**
	 * Decoded pictures in pick order; both the grid adapter and uploadNext index into this list.
	 */
	private List<Bitmap> mImages = new ArrayList<Bitmap>();
	/** Keys of the pictures uploaded so far, in the order of mImages. */
	private List<String> mPicUrls = new ArrayList<String>();
	private ArrayAdapter<Bitmap> mImageAdapter;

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
		mImageAdapter = new ArrayAdapter<Bitmap>(this, 0, mImages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused but is given the 64 dp square size again each time.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setLayoutParams(new AbsListView.LayoutParams(DisplayUtil.dip2px(64), DisplayUtil.dip2px(64)));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(getItem(position));
				return image;
			}
		};
		((GridView) findViewById(R.id.images_gv)).setAdapter(mImageAdapter);
		findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the size and uses up the stream, so a second stream is
				// opened for the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, opts);
				int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
				opts.inSampleSize = 1;
				// inSampleSize doubles while another halving would still leave the longer side at
				// least the screen's longer side. For example, a 4000x3000 photo on a 1080x1920
				// screen gives 4000/2 = 2000 ≥ 1920, so the size becomes 2. Then 4000/4 = 1000
				// stops the loop, and the picture decodes at 2000x1500.
				while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide) {
					opts.inSampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
				try (InputStream in2 = getContentResolver().openInputStream(data.getData())) {
					mImages.add(BitmapFactory.decodeStream(in2, null, opts));
				}
				mImageAdapter.notifyDataSetChanged();
			} catch (IOException e) {
				Logger.e(TAG, "picture not readable: " + e);
			}
		}
	}

	@Override
	protected void onHeaderRightClick() {
		if (TextUtils.isEmpty(mShareEdit.getText().toString().trim())) {
			ToastUtil.makeText(this, "请输入分享内容");
			return;
		}
		getHelper().showSimpleLoadDialog();
		// Cleared so that a repeated send uploads every picture again from the first.
		mPicUrls.clear();
		uploadNext();
	}

	/** Uploads the pictures one by one, then sends the share. */
	private void uploadNext() {
		// The number of keys is also the index of the next picture to upload; with no pictures the
		// share is sent at once.
		if (mPicUrls.size() == mImages.size()) {
			send();
			return;
		}
		getHelper().getQiniuUploadHelper().uploadPicture(mImages.get(mPicUrls.size()), StringUtils.getUUID(), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (!info.isOK()) {
					// The chain stops here: later pictures are not uploaded and the share is not
					// sent.
					saveFailed();
					return;
				}
				mPicUrls.add(response.optString("key"));
				uploadNext();
			}
		}, null);
	}

	private void send() {
		new CalendarScene(this).saveWorkShare(mShareEdit.getText().toString().trim(), mPicUrls, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				if (responseContent.isSuccess()) {
					ToastUtil.makeText(EditWorkShareActivity.this, R.string.share_save_success);
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
				saveFailed();
			}

			@Override
			public void onFinish(int requestId) {
				// Runs after success and failure alike, so the dialog closes on both paths.
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}

	private void saveFailed() {
		getHelper().dismissSimpleLoadDialog();
		ToastUtil.makeText(this, R.string.share_save_faild);
	}
}
