/*
 * Lists the chat groups the EaseMob group manager holds locally and opens a group's chat when a
 * row is tapped. mGroups is shared by the activity and its adapter, and a row's position is also
 * its index in mGroups. onResume reloads that list on every return, so groups joined or left on
 * other screens show up. The new-group button, and the path that hands a member choice back to the
 * caller, exist only when this screen was started for a result.
 */
package com.bellatro.teamoa.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.permission.ui.CreatMessageGroupChooseActivity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表：打开群聊；被要求返回结果时（联系人页）可新建群聊，选中的成员 (extra_member_array) 原样返回
 */
public class MessageGroupListActivity extends BaseActivity {

	/**
	 * Marks the member-choosing screen's result so onActivityResult can tell it apart from any
	 * other result.
	 */
	private static final int REQUEST_CHOOSE_MEMBER = 1;

	/**
	 * Refilled in place rather than replaced, because the adapter reads this same list instance.
	 */
	private final List<EMGroup> mGroups = new ArrayList<EMGroup>();
	private GroupAdapter mAdapter;

	@Override
	protected int getLayoutResource() {
		return R.layout.message_group_list_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.chat_group_title);
		setHeaderLeftButtonAsBack();
		// getCallingActivity is non-null only when the caller used startActivityForResult, so a
		// plain launch shows no new-group button.
		if (getCallingActivity() != null) {
			setHeaderRightButton(R.string.chat_new_group);
		}
		ListView listView = (ListView) findViewById(R.id.list);
		TextView emptyTv = (TextView) findViewById(R.id.empty_tv);
		emptyTv.setText(R.string.chat_group_empty);
		// While mGroups is empty, the list is hidden and empty_tv is shown instead.
		listView.setEmptyView(emptyTv);
		mAdapter = new GroupAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageGroupListActivity.this, MessageDetailActivity.class);
				intent.putExtra(MessageDetailActivity.EXTRA_TYPE, MessageDetailActivity.TYPE_GROUP);
				// The tapped position indexes mGroups directly, which holds because the adapter
				// maps position n to mGroups.get(n).
				intent.putExtra(MessageDetailActivity.EXTRA_ID, mGroups.get(position).getGroupId());
				startActivityWithSlide(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before addAll keeps a group from being listed twice after several resumes.
		mGroups.clear();
		mGroups.addAll(EMGroupManager.getInstance().getAllGroups());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onHeaderRightClick() {
		startSlideActivityResult(new Intent(this, CreatMessageGroupChooseActivity.class), REQUEST_CHOOSE_MEMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled choice, or any other request code, leaves this screen open and returns
		// nothing.
		if (requestCode == REQUEST_CHOOSE_MEMBER && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public EMGroup getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and both text views are overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2,
						parent, false);
			}
			EMGroup group = getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(group.getGroupName());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.chat_group_members,
					group.getMembers().size()));
			return convertView;
		}
	}
}
