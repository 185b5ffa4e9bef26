package com.bellatro.teamoa.schedule.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Comment;
import com.bellatro.teamoa.me.scenes.ReportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Work summaries with their author, date, text and grades. At most maxComments comments are shown
 * under each summary, each as its grade and text.
 */
public class WordDailyGradeAdapter extends BaseAdapter {

	private Context mContext;
	private int mMaxComments;
	private List<ReportInfo> mList = new ArrayList<ReportInfo>();

	public WordDailyGradeAdapter(Context context, int maxComments, List<ReportInfo> list) {
		mContext = context;
		mMaxComments = maxComments;
		mList.addAll(list);
	}

	public void setList(List<ReportInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ReportInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_workdaily, null);
		}
		ReportInfo report = getItem(position);
		((TextView) convertView.findViewById(R.id.user_name)).setText(report.userName);
		((TextView) convertView.findViewById(R.id.date_tv)).setText(DateFormat.format("yyyy-MM-dd", report.createTime));
		((TextView) convertView.findViewById(R.id.content_tv)).setText(report.getContent());
		StringBuilder comments = new StringBuilder();
		for (int i = 0; i < report.comments.size() && i < mMaxComments; i++) {
			Comment c = report.comments.get(i);
			if (comments.length() > 0) {
				comments.append("\n");
			}
			comments.append(c.getGrade()).append("分  ").append(c.getComment());
		}
		TextView commentTv = (TextView) convertView.findViewById(R.id.comment_content);
		commentTv.setText(comments);
		commentTv.setVisibility(comments.length() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
