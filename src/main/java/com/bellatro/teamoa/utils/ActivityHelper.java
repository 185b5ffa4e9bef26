/*
 * Per-activity helper that holds one reusable progress dialog and offers keyboard, preference,
 * list-height, confirm-dialog and toast shortcuts, plus a lazily created QiniuUploadHelper. The
 * load dialog is created on first show and reused, so repeated show calls only change its message
 * and never stack dialogs. Dismissing does nothing when the dialog is not showing.
 */
package com.bellatro.teamoa.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;

import java.util.List;

/**
 * 界面辅助: 加载框、对话框、软键盘等
 */
public class ActivityHelper {

	private Activity mActivity;
	private ProgressDialog mLoadDialog;
	private QiniuUploadHelper mQiniuUploadHelper;

	public ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/** 根据 pid 取进程名, 找不到时返回 null */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans the running app processes for a matching pid; a null list or no match gives null.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	public void showSimpleLoadDialog() {
		showSimpleLoadDialog("加载中...");
	}

	public void showSimpleLoadDialog(int messageRes) {
		showSimpleLoadDialog(mActivity.getString(messageRes));
	}

	public void showSimpleLoadDialog(String message) {
		if (mLoadDialog == null) {
			mLoadDialog = new ProgressDialog(mActivity);
			// Touches outside do not cancel it, so only dismissSimpleLoadDialog or Back closes it.
			mLoadDialog.setCanceledOnTouchOutside(false);
		}
		mLoadDialog.setMessage(message);
		if (!mLoadDialog.isShowing()) {
			mLoadDialog.show();
		}
	}

	public void dismissSimpleLoadDialog() {
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void hideSoftInput(View view) {
		// Hides the keyboard attached to the window that holds view.
		getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showSoftInputs(View view) {
		// Focus is requested first because the input method shows for the focused view.
		view.requestFocus();
		getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 切换软键盘的显示状态 */
	public void showAndHideSoftInputs() {
		getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 保存应用设置 */
	public void saveConfig(String key, boolean value) {
		// apply writes to disk in the background, while the in-memory value is updated at once.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(key, value).apply();
	}

	/** 列表全部展开时的高度 */
	public int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measures each row with unspecified width and height, so each row reports its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Adds one divider between each pair of rows: 3 rows of 40px with a 2px divider give 120 +
		// 4 = 124, and an empty adapter gives 0.
		return height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
	}

	public void setListViewHeightBasedOnChildren(ListView listView, int height) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Applies a height, such as the one computed above, to the view's existing layout params.
		params.height = height;
		listView.setLayoutParams(params);
	}

	public void showDialog(String title, String message, ShowDialogCallback callback) {
		showDialog(title, message, mActivity.getString(R.string.confirm),
				mActivity.getString(R.string.cancel), callback);
	}

	/** 确认对话框, 按钮结果交给 callback(可为 null) */
	public void showDialog(String title, String message, String positive, String negative,
			final ShowDialogCallback callback) {
		new AlertDialog.Builder(mActivity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button reports true and the negative one false; closing the
						// dialog any other way calls neither.
						if (callback != null) {
							callback.callback(true);
						}
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.callback(false);
						}
					}
				})
				.show();
	}

	public void showMessage(int messageRes) {
		ToastUtil.makeText(mActivity, messageRes);
	}

	public QiniuUploadHelper getQiniuUploadHelper() {
		// Created once per helper and reused on later calls.
		if (mQiniuUploadHelper == null) {
			mQiniuUploadHelper = new QiniuUploadHelper(mActivity);
		}
		return mQiniuUploadHelper;
	}
}
