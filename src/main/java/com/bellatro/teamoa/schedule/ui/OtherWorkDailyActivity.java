/*
 * Lists one member's work summaries, chosen by the EXTRA_ID extra, page by page in a
 * pull-to-refresh list fetched through CalendarScene.getWorkDaily. Pulling down resets to page 1,
 * and reaching the last item loads the next page until an empty page sets noData. When the member
 * is the signed-in user, the header button and the empty-state views open a day, week or month
 * choice that starts EditWorkDailyActivity for a result, and an OK result reloads from page 1. For
 * anyone else the adapter gets a DailyWorkOperateListener. The page and noData fields are shared
 * by the list listeners, onActivityResult and the HTTP callback.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.me.scenes.ReportInfo;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.views.WorkDailySelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 查看某成员总结的界面。
 *
 */
public class OtherWorkDailyActivity extends BaseActivity {

	/**
	 * Last page requested: it moves up on last-item loads, back on a failed load, and to 1 on
	 * refresh or on an edit result.
	 */
	int page = 1;

	List<ReportInfo> mList = new ArrayList<ReportInfo>();

	WordDailyGradeAdapter adapter;
	/** 错误界面 ln_empty系统刚开始进来的错误界面 ln_empty_other 检索过过后错误 **/
	private LinearLayout ln_empty, ln_empty_other;
	/** 下拉刷新对象 **/
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Set by an empty later page, it stops last-item loading until a refresh or an edit result
	 * clears it.
	 */
	private boolean noData = false;
	
	private FrameLayout fm_layout;
	
	private LinearLayout ln_emt_day, ln_emt_week, ln_emt_month ;
	
	private Context context ;
	
	CalendarScene calendarScene; 
	private Account maccount;
	
	DailyWorkOperateListener dailyWorkOperateListener;
	
	ContactsScene contactsScene ;
	
	/**
	 * Preferences file holding a per-day flag that a day summary has already been written.
	 */
	public static final String name="__temp_flag";
	
	public static final String DayKey="daykey";
	
	WorkDailySelectDialog dialog;
	
	/**
	 * Taken from the edit result, it picks which empty view page 1 shows when nothing comes back.
	 */
	private boolean isSelect ;
	
	private int level;
	
	public static final String EXTRA_ID = "extra_id" ;
	
	String uid ;
	
	public static final int REQUEST_CODE_EDIT_DAILY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;
		uid = getIntent().getStringExtra(EXTRA_ID);
		calendarScene = new CalendarScene(this);
		contactsScene = ContactsScene.getInstance(this)  ;
		maccount = Account.getAccount(this);
		level = maccount.getLevel();
		initView();
		noData = false;
		loadData(1);
		initDialog();
	}

	private void initView() {
		String title = getResources().getString(R.string.office_work_end);
		// Keeps the generic summary title when no member matches uid.
		Member member = contactsScene.queryMemberById(uid);
		if(member != null ){
			title = member.getFullName() + "的总结";
		}	
		
		setHeaderTitle(title);
		setHeaderLeftButtonAsBack();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						page = 1;
						noData = false;
						loadData(page);
					}
				});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!noData) {
					// The page is raised before the request, so onHttpFailtrue can step it back.
					page++;
					loadData(page);
				}
			}
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		actualListView.setDividerHeight(0);
		adapter = new WordDailyGradeAdapter(context, 3,
				mList);
		dailyWorkOperateListener = new DailyWorkOperateListener(context, adapter, mPullRefreshListView,
				calendarScene);
		dailyWorkOperateListener.setNoUserClickListener();
		actualListView.setAdapter(adapter);

		ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
		ln_empty_other = (LinearLayout) findViewById(R.id.ln_empty_other);
		fm_layout = (FrameLayout) findViewById(R.id.fm_layout);
		
		ln_emt_day = (LinearLayout) findViewById(R.id.ln_emt_day);
		ln_emt_week = (LinearLayout) findViewById(R.id.ln_emt_week);
		ln_emt_month = (LinearLayout) findViewById(R.id.ln_emt_month);
		
		ln_emt_day.setVisibility(View.GONE);
		ln_emt_week.setVisibility(View.GONE);
		ln_emt_month.setVisibility(View.GONE);
		// A null uid gives false here, and the screen then acts as for another member.
		if (maccount.getUid().equals(uid)) {
			// one's own summaries: write one from the header or the empty view
			setHeaderRightButton("写总结");
			// The empty-state views share the dialog's listener, whose switch accepts both the tx_
			// and ln_emt_ ids.
			for (View write : new View[] { ln_emt_day, ln_emt_week, ln_emt_month }) {
				write.setVisibility(View.VISIBLE);
				write.setOnClickListener(popOncClickListener);
			}
		} else {
			adapter.setOperateListener(dailyWorkOperateListener);
		}
	}

	@Override
	protected void onHeaderRightClick() {
		dialog.show();
	}
	
	public void initDialog(){
		dialog = new WorkDailySelectDialog(context);
		dialog.setClick(popOncClickListener);
	}

	private void loadData(final int page) {
		// Dismissed in onFinish.
		getHelper().showSimpleLoadDialog();
		// 获取日报总结
		HttpCallback httpCallback = new HttpCallback() {

			@Override
			public int getRequestId() {
				return 0;
			}

			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				// A later page that answers after a refresh back to page 1 is dropped.
				if (page > 1 && OtherWorkDailyActivity.this.page < page) {
					return;
				}
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				String data = info.getData();
				try {
					JSONArray datas;
						JSONObject result = new JSONObject(data);
						datas = result.optJSONArray("datas");

						// Page 1 replaces the list. If the datas array is missing, the list frame
						// stays visible just as it does for a non-empty array.
						if (page == 1) {
							mList.clear();
							if (datas != null && datas.length() == 0) {
								
								if(isSelect){
									ln_empty.setVisibility(View.GONE);
									ln_empty_other.setVisibility(View.VISIBLE);
								}else{
									ln_empty.setVisibility(View.VISIBLE);
									ln_empty_other.setVisibility(View.GONE);
								}
								fm_layout.setVisibility(View.GONE);
							} else {
								ln_empty_other.setVisibility(View.GONE);
								ln_empty.setVisibility(View.GONE);
								fm_layout.setVisibility(View.VISIBLE);
							}
						} else {
							// On later pages an empty array ends paging and shows a toast.
							if (datas != null && datas.length() == 0) {
								noData = true;
								 Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						}
						// ListView数据处理
						if (datas != null && datas.length() > 0) {
							for (int i = 0; i < datas.length(); i++) {
								mList.add(new ReportInfo(datas.optJSONObject(i)));
							}
						}
						adapter.setList(mList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onHttpFailtrue(int requestId, Throwable error,
						HttpResponseBaseInfo responseContent) {
					// Steps back only if no newer request has moved page: a failed page 2 with
					// page still 2 sets it to 1, so the next last-item event retries page 2.
					if (page > 1 && OtherWorkDailyActivity.this.page == page) {
						OtherWorkDailyActivity.this.page = page - 1;
					}
				}

				@Override
				public void onFinish(int requestId) {
					// Ends the refresh indicator and the loading dialog opened in loadData.
					mPullRefreshListView.onRefreshComplete();
					getHelper().dismissSimpleLoadDialog();

				}
			};
		String[] uids = {uid};
		calendarScene.getWorkDaily(page, uids, 0L, httpCallback);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.work_daily_activity;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit reloads, and it reads isSelect from the returned intent.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_DAILY){
			isSelect = data.getBooleanExtra("isSelect", false);
			page = 1;
			noData = false;
			loadData(page);
		}
	}
	
	View.OnClickListener popOncClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// count becomes 1, 2 or 3 for day, week or month; an id not listed leaves it 0, and
			// that is passed on as extra_type. Only the day case builds a key.
			int count = 0;
			String key = "" ;
			switch (id) {
			case R.id.tx_day:
			case R.id.ln_emt_day:
				count = 1;
				// Key is the signed-in uid, then DayKey, then today's date as DateUtil formats it,
				// so the flag is kept separately for each user and each day.
				key = Account.getAccount(context).getUid()+ DayKey + DateUtil.formatToChinaDate(System.currentTimeMillis());
				break;
			case R.id.tx_week:
			case R.id.ln_emt_week:
				count = 2;
				break;
			case R.id.tx_month:
			case R.id.ln_emt_month:
				count = 3;
				break;
			}
			
			// If today's day summary is already flagged, it shows a toast and closes the dialog
			// instead of opening the editor.
			if(count == 1){
				SharedPreferences preferences = getSharedPreferences(name, MODE_PRIVATE);
		        boolean isWord = preferences.getBoolean(key, false);
		        if(isWord){
		        	Toast.makeText(context, getString(R.string.is_write_work_daily), Toast.LENGTH_SHORT).show();
		  		  	dialog.dismiss();
		        	return;
		        }
			}
			
			Intent intent = new Intent();
			intent.setClass(OtherWorkDailyActivity.this, EditWorkDailyActivity.class);
			intent.putExtra("extra_edit_type", 1);
			intent.putExtra("extra_type", count);
			startSlideActivityResult(intent, REQUEST_CODE_EDIT_DAILY);
			// Also reached from the empty-state views, when the dialog may not be showing.
			dialog.dismiss();
		}
	};
}
