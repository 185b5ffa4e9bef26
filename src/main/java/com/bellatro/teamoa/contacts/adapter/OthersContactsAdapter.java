/*
 * Shows other contacts as rows grouped by the uppercase first pinyin letter of each full name.
 * Section starts and letters are computed once in the constructor from the given list, which must
 * already be ordered by that letter, and the header and section lookups read those arrays. Rows
 * hide the call and message buttons. They show a company and job for customers, or a mobile number
 * for members.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 非工作圈：其他联系人全员的适配器。
 * 
 */
public class OthersContactsAdapter extends BaseHeaderAdapter {

	private LayoutInflater mInflater;
	private List<Customer> contacts;
	private int[] mSectionIndices;
	private CharSequence[] mSectionLetters;
	private Context context;
	/**
	 * Image options that show the user_photo drawable while loading, for an empty URI and on
	 * failure, with in-memory caching.
	 */
	DisplayImageOptions user_options;

	public OthersContactsAdapter(Context context, List<Customer> data) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.contacts = data;
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();

		user_options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_photo)
				.showImageForEmptyUri(R.drawable.user_photo)
				.showImageOnFail(R.drawable.user_photo)
				.cacheInMemory(true).build();
	}

	/**
	 * Records each index where the first letter differs from the previous item's; for first
	 * letters A, A, B it gives [0, 2], and an empty list gives an empty array.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		int size = contacts.size();
		if (size > 0) {
			String name = contacts.get(0).getFullName();
			char lastFirstChar = getFirstLettersChar(name);
			sectionIndices.add(0);
			for (int i = 1; i < size; i++) {
				String currrentName = contacts.get(i).getFullName();
				char currentChar = getFirstLettersChar(currrentName);
				if (currentChar != lastFirstChar) {
					lastFirstChar = currentChar;
					sectionIndices.add(i);
				}
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	private char getFirstLettersChar(String text) {
		CharSequence pinyin = PinyinUtil.getPinyin(text).toUpperCase(Locale.US);
		char firstChar = 0;
		if (pinyin.length() > 0) {
			firstChar = pinyin.charAt(0);
		}
		return firstChar;
	}

	/**
	 * Unlike getHeaderText, an empty pinyin gives an empty letter here, which
	 * getPositionForSection skips through its length check.
	 */
	private CharSequence[] getSectionLetters() {
		CharSequence[] letters = new CharSequence[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			int indice = mSectionIndices[i];
			String customers = contacts.get(indice).getFullName();
			String firstChar = customers;
			CharSequence pinyin = PinyinUtil.getPinyin(firstChar).toUpperCase(Locale.US);
			letters[i] = pinyin.length() > 0 ? pinyin.subSequence(0, 1) : "";
		}
		return letters;
	}

	@Override
	public int getCount() {
		int count = contacts.size();
		return count;
	}

	@Override
	public Contacts getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are looked up once when a row is inflated and kept in a ViewHolder in the row's
	 * default tag; the contact itself goes under R.id.tag_data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder vh;
		if (v == null) {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.item_contacts_customer, parent,
					false);
			vh.name = (TextView) v.findViewById(R.id.tv_contacts_name);
			vh.companyWay = (TextView) v.findViewById(R.id.company_info);
			vh.positionWay = (TextView) v.findViewById(R.id.position_info);
			vh.avatar = (ImageView) v.findViewById(R.id.user_icon);
			vh.tel = (Button) v.findViewById(R.id.customer_tel_btn);
			vh.msg = (Button) v.findViewById(R.id.customer_msg_btn);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		Contacts c = getItem(position);
		vh.name.setText(c.getFullName());
		//非工作圈不需要电话和信息
		vh.tel.setVisibility(View.GONE);
		vh.msg.setVisibility(View.GONE);
		String avatar = "";
		String contactsWay = "";
		// A Customer row shows its company and job; a Member row shows its mobile in the company
		// field and hides the position field.
		if (c instanceof Customer) {
			Customer customer = (Customer) c;
			contactsWay = customer.company;
			avatar = customer.getAvatarurl();
			vh.positionWay.setText(customer.getJob());
		} else if (c instanceof Member) {
			Member m = (Member) c;
			contactsWay = m.getMobile();
			avatar = m.getAvatarUrl();
			vh.positionWay.setVisibility(View.GONE);
		}

		// The avatar value is appended to BaseProxy.BASE_IMAGE_URL, so it is a path relative to
		// that base.
		ImageLoader.getInstance().displayImage(
				BaseProxy.BASE_IMAGE_URL + avatar, vh.avatar, user_options);

		vh.companyWay.setText(contactsWay);
		// 将视图保存 Contacts 对象。
		v.setTag(R.id.tag_data, c);
		return v;
	}

	private class ViewHolder {
		public ImageView icBizCard;
		public ImageView avatar;
		public TextView name;
		public TextView companyWay;
		public TextView positionWay;
		public Button tel;
		public Button msg;
	}

	/**
	 * The header id is the first-letter char as a long, so consecutive rows with the same letter
	 * share a header; an empty pinyin gives 0.
	 */
	@Override
	public long getHeaderId(int position) {
		String name = contacts.get(position).getFullName();
		return getFirstLettersChar(name);
	}

	@Override
	protected CharSequence getHeaderText(int pos) {
		String name = contacts.get(pos).getFullName();
		char firstChar = getFirstLettersChar(name);
		return firstChar + "";
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Returns the start index of the section whose letter equals the section char code, or -1 when
	 * none does. For letters A, B with starts [0, 2], 'B' gives 2.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mSectionLetters.length; i++) {
			if (mSectionLetters[i].length() > 0
					&& mSectionLetters[i].charAt(0) == section) {
				return mSectionIndices[i];
			}
		}
		return -1;
	}

	/**
	 * With starts [0, 2], position 1 stops at index 1 (1 < 2) and returns 0, while position 5
	 * passes all starts and returns 1. An empty list gives -1.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}
}
