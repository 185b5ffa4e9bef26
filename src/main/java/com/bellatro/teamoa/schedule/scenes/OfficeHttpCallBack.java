/*
 * Turns two kinds of office reply into stored state and a bus event. The type chosen at
 * construction decides whether the JSON is read as a new-message flag or as new-item counts per
 * module. Values are written to SharePref before the event is posted, so subscribers that read
 * SharePref see the new values.
 */
package com.bellatro.teamoa.schedule.scenes;

import android.text.TextUtils;

import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办公页的回调: TYPE_NEW_MESSAGE 为是否有新推送消息, TYPE_NEW_POINT 为各模块红点的新条数。
 * 结果存入 SharePref 后通过总线通知界面。
 */
public class OfficeHttpCallBack extends HttpCallbackAdapter {
	public static final int TYPE_NEW_MESSAGE = 0;
	public static final int TYPE_NEW_POINT = 1;

	private int mType;

	public OfficeHttpCallBack(int type) {
		mType = type;
	}

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// A failed reply, or one with empty data, leaves SharePref unchanged and posts no event.
		if (!responseContent.isSuccess()) {
			return;
		}
		// The reply must be an HttpResponseStringInfo; the cast fails for any other type.
		String data = ((HttpResponseStringInfo) responseContent).getData();
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (mType == TYPE_NEW_MESSAGE) {
				SharePref.setOfficeNewMessage(json.optBoolean("hasNew"));
				NoteApplication.bus.post(BusEvent.Office_Msg_Bus_Event);
			} else if (mType == TYPE_NEW_POINT) {
				// optInt returns 0 for a missing key, so a module absent from the reply has its
				// count reset to 0.
				SharePref.setWorkShareDianNum(json.optInt("workShare"));
				SharePref.setWorkPlanDianNum(json.optInt("workPlan"));
				SharePref.setWorkDailyDianNum(json.optInt("workDaily"));
				SharePref.setWorkDocDianNum(json.optInt("workDoc"));
				SharePref.setApproveDianNum(json.optInt("approve"));
				SharePref.setNeedApproveDianNum(json.optInt("needApprove"));
				NoteApplication.bus.post(BusEvent.Dian_Bus_Event);
			}
		} catch (JSONException e) {
			// Malformed JSON skips both the stores and the event.
			e.printStackTrace();
		}
	}
}
