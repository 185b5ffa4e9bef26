/*
 * Hosts the five-tab home screen and connects it to the chat SDK, the event bus and several server
 * checks. onCreate either signs out at once when the restored state flags a removed or conflicting
 * account, or builds the tabs, queries the location switch and company logo, registers the chat
 * listeners and starts the chat login loop. The first window focus then checks the token and syncs
 * team members. Chat callbacks, bus events and onResume all lead into refreshUI, which redraws the
 * unread badge on the UI thread and rebroadcasts a message event. Business-card photos come back
 * as camera or gallery results, are sent for recognition, and open the card editor.
 */
package com.bellatro.teamoa.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.base.ui.BaseFragment;
import com.bellatro.teamoa.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.biz.ui.BizFragment;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.chat.ChatListFragment;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.ui.BaseContactsListFragment;
import com.bellatro.teamoa.contacts.ui.ContactsMainFragment;
import com.bellatro.teamoa.contacts.ui.FragmentActivity;
import com.bellatro.teamoa.db.SharePref;
import com.bellatro.teamoa.frame.scenes.FrameScenes;
import com.bellatro.teamoa.frame.scenes.LogoPicInfo;
import com.bellatro.teamoa.frame.scenes.PermissionScenes;
import com.bellatro.teamoa.frame.scenes.SyncDataTask;
import com.bellatro.teamoa.hx.HXSDKHelper;
import com.bellatro.teamoa.hx.TcrmHXSDKHelper;
import com.bellatro.teamoa.hx.db.InviteMessgeDao;
import com.bellatro.teamoa.hx.db.UserDao;
import com.bellatro.teamoa.hx.domain.InviteMessage;
import com.bellatro.teamoa.hx.domain.InviteMessage.InviteMesageStatus;
import com.bellatro.teamoa.hx.domain.User;
import com.bellatro.teamoa.index.ui.IndexFragment;
import com.bellatro.teamoa.location.scenes.LocationScenes;
import com.bellatro.teamoa.location.scenes.LocationSwitchInfo;
import com.bellatro.teamoa.location.service.ListenerLocationService;
import com.bellatro.teamoa.location.service.LocationService;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.ui.MeFragment;
import com.bellatro.teamoa.net.DataCallback;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.schedule.scenes.ReminderService;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.schedule.scenes.OfficeHttpCallBack;
import com.bellatro.teamoa.schedule.ui.OfficeFragment;
import com.bellatro.teamoa.sign.ui.LoginActivity;
import com.bellatro.teamoa.utils.ActivityHelper;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.HttpUtils;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.utils.Utils;
import com.bellatro.teamoa.views.TabManager;
import cn.jpush.android.api.JPushInterface;
import com.networkbench.agent.impl.NBSAppAgent;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：日程、消息、联系人、业务、我
 */
public class MainActivity extends BaseActivity implements
        IndexFragment.CreateCallback, BaseContactsListFragment.BizCardCallback,
        BizFragment.BizCallback, BaseFragmentWithTitleBar.IndexCardCallback,
        EMEventListener {

	/**
	 * Request modes for ParseBizcardCallback: BIZ handles a card-recognition reply and CHECK_PIC
	 * the company logo check. The mode is fixed when the callback is built, not taken from the
	 * requestId passed back to it.
	 */
	public static final int BIZ = 0;
	private static final int CHECK_PIC = 1;
	private TabHost mTabHost;
	private TabManager mTabManager;
	/**
	 * Indicator view of the business tab, kept so updateBusinessTab can restyle its icon and label
	 * when permissions change.
	 */
	private View vBiz;
	// 扫名片后是否新建客户
	private boolean isNewCustomer = false;
	/**
	 * Set by setBizCardInfo or setIndexCardInfo before a scan. mCardPath is the file the camera
	 * writes to and the file a gallery pick is copied to; mCardId is passed along when the
	 * recognition reply is parsed.
	 */
	private String mCardId;
	private String mCardPath;
	private BizcardScene mBizcardScene;
	private MeScene meScene;
	/**
	 * Label views of the five indicators, in the order report, contacts, biz, calendar, me. This
	 * differs from the order the tabs are added to the TabHost, and setTabTextChange indexes this
	 * array, not TabHost positions.
	 */
	private TextView[] tabText = new TextView[5];
	/**
	 * Tag of the last tab the change listener accepted, used to jump back when the business tab is
	 * refused.
	 */
	private String currentTab = "contacts";

	/**
	 * Instances recorded by onAttachFragment and handed to TabManager.addTab; on a fresh start
	 * they are still null when the tabs are added.
	 */
	Fragment chatListFragment, teamUserFragment, indexFragment,
			officeFragment, meFragment;

	/**
	 * Group dict given by setBizCardInfo and forwarded to the card editor as the add-from-group
	 * extra.
	 */
	private Dict dict;
	private Context context;

	/**
	 * Time in milliseconds of the last back press that only showed the exit hint; starts at 0.
	 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registered before either early return, so onDestroy's unregister always has a matching
		// register.
		NoteApplication.bus.register(this);
		// 检查公司logo图片
		new FrameScenes(context).checkLogoPic(new ParseBizcardCallback(
				CHECK_PIC));

		// 如果账号被移除，直接登出
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(
						"account_removed", false)) {
			// Signs out of both the application session and the stored account, closes this screen
			// and opens login. Returning here skips all tab, handler and listener setup, which the
			// null checks in onDestroy allow for.
			NoteApplication.getInstance().logout(null);
			Account.getAccount(this).logout();
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			// Same sign-out path for a login conflict, with the two logout calls in the other
			// order.
			Account.getAccount(context).logout();
			NoteApplication.getInstance().logout(null);
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		//获取开关状态
		if (HttpUtils.isNetworkAvaiable(this)) {
			// The location services are started only when the server replies retCode 1 with the
			// switch on. With the switch off, both services are stopped; any other retCode leaves
			// the services and NoteApplication.locationSwitch as they were.
			new LocationScenes(this)
					.isLocation(new BaseHttpCallBack(this) {

						@Override
						public void onHttpSuccess(int requestId,
								HttpResponseBaseInfo responseContent) {
							HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
							if (info.getRetCode() == 1) {
								LocationSwitchInfo switchInfo = GsonUtil.json2obj(
										info.getData(), LocationSwitchInfo.class);
								if (switchInfo.getPostionSwitch() == LocationSwitchInfo.LOCATION_ON) {
									NoteApplication.locationSwitch = true;
									context.startService(new Intent(context,
											LocationService.class));
									context.startService(new Intent(context,
											ListenerLocationService.class));
								} else {
									NoteApplication.locationSwitch = false;
									context.stopService(new Intent(context,
											LocationService.class));
									context.stopService(new Intent(context,
											ListenerLocationService.class));
								}
							}
							super.onHttpSuccess(requestId, responseContent);
						}

						@Override
						public void onHttpFailtrue(int requestId,
								Throwable error,
								HttpResponseBaseInfo responseContent) {
							super.onHttpFailtrue(requestId, error,
									responseContent);
						}
					});
		} else {
			// Without a network the switch query is skipped entirely, so the location services
			// keep whatever state they already had.
			ToastUtil.makeText(this, R.string.error_message_http);
		}

		NBSAppAgent.setLicenseKey(getString(R.string.tingyun))
				.withLocationServiceEnabled(true).start(this);

		NoteApplication mApplication = (NoteApplication) getApplication();
		mApplication.addActivity(this);
		mAccount = Account.getAccount(this);
		helper = new ActivityHelper(this);
		mContactsScene = ContactsScene.getInstance(this);
		permissionScene = PermissionScene.getInstance(this);

		// Created on the main thread, so login retries posted to it run on the main looper even
		// when the chat SDK reports from another thread.
		mHandler = new Handler();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		vReport = prepareTabView(this, R.drawable.tab_bar_report,
				getString(R.string.entermsg), R.color.tab_color_selector);
		vContacts = prepareTabView(this, R.drawable.tab_bar_customer,
				getString(R.string.contacts), R.color.tab_color_selector);

		// Without business-list permission the tab is drawn with a fixed normal colour instead of
		// the selector. updateBusinessTab repeats this check after a sync.
		if (!PermissionFunc.hasBusinessListPermission(false)) {
			vBiz = prepareTabView(this, R.drawable.ic_tab_biz_normal,
					getString(R.string.biz), R.color.main_tab_text_normal);
		} else {
			vBiz = prepareTabView(this, R.drawable.tab_bar_biz,
					getString(R.string.biz), R.color.tab_color_selector);
		}

		vCalendar = prepareTabView(this, R.drawable.tab_bar_calendar,
				getString(R.string.calendar), R.color.tab_color_selector);
		vMe = prepareTabView(this, R.drawable.tab_bar_me,
				getString(R.string.me), R.color.tab_color_selector);
		tabText[0] = (TextView) vReport.findViewById(R.id.ivText);
		tabText[1] = (TextView) vContacts.findViewById(R.id.ivText);
		tabText[2] = (TextView) vBiz.findViewById(R.id.ivText);
		tabText[3] = (TextView) vCalendar.findViewById(R.id.ivText);
		tabText[4] = (TextView) vMe.findViewById(R.id.ivText);
		// dianIv is the dot on the calendar tab, driven by the six SharePref counters; qixinDianIv
		// is the unread badge on the report tab, filled by updateUnreadLabel.
		dianIv = (ImageView) vCalendar.findViewById(R.id.dian_iv);
		qixinDianIv = (TextView) vReport.findViewById(R.id.qixin_dian_iv);
		// Tabs are added in the order calendar, report, contacts, biz, me, and this order sets the
		// TabHost indices, so the saved "tab" index refers to it.
		TabSpec tab = mTabHost.newTabSpec("calendar").setIndicator(vCalendar);
		mTabManager.addTab(tab, OfficeFragment.class, null, officeFragment);
		TabSpec tabreport = mTabHost.newTabSpec("report").setIndicator(vReport);
		mTabManager.addTab(tabreport, ChatListFragment.class, null,
				chatListFragment);
		TabSpec tabcontacts = mTabHost.newTabSpec("contacts").setIndicator(
				vContacts);
		mTabManager.addTab(tabcontacts, ContactsMainFragment.class, new Bundle(),
				teamUserFragment);
		TabSpec tabBiz = mTabHost.newTabSpec("biz").setIndicator(vBiz);
		// bizFragmentArgs is the empty Bundle created with the field and given as the business
		// tab's arguments.
		mTabManager.addTab(tabBiz, IndexFragment.class, bizFragmentArgs,
				indexFragment);
		TabSpec tabMe = mTabHost.newTabSpec("me").setIndicator(vMe);
		mTabManager.addTab(tabMe, MeFragment.class, null, meFragment);

		// 恢复tab状态
		if (savedInstanceState != null) {
			// Restores the tab saved by onSaveInstanceState; a fresh start opens the report tab.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tabTag"));
		} else {
			mTabHost.setCurrentTabByTag("report");
		}
		// Set before the listener is attached, so the first refusal of the business tab already
		// has a tab to return to.
		currentTab = mTabHost.getCurrentTabTag();

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				switch (tabId) {
				case "report":
					MobclickAgentUtils.onEvent(MainActivity.this, "Home", "首页");
					break;
				case "contacts":
					MobclickAgentUtils.onEvent(MainActivity.this, "Contacts",
							"联系人 ");
					break;
				case "calendar":
					MobclickAgentUtils.onEvent(MainActivity.this, "Schedule",
							"日程");
					break;
				case "me":
					MobclickAgentUtils.onEvent(MainActivity.this, "Myself", "我");
					break;
				// Without permission the change is undone. Switching back to currentTab fires this
				// listener again for that tab, and the return skips updating currentTab and
				// TabManager for "biz".
				case "biz":
					if (!PermissionFunc.hasBusinessListPermission(true)) {
						mTabHost.setCurrentTabByTag(currentTab);
						return;
					}
					updateBusinessTab();
					MobclickAgentUtils
							.onEvent(MainActivity.this, "Business", "业务");
					break;
				default:
					break;
				}

				// Reached only for accepted tags, so TabManager swaps fragments only after the
				// permission check.
				currentTab = tabId;
				mTabManager.onTabChanged(tabId);
			}
		});
		mBizcardScene = new BizcardScene(this);
		meScene = new MeScene(this);
		startRemindServices();

		// Starts the chat login loop. It needs mAccount and mHandler, both set above.
		loginHX();

		inviteMessgeDao = new InviteMessgeDao(this);
		userDao = new UserDao(this);
		myContactListener = new MyContactListener();
		myConnectionListener = new MyConnectionListener();
		myGroupChangeListener = new MyGroupChangeListener();
		// 注册联系人、连接、群聊相关的listener
		EMContactManager.getInstance().setContactListener(myContactListener);

		EMChatManager.getInstance().addConnectionListener(myConnectionListener);

		EMGroupManager.getInstance().addGroupChangeListener(
				myGroupChangeListener);

		// Called only after the contact, connection and group listeners are registered.
		EMChat.getInstance().setAppInited();
		// Reports the build's UMENG_CHANNEL meta-data value, which may be null, and the push
		// registration id to the server, each without a result callback.
		mContactsScene.pushChannelNo(getAppMetaData(this, "UMENG_CHANNEL"),
				null);
		new FrameScenes(context).regJPush(JPushInterface.getRegistrationID(context), null);

	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Example: 150 unread shows "···", 7 shows "7", and 0 hides the badge with INVISIBLE, so
		// its space is kept. The null check covers calls made before onCreate has found the view.
		int count = getUnreadMsgCountTotal();
		if (qixinDianIv != null) {
			if (count > 99) {
				qixinDianIv.setText("···");
				qixinDianIv.setVisibility(View.VISIBLE);
			} else if (count > 0) {
				qixinDianIv.setText(String.valueOf(count));
				qixinDianIv.setVisibility(View.VISIBLE);
			} else {
				qixinDianIv.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 获取未读消息数（不含聊天室）
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		// Subtracts chat-room unread counts from the SDK total. Example: a total of 12 with one
		// chat room holding 5 unread returns 7.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount
						+ conversation.getUnreadMsgCount();
		}
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	/**
	 * Makes the token check in onWindowFocusChanged run only on the first focus gain of this
	 * instance.
	 */
	private boolean isFirst = true;

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirst && hasFocus) {
			isFirst = false;
			// On success, {"isValid": ...} is parsed from data and cached. Empty data or bad JSON
			// is routed to onHttpFailtrue, which falls back to the cached result, so a failed
			// check decides by the last known state instead of a fresh one.
			meScene.checkTokenInvalid(new BaseHttpCallBack(this) {

				@Override
				public void onHttpSuccess(int requestId,
						HttpResponseBaseInfo responseContent) {
					super.onHttpSuccess(requestId, responseContent);
					HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
					String data = info.getData();
					if (!TextUtils.isEmpty(data)) {
						try {
							JSONObject json = new JSONObject(data);
							// optBoolean gives false when the key is missing, which leads to
							// sign-out.
							boolean isValid = json.optBoolean("isValid");
							SharePref.setTokenValid(isValid);
							doTokenValid(isValid);
						} catch (JSONException e) {
							e.printStackTrace();
							onHttpFailtrue(requestId, new Throwable(
									"json is exception"), responseContent);
						}
					} else {
						onHttpFailtrue(requestId,
								new Throwable("data is empty"),
								responseContent);
					}
				}

				public void onHttpFailtrue(int requestId, Throwable error,
						HttpResponseBaseInfo responseContent) {
					super.onHttpFailtrue(requestId, error, responseContent);
					boolean valid = SharePref.getTokenValid();
					doTokenValid(valid);
				}

			});

		}

	}

	/**
	 * A valid token shows the sync dialog and syncs team members, with the result going to
	 * teamUserdataCallback. An invalid one logs out of the application and the account, then opens
	 * login.
	 */
	private void doTokenValid(boolean valid) {
		if (valid) {
			getHelper().showSimpleLoadDialog(R.string.sync_waitting);
			PermissionScenes perScenes = new PermissionScenes(this);
			perScenes.setTeamUserListCallback(teamUserdataCallback);
			perScenes.syncTeamUser();
		} else {
			Account.getAccount(context).logout();
			NoteApplication.getInstance().logout(null);
			Intent intent = new Intent(context, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the current task, so this screen goes away
			// without an explicit finish.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

	}

	/**
	 * 同步团队成员完成后的回调
	 */
	public DataCallback teamUserdataCallback = new DataCallback() {

		@Override
		public void onSuccess(Object object) {
			// Closes the dialog shown by doTokenValid, then runs SyncDataTask. It reports to
			// IndexFragment's dataCallback only when that fragment has been attached.
			getHelper().dismissSimpleLoadDialog();
			SyncDataTask syncDataTask = new SyncDataTask(MainActivity.this);
			if (indexFragment != null) {
				syncDataTask.setDataCallback(((IndexFragment) indexFragment).dataCallback);
			}
			syncDataTask.execute();
			// update the ui
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The fragment may have been detached by the time this runs, so the viewpager
					// is rebuilt only while it is still added.
					if (indexFragment != null && indexFragment.isAdded()) {
						((IndexFragment) indexFragment).initViewpager();
					}
				}
			});

		}

		@Override
		public void onFail(String error) {
			// On failure the dialog is closed and a network toast shown; SyncDataTask is not run.
			ToastUtil
					.makeText(
							context,
							context.getResources().getString(
									R.string.error_message_http));
			getHelper().dismissSimpleLoadDialog();
		}
	};

	/**
	 * Repeats the permission test from onCreate, so the business icon and label colour follow the
	 * current permissions after a sync.
	 */
	private void updateBusinessTab() {
		ImageView iv = (ImageView) vBiz.findViewById(R.id.ivIcon);
		TextView tx = (TextView) vBiz.findViewById(R.id.ivText);
		if (!PermissionFunc.hasBusinessListPermission(false)) {
			iv.setImageResource(R.drawable.ic_tab_biz_normal);
			tx.setTextColor(context.getResources().getColorStateList(
					R.color.main_tab_text_normal));
		} else {
			iv.setImageResource(R.drawable.tab_bar_biz);
			tx.setTextColor(context.getResources().getColorStateList(
					R.color.tab_color_selector));
		}

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Records each tab fragment by type as the FragmentManager attaches it. This includes
		// fragments restored during super.onCreate, which is how the fields can be set before
		// addTab after a recreation.
		if (fragment instanceof ChatListFragment) {
			chatListFragment = fragment;
		} else if (fragment instanceof ContactsMainFragment) {
			teamUserFragment = fragment;
		} else if (fragment instanceof IndexFragment) {
			indexFragment = fragment;
		} else if (fragment instanceof OfficeFragment) {
			officeFragment = fragment;
		} else if (fragment instanceof MeFragment) {
			meFragment = fragment;
		}

		super.onAttachFragment(fragment);
	}

	/**
	 * Starts ReminderService on every creation of this screen.
	 */
	private void startRemindServices() {
		Intent intent = new Intent(this, ReminderService.class);
		startService(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both the tag and the index are saved, but onCreate restores by tag only.
		outState.putString("tabTag", mTabHost.getCurrentTabTag());
		outState.putInt("tab", mTabHost.getCurrentTab());
	}

	/**
	 * Inflates one indicator from main_nav_item and sets its icon, label and a colour state list,
	 * so selected and normal colours come from colorRes.
	 */
	private View prepareTabView(Context context, int resId, String text,
			int colorRes) {
		View view = View.inflate(context, R.layout.main_nav_item, null);

		ImageView iv = (ImageView) view.findViewById(R.id.ivIcon);
		TextView tx = (TextView) view.findViewById(R.id.ivText);
		iv.setImageResource(resId);
		tx.setText(text);
		tx.setTextColor(context.getResources().getColorStateList(colorRes));

		return view;
	}

	/**
	 * Example: index 3 colours the calendar label as selected and the other four as normal; an
	 * index outside 0 to 4 leaves all five normal.
	 */
	public void setTabTextChange(int index) {
		for (int i = 0; i < tabText.length; i++) {

			if (i == index) {
				tabText[i].setTextColor(getResources().getColor(
						R.color.main_tab_text_select));
			} else {
				tabText[i].setTextColor(getResources().getColor(
						R.color.main_tab_text_normal));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so mCardPath stays set for the next attempt.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// Request 1 is the camera, whose image is already at mCardPath. Request 2 is the gallery,
		// whose picked URI is copied to mCardPath. Both send the image with a BIZ callback.
		case 1:
			procedureFromCamera(new ParseBizcardCallback(BIZ), this);
			break;

		case 2:
			procedureFromGallery(data, new ParseBizcardCallback(BIZ), mCardPath);
			break;
		default:
			break;
		}
	}

	public void switchToBizFragment(BizState bizState) {
		// Opens the business list narrowed to the state. Only codes 1 to 6 are counted in the
		// statistics.
		startActivity(new Intent(this, FragmentActivity.class).putExtra("fragment_type", 8).putExtra("bizState", bizState));

		// A null state still opens the list, but no statistic is recorded.
		if (bizState != null) {
			switch (bizState.getCode()) {
			case 1:
				MobclickAgentUtils.onEvent(this, "Preliminarycommunication",
						"初步沟通");
				break;
			case 2:
				MobclickAgentUtils.onEvent(this, "Initialfeedback", "初步反馈");
				break;
			case 3:
				MobclickAgentUtils.onEvent(this, "Meetvisits", "见面拜访");
				break;
			case 4:
				MobclickAgentUtils.onEvent(this, "Formaloffer", "正式报价");
				break;
			case 5:
				MobclickAgentUtils
						.onEvent(this, "Continuetofollowup", "继续跟进");
				break;
			case 6:
				MobclickAgentUtils.onEvent(this, "Deal", "成交");
				break;
			default:
				break;
			}
		}

	}

	public void procedureFromCamera(HttpCallback callBack, Context context) {
		// Compression errors are only logged, and the scan goes on with whatever is at mCardPath.
		// A missing file gets a toast; otherwise the scaled bytes go to analyzeBizcard, whose
		// callback closes the dialog opened here.
		try {
			// 扫描前先压缩拍摄的名片图片
			BitmapUtil.compressBitmap2JPEG(mCardPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (mCardPath != null) {
			File cardFile = new File(mCardPath);
			if (cardFile != null && cardFile.exists()) {
				try {
					Uri uri = Uri.parse("file://" + mCardPath);
					byte[] file = Utils.getScaleScanCardPictureData(uri, this);
					helper.showSimpleLoadDialog();
					mBizcardScene.analyzeBizcard(file, callBack);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							getResources().getString(R.string.bad_net_try_again_later),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context,
						R.string.error_system_camera_take_photo_no_saved,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void procedureFromGallery(Intent data, HttpCallback callBack,
			String imagePath) {
		// getData is read from data directly, so data must be non-null here. A result without a
		// URI shows the no-photo toast.
		Uri uri = data.getData();
		if (uri != null) {
			File file = new File(imagePath);
			// Copies the picked image to imagePath first, so scaling always reads a local file.
			Utils.saveUriToFile(uri, file, this);
			try {
				byte[] card = Utils.getScaleScanCardPictureData(
						Uri.fromFile(file), this);
				helper.showSimpleLoadDialog();
				mBizcardScene.analyzeBizcard(card, callBack);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					R.string.error_system_gallery_select_photo_no_saved,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reply handler shared by card scans and the logo check; request chooses which branch runs.
	 */
	public class ParseBizcardCallback extends HttpCallbackAdapter {
		private int request;

		public ParseBizcardCallback(int request) {
			this.request = request;
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			switch (request) {
			case BIZ:
				helper.dismissSimpleLoadDialog();
				parseBizcradSuccess(responseContent);
				break;
			case CHECK_PIC:
				// For the logo check, a URL that differs from the one stored under "logo_time"
				// starts a background download that reports to handler. The stored value is
				// replaced only after handler reports a successful save, so a failed download is
				// retried on the next check.
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				if (info.getRetCode() == 1) {
					if (!StringUtils.isEmpty(info.getData())) {
						LogoPicInfo li = GsonUtil.json2obj(info.getData(),
								LogoPicInfo.class);
						// key is shared with handler, which stores it once the save succeeds.
						key = li.getLogoUrl();
						String sharekey = SharedPreferencesUtil.getInstance()
								.getString(context, "logo_time");
						if (!sharekey.equals(key)) {
							//校验key是否改变，若改变，下载图片
							new Thread(new ImageManager().new PicLoadRunnable(
									key, handler)).start();
						}
					}

				} else {
					// For the logo check, a retCode other than 1 goes through the failure path and
					// shows the network toast.
					onHttpFailtrue(requestId, null, responseContent);
					return;
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void onHttpFailtrue(int requestId, Throwable error,
				HttpResponseBaseInfo responseContent) {
			// Closes the dialog in every mode, then shows the same network toast whether a scan or
			// the logo check failed.
			helper.dismissSimpleLoadDialog();
			switch (request) {
			case BIZ:
				break;
			case CHECK_PIC:
				break;
			default:
				break;
			}
			// 请求失败时提示网络错误
			Toast.makeText(MainActivity.this, R.string.bad_net_try_again_later,
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * A recognition status of 0 only adds a failure toast. The editor still opens with
		 * whatever the parser returned, together with isNewCustomer and dict, under request code
		 * 6.
		 */
		private void parseBizcradSuccess(HttpResponseBaseInfo responseContent) {
			BizCard bizcard = mBizcardScene.bizcardResponseSuccess(
					responseContent, mCardId);
			if (bizcard.getRecognitionStatus() == 0) {
				Toast.makeText(MainActivity.this,
						R.string.scan_biz_card_failure, Toast.LENGTH_SHORT)
						.show();
			}
			Intent intent = new Intent(MainActivity.this,
					BizcardEditActivity.class);
			intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
			intent.putExtra("bellatro.intent.action.IS_NEW_CUSTOMER", isNewCustomer);
			intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", dict);
			MainActivity.this.startActivityForResult(intent, 6);
			MainActivity.this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * A message with what 0 carries a downloaded Bitmap, saved on a new thread as the company id
	 * plus "logo.jpg". A message with what 1 carries a Boolean save result, and true stores key as
	 * the new "logo_time". Example: A is stored, the server returns B, and the download and save
	 * succeed, so B is stored and the next check starts no download.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean b = (Boolean) msg.obj;
				if (b) {
					SharedPreferencesUtil.getInstance().put(MainActivity.this,
							"logo_time", key);
				}
				break;
			case 0:
				Bitmap bitmap = (Bitmap) msg.obj;
				new Thread(new ImageManager().new SavePicRunnable(bitmap,
						Account.getAccount(context).getCompanyId() + "logo.jpg",
						handler)).start();
				break;
			}

		}
	};
	private Bundle bizFragmentArgs = new Bundle();
	/**
	 * Set in onCreate; it shows and hides the load dialog during scans and the team sync.
	 */
	private ActivityHelper helper;
	private ImageView dianIv;
	private TextView qixinDianIv;
	/**
	 * Logo URL from the latest check, waiting to be stored once the image is saved.
	 */
	private String key;
	/**
	 * 消息提醒
	 */
	MyConnectionListener myConnectionListener;
	MyGroupChangeListener myGroupChangeListener;
	private InviteMessgeDao inviteMessgeDao;
	private UserDao userDao;
	MyContactListener myContactListener;
	/**
	 * Supplies the chat user name, password and display name used by the login loop.
	 */
	Account mAccount;
	private View vMe;
	private View vCalendar;
	private View vContacts;
	private View vReport;
	ContactsScene mContactsScene;
	PermissionScene permissionScene;
	Handler mHandler;

	@Override
	public void newCustomer(SelectedBtn callback, Dict dict) {
		// Forwards the dict to the caller's button with the selected flag true; a null callback is
		// ignored.
		if (callback != null) {
			callback.setBtnStatus(true, dict);
		}
	}

	/**
	 * 设置添加跟进进来的按钮
	 * 
	 */
	public interface SelectedBtn {
		/**
		 * Called with isselect true and the chosen dict by newCustomer.
		 */
		public void setBtnStatus(boolean isselect, Dict dict);
	}

	@Override
	public void newCustomerSuccess() {
		// Takes effect on the next card parse, which passes it to the editor; setBizCardInfo and
		// setIndexCardInfo overwrite it.
		isNewCustomer = true;
	}

	@Override
	public void newCustomerIndex() {
		startActivity(new Intent(this, FragmentActivity.class).putExtra("fragment_type", 3));
	}

	@Override
	public void newBiz(BaseFragment fragment) {
		// Goes through the tab listener, so the business-list permission check still applies.
		mTabHost.setCurrentTabByTag("biz");
	}

	@Override
	public void newBizSuccess() {

	}

	@Override
	public void newBizcard(BaseFragment fragment) {
	}

	@Override
	public void newBizcardSuccess() {
		startActivity(new Intent(this, FragmentActivity.class).putExtra("fragment_type", 3));
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
		}


		@Override
		public void onDisconnected(final int error) {
			final String st1 = getResources().getString(
					R.string.Less_than_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			// Run on the UI thread because doTokenValid(false) opens the login screen.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (error != -1023 && error != -1014) {
						NetUtils.hasNetwork(MainActivity.this);
					} else {
						// account removed or logged in elsewhere: sign out as an expired token does
						doTokenValid(false);
					}
				}

			});
		}

	}

	/***
	 * 联系人变化listener
	 * 
	 */
	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernameList) {
			// 保存增加的联系人
			Map<String, User> localUsers = NoteApplication.getInstance()
					.getContactList();
			// Every reported user goes into the in-memory map, but only users not already there
			// are written to the database. A repeated callback for the same name therefore causes
			// one insert. Headers come from setUserHead.
			Map<String, User> toAddUsers = new HashMap<String, User>();
			for (String username : usernameList) {
				User user = setUserHead(username);
				// 添加好友时可能会回调added方法两次
				if (!localUsers.containsKey(username)) {
					userDao.saveContact(user);
				}
				toAddUsers.put(username, user);
			}
			localUsers.putAll(toAddUsers);
			// 刷新ui
			refreshUI();
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 被删除
			Map<String, User> localUsers = NoteApplication.getInstance()
					.getContactList();
			// Each deleted user is removed from memory, from the contact table and from the invite
			// messages.
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});

		}

		@Override
		public void onContactInvited(String username, String reason) {
			// 删除此人之前的好友邀请消息
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

			// Only person-to-person invites from the same user, those with no group id, are
			// cleared, so one pending invite per user remains and that user's group applications
			// stay.
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null
						&& inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username);
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			msg.setStatus(InviteMesageStatus.BEINVITEED);
			notifyNewIviteMessage(msg);

		}

		@Override
		public void onContactAgreed(String username) {
			// Any stored message from this user, group or not, makes the agreement silent and
			// unsaved.
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			msg.setStatus(InviteMesageStatus.BEAGREED);
			notifyNewIviteMessage(msg);

		}

		@Override
		public void onContactRefused(String username) {
			Log.d(username, username + "拒绝了你的好友请求");
		}

	}

	/**
	 * 保存提示新消息
	 * 
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {

		// Saving comes first, so the new-friends flag is already set when refreshUI redraws; the
		// alert is played with no chat message attached.
		saveInviteMsg(msg);
		// 提示有新消息
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);

		// 刷新ui
		refreshUI();
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg);
		// 未读数为0时置为1
		User user = NoteApplication.getInstance().getContactList()
				.get("item_new_friends");
		// The counter works as a flag: 0 becomes 1 and any higher value is kept, so five invites
		// still show 1. The "item_new_friends" entry read here is the one processContactsAndGroups
		// puts into the contact map.
		if (user.getUnreadMsgCount() == 0)
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NoteApplication.bus.unregister(this);
		if (mHandler != null) {
			// Cancels a pending login retry, so the loop stops with the activity.
			mHandler.removeCallbacks(runnable);
		}
		// myContactListener is null only when onCreate returned early, in which case none of the
		// three listeners was registered.
		if (myContactListener != null) {
			EMContactManager.getInstance().removeContactListener();
			EMChatManager.getInstance().removeConnectionListener(myConnectionListener);
			EMGroupManager.getInstance().removeGroupChangeListener(myGroupChangeListener);
		}
		// Logs out of chat on every destroy, including recreation after a configuration change,
		// after which onCreate logs in again.
		EMChatManager.getInstance().logout();
	}

	/**
	 * Builds a User for a name and derives its index letter. Example: "张三" gives the pinyin ZHANG
	 * and header "Z"; "88ab" gives "#"; "bob" gives "B"; a first character whose token does not
	 * start with a to z gives "#".
	 */
	User setUserHead(String username) {
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// The new-friends entry gets an empty header, keeping it out of the letter groups.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			ArrayList<HanziToPinyin.Token> headerPinyinList = HanziToPinyin
					.getInstance().get(headerName.substring(0, 1));
			user.setHeader(headerPinyinList.get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {

			// Invitations for groups that are not in the local group list are dropped.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;

			// The inviter's full name from the contacts scene starts the saved text.
			Member member = mContactsScene.queryMemberByHxID(inviter);

			final String st3 = getResources().getString(
					R.string.Invite_you_to_join_a_group_chat);
			// A received text message is built locally with a random id and saved into the group
			// conversation, so the invitation appears as a chat line.
			EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
			msg.setChatType(ChatType.GroupChat);
			msg.setFrom(inviter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(member.getFullName() + st3));
			// 保存邀请消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMGroup emGroup = EMGroupManager.getInstance().getGroup(groupId);
			// A group known only by id and name has no members yet. It is fetched from the server
			// on a worker thread before the alert, and a fetch error skips both the alert and the
			// refresh.
			if (emGroup.getMembers().size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMGroup returnGroup = EMGroupManager.getInstance()
									.getGroupFromServer(groupId);
							// 保存到本地
							EMGroupManager.getInstance()
									.createOrUpdateLocalGroup(returnGroup);
							HXSDKHelper.getInstance().getNotifier()
									.viberateAndPlayTone(msg);
							refreshUI();
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().getNotifier()
								.viberateAndPlayTone(msg);
						refreshUI();
					}
				});

			}

		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {

		}

		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 刷新列表
					refreshUI();
				}
			});
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			// 群被解散
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 刷新列表
					refreshUI();
				}
			});

		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {

			// 用户申请加入群聊
			InviteMessage msg = new InviteMessage();
			// Stored with the group id and name, which keeps it out of the person-invite cleanup
			// in onContactInvited.
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			msg.setStatus(InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);

		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {

			// Unlike an invitation, the text uses the accepter's id, and the alert plays on the
			// callback's thread before the refresh is posted.
			final String st4 = getResources().getString(
					R.string.Agreed_to_your_group_chat_application);
			// 加群申请被同意
			EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
			msg.setChatType(ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + st4));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 刷新列表
					refreshUI();
				}
			});

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
			// 加群申请被拒绝

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置页面刷新
	 */
	private void refreshUI() {
		// Posts to the UI thread, so SDK callbacks and worker threads can call it. Besides the
		// badge, it posts Message_Bus_Event to the bus subscribers.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				NoteApplication.bus.post(BusEvent.Message_Bus_Event);
			}
		});
	}

	/**
	 * Does nothing when chat is already logged in. Otherwise it queues the login runnable, or,
	 * when either credential is empty, shows a toast, logs out and opens login with the task
	 * cleared.
	 */
	public void loginHX() {
		if (!TcrmHXSDKHelper.getInstance().isLogined()) {
			if (!StringUtils.isEmpty(mAccount.easemobUserName)
					&& !StringUtils.isEmpty(mAccount.easemobPassword)) {
				mHandler.post(runnable);
			} else {
				ToastUtil.makeText(context, "当前登录账号存在问题，请您联系售后");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Account.getAccount(context).logout();
				NoteApplication.getInstance().logout(null);
				startActivity(intent);

			}

		}
	}

	/**
	 * 登录环信，失败后3秒重试
	 * 
	 */
	int code = -1;
	/**
	 * One login attempt. On success it stores the credentials, loads groups and conversations,
	 * refreshes, and syncs contacts and groups; any failure posts itself again on mHandler.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			EMChatManager.getInstance().login(mAccount.easemobUserName,
					mAccount.easemobPassword, new EMCallBack() {
						@Override
						public void onSuccess() {
							NoteApplication.getInstance().setUserName(
									mAccount.easemobUserName);
							NoteApplication.getInstance().setPassword(
									mAccount.easemobPassword);
							try {

								// 加载本地群组和会话
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								EMChatManager.getInstance()
										.loadAllConversations();
								refreshUI();
								// The nick is set twice: first to the account name here, then to
								// the trimmed NoteApplication.currentUserNick after the try. The
								// later call is the one that stays.
								boolean suc = EMChatManager.getInstance()
										.updateCurrentUserNick(mAccount.name);

								Logger.d("kami", "Account" + " = "
										+ mAccount.name + " " + suc);
								processContactsAndGroups();
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure while loading or syncing schedules a full retry,
								// login included, 3000 ms later.
								mHandler.postDelayed(runnable, 3000);
								return;
							}

							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(
											NoteApplication.currentUserNick
													.trim());
							if (!updatenick) {
								Log.e("LoginActivity",
										"update current user nick fail");
							}

							// Drops any retry queued in the meantime, so a success ends the loop.
							mHandler.removeCallbacks(runnable);

						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							// Login errors retry with no attempt limit; only a success or
							// onDestroy ends the loop.
							mHandler.postDelayed(runnable, 3000);
						}
					});
		}
	};

	/**
	 * get all contact and group data from server and save it to sqlite database
	 * 
	 * @throws EaseMobException
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 每次登陆都去获取好友username
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();
		EMLog.d("roster", "contacts size: " + usernames.size());
		// Each server contact gets a header through setUserHearder. The two pseudo entries are
		// then added, so the map holds usernames.size() + 2 entries unless a server name equals a
		// pseudo key.
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			setUserHearder(username, user);
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.Group_chat_1);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		NoteApplication.getInstance().setContactList(userlist);
		System.out.println("----------------" + userlist.values().toString());
		// 存入db
		UserDao dao = new UserDao(this);
		// The map has already replaced the in-memory list, and its values are written here. An
		// EaseMobException from the blacklist or group fetch below reaches the login runnable,
		// which retries.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance()
				.getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);

		// 获取群聊列表(群聊里只有groupid和groupname等简单信息，不包含members),sdk会把群组存入到内存和db中
		EMGroupManager.getInstance().getGroupsFromServer();

	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		// Same header rules as setUserHead, applied to an existing User instead of a new one.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			ArrayList<HanziToPinyin.Token> headerPinyinList = HanziToPinyin
					.getInstance().get(headerName.substring(0, 1));
			user.setHeader(headerPinyinList.get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 获取AndroidManifest中的meta-data值
	 * 
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getAppMetaData(final Context ctx, final String key) {
		// Returns null for a null context, an empty key, an unknown package, a missing meta-data
		// bundle or an absent key. Bundle.getString also gives null when the stored value is not a
		// string, such as a purely numeric value.
		if (ctx == null || TextUtils.isEmpty(key)) {
			return null;
		}
		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						resultData = applicationInfo.metaData.getString(key);
					}
				}

			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return resultData;
	}

	/**
	 * 连续点击退出按钮时，退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a first back press at time t shows the hint and records t. A second press at
		// t+1500 ms finishes and ends the process, while one at t+2500 ms shows the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.makeText(MainActivity.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not just this screen.
				System.exit(0);
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		// After a sync, permissions may have changed, so the business tab is restyled, new
		// calendar points are requested and a success toast is shown.
		if (event == BusEvent.Sync_Bus_Event) {
			// 同步完成后权限变更，更新业务标签样式
			updateBusinessTab();
			new CalendarScene(this).hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.TYPE_NEW_POINT));
			Toast.makeText(this, getString(R.string.sync_success),
					Toast.LENGTH_SHORT).show();
		} else if (event == BusEvent.Dian_Bus_Event) {
			// Example: counters 0, 2, 0, 1, 0, 0 sum to 3 and show the calendar dot; all zero
			// hides it with GONE.
			if (SharePref.getWorkShareDianNum() + SharePref.getWorkPlanDianNum()
					+ SharePref.getWorkDailyDianNum()
					+ SharePref.getApproveDianNum()
					+ SharePref.getNeedApproveDianNum()
					+ SharePref.getWorkDocDianNum() > 0) {
				dianIv.setVisibility(View.VISIBLE);
			} else {
				dianIv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.main_layout;
	}

	@Override
	public void callback() {
		mTabHost.setCurrentTabByTag("report");
	}

	@Override
	public void onResume() {
		// Registers only for new-message events, and onStop unregisters, so onEvent handles
		// messages only between onResume and onStop.
		super.onResume();

		MobclickAgent.onResume(this);
		refreshUI();
		EMChatManager.getInstance().activityResumed();
		TcrmHXSDKHelper sdkHelper = (TcrmHXSDKHelper) HXSDKHelper
				.getInstance();
		// Paired with popActivity in onStop.
		sdkHelper.pushActivity(this);
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		if (SharePref.getWorkShareDianNum() + SharePref.getWorkPlanDianNum()
				+ SharePref.getWorkDailyDianNum()
				+ SharePref.getApproveDianNum()
				+ SharePref.getNeedApproveDianNum()
				+ SharePref.getWorkDocDianNum() > 0) {
			dianIv.setVisibility(View.VISIBLE);
		} else {
			dianIv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		TcrmHXSDKHelper sdkHelper = (TcrmHXSDKHelper) HXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
		super.onStop();

	}

	@Override
	public void setBizCardInfo(String id, String path, boolean isNewC,
			Dict di) {
		// Called before a scan is launched, so the camera or gallery result and the parse use
		// these values; unlike setIndexCardInfo, it also replaces dict.
		this.mCardId = id;
		this.mCardPath = path;
		this.isNewCustomer = isNewC;
		this.dict = di;
	}

	@Override
	public void setIndexCardInfo(String id, String path, boolean isNewC) {
		this.mCardId = id;
		this.mCardPath = path;
		this.isNewCustomer = isNewC;
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: { // 新消息：通知栏提示并刷新未读数
			EMMessage message = (EMMessage) event.getData();

			// isNotification becomes true when the message's group is in the muted list, and then
			// the notifier is skipped; the badge is refreshed either way.
			boolean isNotification = false;
			// 当前ChatType为群聊消息且群设置为免打扰，则不提示通知栏
			if (message.getChatType() == ChatType.GroupChat) {
				List<String> list = EMChatManager.getInstance().getChatOptions()
						.getGroupsOfNotificationDisabled();
				if (list != null) {
					String groupid = message.getTo();
					for (String id : list) {
						if (id.equals(groupid)) {
							isNotification = true;
						}
					}
				}
			}
			// 通知列表中显示推送消息
			if (!isNotification) {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}

			if (message.getChatType() == ChatType.GroupChat) {
				String groupid = message.getTo();
				EMGroup emGroup = EMGroupManager.getInstance().getGroup(
						groupid);
				// A group with no local members is fetched from the server first, and the refresh
				// follows the save; a fetch error skips the refresh.
				if (emGroup.getMembers().size() == 0) {
					final String s = groupid;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// 获取某个群聊的成员
								EMGroup returnGroup = EMGroupManager
										.getInstance().getGroupFromServer(s);
								// 保存到本地
								EMGroupManager.getInstance()
										.createOrUpdateLocalGroup(
												returnGroup);
								refreshUI();
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					refreshUI();
				}

			} else {
				refreshUI();
			}
			break;
		}
		// Offline messages only refresh the badge; no notification is shown.
		case EventOfflineMessage:
			refreshUI();
			break;
		default:
			break;
		}

	}
}
