/*
 * Maps list positions onto two caller-owned lists, open tasks and then completed ones, and keeps
 * the lists in step when a checkbox is ticked. getCount and getItem treat the completed list as
 * appended only after showCompleteTask has been called. A tick changes both lists in place,
 * refreshes the list and then calls the listener.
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

/**
 * The open tasks of a business and, once showCompleteTask is called, the completed ones after
 * them. Ticking a row moves its task between the two lists (the caller's own) and tells the
 * CompleteTaskListener. Each row carries its task under R.id.tag_data.
 */
public class TaskAdapter extends BaseAdapter {

	public interface CompleteTaskListener {
		void listen(Task task);
	}

	private Context mContext;
	/**
	 * Held by reference, not copied, so moves made here show up in the caller's lists.
	 */
	private ArrayList<Task> mTasks;
	private ArrayList<Task> mCompletedTasks;
	private boolean mShowCompleted;
	private CompleteTaskListener mListener;

	public TaskAdapter(Context context, ArrayList<Task> tasks, ArrayList<Task> completedTasks) {
		mContext = context;
		mTasks = tasks;
		mCompletedTasks = completedTasks;
	}

	public void setCompleteTaskListener(CompleteTaskListener listener) {
		mListener = listener;
	}

	public void showCompleteTask() {
		mShowCompleted = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTasks.size() + (mShowCompleted ? mCompletedTasks.size() : 0);
	}

	@Override
	public Task getItem(int position) {
		// Example: with 3 open and 2 completed tasks, position 4 maps to mCompletedTasks index 1.
		return position < mTasks.size() ? mTasks.get(position) : mCompletedTasks.get(position - mTasks.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_task, null);
		}
		final Task task = getItem(position);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
		cb.setChecked(task.isCompleted());
		// Set on every bind because rows are recycled; the listener captures the task of this
		// binding, not the row's first one.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean completed = ((CheckBox) v).isChecked();
				task.setCompleted(completed);
				if (completed) {
					mTasks.remove(task);
					// A newly completed task goes to the top of the completed section, and an
					// unticked one goes to the end of the open list. While completed tasks are
					// hidden, a ticked row simply drops out of the list.
					mCompletedTasks.add(0, task);
				} else {
					mCompletedTasks.remove(task);
					mTasks.add(task);
				}
				notifyDataSetChanged();
				if (mListener != null) {
					mListener.listen(task);
				}
			}
		});
		((TextView) convertView.findViewById(R.id.desc_tv)).setText(task.getTaskDesc());
		((TextView) convertView.findViewById(R.id.item_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", task.getTaskTime()));
		convertView.setTag(R.id.tag_data, task);
		return convertView;
	}
}
