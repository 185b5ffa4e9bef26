/*
 * Flattens a department-to-members map into one list of members, drops repeats with contains and
 * so with Member.equals, and shows each as a name and an avatar. addMemberNotify and
 * deleteMemberNotify change that list in place, notifyDataChange rebuilds it from a new map, and
 * all three end with notifyDataSetChanged. getList hands out the same list the adapter draws from.
 */
package com.bellatro.teamoa.permission.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The avatars of the chosen members, each member once, in the order chosen.
 */
public class ChoosedMemberAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Member> mMembers = new ArrayList<Member>();
	private DisplayImageOptions mOptions;

	public ChoosedMemberAdapter(Context context, Map<Department, List<Member>> choosedMemberMap) {
		mContext = context;
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo).showImageOnLoading(R.drawable.user_photo)
				.cacheInMemory(true).cacheOnDisk(true).build();
		fill(choosedMemberMap);
	}

	/**
	 * Clears before filling, so a rebuild fully replaces earlier adds and deletes. For example, if
	 * A is visited first, {A:[m1,m2], B:[m2,m3]} becomes [m1,m2,m3], and if B is visited first it
	 * becomes [m2,m3,m1].
	 */
	private void fill(Map<Department, List<Member>> choosedMemberMap) {
		mMembers.clear();
		for (List<Member> members : choosedMemberMap.values()) {
			for (Member m : members) {
				// The check scans the whole list, so a member listed under several departments is
				// kept only the first time it is met.
				if (!mMembers.contains(m)) {
					mMembers.add(m);
				}
			}
		}
	}

	/**
	 * The live list is returned, so a caller that changes it must notify the adapter itself.
	 */
	public ArrayList<Member> getList() {
		return mMembers;
	}

	/**
	 * Adding a member already present changes nothing, but the list is still notified.
	 */
	public void addMemberNotify(Member m) {
		if (!mMembers.contains(m)) {
			mMembers.add(m);
		}
		notifyDataSetChanged();
	}

	public void deleteMemberNotify(Member m) {
		// Removes the first equal member. When none is present, nothing is removed and the list is
		// still notified.
		mMembers.remove(m);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the chosen members from the map.
	 */
	public void notifyDataChange(Map<Department, List<Member>> choosedMemberMap) {
		fill(choosedMemberMap);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMembers.size();
	}

	@Override
	public Member getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a holder, the views are looked up again on every bind.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_choice_people, null);
		}
		Member m = getItem(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(m.getName());
		ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl(),
				(CircleImageView) convertView.findViewById(R.id.user_civ), mOptions);
		return convertView;
	}
}
