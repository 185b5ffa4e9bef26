/*
 * Binds each DepartStaff in the caller's list to a choose_member_item row and tells departments
 * from members by instanceof. A department row shows its name, member count, an arrow and a fixed
 * icon, and its content area opens the department. A member row shows its name and an avatar
 * loaded from BASE_IMAGE_URL plus its avatar path. Rows are recycled through a Holder, so each
 * branch resets every view the other branch sets. The check state is taken from isCheck on every
 * bind, so the caller changes a selection by flipping isCheck and calling notifyDataSetChanged.
 */
package com.bellatro.teamoa.permission.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Departments and members to choose from. The check box carries the row position as its tag and
 * the choose type under R.id.cb and goes to radioListener; a department row's content carries its
 * position and goes to contentListener to open it. The list is the caller's own.
 */
public class ChooseMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<DepartStaff> mList;
	/**
	 * Copied unchanged onto every check box, so the radio listener reads it from the clicked view
	 * rather than from this adapter.
	 */
	private int mChooseType;
	private View.OnClickListener mRadioListener;
	private View.OnClickListener mContentListener;
	private DisplayImageOptions mUserOptions;
	private DisplayImageOptions mDeptOptions;

	public ChooseMemberAdapter(Context context, List<DepartStaff> list, int chooseType,
			View.OnClickListener radioListener, View.OnClickListener contentListener) {
		mContext = context;
		mList = list;
		mChooseType = chooseType;
		mRadioListener = radioListener;
		mContentListener = contentListener;
		// Member avatars fall back to user_photo while loading, on an empty URI and on failure,
		// and are cached in memory and on disk.
		mUserOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo).showImageOnLoading(R.drawable.user_photo)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Department icons are always loaded with a null URI, so showImageForEmptyUri alone
		// decides what is drawn and no caching is needed.
		mDeptOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.choose_member_dept)
				.showImageOnFail(R.drawable.choose_member_dept).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DepartStaff getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflating with a null root means the item's own root layout params are not applied
			// against the list.
			convertView = View.inflate(mContext, R.layout.choose_member_item, null);
			holder = new Holder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.contentLl = convertView.findViewById(R.id.content_ll);
			holder.userCiv = (CircleImageView) convertView.findViewById(R.id.user_civ);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.countTv = (TextView) convertView.findViewById(R.id.count_tv);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DepartStaff ds = getItem(position);
		// Set on every bind, because a recycled row would otherwise keep the check state of
		// whatever item it showed before.
		holder.cb.setChecked(ds.isCheck);
		holder.cb.setTag(position);
		// The keyed tag sits beside the plain position tag rather than replacing it, so the
		// listener can read both from the same check box.
		holder.cb.setTag(R.id.cb, mChooseType);
		holder.cb.setOnClickListener(mRadioListener);
		holder.contentLl.setTag(position);
		// Any item that is not a Department is cast to Member, so the list may hold only these two
		// kinds or the cast throws.
		if (ds instanceof Department) {
			Department d = (Department) ds;
			holder.nameTv.setText(d.deptName);
			holder.countTv.setText(String.valueOf(d.member_count));
			holder.countTv.setVisibility(View.VISIBLE);
			holder.arrowIv.setVisibility(View.VISIBLE);
			// A null URI makes the loader show the choose_member_dept image that mDeptOptions sets
			// for an empty URI.
			ImageLoader.getInstance().displayImage(null, holder.userCiv, mDeptOptions);
			holder.contentLl.setOnClickListener(mContentListener);
		} else {
			Member m = (Member) ds;
			holder.nameTv.setText(m.getName());
			// Hidden explicitly, because a recycled department row would otherwise leave its count
			// and arrow visible on a member.
			holder.countTv.setVisibility(View.GONE);
			holder.arrowIv.setVisibility(View.GONE);
			// The avatar path is appended to the base URL as it is, so a path of "a.png" loads
			// BASE_IMAGE_URL + "a.png".
			ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl(), holder.userCiv, mUserOptions);
			// Cleared so that a row recycled from a department cannot open anything once it shows
			// a member.
			holder.contentLl.setOnClickListener(null);
		}
		return convertView;
	}

	private class Holder {
		CheckBox cb;
		View contentLl;
		CircleImageView userCiv;
		TextView nameTv;
		TextView countTv;
		ImageView arrowIv;
	}
}
