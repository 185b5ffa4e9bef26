/*
 * Collects calendar events from the local task store and from customer birthdays, and sends the
 * office requests. These cover work shares and comments, colleagues' daily reports, approvals,
 * push messages and new-item counts. Every request starts from getParams, which adds the signed-in
 * account's token and uid, and posts through one JTHttpProxy to a fixed path. The reply reaches
 * the caller's callback through the base scene's default handler. getEvents works only on local
 * data and fills the caller's map, keyed by day string, without a network call.
 */
package com.bellatro.teamoa.schedule.scenes;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.ActivityHelper;
import com.bellatro.teamoa.utils.DateUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 日程与办公: 日程事件(任务、客户生日), 工作分享, 同事的日报, 审批, 办公红点
 */
public class CalendarScene extends BaseScene {

	/**
	 * CalendarActivity 保存日程设置的文件名与"显示生日"开关
	 */
	private static final String CALENDAR_PREFERENCES = "calendarManger";
	/**
	 * Read with a default of true, so birthdays show until the setting is turned off.
	 */
	private static final String DISPLAY_BIRTHDAY = "displayBirthday";

	private JTHttpProxy mProxy;

	public CalendarScene(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
	}

	/**
	 * Builds a new params object on each call, so keys added for one request never reach another.
	 */
	private JTHttpRequestParams getParams() {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		return params;
	}

	/**
	 * 按日期(DateUtil.DATE_PATTERN)归类本人的任务与今年的客户生日
	 */
	public void getEvents(ActivityHelper helper, Map<String, List<Object>> events) {
		// Tasks are filed by their task time, not their reminder time. They are added before
		// birthdays, so within one day the tasks come first in the list.
		List<Task> tasks = TaskScene.getInstance(mContext).queryTasks();
		if (tasks != null) {
			for (Task task : tasks) {
				addEvent(events, task.getTaskTime(), task);
			}
		}

		boolean displayBirthday = mContext.getSharedPreferences(CALENDAR_PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(DISPLAY_BIRTHDAY, true);
		if (displayBirthday) {
			Calendar now = Calendar.getInstance();
			List<Customer> customers = ContactsScene.getInstance(mContext).queryCustomers();
			for (Customer customer : customers) {
				String birthday = customer.getBirthday();
				if (TextUtils.isEmpty(birthday)) {
					continue;
				}
				// a birthday before 1970 parses to a time below zero, so failure is told by null
				Date date = new SimpleDateFormat(DateUtil.DATE_PATTERN, Locale.CHINA).parse(birthday, new ParsePosition(0));
				if (date == null) {
					continue;
				}
				Calendar day = Calendar.getInstance();
				day.setTime(date);
				// Only the year is replaced, so the event falls on this year's month and day. With
				// Calendar's lenient default, a 29 February birthday becomes 1 March in a non-leap
				// year.
				day.set(Calendar.YEAR, now.get(Calendar.YEAR));
				addEvent(events, day.getTimeInMillis(), customer);
			}
		}
	}

	private void addEvent(Map<String, List<Object>> events, long time, Object event) {
		// The key is the day in DATE_PATTERN, so all events of one calendar day share one list.
		// The list is created on the day's first event, and later events are appended in call
		// order.
		String key = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
		List<Object> list = events.get(key);
		if (list == null) {
			list = new ArrayList<Object>();
			events.put(key, list);
		}
		list.add(event);
	}

	/**
	 * 工作分享列表(分页), uids 为空时取全部可见的分享; 返回 {datas:[...]}
	 */
	public void getWorkShare(int page, String[] uids, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.put("page", String.valueOf(page));
		// Null or empty uids send no filter. Otherwise {"a", "b"} is sent as "a,b".
		if (uids != null && uids.length > 0) {
			params.put("selectedUids", TextUtils.join(",", uids));
		}
		mProxy.post("workShare/list", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 发工作分享, picUrls 为已上传图片的 key
	 */
	public void saveWorkShare(String content, List<String> picUrls, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", mAccount.getUid());
		data.put("userName", mAccount.getName());
		data.put("content", content);
		// picUrls goes into the JSON data as a list, and createTime is the device clock at the
		// moment of sending.
		data.put("picUrls", picUrls);
		data.put("createTime", System.currentTimeMillis());
		params.putJsonData("data", data);
		mProxy.post("workShare/save", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 评论工作分享
	 */
	public void pushComment(String commentContent, String workShareId, String destUserName, String destUid,
			HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("workShareId", workShareId);
		data.put("commentContent", commentContent);
		// destUid and destUserName are put into the map even when they are null.
		data.put("destUid", destUid);
		data.put("destUserName", destUserName);
		data.put("fromUid", mAccount.getUid());
		data.put("fromUserName", mAccount.getName());
		data.put("createTime", System.currentTimeMillis());
		params.putJsonData("data", data);
		mProxy.post("workShare/comment", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 同事的日报(分页), uids 为空时取全部可见的; time 大于 0 时只取那一天的; 返回 {datas:[...]}
	 */
	public void getWorkDaily(int page, String[] uids, long time, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.put("page", String.valueOf(page));
		if (uids != null && uids.length > 0) {
			params.put("selectedUids", TextUtils.join(",", uids));
		}
		// A time of 0 or less adds no time parameter at all.
		if (time > 0) {
			params.put("time", String.valueOf(time));
		}
		mProxy.post("workDaily/list", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 审批列表: type 0 我发起的, 1 待我审批的; 返回 {datas:[...]}
	 */
	public void getApproveList(int type, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.put("type", String.valueOf(type));
		mProxy.post("approve/list", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 发起审批: 类型(Constants.APPROVE_*), 内容与审批人
	 */
	public void saveApprove(int type, String content, List<String> approverIds, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", type);
		data.put("content", content);
		data.put("approverIds", approverIds);
		params.putJsonData("data", data);
		mProxy.post("approve/save", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 审批操作: Constants.APPROVE_ARGEE 同意, APPROVE_REFUSE 拒绝
	 */
	public void operateApprove(String id, int operate, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.put("id", id);
		params.put("operate", String.valueOf(operate));
		mProxy.post("approve/operate", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 自 time 之后是否有新的推送消息; 返回 {hasNew}
	 */
	public void hasNewList(long time, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.put("time", String.valueOf(time));
		mProxy.post("pushMessage/hasNew", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 自 time 之后的推送消息(Constants.PUSH_LIST 的类型); 返回 NotifyWithPointInfo 的数组
	 */
	public void getPushMessages(long time, HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		params.put("time", String.valueOf(time));
		mProxy.post("pushMessage/list", params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * 办公各模块自上次查看之后的新条数, 用于红点
	 */
	public void hasNewPointList(HttpCallback callback) {
		JTHttpRequestParams params = getParams();
		// The four last-seen times come from SharePref. No time is sent for the approval counts.
		params.put("workShareTime", String.valueOf(SharePref.getWorkShareDianSyncTime()));
		params.put("workPlanTime", String.valueOf(SharePref.getWorkPlanDianSyncTime()));
		params.put("workDailyTime", String.valueOf(SharePref.getWorkDailyDianSyncTime()));
		params.put("workDocTime", String.valueOf(SharePref.getWorkDocDianSyncTime()));
		mProxy.post("office/newCount", params, getDefaultHttpResponseHandle(callback));
	}
}
