/*
 * Shows a fixed array of strings as single-choice rows, each one an item_biz_filter
 * CheckedTextView. The check-mark drawable comes from checkMark: a positive resource id is used as
 * given, while 0 (from the two-argument constructor) or a negative value falls back to the
 * standard single-choice indicator.
 */
package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.bellatro.teamoa.R;

public class BizFilterAdapter extends BaseAdapter {

	private static final String TAG = BizFilterAdapter.class.getSimpleName();

	private int mCheckMark;
	private Context mContext;
	private String[] mTimes;

	public BizFilterAdapter(Context context, String[] times) {
		this(context, times, 0);
	}

	public BizFilterAdapter(Context context, String[] times, int checkMark) {
		this.mContext = context;
		this.mTimes = times;
		this.mCheckMark = checkMark;
	}

	@Override
	public int getCount() {
		return mTimes.length;
	}

	@Override
	public String getItem(int position) {
		return mTimes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_biz_filter, null);
			holder.textView = (CheckedTextView) view.findViewById(R.id.text1);
			// The drawable is set only when a row is inflated and recycled rows keep it, which is
			// enough because mCheckMark never changes after construction.
			if (mCheckMark > 0) {
				holder.textView.setCheckMarkDrawable(mCheckMark);
			} else {
				holder.textView.setCheckMarkDrawable(R.drawable.list_choice_indicator_single);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// getView only sets the text, so the checked state comes from outside the adapter.
		String name = getItem(position);
		holder.textView.setText(name);
		return view;
	}

	private class ViewHolder {
		CheckedTextView textView;
	}
}
