/*
 * Keeps at most one reminder pending. scheduleNext picks the uncompleted task with the nearest
 * future reminder time and posts mRemindRunnable on a Handler with that delay. When it fires, it
 * shows a notification for that task and schedules again, so reminders follow one another. Start
 * commands and task or sync bus events also reschedule; mNextTask is the state shared between the
 * scheduler and the runnable.
 */
package com.bellatro.teamoa.schedule.scenes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 日程提醒: 到任务的提醒时间时发出通知。任务变化(Task_Bus_Event)或同步完成(Sync_Bus_Event)时重新安排下一次提醒。
 */
public class ReminderService extends Service {
	private static final String CHANNEL_ID = "task_remind";

	private Handler mHandler;
	private Task mNextTask;

	private Runnable mRemindRunnable = new Runnable() {
		@Override
		public void run() {
			if (mNextTask != null) {
				notifyTask(mNextTask);
			}
			scheduleNext();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which runs on the main thread, so the runnable runs on the main
		// looper.
		mHandler = new Handler();
		NoteApplication.bus.register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		scheduleNext();
		// START_STICKY asks the system to recreate the service after it is killed, and
		// onStartCommand then reschedules from the database.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Drops the pending reminder and the bus subscription registered in onCreate.
		mHandler.removeCallbacks(mRemindRunnable);
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.Task_Bus_Event || event == BusEvent.Sync_Bus_Event) {
			scheduleNext();
		}
	}

	/**
	 * 找出提醒时间最近的未完成任务并定时
	 */
	private void scheduleNext() {
		// Clears any earlier timer first, so only one reminder is ever pending.
		mHandler.removeCallbacks(mRemindRunnable);
		mNextTask = null;
		long now = System.currentTimeMillis();
		List<Task> tasks = TaskScene.getInstance(this).queryTasks();
		if (tasks != null) {
			for (Task task : tasks) {
				// Reminders at or before now are skipped, so a task whose reminder just fired is
				// not picked again. For example, at now = 1000, reminders at 500, 3000 and 2000
				// give 2000 with a delay of 1000.
				if (task.isCompleted() || task.getRemindTime() <= now) {
					continue;
				}
				if (mNextTask == null || task.getRemindTime() < mNextTask.getRemindTime()) {
					mNextTask = task;
				}
			}
		}
		if (mNextTask != null) {
			mHandler.postDelayed(mRemindRunnable, mNextTask.getRemindTime() - now);
		}
	}

	private void notifyTask(Task task) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The notification's time is the task time, not the reminder time.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(task.getTaskDesc())
				.setWhen(task.getTaskTime())
				.setAutoCancel(true);
		// The notification id is derived from the task id, so a second notification for the same
		// task replaces the first.
		manager.notify(task.id.hashCode(), builder.build());
	}
}
