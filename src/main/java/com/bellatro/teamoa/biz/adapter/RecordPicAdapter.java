package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.utils.ImageManager;

/**
 * The pictures of a follow-up record in a grid. Each picture carries all urls as its tag and its
 * index under R.id.account_input, as the picture viewer's click listener reads them.
 */
public class RecordPicAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mUrls;
	private View.OnClickListener mOnClickImageListener;

	public RecordPicAdapter(Context context, String[] urls) {
		mContext = context;
		mUrls = urls;
	}

	public void setOnClickImageListener(View.OnClickListener listener) {
		mOnClickImageListener = listener;
	}

	@Override
	public int getCount() {
		return mUrls.length;
	}

	@Override
	public String getItem(int position) {
		return mUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.record_gv_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imgView);
		ImageManager.displayImage(null, getItem(position), image);
		image.setTag(mUrls);
		image.setTag(R.id.account_input, position);
		if (mOnClickImageListener != null) {
			image.setOnClickListener(mOnClickImageListener);
		}
		return convertView;
	}
}
