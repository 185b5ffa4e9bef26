/*
 * Asks the server whether the company has position reporting switched on: isLocation posts the
 * account's token, uid and companyId to company/getPostionSwitch and hands the reply to the
 * callback through the base scene's default handler.
 */
package com.bellatro.teamoa.location.scenes;

import android.content.Context;

import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;

/**
 * 定位场景
 */
public class LocationScenes extends BaseScene {

	private JTHttpProxy mProxy;

	public LocationScenes(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
	}

	/**
	 * 获取公司的定位开关, 返回 LocationSwitchInfo
	 */
	public void isLocation(HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("companyId", mAccount.getCompanyId());
		mProxy.post("company/getPostionSwitch", params, getDefaultHttpResponseHandle(callback));
	}
}
