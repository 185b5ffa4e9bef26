/*
 * Opens the phone's dialer for a number and, when the call is to a customer, first stores a call
 * record locally for the sync to upload. makeCall checks the number, saves the record, then builds
 * and starts the dial intent. initSDKCore only starts the VoIP SDK and is separate from dialing.
 */
package com.bellatro.teamoa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.phonecall.voip.SDKCoreHelper;

/**
 * 拨打电话; 给客户打电话时记下通话统计, 由同步上传
 */
public class MakeCallUtil {

	/** 初始化网络电话 SDK */
	public static void initSDKCore() {
		SDKCoreHelper.init(NoteApplication.getInstance());
	}

	/**
	 * @param fromMobile 本人手机号
	 * @param toNumber   被叫号码
	 * @param customerId 客户 id, 不是客户时为 null
	 */
	public static void makeCall(Context context, FragmentManager fragmentManager, String fromMobile,
			String toNumber, String customerId) {
		if (TextUtils.isEmpty(toNumber)) {
			ToastUtil.makeText(context, "电话号码为空");
			return;
		}
		// ACTION_DIAL only fills in the number, so the record is kept whether or not the user then
		// places the call.
		if (customerId != null) {
			saveCallRecord(context, toNumber, customerId);
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + toNumber));
		// Starting an activity from a context that is not an activity, such as the application,
		// needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static void saveCallRecord(Context context, String mobile, String customerId) {
		Account account = Account.getAccount(context);
		long now = System.currentTimeMillis();
		StatisticalPhoneInfo info = new StatisticalPhoneInfo();
		info.id = StringUtils.getUUID();
		info.uid = account.getUid();
		info.companyId = account.getCompanyId();
		info.setCustomerId(customerId);
		info.setMobile(mobile);
		// createTime and updateTime share one clock reading, and the Add sync state marks the row
		// as new.
		info.createTime = now;
		info.updateTime = now;
		info.syncState = SyncState.Add.getRemark();
		ContactsScene.getInstance(context).saveStatisticalPhoneToLocal(info);
	}
}
