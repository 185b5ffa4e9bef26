/*
 * Lets the user pick a business from the locally queried list, filtering by name as they type, and
 * returns the choice to the caller. init loads the list from BizScene, and initView wires the
 * adapter, search box, cancel button and empty layout. Selecting a row returns the business under
 * the BIZ_DATA extra with RESULT_OK. Both the header's right button and the empty layout open
 * BizEditActivity with request code 3, and a successful return reloads the list and rebuilds the
 * view.
 */
package com.bellatro.teamoa.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.BizAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;

import java.util.ArrayList;
import java.util.List;

public class RelatedBizActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = RelatedBizActivity.class.getSimpleName();

	private ListView mBizList;
	private TextView cancelButton;
	private LinearLayout mEmptyContent;
	private BizAdapter mBizAdapter;
	private EditText search;

	private List<Biz> mBizs;
	BizScene mScene;
	/**
	 * Holds the current filter matches; it is cleared on every text change before search refills
	 * it.
	 */
	private ArrayList<Biz> cacheDatasList = new ArrayList<Biz>();

	final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// When no businesses were loaded at all, typing only shows the empty layout.
			if (!mBizs.isEmpty()) {

				cacheDatasList.clear();
				mBizAdapter.clear();
				if (s.length() > 0) {

					// The key is trimmed and lower-cased, e.g. " Ab " becomes "ab", and names are
					// lower-cased too, so matching ignores case.
					String w = String.valueOf(s).trim().toLowerCase();

					search(w);

					mBizAdapter.setBizs(cacheDatasList);

				}

				// With a non-empty query, the empty layout appears only when no name matched.
				if (s.length() > 0) {
					mEmptyContent
							.setVisibility(mBizAdapter.isEmpty() ? View.VISIBLE
									: View.GONE);

				} else {
					// Clearing the query reloads the list from BizScene and shows it unfiltered.
					init();
					mEmptyContent.setVisibility(View.GONE);

					mBizAdapter.clear();
					mBizAdapter.setBizs(mBizs);
				}

				mBizAdapter.notifyDataSetChanged();

			} else {
				mEmptyContent.setVisibility(View.VISIBLE);

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_related_data;
	}

	private void init() {
		mScene = new BizScene(this);
		mBizs = mScene.queryBizs();
	}

	private void initView() {
		mBizList = (ListView) findViewById(R.id.related_data);
		mEmptyContent = (LinearLayout) findViewById(R.id.empty_layout);
		search = (EditText) findViewById(R.id.checkin_search);

		cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setHeaderTitle(R.string.biz_choice);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);
		mBizAdapter = new BizAdapter(this, mBizs,"relate_biz");
		mBizList.setAdapter(mBizAdapter);
		mBizList.setOnItemClickListener(this);

		search.setImeOptions(EditorInfo.IME_ACTION_DONE);
		search.addTextChangedListener(mTextSearchInputWatcher);

		if (mBizs != null && mBizs.size() > 0) {
			mBizList.setVisibility(View.VISIBLE);
			mEmptyContent.setVisibility(View.GONE);
		} else {

			mBizList.setVisibility(View.GONE);
			mEmptyContent.setVisibility(View.VISIBLE);

		}
		findViewById(R.id.emt_ln1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onHeaderRightClick();
			}
		});
	}

	private void search(String key) {
		List<Biz> bizList = new ArrayList<Biz>();
		for (Biz biz : mBizs) {
			// Substring match anywhere in the name, e.g. key "ab" matches "Lab".
			if (biz.getName().toLowerCase().contains(key)) {
				bizList.add(biz);
			}
		}
		cacheDatasList.addAll(bizList);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The business is read from the tag stored on the row view under R.id.tag_data, not looked
		// up by position.
		Biz biz = (Biz) view.getTag(R.id.tag_data);

		// The result is put on this activity's own intent, so any extras the caller sent are
		// returned along with the choice.
		Intent intent = getIntent();
		intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithSlide();
	}

	@Override
	protected void onHeaderRightClick() {
		Intent intent = new Intent(this, BizEditActivity.class);
		intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
		// Request code 3 is the one onActivityResult checks before reloading.
		startSlideActivityResult(intent, 3);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the new-business screen triggers the reload; other results
		// leave the list as it is.
		if (resultCode == RESULT_OK && requestCode==3) {
			init();
			initView();
		}
	}

}
