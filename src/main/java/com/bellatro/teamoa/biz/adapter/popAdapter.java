/*
 * Lists Dict entries by name for a popup. Each getView call re-sets both the name and the
 * R.id.tag_data tag, so a recycled row always points at the Dict of its current position.
 */
package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.biz.scenes.Dict;

import java.util.List;

/**
 * The follow-up types in the business detail popup; each row carries its Dict under
 * R.id.tag_data.
 */
public class popAdapter extends BaseAdapter {

	private Context mContext;
	private List<Dict> mFollows;

	public popAdapter(Context context, List<Dict> follows) {
		mContext = context;
		mFollows = follows;
	}

	@Override
	public int getCount() {
		return mFollows.size();
	}

	@Override
	public Dict getItem(int position) {
		return mFollows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout params on the item_follow root are not applied.
			convertView = View.inflate(mContext, R.layout.item_follow, null);
		}
		Dict follow = getItem(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(follow.getName());
		convertView.setTag(R.id.tag_data, follow);
		return convertView;
	}
}
