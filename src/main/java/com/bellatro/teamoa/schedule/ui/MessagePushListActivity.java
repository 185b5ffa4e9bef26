/*
 * Shows the office push messages stored locally, newest first, then refreshes them from the
 * server. The fetch asks for messages since the time kept under OfficeFragment.HAS_NEW. Each
 * message received replaces any stored one with the same detail id. The stored time then moves to
 * when the screen opened, and the list is redrawn. Opening the screen also clears the new-message
 * flag and posts the office bus event at once, without waiting for the fetch.
 */
package com.bellatro.teamoa.schedule.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.frame.info.NotifyWithPointInfo;
import com.bellatro.teamoa.frame.scenes.FrameScenes;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 办公消息：收到的审批、分享评论、总结评论等推送，新的在前；打开后不再提示有新消息。
 */
public class MessagePushListActivity extends BaseActivity {

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_message_push_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("消息");
		setHeaderLeftButtonAsBack();
		showMessages();

		// the messages since the list was last read are fetched and stored; then that time moves on
		final long openTime = System.currentTimeMillis();
		final SharedPreferencesUtil checkDate = SharedPreferencesUtil.getInstance(OfficeFragment.CHECK_DATE);
		new CalendarScene(this).getPushMessages(checkDate.getLong(this, OfficeFragment.HAS_NEW), new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				if (!responseContent.isSuccess()) {
					return;
				}
				FrameScenes scenes = new FrameScenes(MessagePushListActivity.this);
				for (NotifyWithPointInfo info : GsonUtil.json2obj(((HttpResponseStringInfo) responseContent).getData(),
						NotifyWithPointInfo[].class)) {
					// Deleting by detail id first keeps a message fetched twice from being stored
					// twice.
					scenes.deleteNotifyById(info.getDetailId());
					scenes.saveNotify(info);
				}
				// Only a successful reply moves the time; after a failure the next opening asks
				// from the old time again.
				checkDate.put(MessagePushListActivity.this, OfficeFragment.HAS_NEW, Long.valueOf(openTime));
				showMessages();
			}
		});

		SharePref.setOfficeNewMessage(false);
		NoteApplication.bus.post(BusEvent.Office_Msg_Bus_Event);
	}

	private void showMessages() {
		List<NotifyWithPointInfo> infos = new FrameScenes(this).queryNotifyInfos(Constants.PUSH_LIST);
		Collections.sort(infos, new Comparator<NotifyWithPointInfo>() {
			@Override
			public int compare(NotifyWithPointInfo lhs, NotifyWithPointInfo rhs) {
				// The swapped arguments sort by push time descending.
				return Long.compare(time(rhs), time(lhs));
			}
		});
		List<String> rows = new ArrayList<String>();
		for (NotifyWithPointInfo info : infos) {
			// Push types start at 1, so type 1 uses the first name in PUSH_TYPE_NAMES.
			rows.add(getString(Constants.PUSH_TYPE_NAMES[info.getPushType() - 1]) + "  "
					+ DateFormat.format(DateUtil.MIDDLE_DATE_TIME_PATTERN, time(info)) + "\n" + info.getPushContent());
		}
		((ListView) findViewById(android.R.id.list))
				.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.empty_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A missing push time counts as 0, so such messages sort after all the others.
	 */
	private static long time(NotifyWithPointInfo info) {
		return info.getPushTime() == null ? 0 : info.getPushTime();
	}
}
