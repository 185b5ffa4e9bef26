/*
 * Boots the app from its welcome screen under Robolectric against TestBackend, follows the
 * activity the welcome screen starts, and prints that screen's visible texts. When both the
 * account and password system properties are set, it also types them into that screen's login
 * fields, clicks login and prints either the next started activity or the latest toast. start
 * drives the flow, and print walks the view tree recursively.
 */
package com.bellatro.teamoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.teamoa.frame.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The README start example (not a test): the app from WelcomeActivity against the stand-in
 * backend; with -Daccount and -Dpassword, a login on the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Must run before anything loads BaseProxy, which reads the server address when it is
		// first loaded.
		TestBackend.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the paused main looper by two seconds so that work the welcome screen posts
		// within that time, such as starting the next screen, actually runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// Builds the started activity from the intent's class name and passes the intent along so
		// the screen sees its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		String account = System.getProperty("account");
		String password = System.getProperty("password");
		if (account == null || password == null) {
			return;
		}
		((EditText) screen.findViewById(R.id.account_input)).setText(account);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		// Counting toasts before the click lets the wait below notice only a toast shown after
		// this click.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.btn_login).performClick();
		// Runs the main looper until the screen finishes or a new toast appears, failing after 10
		// seconds.
		TestBackend.await(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
		Intent after = shadowOf(screen).getNextStartedActivity();
		System.out.println(after != null ? "Opened: " + after.getComponent().getShortClassName() : "Toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Prints the shown texts and hints of the view tree. */
	private static void print(View view) {
		// A hidden view skips its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text takes precedence over the hint; a hint is printed in parentheses, and a view
			// with neither prints nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
