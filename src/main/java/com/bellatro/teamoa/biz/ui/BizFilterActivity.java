/*
 * Lets the user filter a list of to-do items by time range, by item state and by an importance
 * flag, and returns the chosen FilterFactor to the calling screen. onCreate reads a FilterFactor
 * from the intent extra and marks the current choices in two ListViews and a switch. Click and
 * check listeners then write each change straight into that same object, and the state listener
 * also keeps the "全部" row consistent with the other rows. The confirm button puts the object back
 * into the intent as the result.
 */
package com.bellatro.teamoa.biz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.BizFilterAdapter;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.views.MySwitch;

import java.io.Serializable;
import java.util.Arrays;

public class BizFilterActivity extends BaseActivity {
	/**
	 * Comes in through the intent extra and is edited in place by every listener, so its contents
	 * at confirm time are the result.
	 */
	private FilterFactor mFilterFactor;

	// 时间筛选
	private ListView mTimeFilter;

	// 状态筛选,第一个为全部
	private ListView mStateFilter;

	/**
	 * Its key order sets the state row order: row i + 1 shows keyAt(i), and the id array uses the
	 * same indexes.
	 */
	private SparseArray<BizState> mBizState;

	// 是否重要
	private MySwitch mImportantSwitch;

	// 用于表示是那些状态选中,第一个元素保存的是是否全选中标记，-1是全选中，0则是没有全选中
	private int[] mBizStateIds;

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_filter_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.biz_filter_title);
		// 取消键作用标题栏左键
		setHeaderLeftButtonAsCancel();
		// 设置标题栏右键为确认键
		setHeaderRightButton(R.string.confirm);

		// 获取参数
		mFilterFactor = (FilterFactor) getIntent().getSerializableExtra(
				"bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR");
		// 待办事项状态id
		mBizStateIds = mFilterFactor.getBizStateIds();

		for (int i : mBizStateIds) {
			Logger.e("~", i + "```");
		}

		// 时间筛选
		mTimeFilter = (ListView) findViewById(R.id.filter_by_time);
		// 列表项内部控件不获取焦点
		mTimeFilter.setItemsCanFocus(false);

		String[] times = getResources()
				.getStringArray(R.array.biz_filter_time);
		BizFilterAdapter timeAdapter = new BizFilterAdapter(this, times);
		mTimeFilter.setAdapter(timeAdapter);

		// 传入参数项为当前选择项
		mTimeFilter.setItemChecked(mFilterFactor.getTimeRange(), true);
		// The TIME_RANGE_* values 0 to 3 double as row positions, so the stored range selects its
		// row and a clicked position is stored unchanged as the range.
		mTimeFilter.setOnItemClickListener(onTimeFilter);

		// 状态筛选
		mStateFilter = (ListView) findViewById(R.id.filter_by_state);
		mStateFilter.setItemsCanFocus(false);

		// 保存待办事项状态列表
		mBizState = AppConfig.getInstance(this).getBizStateSparaseArray();

		// 多一个选项“全部”
		String[] stateNames = new String[mBizState.size() + 1];
		stateNames[0] = "全部";
		// A null state leaves its name slot null, but the row still exists, so positions stay
		// aligned with the keys.
		for (int i = 0; i < mBizState.size(); i++) {
			int key = mBizState.keyAt(i);
			BizState bizState = mBizState.get(key);

			if (bizState != null) {
				stateNames[i + 1] = bizState.getName();
			}
		}

		BizFilterAdapter stateAdapter = new BizFilterAdapter(this, stateNames,
				R.drawable.choose_selector);
		mStateFilter.setAdapter(stateAdapter);
		// ----显示状态----
		// 设置待办事项状态筛选
		mBizStateIds = mFilterFactor.getBizStateIds();

		// 全部全被选中
		if (mBizStateIds[0] == -1) {
			mStateFilter.setItemChecked(0, true);
		}

		// Assumes the id array has one slot per row. A nonzero slot marks its state row as
		// checked.
		for (int i = 1; i < mBizStateIds.length; i++) {
			int id = mBizStateIds[i];
			if (id != 0) {
				mStateFilter.setItemChecked(i, true);
			}
		}

		mStateFilter.setOnItemClickListener(onStateFilter);
		// ----End----

		// 重要事项
		mImportantSwitch = (MySwitch) findViewById(R.id.important_switch);
		mImportantSwitch.setOnCheckedChangeListener(onImportantFilter);
		mImportantSwitch.setChecked(mFilterFactor.isImportant());
	}

	private AdapterView.OnItemClickListener onTimeFilter = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mFilterFactor.setTimeRange(position);
		}
	};

	/**
	 * Decides by the clicked row's checked state, then keeps the "全部" row and the state rows
	 * consistent. mBizStateIds is the array returned by getBizStateIds, so each write lands
	 * directly in mFilterFactor.
	 */
	private AdapterView.OnItemClickListener onStateFilter = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckedTextView checedTextView = (CheckedTextView) view;
			// 当前项选中
			if (checedTextView.isChecked()) {
				// 点击项为第一个全部项
				if (position == 0) {
					mBizStateIds[position] = -1;
				} else {
					// 点击项为非第一个全部项,勾中项
					mBizStateIds[position] = mBizState.keyAt(position - 1);
				}
			}
			// 当前项非选中
			else {
				// 非选中项为第一个全部
				if (position == 0) {
					// -2 is only a temporary marker. The branch below clears every row and then
					// resets slot 0 to 0.
					mBizStateIds[0] = -2;
				}
				// 非选中项非第一个全部项
				else {
					// Unchecking any single state ends the "all selected" condition.
					mBizStateIds[0] = 0;
					mBizStateIds[position] = 0;
				}
			}

			// Example with keys {3,5,8}: checking "全部" gives [-1,3,5,8] and checks every row.
			// Unchecking row 2 afterwards gives [0,3,0,8] and unchecks row 0.
			if (mBizStateIds[0] == -1) {// 全部选中
				for (int i = 1; i < mBizStateIds.length; i++) {
					mBizStateIds[i] = mBizState.keyAt(i - 1);
					mStateFilter.setItemChecked(i, true);
				}

				return;
			}

			// Every path that reaches the end of this method unchecks row 0, even if every state
			// row is now checked one by one.
			if (mBizStateIds[0] == -2) {// 全部不选中
				for (int i = 1; i < mBizStateIds.length; i++) {
					mBizStateIds[i] = 0;
					mStateFilter.setItemChecked(i, false);
				}

				// 全部项不选中
				mBizStateIds[0] = 0;

				return;
			}

			// 第一项全部取消
			mStateFilter.setItemChecked(0, false);
		}
	};

	private CompoundButton.OnCheckedChangeListener onImportantFilter = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
			mFilterFactor.setImportant(isOn);
		}
	};

	@Override
	protected void onHeaderRightClick() {
		// 返回筛选数据
		Intent intent = getIntent();
		// Returns the launching intent itself, so its original extras travel back along with the
		// result.
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, mFilterFactor);
		setResult(Activity.RESULT_OK, intent);
		// 关闭当前页面动画
		finishWithSlide();
	}

	/**
	 * Serializable so it can travel through intent extras in both directions; the receiving side
	 * gets its own deserialized copy.
	 */
	public static class FilterFactor implements Serializable {
		/** 全部时间 **/
		public static final int TIME_RANGE_ALL = 0;
		/** 当月 **/
		public static final int TIME_RANGE_MONTH = 1;
		/** 当季度 **/
		public static final int TIME_RANGE_QUARTER = 2;
		/** 当年 **/
		public static final int TIME_RANGE_YEAR = 3;

		private static final long serialVersionUID = 1L;

		// 时间范围
		private int mTimeRange;
		// 重要事项
		private boolean important;
		/**
		 * Slot 0 is -1 when every state is selected and 0 otherwise; each later slot holds a state
		 * key, or 0 when that state is deselected.
		 */
		private int[] mBizStateIds;

		// [0]为开始时间，[1]为结束时间
		private long[] mPeriod = new long[2];

		/**
		 * Starts with every state selected and computes the period for the given range.
		 */
		public FilterFactor(int timeRange, boolean important, Context context) {
			setTimeRange(timeRange);
			this.important = important;
			mBizStateIds = getDefaultBizStateIds(context);
		}

		public long[] getPeriod() {
			return mPeriod;
		}

		/**
		 * The period is recomputed here, so it reflects the clock at the moment the range is set,
		 * not when the filter is applied.
		 */
		public void setTimeRange(int timeRange) {
			mTimeRange = timeRange;
			calculatePeriod();
		}

		public int getTimeRange() {
			return mTimeRange;
		}

		public boolean isImportant() {
			return important;
		}

		public void setImportant(boolean important) {
			this.important = important;
		}

		public int[] getBizStateIds() {
			return mBizStateIds;
		}

		public void setBizStateIds(int[] bizStateIds) {
			mBizStateIds = bizStateIds;
		}

		// 获取待办事项状态默认值
		public static int[] getDefaultBizStateIds(Context context) {
			SparseArray<BizState> sparseArray = AppConfig.getInstance(context)
					.getBizStateSparaseArray();

			// For keys {3,5,8} this yields [-1,3,5,8].
			int[] statesArray = new int[sparseArray.size() + 1];
			// 作用项为全部选择
			statesArray[0] = -1;

			for (int i = 0; i < sparseArray.size(); i++) {
				statesArray[i + 1] = sparseArray.keyAt(i);
			}

			return statesArray;
		}

		@Override
		public String toString() {
			return "FilterFactor [mTimeRange=" + mTimeRange + ", important="
					+ important + ", mBizStateIds="
					+ Arrays.toString(mBizStateIds) + ", mPeriod="
					+ Arrays.toString(mPeriod) + "]";
		}

		/**
		 * 根据时间范围计算时间段
		 */
		private void calculatePeriod() {
			// TIME_RANGE_ALL and any unknown value fall to the last branch, which sets the period
			// to [0,0].
			if (mTimeRange == TIME_RANGE_MONTH) {
				mPeriod[0] = DateUtil.getCurrentMonthStartTime();
				mPeriod[1] = DateUtil.getCurrentMonthEndTime();
			} else if (mTimeRange == TIME_RANGE_QUARTER) {
				mPeriod[0] = DateUtil.getCurrentQuarterStartTime();
				mPeriod[1] = DateUtil.getCurrentQuarterEndTime();
			} else if (mTimeRange == TIME_RANGE_YEAR) {
				mPeriod[0] = DateUtil.getCurrentYearStartTime();
				mPeriod[1] = DateUtil.getCurrentYearEndTime();
			} else {
				mPeriod[0] = 0;
				mPeriod[1] = 0;
			}
		}
	}
}
