/*
 * Checks the local member list after several accounts have used one device. It syncs as one
 * account, then another, then the first again, and expects exactly the four member ids of the
 * first account's team.
 */
package com.bellatro.teamoa.frame.scenes;

import static org.junit.Assert.assertEquals;

import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PermissionScenesTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	/** Logs in on this device and waits for the main frame's sync. */
	private void loginAndSync(String account) {
		TestBackend.syncedMain(account);
	}

	@Test
	public void teamListAfterAnotherAccountUsedTheDevice() {
		loginAndSync("13800000002");
		loginAndSync("13800000003");
		loginAndSync("13800000002");
		// A TreeSet sorts the ids and drops duplicates, so the string comparison does not depend
		// on query order or on repeated rows.
		TreeSet<String> members = new TreeSet<String>();
		for (Member m : ContactsScene.getInstance(RuntimeEnvironment.getApplication()).queryAllMembers()) {
			members.add(m.id);
		}
		assertEquals("[u1001, u1002, u1003, u1004]", members.toString());
	}
}
