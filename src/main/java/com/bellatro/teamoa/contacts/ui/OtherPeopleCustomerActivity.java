/*
 * Lists another user's customers; the Contacts object in the intent names that user. init reads
 * the contact, requests the customers from the server and adds a floating letter view to the
 * window. initView then builds the sticky-header list and the side index bar. onHttpSuccess sorts
 * the reply, refills the shared list and swaps in a new adapter, and onDestroy removes the
 * floating view that init added.
 */
package com.bellatro.teamoa.contacts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.adapter.OthersContactsAdapter;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 查看别人的客户列表
 */
public class OtherPeopleCustomerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, HttpCallback {
    private TextView mDialogText;
    private StickyListHeadersListView mContactsView;
    private WindowManager windowManager;
    private SideBar mIndexBar;
    private OthersContactsAdapter mContactsAdapter;
    private JTHttpProxy proxy;
    /**
     * Each adapter is given this same list object, which is refilled in place. It starts empty, so
     * the empty layout shows until a reply arrives.
     */
    private List<Customer> mContactList = new ArrayList<Customer>();
    private Contacts mContacts;

    private FrameLayout contentLayout;
    private LinearLayout emptyLayout;
    private String path;
    private MeScene meScence;
    private ContactsScene mScene;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because initView reads mContacts for the title and hands
        // mDialogText to the index bar.
        init();
        initView();

    }

    @Override
    protected void onDestroy() {
        // Balances the addView in init. The overlay belongs to the window manager, not to the
        // activity's layout.
        windowManager.removeView(mDialogText);
        super.onDestroy();
    }

    private void initView() {
        setHeaderTitle(getString(R.string.somebodys_customer, mContacts.getFullName()));
        this.setHeaderLeftButtonAsBack();
        contentLayout = (FrameLayout) findViewById(R.id.other_content_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.other_empty_layout);
        mContactsView = (StickyListHeadersListView) findViewById(R.id.other_contacts);
        // This adapter starts on the empty list and is replaced once customers arrive.
        mContactsAdapter = new OthersContactsAdapter(this, mContactList);
        mContactsView.setOnStickyHeaderChangedListener(this);
        mContactsView.setOnStickyHeaderOffsetChangedListener(this);
        mContactsView.setDrawingListUnderStickyHeader(true);
        mContactsView.setAreHeadersSticky(true);
        mContactsView.setAdapter(mContactsAdapter);
        mContactsView.setOnItemClickListener(this);

        mIndexBar = (SideBar) findViewById(R.id.other_sideBar);
        // The side bar gets the floating text view and the wrapped inner list, not the
        // sticky-header wrapper.
        mIndexBar.setTextView(mDialogText);
        mIndexBar.setListView(mContactsView.getWrappedList());
        refreshUI(mContactList);
    }

    private void init() {
        mContacts = (Contacts) getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
        proxy = new JTHttpProxy(this);
        meScence = new MeScene(this);
        mScene = ContactsScene.getInstance(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay wraps its content, is neither touchable nor focusable and uses a translucent
        // pixel format, so touches pass through it to the activity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The request and the load dialog start here. onHttpSuccess and onHttpFailtrue both close
        // the dialog.
        mScene.getContactFromRemoteById(mContacts.id, this);
        getHelper().showSimpleLoadDialog();

        mDialogText = (TextView) View.inflate(this, R.layout.list_position, null);
        // The overlay starts invisible. It is added to the window once and stays attached until
        // onDestroy.
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, lp);
    }

    private void refreshUI(List<Customer> customers) {
        // A null or empty list shows the empty layout and hides the content, and any customer
        // reverses that.
        boolean show = customers == null || customers.size() <= 0;
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void showIndexBar(boolean show) {
        mIndexBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.other_contacts_fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PermissionFunc.hasCustomerViewPermission(true)) {
            // The item is taken from the clicked list's current adapter, so a replaced adapter is
            // handled. Nothing opens without the customer-view permission.
            Customer customer = (Customer) ((Adapter) parent.getAdapter()).getItem(position);
            Intent intent = new Intent();
            intent.setClass(this, CustomerEditActivity.class);
            // The editor opens with false for the IS_DEIT extra and the tapped customer as the
            // contact extra.
            intent.putExtra("bellatro.intent.action.IS_DEIT", false);
            intent.putExtra("bellatro.intent.extra.CONTACT", customer);
            startActivityWithSlide(intent);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // A header that has just become sticky is reset to fully opaque, which undoes any fade
        // from the offset callback.
        header.setAlpha(1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Fades the header as it is pushed. With a measured height of 40 and an offset of 10,
            // alpha is 1 - 10/40 = 0.75. The float cast stops the division from truncating to 0.
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }

    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        getHelper().dismissSimpleLoadDialog();
        // A non-success reply leaves the list as it was.
        if (responseContent.isSuccess()) {
            ArrayList<Customer> customers = mScene.getCustomerSuccess(responseContent);
            sort(customers);
            // The list is refilled in place, and a new adapter builds the index sections of its
            // rows.
            mContactList.clear();
            mContactList.addAll(customers);
            refreshUI(mContactList);
            mContactsAdapter = new OthersContactsAdapter(this, mContactList);
            mContactsView.setAdapter(mContactsAdapter);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        // A failure only closes the dialog, and the list keeps what it had, which is empty on the
        // first load.
        getHelper().dismissSimpleLoadDialog();
    }

    @Override
    public void onFinish(int requestId) {

    }

    @Override
    public int getRequestId() {
        return 0;
    }
}
