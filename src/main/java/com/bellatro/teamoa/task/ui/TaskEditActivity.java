/*
 * Lets the user create a new task or edit an existing one, then saves it through TaskScene and,
 * for a new task tied to a business record, also saves a follow record. init reads the task,
 * execution time, business and flag extras from the launching Intent and decides isNew, then
 * initView fills the views from mTask and mBiz. The time picker dialog, the related-business
 * screen and the reminder spinner each write back into view text or fields that saveTask later
 * reads. Save requests pass their id through RequestIds, and both the activity and the inner
 * callback sign the user out when the server reports an invalid token.
 */
package com.bellatro.teamoa.task.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.biz.ui.RelatedBizActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.RequestIds;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.widget.timepicker.JudgeDate;
import com.bellatro.teamoa.widget.timepicker.ScreenInfo;
import com.bellatro.teamoa.widget.timepicker.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: TaskEditActivity
 * @Description: 编辑/新增 任务
 * 
 */
public class TaskEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,HttpCallback {
	private static final String TAG = TaskEditActivity.class.getSimpleName();

	/**
	 * Task being edited; init either takes it from the Intent or builds a fresh one, so it is
	 * non-null once onCreate has run.
	 */
	private Task mTask;

	private Spinner mRemindOffsetTimeSelector;

	private TextView mRelatedBizTxt;

	private EditText mTaskDesc;

	private TextView mTaskTime;

	private TaskScene mScene;
	private Account maccount;
	private BizScene bizsence;
	private Member userInfo;
	private Biz mBiz;

	/**
	 * True when no task came in the Intent; it picks the title, which permission is checked and
	 * whether a follow record is written.
	 */
	private boolean isNew;

	/**
	 * Milliseconds subtracted from the task time to get the reminder; it starts at 0, an on-time
	 * reminder, until onItemSelected sets it from REMIND_OFFSET, and -1 means no reminder.
	 */
	private long mRemindOffsetTime;
	/**
	 * Start time for a new task, defaulting to the current time when the Intent has no TASK_TIME
	 * extra.
	 */
	private long mExcuteTime;
	/**
	 * Set from the BIZ_FLAG extra; it only hides or shows the arrow next to the business label.
	 */
	private boolean flag = false;
	private ImageView arrow;

	/**
	 * Indexed by the reminder spinner position, so its order must match the spinner's entries;
	 * values are milliseconds computed in int arithmetic, and the largest, 604,800,000, still fits
	 * in an int.
	 */
	public static final long[] REMIND_OFFSET = { -1, // 无提醒，如果为无提醒，则仅需要存储执行时间即可，无需存储提醒时间
			0, // 准时
			5 * 1000 * 60, // 5 分钟前
			13 * 1000 * 60, // 13 分钟前
			24 * 1000 * 60, // 24分钟前
			384 * 1000 * 60, // 384分钟前
			2 * 1000 * 60 * 60, // 2小时前
			6 * 1000 * 60 * 60, // 6小时前
			1000 * 60 * 60 * 24, // 1天前
			1000 * 60 * 60 * 24 * 2, // 2天前
			1000 * 60 * 60 * 24 * 7, // 1周前
	};

	private static final String DATE_PATTERN = "yyyy-MM-dd kk:mm";
	private static final int REQUEST_CODE_RELATED_BIZ = 0;
	private static final int REQUEST_ID_SAVE_TASK = 100;
	private static final long MSEC_UNIT = 1000 * 60;
private	WheelMain mTimePicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because initView reads isNew, mTask and mBiz.
		init();
		initView();
	}

	private void init() {
		Intent intent = getIntent();
		mTask = intent.getParcelableExtra("bellatro.intent.extra.TASK_DATA");
		mExcuteTime = intent.getLongExtra("bellatro.intent.extra.TASK_TIME", System.currentTimeMillis());
		flag = intent.getBooleanExtra("bellatro.intent.extra.BIZ_FLAG", false);

		mScene = TaskScene.getInstance(this);
		maccount = Account.getAccount(this);
		bizsence = new BizScene(this);
		MeScene meScene = new MeScene(this);
		userInfo = meScene.getUseryInfo();
		NoteApplication.bus.register(this);
		mBiz = intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");

		if (mTask == null) {
			isNew = true;
			mTask = new Task();
			// A new task gets a fresh UUID and the Add sync state, and its time comes from the
			// extra or the current time.
			mTask.id = StringUtils.getUUID();
			mTask.syncState = SyncState.Add.getRemark();
			mTask.setTaskTime(mExcuteTime);
			mTask.createTime = mTask.updateTime= System.currentTimeMillis();
		} else {
			isNew = false;
			// An explicit BIZ_DATA extra wins over the business already linked to the task.
			if (mBiz == null) {
				mBiz = mTask.getRelatedBiz();
			}
			// Editing marks the task for an update sync and refreshes its update time as soon as
			// the screen opens, before any save.
			mTask.syncState = SyncState.Update.getRemark();
			mTask.updateTime = System.currentTimeMillis();
		}
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.save_button);

		mRemindOffsetTimeSelector = (Spinner) findViewById(R.id.remind_offset_time);
		mRelatedBizTxt = (TextView) findViewById(R.id.tvBizCustomers);
		mTaskDesc = (EditText) findViewById(R.id.task_biz_desc_edit);
		mTaskTime = (TextView) findViewById(R.id.task_time);
		arrow = (ImageView) findViewById(R.id.img_arrow);
		mRemindOffsetTimeSelector.setOnItemSelectedListener(this);
		mTaskTime.setOnClickListener(this);
		if (flag){
			arrow.setVisibility(View.GONE);
		}else{
			arrow.setVisibility(View.VISIBLE);
		}

		if (isNew) {
			setHeaderTitle(R.string.task_title_new);
			String date = DateFormat.format(DATE_PATTERN, mTask.getTaskTime()).toString();
			mTaskTime.setText(date);
			// A new task started from a business is locked to it: the label is disabled and gets
			// no click listener, so the business cannot be changed.
			if (mBiz != null) {
				mRelatedBizTxt.setEnabled(false);
				mRelatedBizTxt.setText(mBiz.getName());
			} else {
				mRelatedBizTxt.setOnClickListener(this);
			}
		} else {
			setHeaderTitle(R.string.task_title_edit);
			mTaskDesc.setText(mTask.getTaskDesc());
			long time = mTask.getTaskTime();
			String date = DateFormat.format(DATE_PATTERN, time).toString();
			mTaskTime.setText(date);

			Biz biz = mBiz;
			if (biz != null) {
				mRelatedBizTxt.setText(biz.getName());
			}

			// Restores the spinner from the stored position, which onItemSelected maps back to an
			// offset.
			int position = mTask.getSelectedRemind();
			mRemindOffsetTimeSelector.setSelection(position);

			mRelatedBizTxt.setOnClickListener(this);
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// New tasks need add permission and existing ones need edit permission; without it nothing
		// is saved.
		if (isNew) {
			if (PermissionFunc.hasTaskAddPermission(true)) {
				saveTask();
			}
		} else {
			if (PermissionFunc.hasTaskEditPermission(true)) {
				saveTask();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.task_time:
				// 时间按钮，弹出一个时间选择器
				createTimePickerDialog();
				break;
			case R.id.tvBizCustomers:
				Intent intent = new Intent(this, RelatedBizActivity.class);
				intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", new int[] { R.anim.in_from_right, R.anim.out_to_left });
				startActivityForResult(intent, REQUEST_CODE_RELATED_BIZ);
				break;
		}
	}

	private void saveTask() {
		if (validate()) {
			long remindTime;
			String time = mTaskTime.getText().toString();
			String desc = mTaskDesc.getText().toString();
			// The task time is re-read from the label text, so whatever the picker last wrote
			// there is what gets saved.
			long taskTime = DateUtil.parseToChinaDate(DateUtil.MIDDLE_DATE_TIME_PATTERN, time); 
			// For example, a task at 10:00 with an offset of 7,200,000 ms (two hours) gets a
			// remind time of 08:00, while -1 is stored unchanged as the no-reminder marker.
			if (mRemindOffsetTime == -1) {
				// 无提醒
				remindTime = -1;
			} else {
				remindTime = taskTime - mRemindOffsetTime;
			}
			mTask.setTaskTime(taskTime);
			mTask.setTaskDesc(desc);
			mTask.setRemindTime(remindTime);
			mTask.setRelatedBiz(mBiz);
			// The id is stored just before the save call so that getRequestId can supply it for
			// the request made by this save.
			RequestIds.setUid(REQUEST_ID_SAVE_TASK);
			// A false result leaves the screen open and shows a failure toast; a true result
			// closes the screen.
			boolean success = mScene.saveTask(mTask, this, isNew);
			if (success && isNew) {
				if (mBiz != null) {
					// 添加跟进记录
					FollowRecord followRecord = new FollowRecord();
					followRecord.id = StringUtils.getUUID();
					followRecord.setFollowName("新增任务");
					followRecord.setFollowType(1006);
					followRecord.setBusinessId(mBiz.id);
					followRecord.setCreateUserId(maccount.getUid());
					followRecord.setCreateUserName(userInfo.getName());
					followRecord.createTime = System.currentTimeMillis();
					JSONObject js = new JSONObject();
					try {
						js.put("destName", desc);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					followRecord.setRecordContent(js.toString());
					bizsence.saveFollowRecord(followRecord, callback);
					BusEvent.Follow_Record_Bus_Event.data = followRecord;
					NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
				}
				onBackPressed();
			}else if (success){
				onBackPressed();
			}else{
				Toast.makeText(this, "任务保存失败", Toast.LENGTH_SHORT).show();;
			}
		}
	}

	/**
	 * Returns true only when the description is non-empty, and in that case also copies it into
	 * mTask.
	 */
	private boolean validate() {
		boolean result = false;
		String desc = mTaskDesc.getText().toString();
		// 要求输入任务描述
		if (TextUtils.isEmpty(desc)) {
			Toast.makeText(this, R.string.task_content_cannot_be_empty, Toast.LENGTH_SHORT).show();
		} else {
			mTask.setTaskDesc(desc);
			result = true;
		}
		return result;
	}

	private void createTimePickerDialog() {
		View timepickerview = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(TaskEditActivity.this);
		mTimePicker = new WheelMain(timepickerview,true);
		mTimePicker.screenheight = screenInfo.getHeight();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		String time = mTaskTime.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// If the label isn't a date in this pattern, or parsing fails, the calendar keeps the
		// current time as the picker's start.
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(formatter.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, and the value is passed to the picker as is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		mTimePicker.initDateTimePicker(year, month, day, hour, min);
		mTimePicker.setCurrentTextColor(getResources().getColor(R.color.sale_text_selected));
		mTimePicker.setOtherItemsTextColor(getResources().getColor(R.color.sale_text_unselected));

		mTimePicker.setBackGroundRes(R.color.sale_bg);
		// Confirm copies the picker's time string into the label; both buttons drop the picker
		// reference afterwards.
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 将设置的时间显示到TextView中
				mTaskTime.setText(mTimePicker.getTime());
				mTimePicker = null;
			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTimePicker = null;
			}

		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results leave the business untouched; a returned non-null business replaces
		// mBiz and updates the label.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_RELATED_BIZ:
					mBiz = data.getExtras().getParcelable("bellatro.intent.extra.BIZ_DATA");

					if (mBiz != null) {
						mRelatedBizTxt.setText(mBiz.getName());
					}
					break;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 3, for example, gives REMIND_OFFSET[3] = 780,000 ms (13 × 60,000); the position
		// is also stored on the task so initView can restore it on the next edit.
		mTask.setSelectedRemind(position);
		mRemindOffsetTime = REMIND_OFFSET[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/*****************
	 * network
	 ******************/

	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
		// An unsuccessful reply is routed to onHttpFailtrue with a null error, and a successful
		// save reply goes to saveTaskSuccess with the task id.
		if (responseContent.isSuccess()) {
			switch (requestId) {
				case REQUEST_ID_SAVE_TASK:
					mScene.saveTaskSuccess(responseContent, mTask.id);
					break;

			}
		} else {
			 this.onHttpFailtrue(requestId, null, responseContent);
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
		// Reads the first error entry, so an unsuccessful response must carry at least one error;
		// an invalid token closes every activity and signs the user out.
		if (!responseContent.isSuccess()) {
			HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			// 账号已在其他设备登录时退出登录
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene = new MeScene(this);
				mMeScene.signOut(this);
			}
		}
	}

	@Override
	public int getRequestId() {
		// Reads the id that saveTask stored and then clears it through removeUid.
		int id = RequestIds.getUid();
		RequestIds.removeUid();
		return id;
	}

	@Override
	public void onFinish(int requestId) {
		
	}
	/**
	 * Callback for the follow-record save: success needs no action, and an error only matters when
	 * it is an invalid token, which signs the user out like the activity's own handler.
	 */
	HttpCallback callback = new HttpCallback() {

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			if (responseContent.isSuccess()) {
				
			} else {
				// 处理错误
				this.onHttpFailtrue(requestId, null, responseContent);
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
			String id = e.getMessgeId();
			if ("user.token.invalid".equals(id)) {
				Toast.makeText(TaskEditActivity.this,
						R.string.account_has_been_registered,
						Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene = new MeScene(TaskEditActivity.this);
				mMeScene.signOut(TaskEditActivity.this);
			}
		}

		@Override
		public void onFinish(int requestId) {

		}

		@Override
		public int getRequestId() {

			// Always reports 0 as its request id, unlike the activity, which reads RequestIds.
			return 0;
		}
	};

	@Override
	protected void onDestroy() {
		// Balances the bus registration made in init.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.task_new;
	}
}
