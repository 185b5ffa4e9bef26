/*
 * Lets the user pick among the choices of one dynamic form field passed in as a DynaForm. onCreate
 * parses the field's JSON choices into mItems and lists their labels in the same order, so a list
 * position is also an index into mItems. The header's right button confirms a multiple choice.
 */
package com.bellatro.teamoa.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.FieldItemDomain;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态字段的单选/多选：列出 choose_data 的选项。单选点一项即返回 df + dfItem，多选按确定返回
 * df + dfItems。
 */
public class SelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String CHOOSE_DATA = "choose_data";
	public static final String IS_RADIO = "is_radio";

	private DynaForm mDynaForm;
	private boolean mIsRadio;
	private List<FieldItemDomain> mItems = new ArrayList<FieldItemDomain>();
	private ListView mListView;

	@Override
	protected int getLayoutResource() {
		return R.layout.customer_edit_radio_choose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDynaForm = getIntent().getParcelableExtra(CHOOSE_DATA);
		// Single choice unless the caller passes false.
		mIsRadio = getIntent().getBooleanExtra(IS_RADIO, true);
		// With no JSON text, mItems stays an empty list and the empty view is shown.
		if (!StringUtils.isEmpty(mDynaForm.getFieldItems())) {
			mItems = new Gson().fromJson(mDynaForm.getFieldItems(), new TypeToken<List<FieldItemDomain>>() {
			}.getType());
		}

		setHeaderTitle(mDynaForm.getLabel());
		setHeaderLeftButtonAsBack();
		if (!mIsRadio) {
			// Only multiple mode gets a confirm button. Single mode returns from onItemClick.
			setHeaderRightButton(R.string.btn_ok);
		}
		List<String> labels = new ArrayList<String>();
		for (FieldItemDomain item : mItems) {
			labels.add(item.getLabel());
		}
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setChoiceMode(mIsRadio ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, mIsRadio ? android.R.layout.simple_list_item_single_choice
				: android.R.layout.simple_list_item_multiple_choice, labels));
		mListView.setOnItemClickListener(this);
		findViewById(R.id.empty_tv).setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multiple mode the ListView toggles the check itself, and nothing is returned until
		// confirm.
		if (mIsRadio) {
			Intent data = new Intent();
			data.putExtra("df", mDynaForm);
			data.putExtra("dfItem", mItems.get(position));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onHeaderRightClick() {
		ArrayList<FieldItemDomain> chosen = new ArrayList<FieldItemDomain>();
		// Checked positions index into mItems because the labels were built in the same order.
		// Example: choices A, B, C with positions 0 and 2 checked give [A, C].
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		for (int i = 0; i < mItems.size(); i++) {
			if (checked.get(i)) {
				chosen.add(mItems.get(i));
			}
		}
		// The callers join the labels and need at least one.
		if (chosen.isEmpty()) {
			ToastUtil.makeText(this, "请至少选择一项");
			return;
		}
		Intent data = new Intent();
		data.putExtra("df", mDynaForm);
		data.putParcelableArrayListExtra("dfItems", chosen);
		setResult(RESULT_OK, data);
		finish();
	}
}
