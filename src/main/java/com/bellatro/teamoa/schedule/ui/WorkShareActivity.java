/*
 * Shows a paged, pull-to-refresh list of shared work posts and lets the user filter it by chosen
 * members, open images, copy text, and post comments or replies. onCreate builds the views and
 * scenes, registers on the event bus and loads page 1. A pull-down resets the page to 1 and
 * reaching the last item increments it; both call loadData, which asks CalendarScene for that page
 * and either replaces (page 1) or appends to mList, the list the adapter shares. The adapter gets
 * its click listeners from this activity, and pushComment adds a comment locally once the server
 * accepts it. Bus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.bellatro.teamoa.schedule.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.permission.ui.WorkShareChooseActivity;
import com.bellatro.teamoa.schedule.adapter.WorkShareAdapter;
import com.bellatro.teamoa.schedule.scenes.CalendarScene;
import com.bellatro.teamoa.schedule.scenes.WorkShareInfo;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.views.TextViewFixTouchConsume;
import com.bellatro.teamoa.views.imagescan.ImageUrlsData;
import com.bellatro.teamoa.views.imagescan.PictureViewActivity;
import com.bellatro.teamoa.widget.ButtomReplyDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：工作分享
 */
public class WorkShareActivity extends BaseActivity {
	/**
	 * onActivityResult tells the edit screen's result apart from the member chooser's by these two
	 * codes.
	 */
	public static final int REQUEST_CODE_EDIT_SHARE = 0;// 编辑工作分享的请求码。
	public static final int REQUEST_CODE_CHOICE_MEMBER = 1;// 选择人员的请求码。
	private Context context;
	private PullToRefreshListView mPullRefreshListView;
	private Member mUserInfo;// 用户信息
	private LinearLayout ln_empty;
	private LinearLayout ln_empty2;
	private FrameLayout fm_layout;
	private Button bt_write_share;
	
	/**
	 * Current 1-based page. A refresh resets it to 1, the last visible item advances it, and a
	 * failed later page rolls it back.
	 */
	int page = 1;

	private MeScene mMeScene;
	CalendarScene calendarScene;
	/**
	 * The same list object is handed to the adapter, so clearing or appending here changes what
	 * the list shows once the adapter is told.
	 */
	List<WorkShareInfo> mList = new ArrayList<WorkShareInfo>();
	WorkShareAdapter adapter;

	//跳转到图片浏览
	View.OnClickListener onImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A single image is tagged with a String, a multi-image slot with the whole String[];
			// the slot id fixes the start index, so imgContent3 opens at position 2. Any other
			// view opens an empty array at 0.
			int index = 0;
			String[] urls = new String[]{};
			View v;
			switch (view.getId()) {
				case R.id.imgContent:
					v = view;
					String url = (String) v.getTag();
					urls = new String[]{url};
					break;
				case R.id.imgContent1:
					index = 0;
					v = view;
					urls = (String[]) v.getTag();
					break;
				case R.id.imgContent2:
					index = 1;
					v = view;
					urls = (String[]) v.getTag();
					break;
				case R.id.imgContent3:
					index = 2;
					v = view;
					urls = (String[]) v.getTag();
					break;
				case R.id.imgContent4:
					index = 3;
					v = view;
					urls = (String[]) v.getTag();
					break;
				default:
					break;
			}
			ImageUrlsData data = new ImageUrlsData();
			data.setPosition(index);
			data.setUrls(urls);
			Intent intent = new Intent(WorkShareActivity.this, PictureViewActivity.class);
			intent.putExtra("data", data);
			startActivity(intent);
		}

	};
	/**
	 * Pixels from the bottom of the tapped view to the bottom of the screen, written by the click
	 * listeners and read later by the delayed scroll.
	 */
	int distance;
	/**
	 * Both dialogs are built on first use and then reused for every later tap.
	 */
	ButtomReplyDialog mButtomReplyLayout = null;
	ButtomReplyDialog mButtomCommentLayout = null;
	//评论
	View.OnClickListener mActionCommentItOnClickListener = new View.OnClickListener() {
		// These fields are rewritten on every click, so the reused dialog's send callback always
		// acts on the most recently tapped post and comment.
		WorkShareInfo work;
		WorkShareInfo.WorkShareComments comments;

		@Override
		public void onClick(View v) {
			// A tap that landed on a link inside the text is left to the link.
			if (v instanceof TextViewFixTouchConsume && ((TextViewFixTouchConsume) v).linkHit) {///textlink点击，不做处理
				return;
			}
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Example: windowHeight 1920, view top at 1500, height 100 gives distance 320; if
			// KeyBoardHeight is larger, the list later scrolls by the difference.
			distance = windowHeight - location[1] - v.getHeight();
			work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
			comments = (WorkShareInfo.WorkShareComments) v.getTag(R.id.tag_data);
			boolean mShowAllComment = (Boolean) v.getTag(R.id.tag_show);

			// A tap on a null comment or on the user's own comment opens nothing.
			if (comments == null || comments.fromUid.equals(mUserInfo.uid)) {///如果是自己的评论， 直接退出，因为自己的评论没有点击事件
				return;
			}
			// Only when the comments are not shown in full does a tap open the reply dialog.
			if (mShowAllComment) {

			} else {
				if (mButtomReplyLayout == null) {
					mButtomReplyLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog, new ButtomReplyDialog.SendCallback() {

						@Override
						public void show() {
							// Waits 200 ms, then scrolls only if the view would sit lower than
							// KeyBoardHeight from the screen bottom.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (distance < KeyBoardHeight && mPullRefreshListView != null) {
										ListView listView = mPullRefreshListView.getRefreshableView();
										listView.smoothScrollBy((KeyBoardHeight - distance), 500);
									}
								}
							}, 200);
						}

						@Override
						public void send(String mSendContent) {
							// A reply keeps the comment's post id and names the replied-to user
							// and uid as the destination.
							pushComment(work, mSendContent, comments.workShareId, comments.fromUserName, comments.fromUid);
						}

						@Override
						public void dismiss() {

						}
					});
				}
				// The hint is the to_reply text followed by the replied-to user's name and a
				// colon.
				mButtomReplyLayout.setHint(context.getResources().getString(R.string.to_reply) + comments.fromUserName + ":");
				mButtomReplyLayout.show();
			}

		}
	};
	/**
	 * Set once in onCreate from the default display height.
	 */
	int windowHeight;
	Handler handler = new Handler();
	/**
	 * 键盘伸出高度
	 */
	int KeyBoardHeight = DisplayUtil.dip2px(330);

	//评论
	View.OnClickListener commentClickListener = new View.OnClickListener() {
		WorkShareInfo work;

		@Override
		public void onClick(View v) {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			distance = windowHeight - location[1] - v.getHeight();
			work = (WorkShareInfo) v.getTag(R.id.tag_data_t);
			// A view without a post tag opens no dialog.
			if (work != null) {
				if (mButtomCommentLayout == null) {
					mButtomCommentLayout = new ButtomReplyDialog(context, R.style.buttom_reply_dialog, new ButtomReplyDialog.SendCallback() {

						@Override
						public void show() {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (distance < KeyBoardHeight && mPullRefreshListView != null) {
										ListView listView = mPullRefreshListView.getRefreshableView();
										listView.smoothScrollBy((KeyBoardHeight - distance), 500);
									}

								}
							}, 200);
						}

						@Override
						public void send(String mSendContent) {
							// A top-level comment sends the post's own id and no destination user.
							pushComment(work, mSendContent, work.id, null, null);
						}

						@Override
						public void dismiss() {

						}
					});
				}
				mButtomCommentLayout.show();
			}
		}
	};

	//复制内容
	View.OnLongClickListener OnContentLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The content is trimmed; if nothing remains, no dialog appears.
			TextView tvContent = (TextView) v;
			final String content = tvContent.getText().toString().trim();
			if (StringUtils.isNotEmpty(content)) {
				new AlertDialog.Builder(context).setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the single "copy" item at index 0 copies.
						if (which == 0) {
							copy();
						}
					}

					void copy() {
						// Uses the android.text ClipboardManager, whose setText puts plain text on
						// the clipboard.
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (cmb != null) {
							cmb.setText(content);
							Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	/**
	 * 点击标题按钮，选择要查看的人员
	 */
	View.OnClickListener onTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cleared before opening the chooser and set to true only on an OK result, so a
			// cancelled choice leaves it false while selectedUids keeps its earlier value.
			isChooseCustomer = false;
			Intent intent = new Intent(WorkShareActivity.this, WorkShareChooseActivity.class);
			startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
		}
	};
	/**
	 * Passed to every page request; null until a choice returns at least one member, and unchanged
	 * by a choice that returns none.
	 */
	String[] selectedUids;
	boolean isChooseCustomer;

	View.OnClickListener onUserClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter tags the view with the user's uid; an empty uid opens nothing.
			String uid = (String) v.getTag();
			if (StringUtils.isNotEmpty(uid)) {
				Intent intent = new Intent(context, OtherWorkShareActivity.class);
				intent.putExtra("extra_id", uid);
				context.startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before initView, which hands it to the adapter, and mUserInfo before
		// any comment click reads its uid.
		context = this;
		calendarScene = new CalendarScene(this);
		mMeScene = new MeScene(this);
		NoteApplication.bus.register(this);
		mUserInfo = mMeScene.getUseryInfo();
		initView();
		WindowManager wm = (WindowManager) NoteApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		windowHeight = wm.getDefaultDisplay().getHeight();
		// The load dialog is dismissed in loadData's onFinish.
		getHelper().showSimpleLoadDialog();
		loadData(page);
	}

	private void initView() {
		setHeaderTitle(R.string.all);

		Drawable mDrawable = getResources().getDrawable(R.drawable.arrow_down_2);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		getTitleView().setCompoundDrawables(null, null, mDrawable, null);
		getTitleView().setCompoundDrawablePadding(DisplayUtil.dip2px(5));
		getTitleView().setOnClickListener(onTitleClickListener);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.office_work_write_share);
		ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
		ln_empty2 = (LinearLayout) findViewById(R.id.ln_empty_2);
		fm_layout = (FrameLayout) findViewById(R.id.fm_layout);

		bt_write_share = (Button) findViewById(R.id.bt_write_share);
		bt_write_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeaderRightClick();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before reloading page 1.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				page = 1;
				loadData(page);
			}
		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Each time the last item shows, the next page is requested; a failure undoes
				// this.
				page++;
				loadData(page);
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		adapter = new WorkShareAdapter(context, mList);
		adapter.onImageClick = onImageClick;//跳转到图片浏览
		adapter.mActionCommentItOnClickListener = mActionCommentItOnClickListener;//评论的点击事件
		adapter.OnContentLongClickListener = OnContentLongClickListener;//复制内容
		adapter.onUserClickListener = onUserClickListener;
		adapter.commentClickListener = commentClickListener;

		actualListView.setAdapter(adapter);

	}


	/**
	 * The parameter shadows the field: callbacks compare the page this request asked for with the
	 * field's current value.
	 */
	private void loadData(final int page) {
		HttpCallback httpCallback = new HttpCallback() {

			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				// A later page that answers after a refresh back to page 1 is dropped.
				if (page > 1 && WorkShareActivity.this.page < page) {
					return;
				}
				// The response is read as a string body holding a JSON object with a "datas"
				// array.
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				String data = info.getData();
				if (data != null) {
					JSONObject dataObject;
					try {
						dataObject = new JSONObject(data);
						JSONArray datas = dataObject.optJSONArray("datas");
						// Page 1 clears the list and picks one of three views: no posts for the
						// chosen members, no posts at all, or the list.
						if (page == 1) {
							mList.clear();
							// With members chosen and nothing returned, the second empty view
							// shows and the write button is hidden.
							if (datas != null && datas.length() == 0 && isChooseCustomer) {//所选人员无数据
								ln_empty.setVisibility(View.GONE);
								ln_empty2.setVisibility(View.VISIBLE);
								fm_layout.setVisibility(View.GONE);
								getRightButtonView().setVisibility(View.GONE);
							} else if (datas != null && datas.length() == 0 && !isChooseCustomer) { //如果网络无数据则显示画面
								ln_empty.setVisibility(View.VISIBLE);
								ln_empty2.setVisibility(View.GONE);
								fm_layout.setVisibility(View.GONE);
								getRightButtonView().setVisibility(View.VISIBLE);
							} else { //否则显示数据
								ln_empty.setVisibility(View.GONE);
								ln_empty2.setVisibility(View.GONE);
								fm_layout.setVisibility(View.VISIBLE);
								getRightButtonView().setVisibility(View.VISIBLE);
							}
						} else {
							// An empty later page only shows a toast; the list keeps its items.
							if (datas != null && datas.length() == 0) {
								Toast.makeText(context, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}
						}

						// New items are appended after any existing ones and the adapter gets the
						// list again.
						if (datas != null && datas.length() > 0) {
							for (int i = 0; i < datas.length(); i++) {
								JSONObject object = datas.optJSONObject(i);
								mList.add(new WorkShareInfo(context, object));
							}
							adapter.setList(mList);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
				// Rolls back only if the field still equals this page, so the next last-item event
				// asks for the same page again, e.g. page 3 fails, the field becomes 2, and the
				// next scroll requests 3.
				if (page > 1 && WorkShareActivity.this.page == page) {
					WorkShareActivity.this.page = page - 1;
				}
			}

			@Override
			public void onFinish(int requestId) {
				// Runs after success or failure, ending the pull animation and the load dialog.
				mPullRefreshListView.onRefreshComplete();
				getHelper().dismissSimpleLoadDialog();
			}

			@Override
			public int getRequestId() {
				return 0;
			}
		};
		// Requests the page for the currently selected members, or with null uids when none were
		// chosen.
		calendarScene.getWorkShare(page, selectedUids, httpCallback);
	}

	@Override
	protected void onHeaderRightClick() {

		// Without add permission the edit screen is not opened.
		if (!PermissionFunc.hasWorkshareAddPermission(true)) {
			return;
		}
		Intent intent = new Intent(WorkShareActivity.this, EditWorkShareActivity.class);
		startSlideActivityResult(intent, REQUEST_CODE_EDIT_SHARE);
	}

	@Override
	protected int getLayoutResource() {

		return R.layout.work_share_activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result changes state.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EDIT_SHARE) {
				page = 1;
				loadData(page);//重新加载数据
			} else if (requestCode == REQUEST_CODE_CHOICE_MEMBER) {
				isChooseCustomer = true;
				// The title shows the first chosen member's full name followed by "...", and each
				// member's id goes into selectedUids in order.
				ArrayList<Member> list = data.getParcelableArrayListExtra("extra_member_array");//选择的人员
				if (list != null && list.size() > 0) {
					selectedUids = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						Member m = list.get(i);
						if (i == 0) {
							setHeaderTitle(m.getFullName() + "...");
						}
						selectedUids[i] = m.id;
					}
				}
			}
		}
		// Runs for every result, OK or not; starting the refresh state fires the refresh listener,
		// which resets the page and reloads page 1.
		mPullRefreshListView.setRefreshing(true);//刷新数据
	}

	/**
	 * 推送评论
	 */
	public void pushComment(WorkShareInfo work, String commentContent, String workShareId, String destUserName, String destUid) {
		getHelper().showSimpleLoadDialog(getString(R.string.to_comment_ing));
		// Built locally from the sent values and the current user so it can be added to the post
		// after success without a reload.
		final WorkShareInfo.WorkShareComments pushServerComment = new WorkShareInfo.WorkShareComments();
		pushServerComment.commentContent = commentContent;
		pushServerComment.workShareId = workShareId;
		pushServerComment.destUserName = destUserName;
		pushServerComment.destUid = destUid;
		pushServerComment.fromUid = mUserInfo.uid;
		pushServerComment.fromUserName = mUserInfo.getFullName();

		HttpCallback httpCallback = new BaseHttpCallBack(context) {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				super.onHttpSuccess(requestId, responseContent);
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				// A return code of 1 counts as success; anything else shows the failure toast.
				if (info.getRetCode() == 1) {
					Toast.makeText(context, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
					// Appends to the tapped post's own comment list and redraws, so the new
					// comment shows at once.
					work.mList.add(pushServerComment);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(context, getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
				super.onHttpFailtrue(requestId, error, responseContent);
				Toast.makeText(context, getString(R.string.comment_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish(int requestId) {
				getHelper().dismissSimpleLoadDialog();
			}
		};
		calendarScene.pushComment(commentContent, workShareId, destUserName, destUid, httpCallback);
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		// A share event reloads from page 1.
		if (event == BusEvent.Share_Bus_Event) {
			page = 1;
			loadData(page);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the bus so no event reaches this activity once it is destroyed.
		NoteApplication.bus.unregister(this);
		super.onDestroy();
	}
}
