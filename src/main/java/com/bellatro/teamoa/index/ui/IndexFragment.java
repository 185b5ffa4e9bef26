/*
 * Builds the home screen: a personal and a team sales funnel on a two-page ViewPager, weekly phone
 * and visit counts, and a grid of shortcut items. Personal figures come from local IndexService
 * and scene queries in loadData on every onResume. Team figures come from getTeamBiz requests
 * whose JSON replies IndexHttpCallback parses and passes to initTeamData. A member filter picked
 * in IndexChooseActivity is kept in ms and reused by pull-to-refresh and sync bus events. The
 * fragment registers on the Otto bus in onCreate, unregisters in onDestroy, and needs a
 * MainActivity host that implements CreateCallback.
 */
package com.bellatro.teamoa.index.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseFragment;
import com.bellatro.teamoa.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.checkin.ui.CheckinActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.contacts.ui.ContactsSelectActivity;
import com.bellatro.teamoa.contacts.ui.CustomerEditActivity;
import com.bellatro.teamoa.contacts.ui.FragmentActivity;
import com.bellatro.teamoa.frame.MainActivity;
import com.bellatro.teamoa.frame.scenes.FrameScenes;
import com.bellatro.teamoa.frame.scenes.SyncDataTask;
import com.bellatro.teamoa.frame.scenes.TableInfo;
import com.bellatro.teamoa.index.adapter.HeadAdaper;
import com.bellatro.teamoa.index.adapter.HeadItem;
import com.bellatro.teamoa.index.scenes.TeamBiz;
import com.bellatro.teamoa.index.service.IndexService;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.me.scenes.VersionInfo;
import com.bellatro.teamoa.me.ui.TeamDataActivity;
import com.bellatro.teamoa.net.DataCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.permission.scene.PermissionScene;
import com.bellatro.teamoa.permission.ui.IndexChooseActivity;
import com.bellatro.teamoa.schedule.ui.SalesPerTableActivity;
import com.bellatro.teamoa.task.scenes.TaskScene;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.HttpUtils;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.SharedPreferencesUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.views.FunnelShapedView;
import com.bellatro.teamoa.views.headergrid.HeadGridView;
import com.bellatro.teamoa.widget.CheckVersionPop;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页
 */
public class IndexFragment extends BaseFragmentWithTitleBar implements FunnelShapedView.OnFunnelItemClickListener,
        View.OnClickListener {
    ScrollView mScrollView;
    /**
     * Container that drives pull-to-refresh; dataCallback calls onRefreshComplete on both success
     * and failure, so the spinner always stops when the sync task reports back.
     */
    PullToRefreshScrollView mPullRefreshScrollView;
    private NotificationManager nm;
    private TextView mTXmessagNumberPointer;
    /**
     * Shortcut grid; its item of type 7 toggles the grid between open and closed in
     * HeadOnItemClickListener.
     */
    private HeadGridView headLayout;
    private View bizLayout;
    private HeadAdaper adapter;
    private CreateCallback callback;
    /**
     * Personal funnel counts per BizState; a LinkedHashMap iterates in insertion order, so entries
     * come out in the order the service put them in. loadData replaces the whole map.
     */
    private LinkedHashMap<BizState, Integer> datas = new LinkedHashMap<>();
    /**
     * Personal opportunity count from loadBizCount, shown in the personal total line.
     */
    private long bizCount = 0;
    /**
     * Team opportunity count, set in initTeamData to the sum of nums for codes below 7.
     */
    private long bizCountTeam = 0;
    // 有效商机数
    private int validBizCount = 0;
    // 成交TextView
    private TextView mTvReportCloseStateCountOfTeam;
    // 成交数量
    private int mClosedStateCountOfTeam = 0;
    // 丢单TextView
    private TextView mTvReportLostStateCountOfTeam;
    /**
     * Personal closed and lost counts; onClick opens the filtered list only when the matching
     * count is not zero.
     */
    private TextView mTvReportCloseStateCountOfMe;
    private int mClosedStateCountOfMe = 0;
    private TextView mTvReportLostStateCountOfMe;
    private int mLostStateCountOfTeam = 0;
    private int mLostStateCountOfMe = 0;
    private TextView mTvTotalBizCountTeam;
    private TextView mTvTotalBizCountMe;
    private FunnelShapedView mFunnelShapedViewOfMe;
    private FunnelShapedView mFunnelShapedViewOfTeam;
    private Button mFilter;
    private ViewPager shapedVp;
    private MyPagerAdapter pagerAdapter;
    private View meView;
    private View teamView;
    /**
     * Radio group choosing the me or team page; it and the pager update each other through their
     * listeners.
     */
    private RadioGroup rg;
    private MainActivity mMainActivity;
    private Account mAccount;
    protected JTSelectableDialog mCardDialog;
    protected JTSelectableDialog mCustomerDialog;
    /**
     * 0 for the personal page, 1 for the team page; picks the pager page and which cached table
     * showTable draws.
     */
    int currentTab;
    /**
     * Labels of the customer dialog; array position is the position handled in listener: 0 manual
     * entry, 1 card scan, 2 card folder, 3 phone book.
     */
    private static final Integer[] CREATE_DIALOG_LABLES = {R.string.customer_create_from_input,
            R.string.customer_create_from_bizcard, R.string.customer_create_from_bizcard_folder,
            R.string.customer_create_from_phone_book
    };

    /**
     * Labels of the card dialog; positions 0 (camera) and 1 (gallery) match bizListener.
     */
    private static final Integer[] CREATE_DIALOG_BIZ_LABLES = {R.string.text_take_photo_by_camera,
            R.string.text_take_photo_by_gallery};

    /**
     * Request kinds passed to IndexHttpCallback; onHttpSuccess switches on them to tell replies
     * apart.
     */
    private static final int CHECK_VERSION = 1;
    private static final int CHECK_CUSTOMER = 2;
    private static final int GET_TEAM_BIZ = 3;
    private static final int GET_TABLE_ME = 4;
    private static final int GET_TABLE_TEAM = 5;
    /**
     * 8.64E07 equals 24 × 60 × 60 × 1000, the number of milliseconds in one day.
     */
    public static final double ONE_DAY = 8.64E07;
    /**
     * Same value as the literal 123 used by the filter button and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE = 123;

    /**
     * App versionName; stays null when the package lookup fails, and then dataCallback skips the
     * version check.
     */
    private String version;
    CheckinScene checkinScene;
    ContactsScene contactsScene;
    /**
     * Last filter selection from IndexChooseActivity; null until the first result, and sent back
     * as extras so the chooser receives the previous choice.
     */
    private ArrayList<Department> dept_list;
    private ArrayList<Member> member_list;
    private View view;
    /**
     * Must be implemented by the host activity, which onAttach enforces; the fragment calls the
     * Success methods from onActivityResult and newCustomerIndex from the customer dialog.
     */
    public interface CreateCallback {
        /**
         * 创建商机
         */
        public void newBiz(BaseFragment callerFragment);

        /**
         * 创建商机成功
         */
        public void newBizSuccess();

        /**
         * 创建客户
         */
        public void newCustomer(MainActivity.SelectedBtn selectedBtn, Dict dict);

        /**
         * 创建客户成功
         */
        public void newCustomerSuccess();

        /**
         * 新建客户（从主页直接打开新建界面）
         */
        public void newCustomerIndex();

        /**
         * 创建名片
         */
        public void newBizcard(BaseFragment callerFragment);

        /**
         * 创建名片成功
         */
        public void newBizcardSuccess();

    }

    /**
     * Registers on the bus, reads the app version, and sends the first team funnel request for all
     * permission members.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; an Otto bus keeps references to registered objects,
        // so skipping that would leave the fragment receiving events.
        NoteApplication.bus.register(this);

        nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // Replaces the list from the field initializer; initViewpager clears and refills it.
        views = new ArrayList<View>();
        try {
            // versionName is later sent to detectVersion; a NameNotFoundException only prints and
            // leaves version null.
            version = getActivity().getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        contactsScene = ContactsScene.getInstance(mActivity);
        checkinScene = new CheckinScene(mActivity);

        // Field strs holds the IDs of all permission members, and the reply to this request is
        // drawn by initTeamData.
        strs = memberList2Array();
        contactsScene.getTeamBiz(strs, new IndexHttpCallback(GET_TEAM_BIZ));
    }

    @Override
    public void onDestroy() {
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Order matters: initView creates the funnel pages and pager, initDialog builds the dialogs
     * the header buttons show, and initStatisical binds the table cells that onResume fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);

        initView(view);

        initDialog();

        initStatisical(view);

        return view;
    }

    /**
     * Reloads the personal page from local data and writes its text views, so it needs initView to
     * have run; called from onResume and after a successful sync.
     */
    private void loadData() {
        mAccount = Account.getAccount(mActivity);
        IndexService service = IndexService.getInstance(mActivity);

        // 统计我的机会数
        bizCount = service.loadBizCount(mActivity);
        // 获取我的成交、丢单个数
        final String companyId = mAccount.getCompanyId();
        String uid = mAccount.getUid();
        // The returned map uses keys "closed" and "lost"; a missing key leaves the previous count
        // in place rather than resetting it to zero.
        HashMap<String, Integer> temp = service.loadAndSetCloseAndLostBizCount(mActivity, companyId, uid);
        Object closedCount = temp.get("closed");
        if (closedCount != null) {
            mClosedStateCountOfMe = ((Integer) closedCount).intValue();
        }
        Object lostCount = temp.get("lost");
        if (lostCount != null) {
            mLostStateCountOfMe = ((Integer) lostCount).intValue();
        }
        // 设置总数和总金额
        mTvTotalBizCountMe.setText(getString(R.string.report_biz_state_count, bizCount, new BizScene(mMainActivity).queryBizsFinishMoney()));
        // 统计获取我的商机状态量
        datas.clear();
        // The old map is cleared and then replaced by a new map from the service.
        datas = service.loadFunnelDatas(mActivity, companyId, uid);
        // Read right after loadFunnelDatas and passed to the funnel with datas as its total.
        validBizCount = service.getValidBizCount();

        mTvReportCloseStateCountOfMe.setText("(" + mClosedStateCountOfMe + ")");
        mTvReportLostStateCountOfMe.setText("(" + mLostStateCountOfMe + ")");


        mFunnelShapedViewOfMe.setDatas(datas, validBizCount);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }


    /**
     * Sets the header, binds the views, and inflates the funnel layout twice, once for the
     * personal page and once for the team page. It seeds the team funnel with zeros so labels show
     * before the server replies, then builds the pager.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView(View view) {
        setHeaderTitle(R.string.biz);
        setHeaderLeftButton(R.string.search, false);
        setHeaderRightButton(R.string.new_button);
        setHeaderRightImage(R.drawable.bizcard);
        // The bizcard image in the header opens the camera or gallery dialog through onClick.
        view.findViewById(R.id.header_right_img).setOnClickListener(this);
        mTXmessagNumberPointer = (TextView) view.findViewById(R.id.include_title)
                .findViewById(R.id.message_number_pointer);

        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(onRefreshListener);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        headLayout = (HeadGridView) view.findViewById(R.id.headLayout);
        bizLayout = view.findViewById(R.id.biz_layout);

        adapter = new HeadAdaper(mActivity, headLayout);
        headLayout.setAdapter(adapter);
        headLayout.setOnItemClickListener(new HeadOnItemClickListener());

        mFilter = (Button) view.findViewById(R.id.btn_filter);
        mFilter.setOnClickListener(this);
        bizLayout.setOnClickListener(this);

        // Two separate inflations of one layout; each lookup goes through its own root, so the
        // same ids resolve to separate widgets per page.
        meView = View.inflate(mMainActivity, R.layout.index_funnel_shaped, null);
        teamView = View.inflate(mMainActivity, R.layout.index_funnel_shaped, null);

        // 统计我的数据
        LinearLayout llClosedStateOfMe = (LinearLayout) meView.findViewById(R.id.llClosedState);
        // Only the personal page's closed and lost blocks get click listeners; the team blocks
        // only show counts.
        llClosedStateOfMe.setOnClickListener(this);
        mTvReportCloseStateCountOfMe = (TextView) meView.findViewById(R.id.tvReportCloseStateCount);
        // 统计团队数据
        mTvReportCloseStateCountOfTeam = (TextView) teamView.findViewById(R.id.tvReportCloseStateCount);

        // 初始化成交和丢单团队与我的界面
        // 1.我的
        LinearLayout llLostState = (LinearLayout) meView.findViewById(R.id.llLostState);
        llLostState.setOnClickListener(this);
        mTvReportLostStateCountOfMe = (TextView) meView.findViewById(R.id.tvReportLostStateCount);
        // 2.团队的
        mTvReportLostStateCountOfTeam = (TextView) teamView.findViewById(R.id.tvReportLostStateCount);
        // 3.我的
        mTvTotalBizCountMe = (TextView) meView.findViewById(R.id.tvTotalBizCount);
        mFunnelShapedViewOfMe = (FunnelShapedView) meView.findViewById(R.id.funnelShapedView);
        mFunnelShapedViewOfMe.setOnFunnelItemClickListener(this);
        // 4.团队的
        mTvTotalBizCountTeam = (TextView) teamView.findViewById(R.id.tvTotalBizCount);
        mFunnelShapedViewOfTeam = (FunnelShapedView) teamView.findViewById(R.id.funnelShapedView);

        // The filter button stays hidden until the team page is selected in the page listener.
        mFilter.setVisibility(View.GONE);
        List<TeamBiz> tbs = new ArrayList<TeamBiz>();
        // Codes 1 to 7 with labels from FALETLABLES[i], num 0 and total "0"; for example i = 6
        // gives the deal label and i = 7 the after-sale label. Index 0 is never read here.
        for (int i = 1; i < 8; i++) {
            tbs.add(new TeamBiz(i, getResources().getString(FALETLABLES[i]), 0, "0"));

        }
        initTeamData(tbs);


        initViewpager();
    }

    /**
     * Turns the view from 0 to 180 degrees in 200 ms; rotateyAnimClose reverses it. Both act on
     * the grid's arrow for item type 7.
     */
    @SuppressLint("NewApi")
    public void rotateyAnimOpen(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 180f);
        animator.setDuration(200).start();
    }

    @SuppressLint("NewApi")
    public void rotateyAnimClose(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 180f, 0f);
        animator.setDuration(200).start();
    }

    /**
     * Rebuilds the page list from the account's permission: with permission it holds the me and
     * team pages, otherwise only the me page. The first call creates the pager and adapter, later
     * calls reuse the adapter with the new list, and both listeners are set again on every call.
     */
    public void initViewpager() {
        views.clear();
        mFilter.setVisibility(View.GONE);
        if (Account.getAccount(mMainActivity).isHasPermission()) {
            // rg is looked up later in this method, so on the first call it is null and only
            // repeat calls restore the radio state.
            if (rg != null) {
                if (currentTab == 0) {
                    rg.check(R.id.me_rb);
                } else if (currentTab == 1) {
                    rg.check(R.id.team_rb);
                }
            }
            views.add(meView);
            views.add(teamView);

        } else {
            views.add(meView);
        }
        if (shapedVp == null) {
            shapedVp = (ViewPager) view.findViewById(R.id.shaped_vp);
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shapedVp.getLayoutParams();
            // Pager height is three fifths of the screen height; for example a 1920 px display
            // gives 1152 px. A successful sync later replaces this height.
            params.height = height * 3 / 5;
            Logger.d("kami", "height = " + params.height);
            shapedVp.setLayoutParams(params);

            pagerAdapter = new MyPagerAdapter(views);
            shapedVp.setAdapter(pagerAdapter);
        } else {

            // The same page views are added again by instantiateItem, and an Android View may have
            // only one parent, so old children are removed before the adapter is set again.
            shapedVp.removeAllViews();
            pagerAdapter.setViews(views);
            shapedVp.setAdapter(pagerAdapter);
        }

        // ViewPager clamps the index to the page count, so currentTab 1 shows the only page when
        // the team page is missing.
        shapedVp.setCurrentItem(currentTab);
        // Selecting a page updates the radio button, currentTab and filter visibility, then
        // redraws the weekly table from that page's cached server data; the radio listener then
        // asks for the page already shown.
        shapedVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rg.check(R.id.me_rb);
                        currentTab = 0;
                        mFilter.setVisibility(View.GONE);
                        showTable();
                        break;
                    case 1:
                        rg.check(R.id.team_rb);
                        currentTab = 1;
                        mFilter.setVisibility(View.VISIBLE);
                        showTable();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        if (rg == null) {
            rg = (RadioGroup) view.findViewById(R.id.radioGroup1);
        }
        // The radio group is visible only with permission, matching whether the team page exists.
        if (Account.getAccount(mMainActivity).isHasPermission()) {
            rg.setVisibility(View.VISIBLE);
        } else {
            rg.setVisibility(View.GONE);
        }
        // Maps the checked button to a pager page and records it in currentTab.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.me_rb:
                        shapedVp.setCurrentItem(0);
                        currentTab = 0;
                        break;
                    case R.id.team_rb:
                        shapedVp.setCurrentItem(1);
                        currentTab = 1;
                        break;
                }
            }
        });
    }

    /**
     * The list of pages shared with MyPagerAdapter; initViewpager clears it and passes the same
     * object back through setViews.
     */
    private List<View> views = new ArrayList<View>();

    /**
     * Binds eight visit cells and eight phone cells: cells 1 to 7 are Monday to Sunday and cell 8
     * is the week's total, as loadStatisticalOf* and showTable fill them.
     */
    public void initStatisical(View view) {
        tx_checkin_1 = (TextView) view.findViewById(R.id.visit_1);
        tx_checkin_2 = (TextView) view.findViewById(R.id.visit_2);
        tx_checkin_3 = (TextView) view.findViewById(R.id.visit_3);
        tx_checkin_4 = (TextView) view.findViewById(R.id.visit_4);
        tx_checkin_5 = (TextView) view.findViewById(R.id.visit_5);
        tx_checkin_6 = (TextView) view.findViewById(R.id.visit_6);
        tx_checkin_7 = (TextView) view.findViewById(R.id.visit_7);
        tx_checkin_8 = (TextView) view.findViewById(R.id.visit_8);


        tx_phone_1 = (TextView) view.findViewById(R.id.phone_1);
        tx_phone_2 = (TextView) view.findViewById(R.id.phone_2);
        tx_phone_3 = (TextView) view.findViewById(R.id.phone_3);
        tx_phone_4 = (TextView) view.findViewById(R.id.phone_4);
        tx_phone_5 = (TextView) view.findViewById(R.id.phone_5);
        tx_phone_6 = (TextView) view.findViewById(R.id.phone_6);
        tx_phone_7 = (TextView) view.findViewById(R.id.phone_7);
        tx_phone_8 = (TextView) view.findViewById(R.id.phone_8);

    }

    /**
     * Casts the host to MainActivity and CreateCallback; either cast failing is rethrown as a
     * ClassCastException with a message about CreateCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mMainActivity = (MainActivity) mActivity;
            callback = (IndexFragment.CreateCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implement CreateCallback.");
        }
    }

    /**
     * A funnel stage click opens the opportunity list filtered to that state when the list
     * permission check passes.
     */
    @Override
    public void onItemClick(View view, BizState bizState) {
        if (PermissionFunc.hasBizcardListPermission(true)) {
            mMainActivity.switchToBizFragment(bizState);
        }
    }

    /**
     * Handles only RESULT_OK results, matched by request code; request 8 is the code
     * turnToActivity starts with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == 816) {
                // 更新主页
                callback.newBizSuccess();
            } else if (requestCode == 8) {
                // 更新主页
                callback.newCustomerSuccess();
            } else if (requestCode == 817) {
                // 更新主页
                callback.newBizcardSuccess();
            } else if (requestCode == 3) {
                if (PermissionFunc.hasBizcardListPermission(true)) {
                    // The chosen state comes back in the "bizState" extra and opens the
                    // opportunity list filtered to it.
                    BizState bizState = (BizState) data.getParcelableExtra("bizState");
                    mMainActivity.switchToBizFragment(bizState);
                }


            } else if (requestCode == 123) {// 筛选回调
                // Turns the chosen members into the ID array ms and asks for the team funnel and
                // the team table for them. An empty selection gives a zero-length array, not null,
                // so later refreshes keep using it instead of all members.
                member_list = data.getParcelableArrayListExtra("extra_member_array");
                dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                ms = new String[member_list.size()];
                for (int i = 0; i < member_list.size(); i++) {
                    ms[i] = member_list.get(i).id;
                }
                contactsScene.getTeamBiz(ms, new IndexHttpCallback(GET_TEAM_BIZ));
                // Non-null IDs with type 1 are answered as GET_TABLE_TEAM.
                getTelAndVisterCount(ms, 1);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        BizState bizState;
        // A fresh state per click; codes 6 and 7 match the closed and lost codes counted in
        // initTeamData.
        bizState = new BizState();
        switch (v.getId()) {
            case R.id.biz_layout:
                Intent intents = new Intent(mActivity, FragmentActivity.class);
                // Fragment type 8 is passed to FragmentActivity for the opportunity block.
                intents.putExtra("fragment_type", 8);
                startSlideActivity(intents);
                break;
            case R.id.header_right_img:// 扫描名片
                if (PermissionFunc.hasBizcardAddPermission(true)) {
                    mCardDialog.show();
                }
                break;
            case R.id.btn_filter:// 选择部员
                Intent intentChoose = new Intent(mActivity, IndexChooseActivity.class);
                intentChoose.putParcelableArrayListExtra("extra_member_array", member_list);
                intentChoose.putParcelableArrayListExtra("extra_dept_array", dept_list);
                // Sends the last selection along so the chooser gets the previous choice; the
                // result comes back under 123.
                startSlideActivityResult(intentChoose, 123);
                break;
            case R.id.llClosedState:// 成交
                if (PermissionFunc.hasBusinessListPermission(true)) {
                    // With zero closed items nothing happens, so no empty list is opened.
                    if (mClosedStateCountOfMe != 0) {
                        bizState.setCode(6);
                        mMainActivity.switchToBizFragment(bizState);
                        MobclickAgentUtils.onEvent(getActivity(),"Deal","成交");
                    }
                }
                break;
            case R.id.llLostState:// 丢单
                if (PermissionFunc.hasBusinessListPermission(true)) {
                    if (mLostStateCountOfMe != 0) {
                        bizState.setCode(7);
                        mMainActivity.switchToBizFragment(bizState);
                        MobclickAgentUtils.onEvent(getActivity(),"Lost","丢单");
                    }
                }

                break;
        }
    }

    @Override
    protected void onHeaderLeftClick() {
        startSlideActivity(new Intent(mActivity, SearchActivity.class));
    }

    @Override
    protected void onHeaderRightClick() {
        if (PermissionFunc.hasCustomerAddPermission(true)) {
            mCustomerDialog.show();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.index_fragment;
    }

    /**
     * Codes below 7 go into the funnel and their nums add up to the team count; code 6 also gives
     * the closed count and the money total, and code 7 only the lost count. For example, nums
     * 5,4,3,2,1,2,9 for codes 1 to 7 give a six-stage funnel totalling 17, closed 2 and lost 9.
     */
    private void initTeamData(List<TeamBiz> tbs) {

        LinkedHashMap<BizState, Integer> teamDatas = new LinkedHashMap<>();
        long count = 0;
        // When no code-6 entry arrives, total stays empty and the closed count keeps its previous
        // value.
        String total = "";
        for (TeamBiz teamBiz : tbs) {
            if (teamBiz.getCode() < 7) {
                teamDatas.put(new BizState("" + teamBiz.getCode(), teamBiz.getCode(), teamBiz.getName()),
                        teamBiz.getNum());
                count += teamBiz.getNum();
            }
            if (teamBiz.getCode() == 6) {
                total = teamBiz.getTotal();
                mClosedStateCountOfTeam = teamBiz.getNum();
            }
            if (teamBiz.getCode() == 7) {
                mLostStateCountOfTeam = teamBiz.getNum();
            }
        }
        mTvReportCloseStateCountOfTeam.setText("(" + mClosedStateCountOfTeam + ")");
        mTvReportLostStateCountOfTeam.setText("(" + mLostStateCountOfTeam + ")");
        bizCountTeam = count;
        mFunnelShapedViewOfTeam.setDatas(teamDatas, bizCountTeam);
        mTvTotalBizCountTeam.setText(getString(R.string.report_biz_state_count, bizCountTeam,
                total));

    }

    // 检查客户是否销毁
    /**
     * Takes the customer snapshot on the calling thread, then scans it off the main thread.
     * Each run gets fresh lists; the thread fills its own delete list and hands it to handler in
     * the message it posts.
     */
    private void checkCustomer() {
        List<Customer> customers = new ArrayList<Customer>(contactsScene.queryCustomers());
        new CheckCustomerThread(customers).start();
    }

    /**
     * Worker that collects customers whose regressTime has passed; a null or zero regressTime
     * means none is set and the customer is skipped.
     */
    private class CheckCustomerThread extends Thread {
        private final List<Customer> customers;
        private final List<Customer> customersDel = new ArrayList<Customer>();

        CheckCustomerThread(List<Customer> customers) {
            this.customers = customers;
        }

        public void run() {
            super.run();

            for (Customer customer : customers) {
                if (customer.regressTime != null && customer.regressTime != 0) {

                    // Both values are epoch milliseconds; for example a regressTime 1000 ms before
                    // now gives -1000, which is past due.
                    long time = customer.regressTime - (new Date()).getTime();

                    if (time <= 0) {

                        customersDel.add(customer);
                    }
                }
            }
            // handler was built with the no-argument constructor on the thread that constructed
            // this fragment, so handleMessage runs on that thread's looper rather than on this
            // worker.
            handler.sendMessage(handler.obtainMessage(0, customersDel));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            for (Customer customer : (List<Customer>) msg.obj) {
                contactsScene.regressCustomer(customer.id,
                        new IndexHttpCallback(CHECK_CUSTOMER));

            }
        }
    };

    /**
     * Counts this week's phone records by weekday name from DateToWeek compared with
     * DateUtil.WEEK, where index 0 counts as Sunday and 1 to 6 as Monday to Saturday. A null or
     * empty result returns early, leaving the cells and counters as they were.
     */
    public void loadStatisticalOfPhone() {
        List<StatisticalPhoneInfo> callphones = contactsScene.queryAllStatisticalPhone(
                DateUtil.getMondayOfThisWeek(), DateUtil.getSundayOfThisWeek());
        if (null == callphones || callphones.size() == 0) {

            return;
        }

        // Counters are fields, so they are reset before each count.
        phone_MONDAY = 0;
        phone_TUESDAY = 0;
        phone_WEDNESDAY = 0;
        phone_THRUSDAY = 0;
        phone_FRIDAY = 0;
        phone_SATURDAY = 0;
        phone_SUNDAY = 0;

        for (StatisticalPhoneInfo p : callphones) {
            String timeOfWeek = DateUtil.DateToWeek(p.createTime);
            if (timeOfWeek.equals(DateUtil.WEEK[0])) {
                phone_SUNDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[1])) {
                phone_MONDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[2])) {
                phone_TUESDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[3])) {
                phone_WEDNESDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[4])) {
                phone_THRUSDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[5])) {
                phone_FRIDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[6])) {
                phone_SATURDAY++;
            }


        }


        // Cells run Monday to Sunday, and cell 8 is the list size; for example three Monday calls
        // and one Sunday call show 3,0,0,0,0,0,1 and total 4. A record whose weekday matches no
        // entry still counts in the total.
        tx_phone_1.setText(phone_MONDAY + "");
        tx_phone_2.setText(phone_TUESDAY + "");
        tx_phone_3.setText(phone_WEDNESDAY + "");
        tx_phone_4.setText(phone_THRUSDAY + "");
        tx_phone_5.setText(phone_FRIDAY + "");
        tx_phone_6.setText(phone_SATURDAY + "");
        tx_phone_7.setText(phone_SUNDAY + "");
        tx_phone_8.setText(callphones.size() + "");

    }

    private TextView tx_checkin_1, tx_checkin_2, tx_checkin_3, tx_checkin_4, tx_checkin_5, tx_checkin_6, tx_checkin_7,
            tx_checkin_8;
    private TextView tx_phone_1, tx_phone_2, tx_phone_3, tx_phone_4, tx_phone_5, tx_phone_6, tx_phone_7, tx_phone_8;

    /**
     * Weekday tallies kept between calls; the load methods reset them only when records exist.
     */
    int phone_MONDAY, phone_TUESDAY, phone_WEDNESDAY, phone_THRUSDAY, phone_FRIDAY, phone_SATURDAY, phone_SUNDAY;
    int checkin_MONDAY, checkin_TUESDAY, checkin_WEDNESDAY, checkin_THRUSDAY, checkin_FRIDAY, checkin_SATURDAY,
            checkin_SUNDAY;

    /**
     * Same weekday counting as the phone method, applied to this week's check-ins by signTime and
     * written to the visit cells.
     */
    public void loadStatisticalOfCheckIn() {

        List<CheckinInfo> checks = checkinScene.queryAllCheckinInfo(DateUtil.getMondayOfThisWeek(),
                DateUtil.getSundayOfThisWeek());

        if (null == checks || checks.size() == 0) {
            return;
        }
        checkin_MONDAY = 0;
        checkin_TUESDAY = 0;
        checkin_WEDNESDAY = 0;
        checkin_THRUSDAY = 0;
        checkin_FRIDAY = 0;
        checkin_SATURDAY = 0;
        checkin_SUNDAY = 0;

        for (CheckinInfo p : checks) {
            String timeOfWeek = DateUtil.DateToWeek(p.signTime);
            if (timeOfWeek.equals(DateUtil.WEEK[0])) {
                checkin_SUNDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[1])) {
                checkin_MONDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[2])) {
                checkin_TUESDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[3])) {
                checkin_WEDNESDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[4])) {
                checkin_THRUSDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[5])) {
                checkin_FRIDAY++;
            } else if (timeOfWeek.equals(DateUtil.WEEK[6])) {
                checkin_SATURDAY++;
            }

        }


        tx_checkin_1.setText(checkin_MONDAY + "");
        tx_checkin_2.setText(checkin_TUESDAY + "");
        tx_checkin_3.setText(checkin_WEDNESDAY + "");
        tx_checkin_4.setText(checkin_THRUSDAY + "");
        tx_checkin_5.setText(checkin_FRIDAY + "");
        tx_checkin_6.setText(checkin_SATURDAY + "");
        tx_checkin_7.setText(checkin_SUNDAY + "");
        tx_checkin_8.setText(checks.size() + "");
    }

    /**
     * Funnel labels indexed by stage code; initView reads indexes 1 to 7, where 6 is the deal
     * label and 7 the after-sale label.
     */
    private final Integer[] FALETLABLES = {R.string.create_cus, R.string.create_cus, R.string.prim_comun,
            R.string.first_visit, R.string.intent_to, R.string.force_to, R.string.deal, R.string.after_sale,};

    /**
     * Pull-to-refresh starts a full SyncDataTask and at the same time asks for the team funnel,
     * using the filter IDs if a filter was chosen, otherwise all permission members.
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        // 下拉刷新
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            SyncDataTask task = new SyncDataTask(mMainActivity);
            task.setDataCallback(dataCallback);
            task.execute();

            // This local strs shadows the field of the same name.
            String[] strs;
            if (ms != null) {// 获取团队商机
                strs = ms;
            } else {
                strs = memberList2Array();
            }

            contactsScene.getTeamBiz(strs, new IndexHttpCallback(GET_TEAM_BIZ));

        }
    };
    /**
     * Null until a filter result arrives; afterwards the chosen IDs replace the all-member list in
     * refresh and sync requests.
     */
    private String[] ms;
    /**
     * IDs of all permission members, computed in onCreate.
     */
    String[] strs;

    /**
     * Starts the customer or contacts screen with request 8, so an OK result reaches
     * newCustomerSuccess in onActivityResult.
     */
    private void turnToActivity(Class<?> cls) {
        Intent intent = new Intent(mActivity, cls);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        startActivityWithSlideForResult(intent, 8);
    }

    /**
     * Builds the customer dialog and the card dialog from the label arrays; each listener's
     * positions follow its array order.
     */
    public void initDialog() {
        SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(mActivity, CREATE_DIALOG_LABLES);
        mCustomerDialog = new JTSelectableDialog(mActivity);
        mCustomerDialog.setListAdapter(adapter);
        mCustomerDialog.setOnItemClickListener(listener);
        SelectableAdapter<Integer> bizaAdapter = new SelectableAdapter<Integer>(mActivity, CREATE_DIALOG_BIZ_LABLES);
        mCardDialog = new JTSelectableDialog(mActivity);
        mCardDialog.setListAdapter(bizaAdapter);
        mCardDialog.setOnItemClickListener(bizListener);
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each listener dismisses its dialog before starting the chosen action.
            mCustomerDialog.dismiss();
            switch (position) {
                case 0:
                    // 进入客户编辑界面
                    turnToActivity(CustomerEditActivity.class);
                    MobclickAgentUtils.onEvent(getActivity(),"NewCustomer","新建客户");
                    break;
                case 1:
                    // Card scan with the new-customer flag set.
                    scandCard(true);
                    MobclickAgentUtils.onEvent(getActivity(),"ScanbusinesscardsAdd","扫描名片添加");
                    break;
                case 2:
                    // Card-folder creation is handed to the host through CreateCallback.
                    callback.newCustomerIndex();
                    MobclickAgentUtils.onEvent(getActivity(),"AddfromContacts","从名片夹添加");
                    break;
                case 3:
                    // 从通讯录导入
                    turnToActivity(ContactsSelectActivity.class);
                    MobclickAgentUtils.onEvent(getActivity(),"Importfromcontacts","从通讯录导入");
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener bizListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCardDialog.dismiss();
            switch (position) {
                case 0:// 拍照录入
                    // Camera capture without the new-customer flag.
                    scandCard(false);
                    MobclickAgentUtils.onEvent(getActivity(),"Photograph","拍照");
                    break;
                case 1:// 从相册导入
                    scandCardFromPic();
                    MobclickAgentUtils.onEvent(getActivity(),"Selectfromalbum","从相册选取");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads local data first, then local weekly counts, then asks the server for the tables;
     * showTable overwrites the cells of the shown page when a reply arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
        loadData();
        loadStatisticalOfPhone();
        loadStatisticalOfCheckIn();
        getTable();

    }

    /**
     * SyncDataTask result handler; both outcomes post their UI work through mHandler.
     */
    public DataCallback dataCallback = new DataCallback() {
        @Override
        public void onSuccess(Object object) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshScrollView.onRefreshComplete();
                    loadData();
                    // This fragment also receives the sync event in onBusEvent and requests the
                    // team funnel again.
                    NoteApplication.bus.post(BusEvent.Sync_Bus_Event);
                    // The toast, pager resize, version check, mobile fill-in and customer check
                    // run only while the fragment is visible.
                    if (isVisible()) {
                        Toast.makeText(mActivity, getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
                        // Replaces the three-fifths height from initViewpager with 250 dp plus the
                        // funnel bitmap height.
                        shapedVp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dip2px(250.0F) + mFunnelShapedViewOfMe.getmBaseBitmapHeight()));
                        if (!StringUtils.isEmpty(version)) {
                            String lastCheckVersionTime = SharedPreferencesUtil.getInstance().getString(mActivity,
                                    "check_version_time");

                            // 当天已检查过版本则不再检查
                            if (StringUtils.isEmpty(lastCheckVersionTime)
                                    || !lastCheckVersionTime.equals(DateUtil.formatToChinaDate(new Date().getTime()))) {
                                new MeScene(mMainActivity).detectVersion(new IndexHttpCallback(CHECK_VERSION),
                                        version);
                            }
                        }
                        // Fills the account's mobile from the local member record when the account
                        // has none.
                        if (TextUtils.isEmpty(Account.getAccount(mActivity).getMobile())) {
                            Member member = contactsScene.queryMemberById(Account.getAccount(mActivity).getUid());
                            if (member != null) {
                                Account.getAccount(mActivity).setMobile(member.getMobile());
                            }
                        }
                        checkCustomer();
                    }
                }
            });
        }

        @Override
        public void onFail(String errorMsg) {
            Logger.d("kami", "onFail = " + errorMsg);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            });
        }
    };

    /**
     * Reserves a new id and a photo path, then asks the camera to write the picture to that file
     * through EXTRA_OUTPUT. The id, path and flag go to mIndexCardCallback before launch so the
     * result can find the file.
     */
    private void scandCard(boolean isNewCustomer) {
        // 从照片名片获取图片路径
        String mTempBizcardId = StringUtils.getUUID();// 名片id
        String mBizcardPath = ImageManager.getPhotoPath(mActivity, "businessCard", mAccount.getUid(),
                mTempBizcardId);

        File bizcardFile = new File(mBizcardPath);
        Uri bizcardUri = Uri.fromFile(bizcardFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);

        mIndexCardCallback.setIndexCardInfo(mTempBizcardId, mBizcardPath, isNewCustomer);
        // Started on the activity with request 1, so the activity's onActivityResult receives it,
        // not this fragment's.
        mActivity.startActivityForResult(intent, 1);

    }

    /**
     * Same setup as scandCard for a gallery pick, with the new-customer flag off and request 2
     * started on the activity.
     */
    private void scandCardFromPic() {
        String mTempId = StringUtils.getUUID();
        String mImagePath = ImageManager.getPhotoPath(mActivity, "businessCard", mAccount.getUid(),
                mTempId);
        mIndexCardCallback.setIndexCardInfo(mTempId, mImagePath, false);

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        mActivity.startActivityForResult(intent, 2);
    }

    /**
     * Called from onResume and for message bus events; the body is empty here.
     */
    @Override
    public void refreshUI() {
    }

    /**
     * Null IDs ask for the personal table, online as GET_TABLE_ME or offline through getTableList.
     * Non-null IDs ask for the team table only when the network is up; offline nothing is
     * requested.
     */
    private void getTelAndVisterCount(String[] uids, int type) {
        if (uids == null) {
            if (HttpUtils.isNetworkAvaiable(mMainActivity)) {
                new FrameScenes(mMainActivity).getTableListOnline(uids, type, new IndexHttpCallback(GET_TABLE_ME));
            } else {
                new FrameScenes(mMainActivity).getTableList();
            }
        } else {
            if (HttpUtils.isNetworkAvaiable(mMainActivity)) {
                new FrameScenes(mMainActivity).getTableListOnline(uids, type, new IndexHttpCallback(GET_TABLE_TEAM));
            }
        }
    }

    /**
     * Requests the personal table, then the team table for all permission members.
     */
    private void getTable() {
        getTelAndVisterCount(null, 0);
        String[] strs = memberList2Array();
        getTelAndVisterCount(strs, 1);
    }

    /**
     * Last server tables per page; null until a reply, and showTable returns early on null.
     */
    private List<TableInfo> mTableOfMe;
    private List<TableInfo> mTableOfTeam;

    /**
     * Fills the visit and phone cells from the server's table of the page shown, a row per typeName.
     */
    private void showTable() {
        List<TableInfo> table = currentTab == 1 ? mTableOfTeam : mTableOfMe;
        if (table == null) {
            return;
        }
        for (TableInfo t : table) {
            // A row whose typeName is 电话 fills the phone cells, any other row fills the visit
            // cells; a later row of the same kind overwrites an earlier one.
            TextView[] cells = "电话".equals(t.getTypeName())
                    ? new TextView[]{tx_phone_1, tx_phone_2, tx_phone_3, tx_phone_4, tx_phone_5, tx_phone_6, tx_phone_7, tx_phone_8}
                    : new TextView[]{tx_checkin_1, tx_checkin_2, tx_checkin_3, tx_checkin_4, tx_checkin_5, tx_checkin_6,
                    tx_checkin_7, tx_checkin_8};
            // Values follow the cell order: Monday to Sunday, then the total.
            int[] nums = {t.getMondayNum(), t.getTuesdayNum(), t.getWednesdayNum(), t.getThursdayNum(), t.getFridayNum(),
                    t.getSaturdayNum(), t.getSundayNum(), t.getTotalCount()};
            for (int i = 0; i < cells.length; i++) {
                cells[i].setText(nums[i] + "");
            }
        }
    }

    /**
     * Collects member IDs in query order; no permission members gives an empty array.
     */
    private String[] memberList2Array() {
        List<Member> ms = PermissionScene.getInstance(mMainActivity).queryAllPermMembers();
        String[] strs = new String[ms.size()];
        for (int i = 0; i < ms.size(); i++) {
            strs[i] = ms.get(i).id;
        }
        return strs;
    }

    /**
     * Message events only call refreshUI; a sync event refreshes the team funnel.
     */
    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        if (busEvent == BusEvent.Message_Bus_Event || busEvent == BusEvent.Message_Count_Bus_Event) {
            refreshUI();
        } else if (busEvent == BusEvent.Sync_Bus_Event) {
            // Sync events use the filtered ms when chosen, else all permission members as now
            // synced. isAdded avoids requests after detach.
            if (isAdded()) {
                contactsScene.getTeamBiz(ms != null ? ms : memberList2Array(), new IndexHttpCallback(GET_TEAM_BIZ));
            }

        }
    }

    /**
     * One callback class for every request; the kind fixed at construction picks the branch, and
     * only a retCode of 1 is treated as usable data.
     */
    private class IndexHttpCallback extends BaseHttpCallBack {

        private int request;

        public IndexHttpCallback(int request) {
            super(mActivity);
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int retCode, HttpResponseBaseInfo infoResult) {
            super.onHttpSuccess(retCode, infoResult);

            HttpResponseStringInfo responseStringInfo = (HttpResponseStringInfo) infoResult;
            switch (request) {
                case CHECK_CUSTOMER:
                    // The data holds a customer id; the customer, its opportunities and their
                    // tasks are deleted locally.
                    if (responseStringInfo.getRetCode() == 1
                            && !StringUtils.isEmpty(responseStringInfo.getData())) {
                        contactsScene.delCustomerById(responseStringInfo.getData());
                        BizScene bizScene = new BizScene(mActivity);
                        List<Biz> bizs = bizScene.queryBizsByCustomer(responseStringInfo.getData());
                        Logger.e("bizs", bizs.size() + "sdf");
                        if (bizs != null && bizs.size() != 0) {
                            for (Biz biz : bizs) {
                                new BizScene(mActivity).deleteBizById(biz.id);
                                TaskScene.getInstance(mActivity).deleteTaskByBizId(biz.id);
                            }
                        }

                    }
                    break;
                case GET_TEAM_BIZ:
                    if (responseStringInfo.getRetCode() == 1 && !StringUtils.isEmpty(responseStringInfo.getData())) {
                        String result = responseStringInfo.getData();
                        // A TypeToken carries the generic List<TeamBiz> type so Gson can build the
                        // list from the JSON array.
                        List<TeamBiz> teamBizs = new Gson().fromJson(result, new TypeToken<List<TeamBiz>>() {
                        }.getType());
                        initTeamData(teamBizs);
                    }
                    break;
                case GET_TABLE_ME:
                case GET_TABLE_TEAM:
                    if (responseStringInfo.getRetCode() == 1 && !StringUtils.isEmpty(responseStringInfo.getData())) {
                        List<TableInfo> table = new Gson().fromJson(responseStringInfo.getData(),
                                new TypeToken<List<TableInfo>>() {
                                }.getType());
                        // Both table kinds share one branch; a reply for the page not shown is
                        // cached and drawn when the user switches to it.
                        if (request == GET_TABLE_ME) {
                            mTableOfMe = table;
                        } else {
                            mTableOfTeam = table;
                        }
                        showTable();
                    }
                    break;
                case CHECK_VERSION:
                    if (responseStringInfo.getRetCode() == 1) {
                        VersionInfo versionInfo = GsonUtil.json2obj(responseStringInfo.getData(), VersionInfo.class);
                        // On a new version, stores today's date and shows the update popup
                        // anchored on the pager.
                        if (versionInfo.getHasNew()) {// 如果有新版本
                            // 记录检查版本的时间，当天不再检测新版本
                            SharedPreferencesUtil.getInstance().put(mActivity, "check_version_time",
                                    DateUtil.formatToChinaDate(new Date().getTime()));
                            new CheckVersionPop(mActivity, versionInfo.getUpdateUrl(), versionInfo.getContent())
                                    .showPop(shapedVp);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onHttpFailtrue(int errorNo, Throwable error, HttpResponseBaseInfo responseContent) {
            super.onHttpFailtrue(errorNo, error, responseContent);
            // Only a failed team funnel request is handled here: it resets the team page to zero
            // counts with empty names for codes 1 to 7 and shows an error toast.
            if (request == GET_TEAM_BIZ) {
                List<TeamBiz> tbs = new ArrayList<TeamBiz>();
                for (int i = 1; i < 8; i++) {
                    tbs.add(new TeamBiz(i, "", 0, "0"));
                }
                initTeamData(tbs);
                ToastUtil.makeText(mMainActivity, R.string.error_message_http);
            }
        }
    }

    /**
     * Dispatches on item.type: 1 to 3 open FragmentActivity with that type (1 needs the
     * customer-add permission), 4 opens check-in, 5 the team report, 6 the salesperson report, and
     * 7 expands or collapses the grid.
     */
    class HeadOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            HeadItem.Item item = adapter.getItem(position);
            switch (item.type) {
                case 1:
                    if (PermissionFunc.hasCustomerAddPermission(true)) {// 添加客户
                        Intent intentb = new Intent(mActivity, FragmentActivity.class);
                        intentb.putExtra("fragment_type", item.type);
                        startSlideActivity(intentb);
                    }
                    break;

                case 2:
                    Intent intent = new Intent(mActivity, FragmentActivity.class);
                    intent.putExtra("fragment_type", item.type);
                    startSlideActivity(intent);
                    break;
                case 3:
                    Intent bizIntent = new Intent(mActivity, FragmentActivity.class);
                    bizIntent.putExtra("fragment_type", item.type);
                    startSlideActivity(bizIntent);
                    break;
                case 4:
                    if (PermissionFunc.hasCheckinAddPermission(true)) {// 跳转到签到
                        Intent checkinIntent = new Intent(mActivity, CheckinActivity.class);
                        startSlideActivity(checkinIntent);
                        MobclickAgentUtils.onEvent(getActivity(),"Registration","签到");
                    }

                    break;
                case 5:
                    if (PermissionFunc.hasTeamsaleListPermission(true)) {// 跳转团队
                        Intent teamIntent = new Intent(mActivity, TeamDataActivity.class);
                        mActivity.startActivity(teamIntent);
                        MobclickAgentUtils.onEvent(mActivity,"TeamSalesReport","团队销售报表");
                    }

                    break;
                case 6:
                    if (PermissionFunc.hasSaleassessListPermission(true)) {// 跳转到销售人员报表
                        Intent salemanIntent = new Intent(mActivity, SalesPerTableActivity.class);
                        mActivity.startActivity(salemanIntent);
                    }

                    break;
                case 7:

                    // The row's holder is stored as the view tag by HeadAdaper and gives the arrow
                    // image to rotate.
                    HeadAdaper.ViewHolder vh = (HeadAdaper.ViewHolder) view.getTag();
                    if (headLayout.isOpen()) {
                        rotateyAnimClose(vh.imageView);
                        headLayout.setClose();

                    } else {
                        rotateyAnimOpen(vh.imageView);
                        headLayout.setOpen();

                    }

                    break;

            }
        }
    }

    /**
     * Pages are the views themselves: instantiateItem adds the view at index 0 and returns it as
     * the key, so isViewFromObject compares by identity.
     */
    private final class MyPagerAdapter extends PagerAdapter {
        private List<View> views = null;

        public MyPagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // After setViews shrinks the list, a destroy for an old position past the end is
            // ignored.
            if (views.size() > position) {
                View view = views.get(position);
                ViewPager vp = (ViewPager) container;
                vp.removeView(view);
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Object ret = null;
            // Positions past the list return null and add nothing.
            if (views.size() > position) {
                View view = views.get(position);
                ViewPager vp = (ViewPager) container;
                vp.addView(view, 0);
                ret = view;
            }
            return ret;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
