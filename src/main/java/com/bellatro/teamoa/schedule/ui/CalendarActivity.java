/*
 * Shows a month calendar and the list of events for the selected day. onCreate registers with the
 * event bus, binds the adapter to mListObjects and starts loadAllEvents. That task fills mEvents,
 * keyed by date string, off the main thread and then marks the event dates on the CalendarView.
 * Each onDateChanged copies that day's Customer and Task entries into mListObjects, sorted by
 * time. Tapping the title opens a dialog whose three checkboxes are saved on OK, after which
 * events reload and a broadcast is sent. Long-press delete goes through TaskScene with this
 * activity as the HttpCallback, and task bus events trigger a reload.
 */
package com.bellatro.teamoa.schedule.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.task.ui.TaskEditActivity;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.views.CalendarView;
import com.bellatro.teamoa.views.CalendarView.OnDateChangeListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 日历界面：显示日历及日历对应的事件列表
 */
public class CalendarActivity extends BaseActivity implements OnDateChangeListener, OnItemClickListener,
        OnItemLongClickListener, HttpCallback, OnClickListener {
    private ListView mListView;

    private CalendarScene mCalScene;
    private TaskScene mTaskScene;
    private long mCurrentTime;
    private CalendarEventAdapter mCalenderAdapter;
    /**
     * The same list instance is handed to the adapter, so onDateChanged edits it in place and only
     * needs notifyDataSetChanged.
     */
    private List<Object> mListObjects = new ArrayList<Object>();
    /**
     * Keys are ordered by their parsed time instead of as text, so dates sort chronologically. Two
     * keys that parse to the same time count as one entry.
     */
    private Map<String, List<Object>> mEvents = new TreeMap<String, List<Object>>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            long time1 = DateUtil.parseToChinaDate(lhs);
            long time2 = DateUtil.parseToChinaDate(rhs);
            return Long.compare(time1, time2);
        }
    });

    private CalendarView mCalendarView;
    private ScrollView mScrollView;

    private SharedPreferences preferences;

    private Dialog dialog;
    /**
     * Raw map from checkbox name to Boolean. It holds only the boxes toggled since the dialog
     * opened, until OK saves them or Cancel drops them.
     */
    private Map checkboxMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteApplication.bus.register(this);
        mCalScene = new CalendarScene(this);
        mTaskScene = TaskScene.getInstance(this);
        mCalenderAdapter = new CalendarEventAdapter(this);
        mCalenderAdapter.setCalendarEvent(mListObjects);
        // Holds the three calendar switches under the names used in showConfigDialog; a missing
        // value reads as true there.
        preferences = getSharedPreferences("calendarManger", Context.MODE_PRIVATE);
        checkboxMap = new HashMap();
        initView();
        loadAllEvents();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.calendar_fragment;
    }

    private void initView() {
        setHeaderTitle(R.string.main_buttom_bar_schedule);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.new_button);
        getTitleView().setOnClickListener(this);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mCalenderAdapter);
        mListView.setOnItemClickListener(this);
        // Without delete permission no long-click listener is set, so a long press does nothing.
        if (PermissionFunc.hasTaskDelPermission(false)) {
            mListView.setOnItemLongClickListener(this);
        }
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnDateChangeListener(this);
    }

    /**
     * 新建一个日程
     * 
     */
    @Override
    protected void onHeaderRightClick() {
        if (PermissionFunc.hasTaskAddPermission(true)) {
            Intent intent = new Intent(this, TaskEditActivity.class);
            // The selected day is passed as the default time for the new task; now until
            // onDateChanged has run once.
            intent.putExtra("bellatro.intent.extra.TASK_TIME", mCurrentTime == 0 ? System.currentTimeMillis() : mCurrentTime);
            startActivityWithSlide(intent);
            MobclickAgentUtils.onEvent(this, "NewSchedule", "新建日程");
        }
    }

    private void loadAllEvents() {
        // Events are loaded into a separate map off the main thread, and mEvents is refilled from
        // it in onPostExecute. The views are updated only in onPostExecute, after the loading
        // dialog has been shown.
        new AsyncTask<Void, Void, Void>() {
            // Reusing mEvents' comparator keeps the loaded keys in the same chronological order.
            private final Map<String, List<Object>> mLoaded = new TreeMap<String, List<Object>>(
                    ((TreeMap<String, List<Object>>) mEvents).comparator());
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread, so the dialog appears before the
                // background load starts.
                getHelper().showSimpleLoadDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                mCalScene.getEvents(getHelper(), mLoaded);
                return null;
            }

            /**
             * 加载完数据处理
             * @see android.os.AsyncTask#onPostExecute(Object)
             */
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Clearing before putAll makes the map match the latest load exactly, so dates
                // whose events were deleted lose their marks.
                mEvents.clear();
                mEvents.putAll(mLoaded);
                callAfterDataLoaded();
                // The dialog closes only after the calendar has received the new dates.
                getHelper().dismissSimpleLoadDialog();
            }
        }.execute();
    }

    private void callAfterDataLoaded() {
        if (mCalendarView != null) {
            mCalendarView.setHasEventDates(mEvents);
        }
    }

    @Override
    public void onDateChanged(long time) {
        // Kept as the default time for a new task in onHeaderRightClick.
        mCurrentTime = time;
        mListObjects.clear();
        // The list starts hidden and is shown again only when the selected day has at least one
        // entry.
        mListView.setVisibility(View.GONE);
        // The lookup finds a day only if the mEvents keys use this same DATE_PATTERN format.
        String key = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
        List<Object> objects = mEvents.get(key);
        if (objects != null) {
            // Only Customer and Task objects are copied, which are the two types that
            // CalendarEventOrderByTime and the adapter handle.
            for (Object object : objects) {
                if (object instanceof Customer) {
                    mListObjects.add(object);
                } else if (object instanceof Task) {
                    mListObjects.add(object);
                }
            }
            Collections.sort(mListObjects, new CalendarEventOrderByTime());
        }

        if (mListObjects.size() != 0) {
            // The list sits inside a ScrollView, so its full content height is measured. Its
            // height is raised to that value when larger, and never lowered here.
            int height = getHelper().getListViewHeightBasedOnChildren(mListView);
            if (height > mListView.getHeight()) {
                getHelper().setListViewHeightBasedOnChildren(mListView, height);
            }
            mCalenderAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
        }
        else {
            mCalenderAdapter.notifyDataSetChanged();
        }

        // Posting defers the scroll until after the layout pass, so the view returns to the top of
        // the calendar once the list has resized.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);

            }
        });
    }

    //------------------------------------------------------------
    // Overriden Methods
    //------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        // pos indexes mListObjects directly, because it is the adapter's own list.
        Object object = mListObjects.get(pos);
        if (object instanceof Task) {
            Task task = (Task) object;
            Intent intent = new Intent(this, TaskEditActivity.class);
            intent.putExtra("bellatro.intent.extra.TASK_DATA", task);
            startActivity(intent);
        }
        else if (object instanceof HashMap)
            ;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = mListObjects.get(position);
        if (object instanceof Task) {
            showDeleteDialog((Task) object);
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    private void showDeleteDialog(final Task task) {
        new AlertDialog.Builder(this).setTitle(R.string.operation)
                .setItems(R.array.delete_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry 0 of delete_array triggers the delete; the server reply comes back
                        // through onHttpSuccess or onHttpFailtrue.
                        if (which == 0) {
                            mTaskScene.deleteTask(task.id, CalendarActivity.this);
                        }
                    }
                }).show();
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (mCalendarView != null) {
            // Only Task_Bus_Event reloads, and only once initView has set mCalendarView.
            if (event == BusEvent.Task_Bus_Event) {
                loadAllEvents();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        NoteApplication.bus.unregister(this);
    }

    /*****************************************************************************************
     * 日历配置
     */

    /**
     * 日程配置：显示生日，生日提醒，日程提醒的开关按钮选择监听
     */
    private class checkboxSelectListener implements OnCheckedChangeListener {

        private String name;

        public checkboxSelectListener(String name) {
            this.name = name;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Records the latest state per name, so toggling a box twice leaves only its final
            // value.
            checkboxMap.put(name, isChecked);
        }
    }

    /**
     * 日程配置对话框：显示生日，生日提醒，日程提醒
     */
    private void showConfigDialog() {
        // Starts each dialog with no pending changes, so only the boxes toggled this time are
        // saved.
        checkboxMap.clear();
        View view = View.inflate(this, R.layout.calendar_manger_dialog, null);
        String[] names = {"displayBirthday", "remindBirthday", "remindCalendar"};
        int[] ids = {R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3};
        for (int i = 0; i < ids.length; i++) {
            CheckBox checkBox = (CheckBox) view.findViewById(ids[i]);
            // Each box starts from its saved value and defaults to checked when nothing has been
            // stored yet.
            checkBox.setChecked(preferences.getBoolean(names[i], true));
            checkBox.setOnCheckedChangeListener(new checkboxSelectListener(names[i]));
        }
        // OK and Cancel both route to this activity's onClick, which tells them apart by view id.
        view.findViewById(R.id.id_btn_ok).setOnClickListener(this);
        view.findViewById(R.id.id_btn_cancel).setOnClickListener(this);
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
    }

    /**
     * 开关按钮点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_title_view:
            showConfigDialog();
            break;

        case R.id.id_btn_ok: {

            // Each changed switch is written to the preferences under its own name and to the
            // helper config under a task_ key, and an analytics event is logged; continue skips
            // the remaining name checks.
            Iterator iterator = checkboxMap.entrySet().iterator();
            Entry<String, Boolean> entry;
            Editor editor = preferences.edit();
            while (iterator.hasNext()) {
                entry = (Entry<String, Boolean>) iterator.next();
                editor.putBoolean(entry.getKey(), entry.getValue());

                if (entry.getKey().equals("displayBirthday")) {
                    getHelper().saveConfig("task_show_birthday", entry.getValue());
                    if (entry.getValue()) {
                        MobclickAgentUtils.onEvent(this, "Showbirthday", "显示生日");
                    }
                    else
                        MobclickAgentUtils.onEvent(this, "Notshowbirthday", "生日不显示");
                    continue;
                }

                if (entry.getKey().equals("remindBirthday")) {
                    getHelper().saveConfig("task_birthday_remind", entry.getValue());
                    if (entry.getValue()) {
                        MobclickAgentUtils.onEvent(this, "BirthdayReminder", "生日提醒");
                    }
                    else
                        MobclickAgentUtils.onEvent(this, "Donotremindbirthday", "生日不提醒");
                    continue;
                }

                if (entry.getKey().equals("remindCalendar")) {
                    getHelper().saveConfig("task_event_remind", entry.getValue());
                    if (entry.getValue()) {
                        MobclickAgentUtils.onEvent(this, "Calendarreminder", "日程提醒");
                    }
                    else
                        MobclickAgentUtils.onEvent(this, "Donotremindschedule", "日程不提醒");
                    continue;
                }
            }
            // commit writes synchronously, so the reload below sees the new values if the scene
            // reads these preferences.
            editor.commit();

            // Reloading applies the new settings, such as whether birthdays are shown, to the
            // calendar and the list.
            loadAllEvents();

            Intent intent = new Intent();
            // Sends the change as a broadcast with a fixed action.
            intent.setAction("com.bellatro.bnote.calender.config");
            sendBroadcast(intent);

            dialog.dismiss();
            break;
        }
        case R.id.id_btn_cancel:
            // Cancel drops the pending changes; the saved preferences stay as they were.
            checkboxMap.clear();
            dialog.dismiss();
            break;
        default:
            break;
        }

    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // HttpCallback
    //
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public int getRequestId() {
        // Always 0; the callbacks below ignore the requestId.
        return 0;
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // A successful reply removes the task through TaskScene. An unsuccessful one goes to the
        // failure path with no Throwable.
        if (responseContent.isSuccess()) {
            mTaskScene.deleteTaskBySuccessResponse(responseContent);
        } else {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        // The cast expects an HttpResponseStringInfo or null; null still logs as "null" through
        // string concatenation.
        HttpResponseStringInfo stringResponse = (HttpResponseStringInfo) responseContent;
        Logger.d("cxs", "onHttpFailtrue:" + stringResponse);
    }

    @Override
    public void onFinish(int requestId) {
    }

}
