/*
 * Each instance builds one focusable popup from pop_check_customer in init, which both
 * constructors share. onClick serves both buttons. setTitleMessage returns the pop so it can be
 * chained before showPop.
 */
package com.bellatro.teamoa.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.Opportunity;

/**
 * Asks whether to go on when a matching customer already exists. Confirming hands the contact to
 * CheckCustomerResponser.fillingContact when one was given, else the opportunity (possibly null)
 * to filling. Built with a CheckCusPopCallback instead, it is a plain confirm/cancel prompt.
 */
public class CheckCustomerPop implements View.OnClickListener {

	public interface CheckCustomerResponser {
		void fillingContact(Contact contact);

		void filling(Opportunity opp);
	}

	public interface CheckCusPopCallback {
		void submit();

		void cancel();
	}

	private Context mContext;
	private Opportunity mOpportunity;
	private Contact mContact;
	private CheckCustomerResponser mResponser;
	/**
	 * Set only by the second constructor. When present it takes over both buttons, and the contact
	 * fields are ignored.
	 */
	private CheckCusPopCallback mCallback;
	private PopupWindow mPopupWindow;
	private TextView mContentTv;

	public CheckCustomerPop(Context context, Opportunity opportunity, Contact contact, CheckCustomerResponser responser) {
		mContext = context;
		mOpportunity = opportunity;
		mContact = contact;
		mResponser = responser;
		init();
	}

	public CheckCustomerPop(Context context, CheckCusPopCallback callback) {
		mContext = context;
		mCallback = callback;
		init();
	}

	private void init() {
		View view = View.inflate(mContext, R.layout.pop_check_customer, null);
		mContentTv = (TextView) view.findViewById(R.id.content_tv);
		view.findViewById(R.id.bt_sure).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background on the focusable popup lets outside touches and Back close it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public CheckCustomerPop setTitleMessage(String message) {
		mContentTv.setText(message);
		return this;
	}

	public void showPop(View anchor) {
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows over the activity the pop was built with.
	 */
	public void showPop() {
		// The context must be an Activity; its decor view serves as the anchor.
		showPop(((Activity) mContext).getWindow().getDecorView());
	}

	@Override
	public void onClick(View v) {
		// Either button closes the popup before any callback runs.
		mPopupWindow.dismiss();
		// Any view other than bt_sure counts as cancel.
		boolean sure = v.getId() == R.id.bt_sure;
		if (mCallback != null) {
			if (sure) {
				mCallback.submit();
			} else {
				mCallback.cancel();
			}
		} else if (sure && mResponser != null) {
			if (mContact != null) {
				mResponser.fillingContact(mContact);
			} else {
				mResponser.filling(mOpportunity);
			}
		}
	}
}
