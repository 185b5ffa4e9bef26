/*
 * Shows the customers from ContactsScene, sorted, as a multiple-choice list with a letter side
 * bar, and returns the checked ones under EXTRA_CONTACT_ARRAY. List row i and mCustomers.get(i)
 * are the same customer, because the adapter copies names in list order. onHeaderRightClick relies
 * on that to read the checks back, and the adapter's SectionIndexer relies on it to map a letter
 * to the first row whose pinyin starts with it.
 */
package com.bellatro.teamoa.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.widget.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择业务的客户：按姓名拼音排序的客户列表，右侧字母索引，可多选，以 CONTACT_ARRAY 返回。
 */
public class ChoicePeopleIndexBarActivity extends BaseActivity {

	private List<Customer> mCustomers;
	private ListView mListView;

	@Override
	protected int getLayoutResource() {
		return R.layout.choice_people_index_bar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("选择客户");
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.btn_ok);

		mCustomers = ContactsScene.getInstance(this).queryCustomers();
		// Must run before the adapter is built, since the adapter copies names in list order when
		// it is constructed and checked positions are later read back against mCustomers.
		sort(mCustomers);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new CustomerIndexAdapter());
		findViewById(R.id.empty_tv).setVisibility(mCustomers.isEmpty() ? View.VISIBLE : View.GONE);

		SideBar sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView((TextView) findViewById(R.id.list_position_tv));
		sideBar.setListView(mListView);
	}

	@Override
	protected void onHeaderRightClick() {
		ArrayList<Customer> chosen = new ArrayList<Customer>();
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		// Checked positions are adapter rows, added in mCustomers order, so index i picks the same
		// customer; SparseBooleanArray.get gives false for rows never checked.
		for (int i = 0; i < mCustomers.size(); i++) {
			if (checked.get(i)) {
				chosen.add(mCustomers.get(i));
			}
		}
		// With nothing checked the screen stays open and sets no result.
		if (chosen.isEmpty()) {
			ToastUtil.makeText(this, "请至少选择一个客户");
			return;
		}
		Intent data = new Intent();
		data.putParcelableArrayListExtra(JTIntent.EXTRA_CONTACT_ARRAY, chosen);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Upper-cased with Locale.US so the letter does not depend on the device locale; a null name
	 * goes in as an empty string, and an empty pinyin result gives '#'.
	 */
	private static char firstLetter(Customer customer) {
		String pinyin = PinyinUtil.getPinyin(customer.getFullName() == null ? "" : customer.getFullName())
				.toUpperCase(Locale.US);
		return pinyin.length() > 0 ? pinyin.charAt(0) : '#';
	}

	/** Names with a checkbox; sections are first pinyin letters, looked up by letter. */
	private class CustomerIndexAdapter extends ArrayAdapter<String> implements SectionIndexer {

		CustomerIndexAdapter() {
			super(ChoicePeopleIndexBarActivity.this, android.R.layout.simple_list_item_multiple_choice);
			for (Customer customer : mCustomers) {
				add(customer.getFullName());
			}
		}

		@Override
		public Object[] getSections() {
			return new Object[0];
		}

		@Override
		public int getPositionForSection(int section) {
			// section is compared with the initial's char code, so asking for 'B' (66) returns the
			// first customer whose pinyin starts with B, and -1 when none does.
			for (int i = 0; i < mCustomers.size(); i++) {
				if (firstLetter(mCustomers.get(i)) == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the initial's char code, e.g. 67 for a name whose pinyin starts with C.
			return firstLetter(mCustomers.get(position));
		}
	}
}
