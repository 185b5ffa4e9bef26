/*
 * Binds a copied list of OfficeInfo cells to recycled grid views: the icon, the title and the dot
 * for each cell. setDataChange swaps the whole list and redraws the grid.
 */
package com.bellatro.teamoa.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.schedule.scenes.OfficeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The office grid. A cell with a title carries its position under R.id.name_tv and goes to
 * officeClickListener; a cell without one (name 0) is a filler that takes no taps. A dot marks new items.
 */
public class OfficeAdapter extends BaseAdapter {

	private Context mContext;
	private List<OfficeInfo> mList = new ArrayList<OfficeInfo>();

	/**
	 * Read each time a cell is bound, so it must be set before the grid draws. Cells bound earlier
	 * keep a null listener until they are bound again.
	 */
	public View.OnClickListener officeClickListener;

	public OfficeAdapter(Context context, List<OfficeInfo> list) {
		mContext = context;
		mList.addAll(list);
	}

	public void setDataChange(List<OfficeInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OfficeInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_office, null);
		}
		OfficeInfo info = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name_tv);
		ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
		icon.setImageResource(info.getIconRes());
		if (info.getNameRes() == 0) {
			name.setText("");
			// A recycled view may still carry a titled cell's listener, so it is cleared and the
			// view made unclickable. The titled branch needs no setClickable(true), because
			// setting a listener makes a view clickable.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			name.setText(info.getNameRes());
			convertView.setTag(R.id.name_tv, position);
			convertView.setOnClickListener(officeClickListener);
		}
		// INVISIBLE rather than GONE keeps the dot's space in the layout when no dot is shown.
		convertView.findViewById(R.id.dian_iv).setVisibility(info.isNotify() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
