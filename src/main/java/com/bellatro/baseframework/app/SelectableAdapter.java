package com.bellatro.baseframework.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of plain labels for JTSelectableDialog. An Integer item is taken as a string resource id,
 * any other item is shown by its toString. A given list is kept, not copied.
 */
public class SelectableAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mItems;

	public SelectableAdapter(Context context, T[] items) {
		this(context, Arrays.asList(items));
	}

	public SelectableAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
			// Dark text on the dialog's white list, whatever the theme.
			((TextView) convertView).setTextColor(Color.DKGRAY);
		}
		T item = getItem(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		if (item instanceof Integer) {
			text.setText((Integer) item);
		} else {
			text.setText(String.valueOf(item));
		}
		return convertView;
	}
}
