package com.bellatro.teamoa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.sign.ui.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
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
		return sServer;
	}

	/** Gives the seed company a VIP period of a day: test code only, the purchase check stays elsewhere. */
	public static void giveVip() {
		sServer.company(COMPANY).vipUntil = System.currentTimeMillis() + 24 * 3600 * 1000L;
	}

	/**
	 * Posts a call to the stand-in as another member's device would (a token of its own, which
	 * ends that member's earlier one) with the fields in name, value pairs; answers the reply's data.
	 */
	public static JsonElement call(String uid, String path, String... fields) throws IOException {
		StringBuilder body = new StringBuilder("uid=" + uid + "&token=" + sServer.issueToken(uid));
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
		}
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
