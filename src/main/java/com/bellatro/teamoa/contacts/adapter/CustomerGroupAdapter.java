/*
 * Lists customer groups by name for picking one, using the shared group row layout with its count
 * and check views hidden. The item id is the position.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.biz.scenes.Dict;

import java.util.List;

/**
 * The customer groups (dictionary rows) to pick one from.
 */
public class CustomerGroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<Dict> mDicts;

	public CustomerGroupAdapter(Context context, List<Dict> dicts) {
		mContext = context;
		mDicts = dicts;
	}

	@Override
	public int getCount() {
		// The list is held by reference, not copied, so outside changes show after
		// notifyDataSetChanged.
		return mDicts.size();
	}

	@Override
	public Object getItem(int position) {
		return mDicts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_customer_group, null);
			// Hidden only on inflation, because recycled rows in this list come from this adapter
			// and are already hidden.
			convertView.findViewById(R.id.count_tv).setVisibility(View.GONE);
			convertView.findViewById(R.id.img_check).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.group_item_title_tv)).setText(mDicts.get(position).getName());
		return convertView;
	}
}
