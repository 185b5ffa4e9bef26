/*
 * Checks the login screen. An empty password is refused with a toast and no request. A company
 * without VIP and an unknown account are both refused, each with its own message. A good login
 * fills the stored Account and opens MainActivity. setUp starts the backend but grants VIP only in
 * the test that calls giveVip.
 */
package com.bellatro.teamoa.sign.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.frame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	private Account account() {
		// Reads the account stored for the application, the one a login fills.
		return Account.getAccount(RuntimeEnvironment.getApplication());
	}

	@Test
	public void emptyPasswordIsRefusedWithoutRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_input)).setText("13800000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.password_emty), ShadowToast.getTextOfLatestToast());
		// a sent request disables the button until its answer
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void companyWithoutVipAndUnknownAccountAreRefused() {
		// Without VIP, the first user's login returns no next intent, shows the first login error
		// text and keeps no token.
		assertNull(TestBackend.login("13800000001", "123456"));
		assertEquals(Constants.LOGIN_ERRORS[0], ShadowToast.getTextOfLatestToast());
		assertNull(account().getToken());
		// an unknown account gets the server's own message, not the disabled-company text
		assertNull(TestBackend.login("13900000000", "123456"));
		assertEquals("账号或公司不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginFillsAccountAndOpensMain() {
		TestBackend.giveVip();
		// The returned intent is the activity that a successful login starts.
		Intent next = TestBackend.login("13800000002", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Account account = account();
		assertEquals("u1002", account.getUid());
		assertNotNull(account.getToken());
		assertEquals("c1001", account.getCompanyId());
		assertEquals("李娜", account.getName());
		// The chat user name is expected to equal the uid.
		assertEquals("u1002", account.getEasemobUserName());
	}
}
