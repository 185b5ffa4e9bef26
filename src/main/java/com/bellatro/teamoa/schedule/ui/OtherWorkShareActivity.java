package com.bellatro.teamoa.schedule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.schedule.adapter.WorkShareAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.schedule.scenes.WorkShareInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某成员的分享（extra_id = 成员 uid）。
 */
public class OtherWorkShareActivity extends BaseActivity {

	public static final String EXTRA_ID = "extra_id";

	private List<WorkShareInfo> mList = new ArrayList<WorkShareInfo>();
	private WorkShareAdapter mAdapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.other_work_share_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uid = getIntent().getStringExtra(EXTRA_ID);
		Member member = ContactsScene.getInstance(this).queryMemberById(uid);
		setHeaderTitle(member != null ? member.getFullName() + "的分享" : "分享");
		setHeaderLeftButtonAsBack();
		mAdapter = new WorkShareAdapter(this, mList);
		((ListView) findViewById(android.R.id.list)).setAdapter(mAdapter);

		// unfinished: only the first page is loaded; comments and pictures are not wired here
		getHelper().showSimpleLoadDialog();
		new CalendarScene(this).getWorkShare(1, new String[] { uid }, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				if (!responseContent.isSuccess()) {
					return;
				}
				try {
					JSONObject result = new JSONObject(((HttpResponseStringInfo) responseContent).getData());
					JSONArray datas = result.optJSONArray("datas");
					mList.clear();
					for (int i = 0; datas != null && i < datas.length(); i++) {
						mList.add(new WorkShareInfo(OtherWorkShareActivity.this, datas.optJSONObject(i)));
					}
					mAdapter.setList(mList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				findViewById(R.id.empty_tv).setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFinish(int requestId) {
				super.onFinish(requestId);
				getHelper().dismissSimpleLoadDialog();
			}
		});
	}
}
