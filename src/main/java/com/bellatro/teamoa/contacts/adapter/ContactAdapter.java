/*
 * Shows contacts with a default avatar, the display name, and either an "added" label or an
 * add-to-customer button, depending on isCustomer. Every add button shares the listener given by
 * the caller, which finds its row's Contact in the button's tag. The second constructor also
 * stores a ContactCallBack and a Dict, and setContacts swaps the list and refreshes the view.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.ui.ContactsSelectActivity;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private static final String TAG = ContactAdapter.class.getSimpleName();

	class ViewHolder {
		public ImageView imgContactAvatar;
		public TextView tvContactName;
		public TextView tvContactPhone;
		public TextView addedCustomer;
		public Button btnAddToCustomer;
	}

	private Context context;
	private ContactsScene mScene;
	/**
	 * Holds the row view most recently bound in getView.
	 */
	private View v;
	private List<Contact> contacts;
	private ContactsSelectActivity.ContactCallBack callback;
	private View.OnClickListener listener;
	private Dict dict;

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public ContactAdapter(Context context, List<Contact> contacts,
			View.OnClickListener listener) {
		this.context = context;
		this.contacts = contacts;
		this.listener = listener;
		mScene = ContactsScene.getInstance(context);
	}

	public ContactAdapter(Context context, List<Contact> contacts,
			ContactsSelectActivity.ContactCallBack callback, Dict dict,
			View.OnClickListener listener) {
		this(context, contacts, listener);
		this.callback = callback;
		this.dict = dict;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return contacts.size();
	}

	@Override
	public Object getItem(int pos) {
		return contacts.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// New rows look up their views once into a ViewHolder stored in the tag. Recycled rows
		// reuse it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_contact, null);

			holder.imgContactAvatar = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.tvContactName = (TextView) convertView
					.findViewById(R.id.tv_contact_name);
			holder.tvContactPhone = (TextView) convertView
					.findViewById(R.id.text_mobilephone);
			holder.addedCustomer = (TextView) convertView
					.findViewById(R.id.addedCustomer);
			holder.btnAddToCustomer = (Button) convertView
					.findViewById(R.id.btnAddToCustomer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		v = convertView;
		final Contact contact = contacts.get(pos);

		// Always resets to the default image, so a recycled row never keeps another contact's
		// avatar.
		holder.imgContactAvatar.setImageResource(R.drawable.user_photo);

		holder.tvContactName.setText(contact.displayName);
		// The shared listener identifies the row's contact through this tag. The tag is rewritten
		// on each bind, so it stays correct after recycling.
		holder.btnAddToCustomer.setTag(contact);
		holder.btnAddToCustomer.setOnClickListener(listener);
		
		// Exactly one of the label and the button is visible. GONE removes the hidden one from the
		// layout.
		if (contact.isCustomer) {
			holder.addedCustomer.setVisibility(View.VISIBLE);
			holder.btnAddToCustomer.setVisibility(View.GONE);
		} else {
			holder.addedCustomer.setVisibility(View.GONE);
			holder.btnAddToCustomer.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
