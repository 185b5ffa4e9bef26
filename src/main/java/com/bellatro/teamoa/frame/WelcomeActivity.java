/*
 * Splash screen that waits 1250 ms, then opens the main screen when the stored account token is
 * non-empty or the login screen otherwise, and closes itself. The Handler is created on the main
 * thread and posts the activity itself as the Runnable, so run executes there. JPush is told about
 * each resume and pause.
 */
package com.bellatro.teamoa.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.sign.ui.LoginActivity;

import java.io.File;

public class WelcomeActivity extends BaseActivity implements Runnable {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity is the Runnable, so run() fires after the delay.
		new Handler().postDelayed(this,1250);
	}


    //初始化极光推送
    private void init() {
        JPushInterface.init(getApplicationContext());
    }



	@Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


    @Override
	public void run() {
		getHelper();
		// A null or empty token counts as logged out.
		boolean loggedin = !TextUtils.isEmpty(Account.getAccount(this)
				.getToken());
		Class<?> claz = loggedin  ? MainActivity.class : LoginActivity.class;
		Intent intent = new Intent(this, claz);
		// Passes a fade-in and fade-out pair to the next screen under this extra key.
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", new int[] {
				android.R.anim.fade_in, android.R.anim.fade_out });
		startActivity(intent);
		// Finishing keeps the splash out of the back stack.
		finish();
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.welcome;
	}

	/***
	 * 清除一下包里的内容
	 */
	private final void fixCodeCleanDatabasesFilesCachesSharedPrefs() {
		File cacheDir = getCacheDir();
		if (cacheDir != null && cacheDir.exists()) {
			for (File file : cacheDir.listFiles()) {
				if (file != null) {
					file.delete();
				}
			}
		}
		File fileDir = getFilesDir();
		if (fileDir != null && fileDir.exists()) {
			for (File file : fileDir.listFiles()) {
				if (file != null) {
					file.delete();
				}
			}
		}

		File databases = new File(cacheDir.getParentFile().getPath()
				+ "/databases");
		if (databases != null && databases.exists()) {
			for (File file : databases.listFiles()) {
				if (file != null) {
					file.delete();
				}
			}
		}

		File shared_prefs = new File(cacheDir.getParentFile().getPath()
				+ "/shared_prefs");
		if (shared_prefs != null && shared_prefs.exists()) {
			for (File file : shared_prefs.listFiles()) {
				if (file != null) {
					file.delete();
				}
			}
		}
	}

}
