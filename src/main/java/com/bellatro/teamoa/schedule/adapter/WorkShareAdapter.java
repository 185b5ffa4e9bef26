/*
 * Binds a copied list of work shares to recycled rows: avatar and name, text, up to four pictures,
 * time, a comment button and one text view per comment. The host assigns the public listener
 * fields, and each is attached when a row is bound. Fields set after a row is drawn only reach
 * that row when it is bound again.
 */
package com.bellatro.teamoa.schedule.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.schedule.scenes.WorkShareInfo;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.views.CircleImageView;
import com.bellatro.teamoa.views.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

/**
 * The work shares with author, text, pictures and comments. Views carry what the host's
 * listeners read: the author's uid as tag, a single picture its url and grid pictures all urls,
 * the comment button the share under R.id.tag_data_t, and each comment the share, the comment
 * and tag_show.
 */
public class WorkShareAdapter extends BaseAdapter {

	/**
	 * Grid slots in display order. A share with more urls than slots shows only the first four.
	 */
	private static final int[] GRID_IDS = {R.id.imgContent1, R.id.imgContent2, R.id.imgContent3, R.id.imgContent4};

	private Context mContext;
	private List<WorkShareInfo> mList = new ArrayList<WorkShareInfo>();

	public View.OnClickListener onImageClick;
	public View.OnClickListener mActionCommentItOnClickListener;
	/**
	 * Attached to the text of every share. This adapter sets no tag on that view.
	 */
	public View.OnLongClickListener OnContentLongClickListener;
	public View.OnClickListener onUserClickListener;
	public View.OnClickListener commentClickListener;

	public WorkShareAdapter(Context context, List<WorkShareInfo> list) {
		mContext = context;
		mList.addAll(list);
	}

	public void setList(List<WorkShareInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public WorkShareInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_workshare, null);
		}
		WorkShareInfo work = getItem(position);

		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.user_icon);
		ImageManager.displayImage(null, work.avatarUrl, avatar);
		avatar.setTag(work.uid);
		avatar.setOnClickListener(onUserClickListener);
		TextView name = (TextView) convertView.findViewById(R.id.user_name);
		name.setText(work.userName);
		name.setTag(work.uid);
		name.setOnClickListener(onUserClickListener);

		TextView content = (TextView) convertView.findViewById(R.id.content_tv);
		content.setText(work.content);
		content.setOnLongClickListener(OnContentLongClickListener);

		bindPictures(convertView, work.picUrls);

		((TextView) convertView.findViewById(R.id.item_time)).setText(DateFormat.format("yyyy-MM-dd kk:mm", work.createTime));
		View comment = convertView.findViewById(R.id.btn_comment);
		comment.setTag(R.id.tag_data_t, work);
		comment.setOnClickListener(commentClickListener);

		LinearLayout comments = (LinearLayout) convertView.findViewById(R.id.comments_layout);
		// A recycled row still holds the previous share's comment views, so they are removed
		// before the current ones are added.
		comments.removeAllViews();
		for (WorkShareInfo.WorkShareComments c : work.mList) {
			TextViewFixTouchConsume tv = new TextViewFixTouchConsume(mContext);
			String from = c.fromUserName;
			// A reply adds 回复 and the addressee, so a comment from A to B gives "A回复B：text". A
			// top-level comment has a null destUserName and gives "A：text".
			if (c.destUserName != null) {
				from = from + "回复" + c.destUserName;
			}
			tv.setText(from + "：" + c.commentContent);
			tv.setPadding(0, 4, 0, 4);
			tv.setTag(R.id.tag_data_t, work);
			tv.setTag(R.id.tag_data, c);
			// tag_show starts false on each newly built comment view, and nothing in this adapter
			// changes it afterwards.
			tv.setTag(R.id.tag_show, Boolean.FALSE);
			tv.setOnClickListener(mActionCommentItOnClickListener);
			comments.addView(tv);
		}
		return convertView;
	}

	/**
	 * One picture shows large; two or more fill the grid of up to four.
	 */
	private void bindPictures(View convertView, String[] urls) {
		// urls must not be null, and an empty array hides both the single view and the grid. For
		// example, 3 urls hide the single view, show slots 0 to 2 and hide slot 3.
		ImageView single = (ImageView) convertView.findViewById(R.id.imgContent);
		View grid = convertView.findViewById(R.id.img_block);
		single.setVisibility(urls.length == 1 ? View.VISIBLE : View.GONE);
		grid.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
		if (urls.length == 1) {
			ImageManager.displayImage(null, urls[0], single);
			// The single picture is tagged with its url string, while the grid slots are tagged
			// with the whole array. The shared onImageClick therefore has to handle both kinds of
			// tag.
			single.setTag(urls[0]);
			single.setOnClickListener(onImageClick);
		}
		for (int i = 0; i < GRID_IDS.length; i++) {
			ImageView iv = (ImageView) convertView.findViewById(GRID_IDS[i]);
			if (urls.length > 1 && i < urls.length) {
				iv.setVisibility(View.VISIBLE);
				ImageManager.displayImage(null, urls[i], iv);
				iv.setTag(urls);
				iv.setOnClickListener(onImageClick);
			} else {
				// This also runs when there is one url or none, so every grid slot left over from
				// a recycled row is hidden.
				iv.setVisibility(View.GONE);
			}
		}
	}
}
