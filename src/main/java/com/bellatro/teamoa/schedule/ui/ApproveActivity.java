/*
 * Screen for approvals. A grid of approval types starts a new request in ApproveStartActivity. A
 * list shows either the approvals the user sent or those waiting on the user, switched by two
 * header views. mListType holds the current list and is shared by the row binder, the loader and
 * the item click handler. Each switch or finished action calls loadData, which replaces the list
 * contents from the server.
 */
package com.bellatro.teamoa.schedule.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批：点类型发起审批；列出我发起的(及其状态)或待我审批的，点待我审批的一条同意或拒绝。
 */
public class ApproveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_CODE_START = 1;

	/** 0 我发起的, 1 待我审批 */
	private int mListType;
	private CalendarScene mCalendarScene;
	private ArrayAdapter<JSONObject> mAdapter;
	private View mEmpty;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_office_approve;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.office_work_approve);
		setHeaderLeftButtonAsBack();
		mCalendarScene = new CalendarScene(this);
		GridView types = (GridView) findViewById(R.id.gridView1);
		types.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_approve_gv_item, Constants.APPROVE_TYPES));
		types.setOnItemClickListener(this);
		findViewById(R.id.approve_my_send_rl).setOnClickListener(this);
		findViewById(R.id.approve_my_approve_rl).setOnClickListener(this);
		mEmpty = findViewById(R.id.empty_tv);
		ListView list = (ListView) findViewById(android.R.id.list);
		// The resource id is 0 because getView below inflates its own row layout and never uses
		// the ArrayAdapter default.
		mAdapter = new ArrayAdapter<JSONObject>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.activity_approve_my_send_lv_item, null);
				}
				JSONObject approve = getItem(position);
				// Status and type are both 1-based, and a missing status counts as
				// APPROVE_STATUS_START. Subtracting one turns them into array indexes, so status 1
				// reads index 0.
				int status = approve.optInt("status", Constants.APPROVE_STATUS_START) - 1;
				((TextView) convertView.findViewById(R.id.from_tv)).setText(Constants.APPROVE_TYPES[approve.optInt("type") - 1]
						+ "  " + approve.optString("userName"));
				((TextView) convertView.findViewById(R.id.desc_tv))
						.setText(mListType == 0 ? Constants.APPROVE_MY_SEND_STATUS[status] : Constants.APPROVE_STATUS[status]);
				((TextView) convertView.findViewById(R.id.content_tv)).setText(approve.optString("content"));
				return convertView;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		loadData();
	}

	private void loadData() {
		// The list type is captured when the request is sent, so the reply can be checked against
		// the list now showing.
		final int type = mListType;
		mCalendarScene.getApproveList(type, new BaseHttpCallBack(this) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				// A reply for a list the user has since left is dropped. For example, a slow
				// "sent" reply arriving after a switch to "to approve" does not overwrite that
				// list.
				if (!responseContent.isSuccess() || type != mListType) {
					return;
				}
				// The list is cleared before parsing, so malformed data leaves it empty or partly
				// filled. The empty view then reflects whatever was added.
				mAdapter.clear();
				try {
					JSONArray datas = new JSONObject(((HttpResponseStringInfo) responseContent).getData()).optJSONArray("datas");
					for (int i = 0; datas != null && i < datas.length(); i++) {
						mAdapter.add(datas.getJSONObject(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mEmpty.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any view other than the to-approve header selects the sent list.
		mListType = v.getId() == R.id.approve_my_approve_rl ? 1 : 0;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.gridView1) {
			Intent intent = new Intent(this, ApproveStartActivity.class);
			// Grid positions are 0-based but approval types are 1-based, so the first cell starts
			// type 1, matching APPROVE_TYPES[type - 1] in the rows.
			intent.putExtra(ApproveStartActivity.EXTRA_TYPE, position + 1);
			startSlideActivityResult(intent, REQUEST_CODE_START);
		} else if (mListType == 1) {
			final String approveId = mAdapter.getItem(position).optString("id");
			DialogInterface.OnClickListener operate = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One listener serves both buttons: the positive button agrees and any other
					// refuses.
					int code = which == DialogInterface.BUTTON_POSITIVE ? Constants.APPROVE_ARGEE : Constants.APPROVE_REFUSE;
					mCalendarScene.operateApprove(approveId, code, new BaseHttpCallBack(ApproveActivity.this) {
						@Override
						public void onFinish(int requestId) {
							// Reloads once the request finishes, so the handled approval's new
							// state shows.
							loadData();
						}
					});
				}
			};
			new AlertDialog.Builder(this).setMessage(mAdapter.getItem(position).optString("content"))
					.setPositiveButton(R.string.my_send_approve_agree, operate)
					.setNegativeButton(R.string.my_send_approve_refuse, operate).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_START && resultCode == RESULT_OK) {
			// After a new approval is sent, the screen switches to the sent list so the new
			// approval appears.
			mListType = 0;
			loadData();
		}
	}
}
