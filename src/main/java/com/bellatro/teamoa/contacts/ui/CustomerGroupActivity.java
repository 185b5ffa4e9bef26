/*
 * Lists the dictionary entries of type 8 from MeScene and returns the one the user taps to the
 * caller as a result. init must run before initView because the adapter is built from dicts.
 */
package com.bellatro.teamoa.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.contacts.adapter.CustomerGroupAdapter;
import com.bellatro.teamoa.me.scenes.MeScene;

import java.util.List;

public class CustomerGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private CustomerGroupAdapter adapter;
	private List<Dict> dicts;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	private void init() {
		// Loaded synchronously on the main thread during onCreate, and the list shows whatever
		// MeScene returns for this type.
		dicts = new MeScene(this).queryDictByType(8);
	}

	private void initView() {
		setHeaderLeftButtonAsCancel();
		setHeaderTitle(getString(R.string.customer_select_group));
		listview = (ListView) findViewById(R.id.group_listview);
		adapter = new CustomerGroupAdapter(this, dicts);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.customer_group;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Dict item = (Dict) adapter.getItem(position);
		// The caller's own intent is sent back, so any extras it carried return with the result
		// alongside "bellatro.intent.action.CUSTOMER_GROUP".
		Intent data = getIntent();
		data.putExtra("bellatro.intent.action.CUSTOMER_GROUP", item);
		setResult(RESULT_OK, data);
		// Finishing here delivers RESULT_OK together with the chosen Dict to the caller.
		finishWithSlide();
	}
}
