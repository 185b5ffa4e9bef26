/*
 * Lists the company's business states from AppConfig in single-choice mode and checks the one
 * matching the passed Biz. It returns the tapped state under the bizState extra with RESULT_OK.
 */
package com.bellatro.teamoa.biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.BizStateAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;

import java.util.List;

/**
 * 选择业务状态：列出公司的业务阶段，标出业务当前的阶段，点击一项以 bizState 返回。
 */
public class SelectBizStatusActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<BizState> mBizStates;

	@Override
	protected int getLayoutResource() {
		return R.layout.select_status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("业务状态");
		setHeaderLeftButtonAsBack();
		Biz biz = getIntent().getParcelableExtra(JTIntent.EXTRA_BIZ_STATUS);
		mBizStates = AppConfig.getInstance(this).getBizStates();

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new BizStateAdapter(this, mBizStates));
		listView.setOnItemClickListener(this);
		// With no Biz in the intent the loop condition fails at once and nothing is checked; if
		// several states share the code, single-choice mode leaves only the last one checked.
		for (int i = 0; biz != null && i < mBizStates.size(); i++) {
			if (mBizStates.get(i).getCode() == biz.getBizState()) {
				listView.setItemChecked(i, true);
			}
		}
		findViewById(R.id.empty_tv).setVisibility(mBizStates.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position indexes mBizStates directly, which holds as long as BizStateAdapter shows that
		// list in order.
		data.putExtra("bizState", mBizStates.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
