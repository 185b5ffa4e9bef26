/*
 * Shows one row per customer group with its name, its customer count and a check mark when the
 * group's isSelected is set. The counts come from a parallel list, so index i of both lists must
 * describe the same group. For the sticky list every row has header id 0, so all rows sit in one
 * section under a blank header view.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.Customer;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The customer group overview: one row per group with its customer count, the selected group
 * marked. groupCustomers.get(i) holds the customers of dicts.get(i). All rows share one empty
 * header.
 */
public class CustomerGroupListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context mContext;
	private List<List<Customer>> mGroupCustomers;
	private List<Dict> mDicts;

	public CustomerGroupListAdapter(Context context, List<List<Customer>> groupCustomers, List<Dict> dicts) {
		mContext = context;
		mGroupCustomers = groupCustomers;
		mDicts = dicts;
	}

	@Override
	public int getCount() {
		return mDicts.size();
	}

	@Override
	public Dict getItem(int position) {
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
		}
		Dict dict = getItem(position);
		// The customer list must be at least as long as the group list; a shorter one throws on
		// the missing index.
		int count = mGroupCustomers.get(position).size();
		((TextView) convertView.findViewById(R.id.group_item_title_tv)).setText(dict.getName());
		((TextView) convertView.findViewById(R.id.count_tv)).setText(String.valueOf(count));
		// Set on every bind because recycled rows keep their last state. INVISIBLE keeps the
		// icon's space, so rows line up whether checked or not.
		convertView.findViewById(R.id.img_check).setVisibility(dict.isSelected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(mContext);
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
}
