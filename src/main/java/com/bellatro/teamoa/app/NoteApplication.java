/*
 * Bootstraps the app process. onCreate always records the singleton and the application context.
 * Only when the current process name equals the app's package name does it go further: it measures
 * the screen, installs the crash handler, configures the image loader, initialises the chat, call,
 * push and map SDKs, and starts LogService. Any other process name, or a null one, skips all of
 * that, so list and the screen sizes stay unset there. Account credentials and the contact map
 * live in the shared static hxSDKHelper, and the getters, setters and logout here delegate to it
 * and to the call SDK.
 */
package com.bellatro.teamoa.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.hx.TcrmHXSDKHelper;
import com.bellatro.teamoa.hx.domain.User;
import com.bellatro.teamoa.phonecall.voip.SDKCoreHelper;
import com.bellatro.teamoa.utils.ActivityHelper;
import com.bellatro.teamoa.utils.CrashHandler;
import com.bellatro.teamoa.utils.LogService;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MakeCallUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.otto.Bus;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 初始化参数，如imagecache等等 全局上下文context
 */
public class NoteApplication extends Application {
	/**
	 * Activities registered through addActivity for closeAllActivity. It is created only in the
	 * main process, so in any other process it stays null.
	 */
	private ArrayList<Activity> list;
	/**
	 * Process-wide event bus, reached by static reference from anywhere in the app.
	 */
	public static Bus bus = new Bus();
	public static boolean locationSwitch;
	private static NoteApplication instance;

	public static String currentUserNick = "";
	public static Context applicationContext;

	public List<Opportunity> opps;
	public final String PREF_USERNAME = "username";

	/**
	 * Shared helper that holds the chat login id, password and contact map. It is built when the
	 * class loads, but onInit runs only in the main process.
	 */
	public static TcrmHXSDKHelper hxSDKHelper = new TcrmHXSDKHelper();
	/**
	 * Created empty in the main process only if it is still null, so a list already assigned is
	 * kept.
	 */
	public static ArrayList<String> interphoneIds = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the process check, so getInstance and applicationContext work in every
		// process, not just the main one.
		instance = this;
		applicationContext = getApplicationContext();
		String processName = ActivityHelper.getProcessName(this,
				android.os.Process.myPid());
		Logger.d("kami", "进程名称" + processName);
		if (processName != null) {
			// 只在主进程中初始化
			boolean defaultProcess = processName.equals("com.bellatro.teamoa");
			if (defaultProcess) {
				// Screen size and the crash handler are set up before every SDK initialisation
				// that follows.
				init();

				this.initImageLoader(NoteApplication.applicationContext);

				this.list = new ArrayList<Activity>();
				// 环信初始化
				hxSDKHelper.onInit(applicationContext);
				Logger.d("kami", "Application onCreate initSDKCore");
				MakeCallUtil.initSDKCore();
				// 集成极光推送
				JPushInterface.init(this);
				JPushInterface.setDebugMode(false); // 关闭日志
				// 百度地图
				SDKInitializer.initialize(getApplicationContext());

				Intent stateService = new Intent(applicationContext,
						LogService.class);
				applicationContext.startService(stateService);

				if (interphoneIds == null)
					interphoneIds = new ArrayList<>();

			}
		}
	}

	private int screenWidth;
	private int screenHeight;

	/**
	 * 初始化相关操作
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void init() {
		// 获取屏幕宽高
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// getSize exists from API 13 on; older devices fall back to the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		// 注册异常捕获
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * Builds the global ImageLoader configuration. It uses a frequency-limited memory cache sized
	 * from the device's memory class and LIFO task order, so the newest requests load first. It
	 * also uses an unlimited disk cache under the app's own cache directory, with MD5-hashed file
	 * names.
	 */
	private void initImageLoader(Context context) {
		// 获取到缓存的目录地址
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/9tong/tnote/cache");

		// The 2 MB default survives only below API 5. From API 5 on, it is replaced by one eighth
		// of the memory class, in megabytes.
		int memoryCacheSize = 1024 * 1024 * 2;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			int memoryClass = am.getMemoryClass();
			// The division runs first on integers. A memory class of 64 gives 64 / 8 = 8, so 8 MB;
			// a class of 20 gives 2, so 2 MB.
			memoryCacheSize = memoryClass / 8 * 1024 * 1024;
		}

		// 配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(
						new UsingFreqLimitedMemoryCache(memoryCacheSize))
				.memoryCacheSize(memoryCacheSize)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100) // 缓存的文件数量
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs()
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	// 获取屏幕宽度
	public int getScreenWidth() {
		return screenWidth;
	}

	// 获取屏幕高度
	public int getScreenHeight() {
		return screenHeight;
	}

	// 添加到activity集合里面
	public void addActivity(Activity ac) {
		this.list.add(ac);
	}

	// 关闭activity
	public void closeAllActivity() {
		// Finishes every registered non-null activity in the order it was added. The list itself
		// is left as it is.
		for (int i = 0; i < this.list.size(); i++) {
			Activity activity = this.list.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public static NoteApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 *
	 * @return
	 */
	public Map<String, User> getContactList() {
		return NoteApplication.hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 *
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		NoteApplication.hxSDKHelper.setContactList(contactList);
	}

	// 获取当前的用户
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	// 获取密码
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	// 设置用户名
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	// 设置密码
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(final EMCallBack emCallBack) {
		// Logs out of the chat helper and then the chat manager. The call SDK logout runs only
		// when its connection state is anything other than CONNECT_FAILED.
		NoteApplication.hxSDKHelper.logout(emCallBack);
		EMChatManager.getInstance().logout();
		if (SDKCoreHelper.getConnectState() != ECDevice.ECConnectState.CONNECT_FAILED) {
			SDKCoreHelper.logout(false);
		}
	}

}
