/*
 * Binds work summaries to recycled rows: author, date with the title for the summary's type,
 * content, a capped block of comment lines and an optional comment button. setList copies a new
 * list and redraws; the cap is fixed at construction.
 */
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
import com.bellatro.teamoa.schedule.ui.EditWorkDailyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Work summaries with their author, date, type, text and grades. At most maxComments comments are
 * shown under each summary, each as its author, grade and text.
 */
public class WordDailyGradeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * A cap of 0 or less hides every comment block, because the loop below then never runs and the
	 * empty text sets the view GONE.
	 */
	private int mMaxComments;
	private List<ReportInfo> mList = new ArrayList<ReportInfo>();
	private View.OnClickListener mOperateListener;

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

	/** Shows each summary's comment button, which goes to the listener with the summary as its tag. */
	public void setOperateListener(View.OnClickListener listener) {
		mOperateListener = listener;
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
		// The report type is 1-based, so type 1 selects TITLES[0]. The type must lie between 1 and
		// TITLES.length.
		ReportInfo report = getItem(position);
		((TextView) convertView.findViewById(R.id.user_name)).setText(report.userName);
		((TextView) convertView.findViewById(R.id.date_tv)).setText(DateFormat.format("yyyy-MM-dd", report.createTime) + " "
				+ EditWorkDailyActivity.TITLES[report.getType() - 1]);
		((TextView) convertView.findViewById(R.id.content_tv)).setText(report.getContent());
		StringBuilder comments = new StringBuilder();
		// The loop stops at whichever limit comes first. For example, 5 comments with a cap of 3
		// show the first 3, joined by newlines with none before the first.
		for (int i = 0; i < report.comments.size() && i < mMaxComments; i++) {
			Comment c = report.comments.get(i);
			if (comments.length() > 0) {
				comments.append("\n");
			}
			// Each line reads author, full-width colon, grade, 分 and the text. A null author drops
			// the name and colon but keeps the grade.
			comments.append(c.getCreateBy() == null ? "" : c.getCreateBy() + "：").append(c.getGrade()).append("分  ")
					.append(c.getComment());
		}
		TextView commentTv = (TextView) convertView.findViewById(R.id.comment_content);
		commentTv.setText(comments);
		commentTv.setVisibility(comments.length() > 0 ? View.VISIBLE : View.GONE);
		View commentButton = convertView.findViewById(R.id.btn_comment);
		// The button is hidden when there is no listener. The report is set as the tag on every
		// bind, so the listener gets the right summary even on a recycled row.
		commentButton.setVisibility(mOperateListener == null ? View.GONE : View.VISIBLE);
		commentButton.setTag(report);
		commentButton.setOnClickListener(mOperateListener);
		return convertView;
	}
}
