package com.bellatro.teamoa.utils;

/**
 * 对话框按钮回调
 */
public interface ShowDialogCallback {

	/**
	 * @param state true 为确定, false 为取消
	 */
	void callback(boolean state);
}
