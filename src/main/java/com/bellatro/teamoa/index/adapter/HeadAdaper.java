/*
 * Fills the home header grid with one icon-and-title cell per HeadItem entry, reusing views
 * through a ViewHolder kept in each view's tag. The cell of type HeadItem.more also reflects the
 * grid's state, read from the HeadGridView at bind time.
 */
package com.bellatro.teamoa.index.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.views.headergrid.HeadGridView;

/**
 * The shortcut cells of the home header grid, one per HeadItem entry.
 */
public class HeadAdaper extends BaseAdapter {

	private Context mContext;
	private HeadGridView mGridView;

	public HeadAdaper(Context context, HeadGridView gridView) {
		mContext = context;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		return HeadItem.getCount();
	}

	@Override
	public HeadItem.Item getItem(int position) {
		return HeadItem.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.head_item, null);
			vh = new ViewHolder();
			vh.imageView = (ImageView) convertView.findViewById(R.id.headIcon);
			vh.textView = (TextView) convertView.findViewById(R.id.headTitle);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Every field is set again on each call, including the rotation below, because convertView
		// may be a recycled cell that last showed another item.
		HeadItem.Item item = getItem(position);
		vh.imageView.setImageResource(item.imgRes);
		vh.textView.setText(item.title);
		// The "more" arrow keeps pointing the way the grid is open.
		vh.imageView.setRotation(item.type == HeadItem.more && mGridView.isOpen() ? 180 : 0);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
