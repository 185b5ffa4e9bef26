package com.bellatro.teamoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.sign.ui.LoginActivity;
import com.bellatro.teamoa.task.scenes.TaskScene;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in backend for tests: one per class loader on a free loopback port, with the app
 * pointed at it, and a login through the real login screen.
 */
public final class TestBackend {

	public static final String COMPANY = "c1001";

	private static StubServer sServer;

	private TestBackend() {
	}

	/**
	 * Starts the stand-in once and sets teamoa.server; call it in @Before, before anything loads
	 * BaseProxy, whose base URL is fixed when it is first loaded. Takes back a VIP period that an
	 * earlier test gave.
	 */
	public static synchronized StubServer start() throws Exception {
		if (sServer == null) {
			sServer = StubServer.start(0);
			System.setProperty("teamoa.server", sServer.baseUrl());
		}
		if (!sServer.baseUrl().equals(BaseProxy.BASE_URL)) {
			throw new IllegalStateException("BaseProxy was loaded before teamoa.server was set: " + BaseProxy.BASE_URL);
		}
		sServer.company(COMPANY).vipUntil = null;
		// Scenes kept from earlier tests hold that test's account and database helper: they get
		// this test's account, and the screens their helper (a test may have replaced it).
		Application app = RuntimeEnvironment.getApplication();
		Field account = BaseScene.class.getDeclaredField("mAccount");
		Field helper = BaseScene.class.getDeclaredField("databaseHelper");
		account.setAccessible(true);
		helper.setAccessible(true);
		for (BaseScene scene : new BaseScene[]{ContactsScene.getInstance(app), TaskScene.getInstance(app)}) {
			account.set(scene, Account.getAccount(app));
		}
		OpenHelperManager.setHelper((OrmLiteSqliteOpenHelper) helper.get(ContactsScene.getInstance(app)));
		return sServer;
	}

	/** Gives the seed company a VIP period of a day: test code only, the purchase check stays elsewhere. */
	public static void giveVip() {
		sServer.company(COMPANY).vipUntil = System.currentTimeMillis() + 24 * 3600 * 1000L;
	}

	/**
	 * Types the account and password into LoginActivity, clicks login and waits for its answer:
	 * the intent it sent, or null after a refusal (then the toast tells why).
	 */
	public static Intent login(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.btn_login).performClick();
		await(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in, starts MainActivity and waits for its first sync to finish. */
	public static ActivityController<MainActivity> syncedMain(String account) {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login(account, "123456")).setup();
		main.windowFocusChanged(true);
		String done = main.get().getString(R.string.sync_success);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
