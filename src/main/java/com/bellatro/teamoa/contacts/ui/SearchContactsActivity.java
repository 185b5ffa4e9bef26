/*
 * Searches customers, members and business cards that were loaded once when the screen opened,
 * filtering them by name on every keystroke. The TextWatcher clears the adapter, runs search for a
 * non-blank query and refreshes the list. search builds group titles and result rows that the
 * adapter shows together. A tap on a row opens the detail screen for that row's type.
 */
package com.bellatro.teamoa.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardDetailActivity;
import com.bellatro.teamoa.contacts.adapter.SearchContactsListAdapter;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索：按姓名在本地客户、成员和名片中查找，结果按类别分组。
 */
public class SearchContactsActivity extends BaseActivity {

	private EditText mSearchInput;
	private TextView mEmptyView;
	private SearchContactsListAdapter mAdapter;
	private List<Customer> mCustomers;
	private List<Member> mMembers;
	/**
	 * Starts as an empty list, so a failed card query leaves nothing to search instead of null.
	 */
	private List<BizCard> mBizcards = new ArrayList<BizCard>();

	@Override
	protected int getLayoutResource() {
		return R.layout.search_contacts_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.search);
		setHeaderLeftButtonAsBack();

		ContactsScene scene = ContactsScene.getInstance(this);
		// Loaded only here, so records added or changed later are not found until the screen is
		// opened again.
		mCustomers = scene.queryCustomers();
		mMembers = scene.queryMembers();
		try {
			mBizcards = new BizcardScene(this).queryValidBizcard();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		mEmptyView = (TextView) findViewById(R.id.empty_no_data);
		mSearchInput = (EditText) findViewById(R.id.input_search);
		mSearchInput.addTextChangedListener(mWatcher);
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(mSearchInput);
				onBackPressed();
			}
		});
		ListView listView = (ListView) findViewById(R.id.list);
		// Starts with no groups and no rows. Results arrive through setDatas.
		mAdapter = new SearchContactsListAdapter(this, new ArrayList<String>(), new ArrayList<Object>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mItemClickListener);
	}

	private final TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mAdapter.clear();
			// Trimmed, so a query of only spaces counts as empty and just clears the list.
			String target = s.toString().trim();
			if (target.length() > 0) {
				search(target);
			}
			mAdapter.notifyDataSetChanged();
			// The empty view appears only when a real query found nothing, never for a blank box.
			mEmptyView.setVisibility(target.length() > 0 && mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Scans customers, members and cards in that fixed order, so the groups always appear in that
	 * order. Example: "li" matching two customers, no members and one card gives groups [customer
	 * title, card title] and rows [customer title, c1, c2, card title, card], five rows.
	 */
	private void search(String target) {
		List<String> groups = new ArrayList<String>();
		List<Object> rows = new ArrayList<Object>();
		List<Object> found = new ArrayList<Object>();
		for (Customer customer : mCustomers) {
			if (contains(customer.getFullName(), target)) {
				found.add(customer);
			}
		}
		addGroup(groups, rows, found, getString(R.string.main_buttom_bar_customer));
		found = new ArrayList<Object>();
		for (Member member : mMembers) {
			if (contains(member.getFullName(), target)) {
				found.add(member);
			}
		}
		// This group title is a literal, not a string resource.
		addGroup(groups, rows, found, "成员");
		found = new ArrayList<Object>();
		for (BizCard card : mBizcards) {
			if (contains(card.getFullName(), target)) {
				found.add(card);
			}
		}
		addGroup(groups, rows, found, getString(R.string.bizcard));
		mAdapter.setDatas(groups, rows);
	}

	/**
	 * An empty group is skipped entirely. A non-empty group adds its title to groups, and adds it
	 * again as a header row in rows, followed by its matches.
	 */
	private void addGroup(List<String> groups, List<Object> rows, List<Object> found, String title) {
		if (!found.isEmpty()) {
			groups.add(title);
			rows.add(title);
			rows.addAll(found);
		}
	}

	private boolean contains(String name, String target) {
		// Case-insensitive substring match using the default locale. A null name never matches.
		return name != null && name.toLowerCase().contains(target.toLowerCase());
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows are title strings, so they fall to the last branch and are ignored.
			Object bean = parent.getItemAtPosition(position);
			Intent intent;
			if (bean instanceof Customer) {
				intent = new JTIntent(SearchContactsActivity.this, CustomerEditActivity.class);
				intent.putExtra(JTIntent.EXTRA_CONTACT_DATA, (Customer) bean);
			} else if (bean instanceof Member) {
				// ContactProfileActivity expects a Member under this key.
				intent = new JTIntent(SearchContactsActivity.this, ContactProfileActivity.class);
				intent.putExtra(JTIntent.EXTRA_CONTACT_DATA, (Member) bean);
			} else if (bean instanceof BizCard) {
				intent = new JTIntent(SearchContactsActivity.this, BizcardDetailActivity.class);
				intent.putExtra(JTIntent.EXTRA_BIZCARD_DATA, (BizCard) bean);
			} else {
				return;
			}
			startActivityWithSlide(intent);
		}
	};
}
