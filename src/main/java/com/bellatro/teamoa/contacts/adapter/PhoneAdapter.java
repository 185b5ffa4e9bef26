/*
 * Lists a customer's phone numbers as plain text rows, one per string, to pick one to call.
 * getItem returns the number itself, and the item id is the position.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;

import java.util.List;

/**
 * The phone numbers of a customer to pick one to call.
 */
public class PhoneAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mPhones;

	public PhoneAdapter(Context context, List<String> phones) {
		mContext = context;
		mPhones = phones;
	}

	@Override
	public int getCount() {
		return mPhones.size();
	}

	@Override
	public String getItem(int position) {
		return mPhones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.phone_item, null);
		}
		((TextView) convertView.findViewById(R.id.item_name)).setText(getItem(position));
		return convertView;
	}
}
