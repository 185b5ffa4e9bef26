/*
 * Shows a grid of office entries, each opening its own screen after a permission check, and keeps
 * the entries' red dots and a new-message button in step with events from the application bus.
 * onCreate builds the entry list and registers on the bus, and onCreateView binds the grid through
 * OfficeAdapter and hands it the click listener. onResume and the Jpush bus event both run
 * jpushEvent, which asks CalendarScene for new items since a stored time and for the dot counts,
 * each time with an OfficeHttpCallBack. The Dian and Office_Msg bus events then read counts and
 * flags from SharePref to set the dots and the button. Bus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.frame.scenes.FrameScenes;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.schedule.adapter.OfficeAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.schedule.scenes.OfficeHttpCallBack;
import com.bellatro.teamoa.schedule.scenes.OfficeInfo;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述： 日程界面
 */
public class OfficeFragment extends BaseFragmentWithTitleBar implements
		View.OnClickListener{
	/**
	 * Entries in grid order: an entry's index is both the position the click listener switches on
	 * and the fixed index that onBusEvent uses to set its dot, so reordering initData must be
	 * matched in both places.
	 */
	List<OfficeInfo> list;
	/** 推送消息未读图标 */
	private Button messageHasNewBtn ;
	/** gridView */
	private GridView officeGv;
	/** appAdapter */
	private OfficeAdapter adapter;
	public static final String CHECK_DATE="checkDate";
	/**
	 * Key under which jpushEvent keeps, in milliseconds, the time of the first new-item check.
	 */
	public static final String HAS_NEW = "hasNew";
	private SharedPreferencesUtil sharedPreferencesUtil;
    
	private FrameScenes scenes;
	private CalendarScene calendarScene;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scenes=new FrameScenes(mActivity);
		calendarScene = new CalendarScene(mActivity);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CHECK_DATE);
		initData();
		// From here until onDestroy, bus events can reach this fragment.
		NoteApplication.bus.register(this);
	}

	/**
	 * 描述：初始化数据
	 */
	private void initData() {
		list = new ArrayList<>();
		// Each entry holds a string resource, an icon resource and a notify flag, which starts
		// false.
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_share), Integer.valueOf(R.drawable.office_1), false));
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_plan), Integer.valueOf(R.drawable.office_2), false));
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_end), Integer.valueOf(R.drawable.office_3), false));
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_day), Integer.valueOf(R.drawable.office_7), false));
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_approve), Integer.valueOf(R.drawable.office_9), false));
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_word), Integer.valueOf(R.drawable.office_4), false));
		list.add(new OfficeInfo(Integer.valueOf(R.string.office_work_schedule), Integer.valueOf(R.drawable.office_6), false));
		// The last two entries have no text resource (0) and the same icon; the click switch has
		// no case for positions 7 and 8, so tapping them does nothing.
		list.add(new OfficeInfo(Integer.valueOf(0), Integer.valueOf(R.drawable.office_10), false));
		list.add(new OfficeInfo(Integer.valueOf(0), Integer.valueOf(R.drawable.office_10), false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = super.onCreateView(inflater, container, bundle);
		initView(view);
		adapter = new OfficeAdapter(mActivity, list);
		// The listener reads the tapped position from the view's tag under R.id.name_tv, so the
		// adapter has to set that tag as an Integer.
		adapter.officeClickListener = officeClickListener;
		officeGv.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.e("office","----onResume");
		// Runs on every resume, so the new-item and dot requests are repeated each time the
		// fragment comes back.
		jpushEvent();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
    /** 初始化View */
	private void initView(View view) {
		setHeaderTitle(R.string.calendar);
		officeGv = (GridView) view.findViewById(R.id.office_gv);
		messageHasNewBtn = (Button) view.findViewById(R.id.message_has_new_btn);
		messageHasNewBtn.setOnClickListener(this);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);  
	}

	protected int getLayoutResource() {
		return R.layout.office_new_fragment;
	}
	
	@Override
	public void refreshUI() {}
	
	@Override
	public void onDestroy() {
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
	
	private View.OnClickListener officeClickListener = new View.OnClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {

			FrameScenes scenes=new FrameScenes(mActivity);
			// A missing tag would fail here when it is unboxed to int.
			final int position = (Integer) v.getTag(R.id.name_tv);
			Intent intent = null;
			switch (position) {
			case 0:
				// For the share, plan, daily and document cases, opening the screen also stamps
				// now as that entry's dot sync time and asks again for the dot counts with
				// callback type 1.
				if(PermissionFunc.hasWorkshareListPermission(true)){
					intent = new Intent(mActivity, WorkShareActivity.class);
					mActivity.startActivity(intent);
					SharePref.setWorkShareDianSyncTime(System.currentTimeMillis());
					calendarScene.hasNewPointList(new OfficeHttpCallBack(1));
					scenes.deleteNotify(3);
				}
				break;
			case 1:
				if(PermissionFunc.hasWorkplanListPermission(true)){
					intent = new Intent(mActivity, WorkPlanListActivity.class);
					mActivity.startActivity(intent);
					SharePref.setWorkPlanDianSyncTime(System.currentTimeMillis());
					calendarScene.hasNewPointList(new OfficeHttpCallBack(1));
					MobclickAgentUtils.onEvent(mActivity, "Myworkplan", "我的工作计划");
				}
				break;
			case 2:
				if(PermissionFunc.hasWorkdailyListPermission(true)){
					intent = new Intent(mActivity, WorkDailyActivity.class);
					mActivity.startActivity(intent);
					SharePref.setWorkDailyDianSyncTime(System.currentTimeMillis());
					calendarScene.hasNewPointList(new OfficeHttpCallBack(1));
					scenes.deleteNotify(4);
				}
				break;

			case 3:
				if(PermissionFunc.hasAttendanceAddPermission(true)){
					intent = new Intent(mActivity,AttendanceActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			case 4:
				if(PermissionFunc.hasApproveListPermission(true)){
					intent = new Intent(mActivity, ApproveActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			case 5:
				if(PermissionFunc.hasWorkdocListPermission(true)){
					intent = new Intent(mActivity, MyDocumentActivity.class);
					mActivity.startActivity(intent);
					MobclickAgentUtils.onEvent(mActivity,"Myworkdocuments","我的工作文档");
					SharePref.setWorkDocDianSyncTime(System.currentTimeMillis());
					calendarScene.hasNewPointList(new OfficeHttpCallBack(1));
				}
				break;
			case 6:
				if(PermissionFunc.hasCalendarListPermission(true)){
					intent = new Intent(mActivity,com.bellatro.teamoa.schedule.ui.CalendarActivity.class);
					mActivity.startActivity(intent);
					MobclickAgentUtils.onEvent(mActivity, "Schedule", "日程");
				}
				break;
			}

		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_has_new_btn:
			startActivity(new Intent(getActivity(),MessagePushListActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	@Subscribe
	public void onBusEvent(BusEvent event) {

		// A Jpush event reruns the same refresh that onResume does.
		if (event ==  BusEvent.Jpush_Bus_Event) {
			jpushEvent();
		}else if(event == BusEvent.Dian_Bus_Event){
			// Only indices 0, 1, 2, 4 and 5 ever get a dot; attendance (3) and calendar (6) keep
			// false.
			list.get(0).setNotify(SharePref.getWorkShareDianNum() > 0);
			list.get(1).setNotify(SharePref.getWorkPlanDianNum() >0);
			list.get(2).setNotify(SharePref.getWorkDailyDianNum() >0);
			// The approve dot adds two counts, so 0 to approve and 2 awaiting approval still gives
			// 2 > 0 and shows the dot.
			list.get(4).setNotify(SharePref.getApproveDianNum() + SharePref.getNeedApproveDianNum() >0 );
			list.get(5).setNotify(SharePref.getWorkDocDianNum() >0);
			adapter.setDataChange(list);
		}else if(event == BusEvent.Office_Msg_Bus_Event){
			if(SharePref.getOfficeNewMessage()){
				messageHasNewBtn.setVisibility(View.VISIBLE);
			}else{
				messageHasNewBtn.setVisibility(View.GONE);
			}
		}
	}
	
	private void jpushEvent(){
		// Returns until onCreateView has built the view and adapter, so a call made before that
		// does nothing.
		if (messageHasNewBtn == null || calendarScene == null || list == null || adapter == null) {
			return ; 
		}
		Logger.e("office","----in");
		// The button stays hidden until an Office_Msg event finds the SharePref new-message flag
		// set.
		messageHasNewBtn.setVisibility(View.GONE);
		// Only the first run stores a time: with a stored value T, each later call passes T again,
		// because nothing here overwrites it.
		if (sharedPreferencesUtil.getLong(mActivity, HAS_NEW, 0L) == 0L) {
			sharedPreferencesUtil.put(mActivity, HAS_NEW, Long.valueOf(new Date().getTime()));
		}
		// The default time only applies if the key is still missing.
		calendarScene.hasNewList(sharedPreferencesUtil.getLong(mActivity, HAS_NEW, new Date().getTime()), new OfficeHttpCallBack(0));
		calendarScene.hasNewPointList(new OfficeHttpCallBack(1));
	}

}
