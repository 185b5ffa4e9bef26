package com.bellatro.teamoa.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.message.ui.MessageGroupListActivity;
import com.bellatro.teamoa.utils.StringUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ContactsMainFragmentTest {

	private MainActivity mMain;
	private Fragment mContacts;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void contactsTabHoldsSubTabsSearchAndNew() {
		Fragment contacts = openContacts("13800000001");
		assertTrue(contacts.getChildFragmentManager().findFragmentByTag("CustomerFragment").isVisible());

		contacts.getView().findViewById(R.id.head_title_search).performClick();
		assertEquals(SearchContactsActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		contacts.getView().findViewById(R.id.header_right_view).performClick();
		pick(0);
		assertEquals(CustomerEditActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

		contacts.getView().findViewById(R.id.contact_member).performClick();
		TestBackend.await(() -> contacts.getChildFragmentManager().findFragmentByTag("TeamUserFragment") != null);
		assertTrue(contacts.getChildFragmentManager().findFragmentByTag("TeamUserFragment").isVisible());
		TextView right = contacts.getView().findViewById(R.id.header_right_view);
		assertEquals(mMain.getString(R.string.Message_chat_group), right.getText().toString());
		right.performClick();
		Intent group = shadowOf(mMain).getNextStartedActivity();
		assertEquals(MessageGroupListActivity.class.getName(), group.getComponent().getClassName());
	}

	@Test
	public void newCardByCameraOpensTheEditorAndJoinsTheList() throws Exception {
		Fragment cards = openCards();
		mContacts.getView().findViewById(R.id.header_right_view).performClick();
		pick(0);
		Intent camera = shadowOf(mMain).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(mMain).receiveResult(camera, Activity.RESULT_OK, new Intent());
		TestBackend.await(() -> shadowOf(mMain).peekNextStartedActivity() != null);
		Intent edit = shadowOf(mMain).getNextStartedActivity();
		assertEquals(BizcardEditActivity.class.getName(), edit.getComponent().getClassName());

		// not recognised: the editor opens empty for hand entry
		BizcardEditActivity editor = Robolectric.buildActivity(BizcardEditActivity.class, edit).setup().get();
		EditText mobile = editor.findViewById(R.id.mobile_selection).findViewById(R.id.bizcard_edit);
		assertEquals("", mobile.getText().toString());
		((EditText) editor.findViewById(R.id.bizcard_chName_edit)).setText("周明");
		((EditText) editor.findViewById(R.id.bizcard_company_edit)).setText("远航贸易");
		mobile.setText("13900000011");
		editor.findViewById(R.id.header_right_view).performClick();
		TestBackend.await(editor::isFinishing);
		assertTrue(names(cards).contains("周明"));
	}

	@Test
	public void cardEditRefreshesTheListAndKeepsTheWebsite() throws Exception {
		Fragment cards = openCards();
		BizCard card = new BizCard();
		card.id = StringUtils.getUUID();
		card.setChineseName("吴刚");
		card.setCompany("星河软件");
		card.setMobilePhone("13900000012");
		card.setCompanyWebsite("www.xinghe.example");
		new BizcardScene(mMain).saveBizcard(card, null, false);
		List<String> before = names(cards);
		assertTrue(before.contains("吴刚"));

		StickyListHeadersListView list = cards.getView().findViewById(android.R.id.list);
		list.getWrappedList().performItemClick(null, before.indexOf("吴刚"), 0);
		Intent edit = shadowOf(mMain).getNextStartedActivity();
		BizcardEditActivity editor = Robolectric.buildActivity(BizcardEditActivity.class, edit).setup().get();
		EditText website = editor.findViewById(R.id.bizcard_company_website_edit);
		assertEquals("www.xinghe.example", website.getText().toString());
		((EditText) editor.findViewById(R.id.bizcard_chName_edit)).setText("吴刚强");
		editor.findViewById(R.id.header_right_view).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(names(cards).contains("吴刚强"));
		assertFalse(names(cards).contains("吴刚"));
		DatabaseHelper db = OpenHelperManager.getHelper(mMain, DatabaseHelper.class);
		assertEquals("www.xinghe.example", db.getDAO(BizCard.class).queryForId(card.id).getCompanyWebsite());
	}

	/** Logs in, lets the first sync finish and opens the contacts tab. */
	private Fragment openContacts(String account) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				TestBackend.login(account, "123456")).setup();
		mMain = controller.get();
		controller.windowFocusChanged(true);
		String synced = mMain.getString(R.string.sync_success);
		TestBackend.await(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
		// the tab strip under Robolectric is not the real widget: select the tab as the app does
		TabHost tabs = mMain.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("contacts");
		tabs.setCurrentTabByTag("report");
		tabs.setCurrentTabByTag("contacts");
		mContacts = mMain.getSupportFragmentManager().findFragmentByTag("contacts");
		return mContacts;
	}

	private Fragment openCards() {
		openContacts("13800000002");
		mContacts.getView().findViewById(R.id.contact_bizcard_1).performClick();
		TestBackend.await(() -> mContacts.getChildFragmentManager().findFragmentByTag("BizcardFragment") != null);
		return mContacts.getChildFragmentManager().findFragmentByTag("BizcardFragment");
	}

	private static List<String> names(Fragment cards) {
		StickyListHeadersListView list = cards.getView().findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BizCard) list.getAdapter().getItem(i)).getChineseName());
		}
		return names;
	}

	/** Taps a row of the choice dialog that is showing. */
	static void pick(int position) {
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) content.getChildAt(0)).performItemClick(null, position, position);
	}
}
