/*
 * Routes each new chat message to one of two alerts: if TcrmHXSDKHelper reports a registered chat
 * screen, a 200 ms vibration; otherwise a status-bar notification whose text counts the messages
 * since the last reset(). init must run first, and until it does every method returns without
 * doing anything. All notifications use the same id, so each new one replaces the previous one
 * instead of stacking.
 */
package com.bellatro.teamoa.hx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.frame.MainActivity;
import com.easemob.chat.EMMessage;

/**
 * Tells the user of new chat messages: a vibration while a chat screen is open, a status bar
 * notification otherwise.
 */
public class HXNotifier {
	/**
	 * Serves as the notification id and as the PendingIntent request code; reset() cancels by it.
	 */
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat";
	private Context mContext;
	/**
	 * Grows by one per background message and is cleared only by reset(), e.g. three messages give
	 * "您有3条新消息".
	 */
	private int mNotifyNum;

	void init(Context context) {
		// Holds the application context, so no activity is kept alive by this object.
		mContext = context.getApplicationContext();
	}

	public void onNewMsg(EMMessage message) {
		if (mContext == null) {
			return;
		}
		if (TcrmHXSDKHelper.getInstance().hasForegroundActivity()) {
			viberateAndPlayTone(message);
			return;
		}
		mNotifyNum++;
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating the same channel id again leaves the existing
		// one unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(mContext, MainActivity.class);
		// FLAG_UPDATE_CURRENT reuses one pending intent for the shared request code;
		// FLAG_IMMUTABLE is required when targeting API 31 and later.
		PendingIntent pending = PendingIntent.getActivity(mContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(mContext.getString(R.string.app_name))
				.setContentText("您有" + mNotifyNum + "条新消息").setContentIntent(pending).setAutoCancel(true);
		manager.notify(NOTIFY_ID, builder.build());
	}

	public void viberateAndPlayTone(EMMessage message) {
		if (mContext == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
	}

	/** Clears the new-message notification once the user is back in the app. */
	public void reset() {
		mNotifyNum = 0;
		if (mContext != null) {
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
	}
}
