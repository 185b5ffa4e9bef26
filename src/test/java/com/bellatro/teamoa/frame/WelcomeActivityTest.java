/*
 * Checks where the splash screen sends the user. It builds WelcomeActivity and runs the main
 * looper past its delay. It then reads the class of the next started activity: the login screen
 * when no token is stored, and the main frame once Account holds one.
 */
package com.bellatro.teamoa.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.sign.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent next() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Moves Robolectric's paused main looper ahead 1300 ms so a start delayed by up to that
		// long has run. With a shorter wait, getNextStartedActivity would still return null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void withoutTokenOpensLogin() {
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void withTokenOpensMain() {
		Account.getAccount(RuntimeEnvironment.getApplication()).setToken("t1");
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}
}
