/*
 * The constructor fills in the notes and wires both buttons to onClick. showPop centres the popup
 * over the anchor's window, and either button closes it.
 */
package com.bellatro.teamoa.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.teamoa.R;

/**
 * Tells of a new app version with its notes; "update" opens the download address in a browser.
 */
public class CheckVersionPop implements View.OnClickListener {

	private Context mContext;
	private String mUpdateUrl;
	private PopupWindow mPopupWindow;

	public CheckVersionPop(Context context, String updateUrl, String content) {
		mContext = context;
		mUpdateUrl = updateUrl;
		View view = View.inflate(context, R.layout.pop_version, null);
		((TextView) view.findViewById(R.id.content_tv)).setText(content);
		view.findViewById(R.id.bt_sure).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background lets the focusable popup close on an outside touch or Back.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void showPop(View anchor) {
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();
		// Only bt_sure opens the address; any other button just closes the popup.
		if (v.getId() == R.id.bt_sure) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateUrl));
			// NEW_TASK allows starting the browser from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
