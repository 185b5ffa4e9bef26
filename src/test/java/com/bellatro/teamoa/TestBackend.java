package com.bellatro.teamoa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.index.service.IndexService;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.sign.ui.LoginActivity;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.easemob.chat.EMChatManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Bus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
		// ends the chat session an earlier test's MainActivity left open
		EMChatManager.getInstance().logout();
		// the bus is static: screens of earlier tests in this sandbox must not hear this test's events
		NoteApplication.bus = new Bus();
		oneProcess();
		return sServer;
	}

	/**
	 * Robolectric keeps the app's singletons across the tests of a sandbox but gives each test a
	 * fresh app, and some tests give the helper manager a fresh database. As in the app's one
	 * process, the singleton scenes read this test's application and account, and all read the database they keep.
	 */
	private static void oneProcess() throws ReflectiveOperationException {
		Context app = RuntimeEnvironment.getApplication();
		ContactsScene contacts = ContactsScene.getInstance(app);
		Field account = BaseScene.class.getDeclaredField("mAccount");
		Field database = BaseScene.class.getDeclaredField("databaseHelper");
		account.setAccessible(true);
		database.setAccessible(true);
		DatabaseHelper helper = (DatabaseHelper) database.get(contacts);
		OpenHelperManager.setHelper(helper);
		Field context = BaseScene.class.getDeclaredField("mContext");
		context.setAccessible(true);
		for (BaseScene scene : new BaseScene[]{contacts, PermissionScene.getInstance(app), TaskScene.getInstance(app),
				IndexService.getInstance(app)}) {
			account.set(scene, Account.getAccount(app));
			database.set(scene, helper);
			context.set(scene, app);
		}
		Field config = AppConfig.class.getDeclaredField("dbHelper");
		config.setAccessible(true);
		config.set(AppConfig.getInstance(app), helper);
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

	/** Logs the account in (password 123456), starts MainActivity and waits for its first sync. */
	public static ActivityController<MainActivity> syncedMain(String account) {
		return sync(login(account, "123456"));
	}

	/** Starts MainActivity with the intent the login sent and waits for the sync it starts to end. */
	public static ActivityController<MainActivity> sync(Intent login) {
		int toasts = ShadowToast.shownToastCount();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login).setup();
		main.windowFocusChanged(true);
		String done = main.get().getString(R.string.sync_success);
		await(() -> ShadowToast.shownToastCount() > toasts && done.equals(ShadowToast.getTextOfLatestToast()));
		return main;
	}

	/**
	 * What a colleague does on their own phone: a call to the stand-in as member uid with data as
	 * its JSON field (a fresh token, so not the logged-in member). Returns the reply.
	 */
	public static String call(String uid, String path, String data) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(sServer.baseUrl() + path + ".json").openConnection();
		connection.setDoOutput(true);
		String form = "uid=" + uid + "&token=" + sServer.issueToken(uid) + "&data=" + URLEncoder.encode(data, "UTF-8");
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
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
