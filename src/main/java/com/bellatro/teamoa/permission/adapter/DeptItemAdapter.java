package com.bellatro.teamoa.permission.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.permission.model.Department;

import java.util.List;

/**
 * The department breadcrumb. Each crumb carries its index under R.id.title_tv and goes to the
 * given click listener; the list is the caller's own.
 */
public class DeptItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<Department> mList;
	private View.OnClickListener mOnClick;

	public DeptItemAdapter(Context context, List<Department> list, View.OnClickListener onClick) {
		mContext = context;
		mList = list;
		mOnClick = onClick;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Department getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.dept_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title_tv);
		// Every crumb but the first is led by a separator.
		title.setText(position == 0 ? getItem(position).deptName : " > " + getItem(position).deptName);
		title.setTag(R.id.title_tv, position);
		title.setOnClickListener(mOnClick);
		return convertView;
	}
}
