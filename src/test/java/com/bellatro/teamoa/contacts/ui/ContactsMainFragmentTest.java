/*
 * Tests the contacts tab of MainActivity: its customer, member, business-card and lead-pool
 * sub-tabs, the customer editor, the phone book import and a colleague's customers, all against
 * the stub backend. openContacts logs in, writes the given customers locally, syncs and selects
 * the tab, setting mMain and mContacts. newCustomer, openImport and openCards depend on those
 * fields, and openPool on mMain, so a login and sync must come first in each test. position and
 * row find list rows by name, pick taps a row of the showing choice dialog, and PhoneBook serves
 * two phone contacts to the import screen.
 */
package com.bellatro.teamoa.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.TestBackend;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.contacts.adapter.CustomerAdapter;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.db.DatabaseHelper;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;
import com.bellatro.teamoa.message.ui.MessageGroupListActivity;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ContactsMainFragmentTest {

	/**
	 * Replaced on every sync, because each sync builds a new MainActivity; views taken from an
	 * earlier one are stale.
	 */
	private MainActivity mMain;
	/**
	 * The contacts fragment of the current mMain, set by openContacts and openPool.
	 */
	private Fragment mContacts;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.giveVip();
	}

	@Test
	public void contactsTabHoldsSubTabsSearchAndNew() throws Exception {
		Fragment contacts = openContacts("13800000001");
		// The customer sub-tab is the one shown after the tab opens.
		assertTrue(contacts.getChildFragmentManager().findFragmentByTag("CustomerFragment").isVisible());

		contacts.getView().findViewById(R.id.head_title_search).performClick();
		assertEquals(SearchContactsActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		contacts.getView().findViewById(R.id.header_right_view).performClick();
		// Row 0 of the new-item dialog on the customer sub-tab starts the customer editor.
		pick(0);
		assertEquals(CustomerEditActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

		contacts.getView().findViewById(R.id.contact_member).performClick();
		// The member sub-tab's fragment is added asynchronously. On that sub-tab the header's
		// right view turns into the group chat entry.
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
		// On the card sub-tab, row 0 of the new-item dialog starts image capture.
		mContacts.getView().findViewById(R.id.header_right_view).performClick();
		pick(0);
		Intent camera = shadowOf(mMain).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output directory may not exist yet. A blank 60x40 JPEG is written where the camera
		// would put the photo.
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(mMain).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The photo result is handled asynchronously, so the test polls until the editor's intent
		// is queued.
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
		// The card list picks up the new card once the editor finishes.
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
		// The card is saved directly through BizcardScene with a null callback, so it is in the
		// list before any screen edits it.
		new BizcardScene(mMain).saveBizcard(card, null, false);
		List<String> before = names(cards);
		assertTrue(before.contains("吴刚"));

		StickyListHeadersListView list = cards.getView().findViewById(android.R.id.list);
		// names lists every adapter item in order, so its index is the adapter position to click.
		list.getWrappedList().performItemClick(null, before.indexOf("吴刚"), 0);
		Intent edit = shadowOf(mMain).getNextStartedActivity();
		BizcardEditActivity editor = Robolectric.buildActivity(BizcardEditActivity.class, edit).setup().get();
		EditText website = editor.findViewById(R.id.bizcard_company_website_edit);
		assertEquals("www.xinghe.example", website.getText().toString());
		((EditText) editor.findViewById(R.id.bizcard_chName_edit)).setText("吴刚强");
		editor.findViewById(R.id.header_right_view).performClick();
		// The editor finishes during the save click. The list already shows the new name and not
		// the old one, so the edit replaced the row rather than adding one.
		assertTrue(editor.isFinishing());
		assertTrue(names(cards).contains("吴刚强"));
		assertFalse(names(cards).contains("吴刚"));
		DatabaseHelper db = OpenHelperManager.getHelper(mMain, DatabaseHelper.class);
		// Only the name was edited, and the stored card must keep its website.
		assertEquals("www.xinghe.example", db.getDAO(BizCard.class).queryForId(card.id).getCompanyWebsite());
	}

	@Test
	public void callAndTextAfterChoosingAGroupAndIndexOfAnAddedCustomer() throws Exception {
		// Two customers in group k801, written locally before the sync that openContacts runs.
		Customer zheng = customer("郑华", "13900000021", "k801");
		Fragment contacts = openContacts("13800000002", zheng, customer("安琪", "13900000023", "k801"));
		View list = contacts.getChildFragmentManager().findFragmentByTag("CustomerFragment").getView();
		StickyListHeadersListView rows = list.findViewById(android.R.id.list);
		// Opens the group chooser and clicks its first row; position returns the first matching
		// index.
		list.findViewById(R.id.llDiplayGroup).performClick();
		rows.getWrappedList().performItemClick(null, 0, 0);
		// the group's customers in A-Z order
		assertTrue(position(rows, "安琪") < position(rows, "郑华"));

		// an edit during a search started in the group keeps the search results
		list.findViewById(R.id.tv_search).performClick();
		((EditText) list.findViewById(R.id.address_search)).setText("郑");
		// Saves the searched customer again as an existing record while the key is typed. The list
		// must keep its single search result.
		ContactsScene.getInstance(mMain).saveCustomer(zheng, false, new HttpCallbackAdapter());
		assertEquals(1, rows.getAdapter().getCount());
		list.findViewById(R.id.cancel_button).performClick();

		// a customer added while the group is shown: all customers are listed under that label, its letter in the side index
		Customer added = customer("欧阳菲", "13900000022", null);
		// A new customer with no group is added while the group view is showing.
		ContactsScene.getInstance(mMain).saveCustomer(added, true, new HttpCallbackAdapter());
		// and an edit of a group member after that keeps them listed
		ContactsScene.getInstance(mMain).saveCustomer(zheng, false, new HttpCallbackAdapter());
		assertEquals(mMain.getString(R.string.dispay_group), ((TextView) list.findViewById(R.id.tvgroup)).getText().toString());
		SectionIndexer index = (SectionIndexer) rows.getAdapter();
		// The adapter must implement SectionIndexer. The first row of section 'O' must be the
		// customer added without a group.
		assertEquals(added, rows.getAdapter().getItem(index.getPositionForSection('O')));

		list.findViewById(R.id.llDiplayGroup).performClick();
		// The group chooser is reopened and its label tapped before the message and call buttons
		// are tried on a group customer's row.
		list.findViewById(R.id.group_label).performClick();
		View row = row(rows, "郑华");
		row.findViewById(R.id.customer_msg_btn).performClick();
		// The message button starts an intent with smsto: plus the mobile, and the call button one
		// with tel: plus the mobile.
		assertEquals("smsto:13900000021", shadowOf(mMain).getNextStartedActivity().getData().toString());
		row.findViewById(R.id.customer_tel_btn).performClick();
		assertEquals("tel:13900000021", shadowOf(mMain).getNextStartedActivity().getData().toString());
	}

	@Test
	public void importIntoAnEmptyGroupAndAgainWithASearchLeftOpenKeepingContactIdThroughSync() throws Exception {
		// Registers PhoneBook under the "com.android.contacts" authority, so the import screen's
		// queries reach it.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		Fragment contacts = openContacts("13800000002", customer("卫东", "13900000033", "k801"));
		View list = contacts.getChildFragmentManager().findFragmentByTag("CustomerFragment").getView();
		StickyListHeadersListView rows = list.findViewById(android.R.id.list);
		list.findViewById(R.id.llDiplayGroup).performClick();
		// Selects the group chooser's third row, position 2, as the group to import into.
		rows.getWrappedList().performItemClick(null, 2, 2);
		ContactsSelectActivity phoneBook = openImport();
		// Waits for both the success toast and the list's adapter being a CustomerAdapter again
		// before checking the group label.
		row(phoneBook, "孙丽").findViewById(R.id.btnAddToCustomer).performClick();
		TestBackend.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter() instanceof CustomerAdapter);
		assertEquals(mMain.getString(R.string.dispay_group), ((TextView) list.findViewById(R.id.tvgroup)).getText().toString());

		// A search is left open, then the import is reopened. The imported contact must be marked
		// as added and the other one not.
		list.findViewById(R.id.tv_search).performClick();
		((EditText) list.findViewById(R.id.address_search)).setText("卫");
		phoneBook = openImport();
		assertEquals(View.VISIBLE, row(phoneBook, "孙丽").findViewById(R.id.addedCustomer).getVisibility());
		assertEquals(View.GONE, row(phoneBook, "钱进").findViewById(R.id.addedCustomer).getVisibility());

		// After a fresh login and sync, the imported customer must keep the phone contact's id 901
		// and have group k803.
		sync(TestBackend.login("13800000002", "123456"));
		Customer imported = ContactsScene.getInstance(mMain).queryCustomersByKey("孙丽").get(0);
		assertEquals("901", imported.contactId);
		assertEquals("k803", imported.groupId);
	}

	@Test
	public void formMarksTheNameRequiredAndReachesTheGroupPicker() throws Exception {
		openContacts("13800000002");
		CustomerEditActivity editor = newCustomer();
		// Only a mobile is filled in, so saving must stop with the toast for a missing name.
		field(editor, "mobilephone").setText("13900000041");
		editor.findViewById(R.id.header_right_view).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

		// The group field starts CustomerGroupActivity. No result is returned, and the save then
		// goes ahead with just a name and mobile.
		field(editor, "groupId").performClick();
		assertEquals(CustomerGroupActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		field(editor, "chName").setText("何静");
		editor.findViewById(R.id.header_right_view).performClick();
		TestBackend.await(editor::isFinishing);
		assertEquals("13900000041", ContactsScene.getInstance(mMain).queryCustomersByKey("何静").get(0).getMobilePhone());
	}

	@Test
	public void customerPhotoIsUploadedSavedAndServed() throws Exception {
		openContacts("13800000002");
		CustomerEditActivity editor = newCustomer();
		LinearLayout form = editor.findViewById(R.id.content_ll);
		// The first form row holds the avatar. Its camera button is on the dialog that tapping the
		// avatar shows.
		form.getChildAt(0).findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivity();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// After the camera result the editor starts a crop screen, whose result carries a 150x150
		// bitmap under "data".
		Intent crop = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		field(editor, "chName").setText("曹雨");
		editor.findViewById(R.id.header_right_view).performClick();
		TestBackend.await(editor::isFinishing);

		// The saved customer's avatar key must be non-empty and be served under QINIU_URL with
		// HTTP 200.
		String key = ContactsScene.getInstance(mMain).queryCustomersByKey("曹雨").get(0).getAvatarurl();
		assertFalse(StringUtils.isEmpty(key));
		HttpURLConnection shown = (HttpURLConnection) new URL(QiniuUploadHelper.QINIU_URL + key).openConnection();
		assertEquals(200, shown.getResponseCode());
	}

	@Test
	public void claimMarksTheLeadTaken() throws Exception {
		// The login intent is kept so both syncs below start from the same login.
		Intent login = TestBackend.login("13800000002", "123456");
		// leads put into the pool on this device, one without a name, sent by the sync
		for (String json : new String[] {"{\"userName\": \"冯涛\", \"mobile\": \"13900000051\"}", "{\"mobile\": \"13900000052\"}"}) {
			// Each lead is parsed from JSON, the second without userName, and is marked with the
			// Add sync state so the sync sends it.
			Opportunity lead = GsonUtil.json2obj(json, Opportunity.class);
			lead.id = StringUtils.getUUID();
			lead.companyId = TestBackend.COMPANY;
			lead.syncState = SyncState.Add.getRemark();
			ContactsScene.getInstance(RuntimeEnvironment.getApplication()).addOpportunity(lead);
		}
		sync(login);
		View pool = openPool();
		ListAdapter leads = ((StickyListHeadersListView) pool.findViewById(android.R.id.list)).getAdapter();
		boolean unnamedShown = false;
		// The unnamed lead has no name to search by, so it is found by its mobile.
		for (int i = 0; i < leads.getCount(); i++) {
			unnamedShown |= "13900000052".equals(((Opportunity) leads.getItem(i)).getMobile());
		}
		assertTrue(unnamedShown);
		// The named lead's save button turns it into a customer, which the test waits to see
		// stored locally.
		row((StickyListHeadersListView) pool.findViewById(android.R.id.list), "冯涛").findViewById(R.id.save_customer).performClick();
		TestBackend.await(() -> !ContactsScene.getInstance(mMain).queryCustomersByKey("冯涛").isEmpty());

		// After another sync the reopened pool must mark the claimed lead as saved.
		sync(login);
		View taken = row((StickyListHeadersListView) openPool().findViewById(android.R.id.list), "冯涛");
		assertEquals(View.VISIBLE, taken.findViewById(R.id.saved_customer).getVisibility());
	}

	@Test
	public void editingAColleaguesCustomerKeepsItsOwner() throws Exception {
		// The third account creates the customer, and the first account then logs in to edit it.
		openContacts("13800000003");
		CustomerEditActivity editor = newCustomer();
		field(editor, "chName").setText("韩雪");
		editor.findViewById(R.id.header_right_view).performClick();
		TestBackend.await(editor::isFinishing);

		sync(TestBackend.login("13800000001", "123456"));
		// the team sync rebuilds the member table
		TestBackend.await(() -> ContactsScene.getInstance(mMain).queryMemberByHxID("u1003") != null);
		Member colleague = ContactsScene.getInstance(mMain).queryMemberByHxID("u1003");
		// The colleague's customers are reached through their profile, as a user would.
		OtherPeopleCustomerActivity others = colleaguesCustomers(colleague);
		StickyListHeadersListView list = others.findViewById(R.id.other_contacts);
		list.getWrappedList().performItemClick(null, position(list, "韩雪"), 0);
		CustomerEditActivity detail = Robolectric.buildActivity(CustomerEditActivity.class, shadowOf(others).getNextStartedActivity()).setup().get();
		// The header's right view is tapped once before the company field is changed and once more
		// to save.
		detail.findViewById(R.id.header_right_view).performClick();
		field(detail, "company").setText("北辰物流");
		detail.findViewById(R.id.header_right_view).performClick();
		TestBackend.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		list = colleaguesCustomers(colleague).findViewById(R.id.other_contacts);
		// The customer list is rebuilt from a fresh profile, so it must be this colleague's list
		// that shows the new company.
		assertEquals("北辰物流", ((Customer) list.getAdapter().getItem(position(list, "韩雪"))).company);
	}

	private OtherPeopleCustomerActivity colleaguesCustomers(Member colleague) {
		// Passes the member under the literal extra key, then waits until the colleague's list has
		// rows.
		ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class,
				new Intent(mMain, ContactProfileActivity.class).putExtra("bellatro.intent.extra.CONTACT", colleague)).setup().get();
		profile.findViewById(R.id.contact_customer).performClick();
		OtherPeopleCustomerActivity others = Robolectric.buildActivity(OtherPeopleCustomerActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		StickyListHeadersListView list = others.findViewById(R.id.other_contacts);
		TestBackend.await(() -> list.getAdapter().getCount() > 0);
		return others;
	}

	/** The editor that the customer sub-tab's 新建 opens for a typed-in customer. */
	private CustomerEditActivity newCustomer() {
		// Needs mContacts on the customer sub-tab; row 0 of its new-item dialog starts the editor.
		mContacts.getView().findViewById(R.id.header_right_view).performClick();
		pick(0);
		return Robolectric.buildActivity(CustomerEditActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
	}

	/** The phone book import that the customer sub-tab's 新建 opens, once it has read the contacts. */
	private ContactsSelectActivity openImport() {
		mContacts.getView().findViewById(R.id.header_right_view).performClick();
		// Row 3 of the dialog leads to the import. READ_CONTACTS is granted before the screen is
		// built so it can read PhoneBook.
		pick(3);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ContactsSelectActivity phoneBook = Robolectric.buildActivity(ContactsSelectActivity.class,
				shadowOf(mMain).getNextStartedActivity()).setup().get();
		ListView list = phoneBook.findViewById(android.R.id.list);
		// Contacts load asynchronously; the helper returns once at least one row exists.
		TestBackend.await(() -> list.getAdapter().getCount() > 0);
		return phoneBook;
	}

	private View openPool() {
		((TabHost) mMain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("contacts");
		mContacts = mMain.getSupportFragmentManager().findFragmentByTag("contacts");
		mContacts.getView().findViewById(R.id.contact_opportunity).performClick();
		TestBackend.await(() -> mContacts.getChildFragmentManager().findFragmentByTag("OppertunityFragment") != null);
		return mContacts.getChildFragmentManager().findFragmentByTag("OppertunityFragment").getView();
	}

	/** Logs in with the customers stored, lets the first sync finish and opens the contacts tab. */
	private Fragment openContacts(String account, Customer... stored) throws Exception {
		// Customers get the logged-in account's uid and company id and are written locally before
		// the sync runs.
		Intent login = TestBackend.login(account, "123456");
		Account me = Account.getAccount(RuntimeEnvironment.getApplication());
		for (Customer c : stored) {
			c.uid = me.getUid();
			c.companyId = me.getCompanyId();
			ContactsScene.getInstance(RuntimeEnvironment.getApplication()).saveToLocal(c);
		}
		sync(login);
		// the tab strip under Robolectric is not the real widget: select the tab as the app does
		TabHost tabs = mMain.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("contacts");
		tabs.setCurrentTabByTag("report");
		tabs.setCurrentTabByTag("contacts");
		mContacts = mMain.getSupportFragmentManager().findFragmentByTag("contacts");
		return mContacts;
	}

	/** Starts MainActivity as the login leaves it and waits for its sync. */
	private void sync(Intent login) {
		mMain = TestBackend.sync(login).get();
	}

	private static Customer customer(String name, String mobile, String groupId) {
		Customer c = new Customer();
		c.id = StringUtils.getUUID();
		c.chineseName = name;
		c.setMobilePhone(mobile);
		c.groupId = groupId;
		// extField is an empty JSON object, and the Add sync state marks the customer as not yet
		// on the server.
		c.extField = "{}";
		c.syncState = SyncState.Add.getRemark();
		return c;
	}

	/** The form row of the given field. */
	private static EditText field(CustomerEditActivity editor, String name) {
		LinearLayout rows = editor.findViewById(R.id.content_ll);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each form row is tagged with its DynaForm and its view holder, whose ValueEt is the
			// value field. An unknown field name fails with an AssertionError naming it.
			DynaForm form = (DynaForm) rows.getChildAt(i).getTag(R.id.tag_dyn_form);
			if (name.equals(form.getFieldName())) {
				return ((ItemViewCreateFactory.ViewHolder) rows.getChildAt(i).getTag(R.id.tag_view_holder)).ValueEt;
			}
		}
		throw new AssertionError(name);
	}

	private static int position(StickyListHeadersListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Lead rows are matched by the Opportunity's full name and all others by Contacts'
			// full name. The first match wins, and no match throws.
			if (name.equals(item instanceof Opportunity ? ((Opportunity) item).getFullName() : ((Contacts) item).getFullName())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	private static View row(StickyListHeadersListView list, String name) {
		// Builds a fresh row view for that position rather than the attached child, so clicks
		// reach the listeners the adapter sets.
		return list.getAdapter().getView(position(list, name), null, list.getWrappedList());
	}

	private static View row(ContactsSelectActivity phoneBook, String name) {
		ListView list = phoneBook.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items that are not a Contact are skipped; rows match on display name.
			if (list.getAdapter().getItem(i) instanceof Contact && name.equals(((Contact) list.getAdapter().getItem(i)).displayName)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(name);
	}

	/** The phone book: 孙丽 (901) and 钱进 (902). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Each entry is a contact id, a display name and a phone number.
		 */
		private static final String[][] PEOPLE = {{"901", "孙丽", "13900000031"}, {"902", "钱进", "13900000032"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] person : PEOPLE) {
				// A URI with one path segment lists every id, one row each. With a second segment
				// the matching person's name and phone rows are returned. addRow needs exactly as
				// many values as projection columns, so the caller must ask for one column for ids
				// and two for details.
				if (uri.getPathSegments().size() == 1) {
					cursor.addRow(new Object[] {person[0]});
				} else if (uri.getPathSegments().get(1).equals(person[0])) {
					cursor.addRow(new Object[] {"vnd.android.cursor.item/name", person[1]});
					cursor.addRow(new Object[] {"vnd.android.cursor.item/phone_v2", person[2]});
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Type lookups and writes are not supported: they return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Fragment openCards() throws Exception {
		openContacts("13800000002");
		// The card sub-tab's fragment is added asynchronously, so the test polls before returning
		// it.
		mContacts.getView().findViewById(R.id.contact_bizcard_1).performClick();
		TestBackend.await(() -> mContacts.getChildFragmentManager().findFragmentByTag("BizcardFragment") != null);
		return mContacts.getChildFragmentManager().findFragmentByTag("BizcardFragment");
	}

	private static List<String> names(Fragment cards) {
		StickyListHeadersListView list = cards.getView().findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item is cast to BizCard, so the list must hold only cards.
			names.add(((BizCard) list.getAdapter().getItem(i)).getChineseName());
		}
		return names;
	}

	/** Taps a row of the choice dialog that is showing. */
	static void pick(int position) {
		// The first child of the latest dialog's content view is taken as the choice ListView, and
		// the row is clicked with a null view.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) content.getChildAt(0)).performItemClick(null, position, position);
	}
}
