package com.bellatro.teamoa.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bellatro.teamoa.R;

/**
 * Bottom dialog to pick a daily, weekly or monthly report. The rows (ids tx_day, tx_week,
 * tx_month) go to the click listener set with setClick, which dismisses the dialog itself.
 */
public class WorkDailySelectDialog extends Dialog {

	public WorkDailySelectDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_workdaily);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setClick(View.OnClickListener listener) {
		findViewById(R.id.tx_day).setOnClickListener(listener);
		findViewById(R.id.tx_week).setOnClickListener(listener);
		findViewById(R.id.tx_month).setOnClickListener(listener);
	}
}
