/*
 * Narrows the work-share screen to one member by setting the uid filter before the base setup,
 * then titles it with that member's name.
 */
package com.bellatro.teamoa.schedule.ui;

import android.os.Bundle;

import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;

/**
 * 某成员的分享（extra_id = 成员 uid）：工作分享的列表、评论、图片与分页，只取此人的。
 */
public class OtherWorkShareActivity extends WorkShareActivity {

	public static final String EXTRA_ID = "extra_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String uid = getIntent().getStringExtra(EXTRA_ID);
		// Set before super.onCreate so they are already in place while the base class sets up.
		selectedUids = new String[] { uid };
		isChooseCustomer = true;
		super.onCreate(savedInstanceState);
		Member member = ContactsScene.getInstance(this).queryMemberById(uid);
		// Falls back to a plain title when the member is not in the local contacts.
		setHeaderTitle(member != null ? member.getFullName() + "的分享" : "分享");
		// one member only: no chooser behind the title
		getTitleView().setCompoundDrawables(null, null, null, null);
		getTitleView().setOnClickListener(null);
	}
}
