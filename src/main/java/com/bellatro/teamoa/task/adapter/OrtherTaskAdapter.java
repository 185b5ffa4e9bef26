/*
 * Read-only list adapter for another person's tasks. sortTasks rebuilds mItems from the caller's
 * list, putting open tasks first in their given order and then completed ones only when asked, and
 * refreshes the list. The constructor calls it with completed tasks hidden.
 */
package com.bellatro.teamoa.task.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.task.scenes.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A colleague's tasks, read only: open tasks first, then the completed ones when shown.
 */
public class OrtherTaskAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter's own copy of the rows, so the caller's list is read but never changed.
	 */
	private List<Task> mItems = new ArrayList<Task>();

	public OrtherTaskAdapter(Context context, ArrayList<Task> tasks) {
		mContext = context;
		sortTasks(tasks, false);
	}

	/**
	 * Puts the open tasks first and the completed ones after them, or leaves the completed ones out
	 * unless showCompleted. Returns whether there are completed tasks.
	 */
	public boolean sortTasks(ArrayList<Task> tasks, boolean showCompleted) {
		List<Task> open = new ArrayList<Task>();
		List<Task> completed = new ArrayList<Task>();
		for (Task t : tasks) {
			if (t.isCompleted()) {
				completed.add(t);
			} else {
				open.add(t);
			}
		}
		mItems.clear();
		mItems.addAll(open);
		if (showCompleted) {
			mItems.addAll(completed);
		}
		notifyDataSetChanged();
		// Example: [A done, B open, C open] with showCompleted false gives rows B, C and returns
		// true.
		return completed.size() > 0;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Task getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_task, null);
			// Disabled once at inflation; recycled views keep that state, so later binds only set
			// the checked mark.
			convertView.findViewById(R.id.cb).setEnabled(false);
		}
		Task task = getItem(position);
		((CheckBox) convertView.findViewById(R.id.cb)).setChecked(task.isCompleted());
		((TextView) convertView.findViewById(R.id.desc_tv)).setText(task.getTaskDesc());
		((TextView) convertView.findViewById(R.id.item_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", task.getTaskTime()));
		// Stores the task on the row so it can be read back from the view.
		convertView.setTag(R.id.tag_data, task);
		return convertView;
	}
}
