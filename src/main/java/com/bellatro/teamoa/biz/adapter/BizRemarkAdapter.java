/*
 * Lists business remarks, one item_biz_remark row each, showing the remark text and its updateTime
 * formatted by DateUtil.currentTimestamp. Items live in the adapter's own list, which the
 * constructor and addAll fill by copying.
 */
package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class BizRemarkAdapter extends BaseAdapter {

	private static final String TAG = BizRemarkAdapter.class.getSimpleName();
	private List<BizRemark> mBizRemarks = new ArrayList<BizRemark>();

	private Context mContext;
	public BizRemarkAdapter(Context context, List<BizRemark> bizRemarks) {
		this.mContext = context;
		mBizRemarks.clear();
		mBizRemarks.addAll(bizRemarks);
	}

	@Override
	public int getCount() {
		return mBizRemarks.size();
	}

	@Override
	public BizRemark getItem(int position) {
		return mBizRemarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_biz_remark, null);
			vh.remarks = (TextView) view.findViewById(R.id.biz_remark_content);
			vh.time = (TextView) view.findViewById(R.id.biz_remark_time);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		BizRemark remark = getItem(position);
		vh.remarks.setText(remark.getRemark());
		String time = DateUtil.currentTimestamp(remark.updateTime);
		vh.time.setText(time);
		return view;
	}

	/**
	 * Replaces rather than appends, because the old items are cleared first. Neither this nor
	 * reMove calls notifyDataSetChanged, so callers must notify the list afterwards.
	 */
	public void addAll(List<BizRemark> bizRemarks) {
		mBizRemarks.clear();
		mBizRemarks.addAll(bizRemarks);
	}

	public void reMove(BizRemark bizRemark) {
		// List.remove drops the first item equal to bizRemark; nothing changes if none matches.
		mBizRemarks.remove(bizRemark);
	}

	private class ViewHolder {
		TextView remarks;
		TextView time;
	}
}
