/*
 * Shows web content in a WebView, loading either HTML source passed in the intent or a URL, and
 * keeps its own stack of URL paths so that back steps return to the previous distinct path rather
 * than to each history entry. MyWebViewClient pushes onto or trims that stack on every page start,
 * and Back2PrevPage pops it and jumps to the matching entry in the WebView's back/forward list.
 * Page script can call selectTeamUser through the "android" bridge, and the chooser's result is
 * handed back to the page by calling its setTeamUserIds function.
 */
package com.bellatro.teamoa.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.permission.ui.TeamSaleTableChooseActivity;
import com.bellatro.teamoa.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 显示web内容
 */
public class WebContentActivity extends BaseActivity {
	public static final String EXTRA_LABEL_TITLE = "extra_labelTitle";
	/**
	 * 附件的html源码
	 */
	public static final String EXTRA_ATTACHMENT_HTML = "extra_html";
	/**
	 * 允许使用缩放功能
	 */
	public static final String EXTRA_SUPPORT_ZOOM = "extra_support_zoom";
	/**
	 * Arguments to loadDataWithBaseURL, used only when HTML source is supplied; a subclass can
	 * change them before onCreate runs.
	 */
	public String baseUrl = null;
	public String encoding = "utf-8";
	public String historyUrl = null;
	public String mimeType = "text/html";

	protected String labelTitle;
    /**
     * 网络连接服务
     */
    private ConnectivityManager connectivityManager;

    /**
     * 判断网络是否可用
     */
    public boolean networkConnected() {
        // Depends on connectivityManager, which onCreate assigns, so calling this earlier throws a
        // NullPointerException; no active network gives false.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

	protected WebView webView;
	protected String url;
	protected ProgressBar loading_bar;


    /**
     * The root view
     */
    private View mRootView;

	@SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mRootView = getWindow().getDecorView();
        // Must be set before networkConnected() picks the cache mode further down.
        connectivityManager = (ConnectivityManager) WebContentActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        labelTitle = getIntent().getStringExtra(EXTRA_LABEL_TITLE);
        url = getIntent().getStringExtra("bellatro.intent.extra.WEB_VIEW_URL");
		if (!TextUtils.isEmpty(labelTitle)) {
			setHeaderTitle(labelTitle);
		}
		setHeaderLeftButton(R.string.back_button,false);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		webView = (WebView) findViewById(R.id.webView);
        // The clients and the bridge are registered before any load so that the first page start
        // already feeds the path stack.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.addJavascriptInterface(new JsAndroid(), "android");
        webView.setBackgroundResource(R.color.app_bgcolor);
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
        // The cache mode is chosen once, at creation: offline, cached copies are used even when
        // stale and the network is only tried on a miss.
        if (networkConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		// Zoom stays off unless the intent sets EXTRA_SUPPORT_ZOOM, which turns on both zoom and
		// the built-in controls.
		settings.setSupportZoom(false);
		boolean support_zoom = getIntent().getBooleanExtra(
				EXTRA_SUPPORT_ZOOM, false);
		if (support_zoom) {
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
		}
		String html_content = getIntent().getStringExtra(EXTRA_ATTACHMENT_HTML);
		// Supplied HTML wins over the URL; with neither, the view stays empty.
		if (html_content != null && html_content.length() > 0) {// 传入了html源码则直接加载源码
			webView.loadDataWithBaseURL(baseUrl, html_content, mimeType,
					encoding, historyUrl);
		} else if (url != null) {
			webView.loadUrl(url);
		}

	}

	@Override
	public void onBackPressed() {
		// Reached through default back handling, which onKeyDown only delegates to when the path
		// stack holds at most one entry.
		super.onBackPressed();
        finishWithSlide();
	}



    @Override
    protected void onResume() {
        super.onResume();



    }

	public int getContentView() {
		return R.layout.web_content;
	}

	@Override
	protected int getLayoutResource() {
		return getContentView();
	}

	@Override
	protected void onHeaderLeftClick() {
		// Same rule as the back key: step back through the path stack while it holds more than one
		// page, else close.
		if (singleTaskStack.size() > 1) {
			Back2PrevPage();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && singleTaskStack.size() > 1) {
			Back2PrevPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one JsAndroid.selectTeamUser starts the chooser with; a null
		// member list still calls the page with two empty lists.
		if (resultCode == RESULT_OK && requestCode == 0) {
			ArrayList<Member> ms = data
					.getParcelableArrayListExtra("extra_member_array");
			List<String> ids = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			if (ms != null) {
				for (Member m : ms) {
					ids.add(m.id);
					names.add(m.getName());
				}
			}
			// Ids and names are serialized as two parallel lists in the same member order, so
			// index i of each belongs to the same member.
			webView.loadUrl("javascript:setTeamUserIds(" + GsonUtil.obj2json(ids) + ","
					+ GsonUtil.obj2json(names) + ")");
		}
	}

	// 覆盖WebViewClient的部分方法
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissSimpleLoadDialog();
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {
			showSimpleLoadDialog();

			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			if (path == null) {
				path = url;
			}
			// A new path is pushed; a known path drops everything above it, e.g. stack [/a,/b,/c]
			// then starting /a leaves [/a].
			if (!singleTaskStack.contains(path)) {
				singleTaskStack.push(path);
			} else {
				removeAllTopTask(path);
			}
			super.onPageStarted(view, url, favicon);
		}

		private void showSimpleLoadDialog() {
			if (loading_bar != null) {
				loading_bar.setVisibility(View.VISIBLE);

			}
		}

		private void dismissSimpleLoadDialog() {
			// Hides the bar only when it and its ancestors are visible.
			if (loading_bar != null && loading_bar.isShown()) {
				loading_bar.setVisibility(View.GONE);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			dismissSimpleLoadDialog();
			getHelper().showMessage(R.string.error_message_http);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens inside this WebView, so each navigation passes through
			// onPageStarted and the path stack.
			view.loadUrl(url);
			return true;
		}

	}

	// 覆盖部分WebChromeClient方法
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// 刷新标题
			if (!TextUtils.isEmpty(labelTitle)) {
				setHeaderTitle(labelTitle);
			}
		}
	}

	/**
	 * android与js交互的接口
	 */
	class JsAndroid {

		/**
		 * 选接收人
		 */
		@JavascriptInterface
		public void selectTeamUser() {
			// Result arrives in onActivityResult with request code 0.
			startActivityForResult(new Intent(WebContentActivity.this,
					TeamSaleTableChooseActivity.class), 0);
		}

	}

	/**
	 * 以栈的形式，维护网页路由
	 */
	private Stack singleTaskStack = new Stack();
	
	/**
	 * 删除栈顶的冗余历史记录
	 * 
	 * @param path
	 */
	private void removeAllTopTask(String path) {
		// Pops until the top equals path; onPageStarted only calls this when path is on the stack,
		// so the recursion stops before the stack empties, one frame per popped entry.
		if (!((String) singleTaskStack.peek()).equals(path)) {
			singleTaskStack.pop();
			removeAllTopTask(path);
		}
	}

	private void Back2PrevPage() {
		// Drops the current page, then peeks the previous one; callers only come here when the
		// stack holds more than one entry.
		singleTaskStack.pop();
		Integer backi = getBackIndex(singleTaskStack.peek().toString());
		// No history entry matches the previous path, so fall back to one plain step back, or
		// close when there is none.
		if (backi == null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return;
		}
		WebBackForwardList list = webView.copyBackForwardList();
		Log.d("kami", "going " + (backi - list.getCurrentIndex()));
		// Jumps by the offset from the current entry, e.g. current index 5 and match at 2 gives
		// goBackOrForward(-3); the target's page start finds its path on top, so the stack is
		// unchanged.
		webView.goBackOrForward(backi - list.getCurrentIndex());
	}

	private Integer getBackIndex(String key) {
		Integer backi = null;
		WebBackForwardList list = webView.copyBackForwardList();
		// Scans from newest to oldest so the most recent entry with the path wins; null when none
		// matches.
		for (int i = list.getSize() - 1; i >= 0; i--) {
			String url = list.getItemAtIndex(i).getUrl();
			Uri uri = Uri.parse(url);
			String path = uri.getPath();
			if (path == null) {
				path = url;
			}
			if (key.equals(path)) {
				backi = i;
				break;
			}
		}
		return backi;
	}

}
