package com.bellatro.teamoa.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellatro.teamoa.R;

/**
 * Bottom dialog offering camera or gallery for a photo; the choice goes to the SelectPhotoAction.
 */
public class JTSelectPhotoDialog extends Dialog implements View.OnClickListener {

	public interface SelectPhotoAction {
		void onCamera();

		void onGallery();
	}

	private SelectPhotoAction mAction;

	public JTSelectPhotoDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_photo);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	public void setAction(SelectPhotoAction action) {
		mAction = action;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mAction == null) {
			return;
		}
		if (v.getId() == R.id.btn_camera) {
			mAction.onCamera();
		} else if (v.getId() == R.id.btn_gallery) {
			mAction.onGallery();
		}
	}
}
