/*
 * Base fragment for the contact-style screens: it shows a sticky-header list with a side index
 * bar, and a subclass supplies the header adapter. onCreate attaches a floating letter overlay to
 * the window, and onDestroy removes it. initView wires the list, the bar, the listeners and the
 * context menu, but only if registerForContextMenu() was called before the view was built. A click
 * on a row opens a detail screen chosen by the row's type. A click on a group Dict rebuilds and
 * sorts the customer list for that group in place. The HttpCallback methods turn a JSON reply into
 * extras for the opportunity detail screen, or sign the user out when the token is invalid.
 */
package com.bellatro.teamoa.contacts.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.ui.BaseFragment;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.ui.BizcardEditActivity;
import com.bellatro.teamoa.contacts.adapter.CustomerAdapter;
import com.bellatro.teamoa.contacts.adapter.CustomerGroupListAdapter;
import com.bellatro.teamoa.contacts.adapter.PhoneAdapter;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.MakeCallUtil;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.bellatro.teamoa.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 抽象的带索引列表碎片页面类
 */
public abstract class BaseContactsListFragment extends BaseFragment implements
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener, AdapterView.OnItemClickListener, HttpCallback {

    private static final String TAG = BaseContactsListFragment.class.getSimpleName();

    /**
     * Both context-menu items carry this group id; onContextItemSelected handles only items in
     * this group and returns false for all others.
     */
    private static final int CONTACTS_MENU_GROUP_ID = 101;
    /**
     * Created in initView. startActivityWithSlide dismisses it if it is showing, so opening any
     * detail screen also closes the dialog.
     */
    protected JTSelectableDialog mSelectDialog;

    protected StickyListHeadersListView mListView;
    // 索引查询相关
    private StickyListHeadersAdapter mAdapter;
    protected SideBar mIndexBar;
    /**
     * Letter overlay the SideBar shows while the user drags. It is added straight to the
     * WindowManager rather than to the fragment's layout, so only onDestroy removes it.
     */
    private TextView mDialogText;
    private WindowManager windowManager;

    public RelativeLayout llDiplayGroup;
    public TextView tvgroup;
    public ImageView img_arrow;
    public TextView customerCount;
    public CustomerGroupListAdapter customerGroupListAdapter;
    public TextView tvSelect;
    public TextView all_selected;
    /**
     * Customers of the group picked last, rebuilt on every Dict click and shared with tempList.
     */
    public List<Customer> customers;
    public CustomerAdapter mListAdatper;
    /**
     * Group Dict clicked last. An id of "0" selects the customers with no groupId.
     */
    public Dict di;
    // 联系人场景
    private ContactsScene contactsScene;
    private ContactsScene mContactsScene;
    /**
     * Group entries. onItemClick indexes this list by the clicked position, so its order must
     * match the adapter's rows whenever Dict rows are shown.
     */
    public List<Dict> dicts;
    public boolean isExpand = false;
    /**
     * Opportunity clicked last. onHttpSuccess puts it into the intent it builds, so a row click
     * must come before the reply.
     */
    private Opportunity opportunity;
    /**
     * Read only in initView, so registerForContextMenu() must be called before onCreateView to
     * take effect. onDestroy sets it back to false.
     */
    private boolean registerContextMenu;
    public RelativeLayout group_label;
    public View view_line;
    /**
     * initView does not look up lnEmt, txEmt1 or txEmt2, so they must be assigned before a group
     * with no customers is picked.
     */
    public LinearLayout lnEmt;
    public TextView txEmt1;
    public TextView txEmt2;
    protected LinearLayout empty_layout;
    protected Dialog mPhoneDialog;
    /**
     * Starts as an empty list in onCreate. After a group pick it refers to the same list object as
     * customers, not to a copy.
     */
    public List<Customer> tempList;
    /**
     * pools and calls are rebuilt by onHttpSuccess only when the reply holds the matching array;
     * otherwise they keep their previous value, which may be null.
     */
    private ArrayList<Opportunity> pools;
    private ArrayList<String> calls;
    /**
     * Callback contract that passes a card's uuid, its name JSON, a verification flag and a Dict
     * to whoever implements it.
     */
    public interface BizCardCallback {
        void setBizCardInfo(String uuid, String nameJson, boolean isVerify, Dict dict);
    }

    /**
     * Fetches the contacts scene and builds the overlay window params. WRAP_CONTENT sizes the
     * overlay to the letter. The NOT_TOUCHABLE and NOT_FOCUSABLE flags let touches and key input
     * reach the list underneath, and TRANSLUCENT allows a see-through background.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContactsScene = ContactsScene.getInstance(mActivity);
        windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // 用来存储数据用
        tempList = new ArrayList<Customer>();
        // Inflated with no parent because the view is attached to the window directly. It starts
        // INVISIBLE, and the SideBar shows it.
        mDialogText = (TextView) View.inflate(mActivity, R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        windowManager.addView(mDialogText, lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views and installs the subclass adapter. The context-menu flag is checked before
     * the adapter is set, so the flag must already be set when the view is created.
     */
    private void initView(View view) {
        mListView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
        mIndexBar = (SideBar) view.findViewById(R.id.sideBar);
        llDiplayGroup = (RelativeLayout) view.findViewById(R.id.llDiplayGroup);
        tvgroup = (TextView) view.findViewById(R.id.tvgroup);
        img_arrow = (ImageView) view.findViewById(R.id.img_arrow);
        customerCount = (TextView) view.findViewById(R.id.customerCount);
        tvSelect = (TextView) view.findViewById(R.id.tvSelect);
        all_selected = (TextView) view.findViewById(R.id.all_selected);
        view_line = view.findViewById(R.id.view_line);
        group_label = (RelativeLayout) view.findViewById(R.id.group_label);

        // 这里是否注册上下文菜单
        if (registerContextMenu) {
            registerForContextMenu(mListView);
        }
        empty_layout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // Each onCreateView asks the subclass for a fresh adapter, which becomes the list's first
        // adapter. A group click later replaces it with a CustomerAdapter.
        mAdapter =getHeadersAdapter();

        mListView.setOnItemClickListener(this);
        mListView.setOnStickyHeaderChangedListener(this);
        mListView.setOnStickyHeaderOffsetChangedListener(this);
        // 是否允许分组吸附效果
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);

        mListView.setAdapter(mAdapter);

        mIndexBar = (SideBar) view.findViewById(R.id.sideBar);
        mIndexBar.setTextView(mDialogText);
        // The SideBar gets the plain ListView wrapped inside the sticky list, which it uses to
        // jump to a letter's position.
        mIndexBar.setListView(mListView.getWrappedList());

        mSelectDialog = new JTSelectableDialog(mActivity);
    }

    /**
     * 子类实现
     */
    protected abstract StickyListHeadersAdapter getHeadersAdapter();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 子类实现
     */
    public void operateHeaderRightButton() {

    }

    /**
     * 操作联系人(子类实现)
     */
    protected void operateContextMenu(AdapterView.AdapterContextMenuInfo info){

    }

    /**
     * @param l
     *            The StickyListHeadersListView that is listening.
     * @param header
     *            The current sticky header view.
     * @param itemPosition
     *            The current position of the sticky header.
     * @param headerId
     *            The current header ID of the sticky header.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // Restores full opacity when a new header becomes sticky, undoing any fade left from the
        // previous header being pushed out.
        header.setAlpha(1);
    }// onStickyHeaderChanged

    /**
     * @param l
     *            The StickyListHeadersListView that is listening.
     * @param header
     *            The sticky header view for the sticky header.
     * @param offset
     *            The current offset to the top of the
     *            StickyListHeadersListView. This offset is not equal to
     *            getHeaderOverlap just because the top-most header might not be
     *            flush with the top of the ListView yet (half of this header is
     *            "pushing" it up). When animating a header transition this
     *            value might be interresting for custom animations.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // setAlpha exists only from API 11. @TargetApi only silences the lint warning, so the
        // runtime check is what guards older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Fades the header as it is pushed up. On a 60 px header an offset of 30 gives alpha
            // 0.5, and 60 gives 0. The float cast matters: integer division 30/60 would give 0 and
            // leave the alpha at 1.
            header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
        }
    }// onStickyHeaderOffsetChanged

    protected void showIndexBar(boolean show) {
        // GONE, rather than INVISIBLE, also frees the bar's width for the list.
        mIndexBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected <T> void sort(List<T> ts) {
        // Sorts in place. Collections.sort is stable, so items the comparator treats as equal keep
        // their current order.
        Collections.sort(ts, new NameComparator<T>());
    }

    /**
     * Reads t1's type and casts t2 to the same type, so both arguments must be of one type. Mixing
     * types would throw ClassCastException.
     */
    private class NameComparator<T> implements Comparator<T> {

        @Override
        public int compare(T t1, T t2) {
            String name1, name2;
            if (t1 instanceof Contacts) {
                Contacts c1 = (Contacts) t1;
                Contacts c2 = (Contacts) t2;
                name1 = c1.getFullName();
                name2 = c2.getFullName();
            } else if (t1 instanceof BizCard) {
                BizCard bc1 = (BizCard) t1;
                BizCard bc2 = (BizCard) t2;
                name1 = bc1.getFullName();
                name2 = bc2.getFullName();
            } else if (t1 instanceof Opportunity) {
                Opportunity op1 = (Opportunity) t1;
                Opportunity op2 = (Opportunity) t2;
                name1 = op1.getFullName();
                name2 = op2.getFullName();
            } else {
                // Any other type compares as equal, so a list of such items keeps its order.
                return 0;
            }
            // A null name is treated as an empty string, so the later length and substring calls
            // cannot fail.
            name1 = name1 != null ? name1 : "";
            name2 = name2 != null ? name2 : "";

            // intercept
            int name1Length = name1.length();
            int name2Length = name2.length();

            // Only the first two characters count: "Smith" becomes "Sm", a one-character name
            // stays whole and an empty name stays empty. Names sharing their first two characters
            // compare equal and keep their relative order.
            name1 = name1.substring(0, name1Length > 1 ? 2 : name1Length);
            name2 = name2.substring(0, name2Length > 1 ? 2 : name2Length);

            // get pinyin
            name1 = PinyinUtil.getPinyin(name1).toUpperCase(Locale.US);
            name2 = PinyinUtil.getPinyin(name2).toUpperCase(Locale.US);
            return name1.compareTo(name2);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in onCreate, through a freshly looked-up WindowManager. It
        // then clears the context-menu flag, so a recreated view registers the menu only if a
        // caller asks again.
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(mDialogText);
        unregisterForContextMenu();
    }

    public void registerForContextMenu() {
        registerContextMenu = true;
    }

    public void unregisterForContextMenu() {
        registerContextMenu = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's data object, not its view, decides which screen opens; each branch tests the
        // object's type.
        Object data = ((Adapter) parent.getAdapter()).getItem(position);
        Intent intent = new Intent();

        if (data instanceof Customer) {// 联系人
            // Customer and BizCard rows open only if the permission check passes. Member and
            // Opportunity rows open with no check.
            if (PermissionFunc.hasCustomerViewPermission(true)) {
                Customer customer = (Customer) data;
                intent.setClass(mActivity, CustomerEditActivity.class);
                intent.putExtra("bellatro.intent.extra.CONTACT", customer);
                System.err.println(customer.toString());
                startActivityWithSlide(intent);
            }
        } else if (data instanceof Member) {// 成员
            Member member = (Member) data;

            intent.setClass(mActivity, ContactProfileActivity.class);
            intent.putExtra("bellatro.intent.extra.CONTACT", member);
            startActivityWithSlide(intent);
        } else if (data instanceof BizCard) { // 名片
            if (PermissionFunc.hasBizcardViewPermission(true)) {
                BizCard card = (BizCard) data;
                intent.setClass(mActivity, BizcardEditActivity.class);
                intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", card);
                intent.setAction("bellatro.intent.action.UPDATE");
                startActivityWithSlide(intent);
            }
        }
        else if (data instanceof Opportunity) { // 商机卡片
            // Kept in the field so onHttpSuccess can attach the same opportunity to the detail
            // intent it builds.
            opportunity = (Opportunity) data;
            Intent intent1 = new Intent(mActivity,OpportunityDetailActivity.class);
            intent1.putExtra("bellatro.intent.action.OPPORTUNITY_DATA", opportunity);
            startActivityWithSlide(intent1);
        } else if (data instanceof Dict) {

            // A group row: marks it as the only selected Dict, filters all customers from the
            // scene by group, sorts them and swaps the list's adapter.
            di = (Dict) data;
            img_arrow.setImageResource(R.drawable.arrow_down_green);
            tvgroup.setText(di.getName());

            for (int i = 0; i < dicts.size(); i++) {
                dicts.get(i).isSelected = false;
            }

            // Clears every flag first, so exactly one Dict ends up selected even if an earlier
            // pick left another one set.
            dicts.get(position).isSelected = true;
            List<Customer> mCustomers = mContactsScene.queryCustomers();
            
            customers = new ArrayList<Customer>();

            // A real group id keeps the customers whose groupId equals it and skips those with a
            // null groupId. Id "0" keeps only the customers with a null groupId.
            if (!di.id.equals("0")) {
                Customer customer;
                for (int i = 0; i < mCustomers.size(); i++) {
                    customer = mCustomers.get(i);
                    if (customer.groupId != null) {
                        if (customer.groupId.equals(di.id)) {
                            customers.add(customer);
                        }
                    }
                }
	            }else{
	                Customer customer;
	                for (int i = 0; i < mCustomers.size(); i++) {
	                    customer = mCustomers.get(i);
	                    if (customer.groupId == null) {
	                        customers.add(customer);
	                    }
	                }
            }
            // Sorted before the list is shared with tempList and before it is handed to the
            // adapter, so both see the sorted order.
            sort(customers);

            // 用来存储每个数据
            tempList = customers;

	            // With no matches, the empty layout with the no-customers text replaces the list,
	            // and the group label is hidden.
	            if (customers.size() == 0) {
	                empty_layout.setVisibility(View.VISIBLE);
	                lnEmt.setVisibility(View.GONE);
	                txEmt2.setVisibility(View.GONE);
	                txEmt1.setText(getString(R.string.group_no_customer_yet));
	                mListView.setVisibility(View.GONE);
	                // 隐藏标题
	                group_label.setVisibility(View.GONE);
	            } else {
	                // 有值
	                empty_layout.setVisibility(View.GONE);
	                mListView.setVisibility(View.VISIBLE);
	                // 隐藏标题
	                group_label.setVisibility(View.GONE);
	                view_line.setVisibility(View.GONE);
	                showIndexBar(true);
	                // The adapter is built over the customers list itself, and the tel and message
	                // listeners are attached before it is set on the list.
	                mListAdatper = new CustomerAdapter(mActivity, customers);
	                mListAdatper.mTelClickListener = onTelClickListener;
	                mListAdatper.mMessageCardClickListener = onMessageClickListener;
	                mListView.setAdapter(mListAdatper);
          	        }
	            // Collapses the expanded state after every group pick, whether or not the group
	            // has customers.
	            isExpand = false;
        }
    }

    /**
     * Collects up to three numbers: the mobile number, then homephone and officephone from the
     * extField JSON, skipping blank ones. Exactly one number is dialled directly. Otherwise a
     * bottom dialog lists the numbers, and with no numbers at all the dialog opens with an empty
     * list.
     */
    View.OnClickListener onTelClickListener = new View.OnClickListener() {

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void onClick(View v) {

            MobclickAgentUtils.onEvent(getActivity(), "Call", "拨打电话");
            Customer c = (Customer) v.getTag();
            if (c != null) {
                List<String> phones = new ArrayList();
                JSONObject jsonObject = null;
                String ext = c.extField;
                String homePhone = "";
                String officePhone = "";
                if (ext != null && !ext.equals("")) {
                    try {
                        // A malformed extField is logged and treated as having no extra numbers,
                        // so the mobile number can still be used.
                        jsonObject = new JSONObject(ext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonObject != null) {
                    // optString with a "" default means a missing key simply yields no number.
                    homePhone = jsonObject.optString("homephone", "");
                    officePhone = jsonObject.optString("officephone", "");
                }
                if (c.getMobilePhone() != null && !"".equals(c.getMobilePhone().trim())) {
                    phones.add(c.getMobilePhone());
                }
                if (homePhone != null && !"".equals(homePhone.trim())) {
                    phones.add(homePhone);
                }
                if (officePhone != null && !"".equals(officePhone.trim())) {
                    phones.add(officePhone);
                }
                if (phones.size() == 1) {
                    MakeCallUtil.makeCall(mActivity, getFragmentManager(), Account.getAccount(mActivity).mobile,
                            phones.get(0),c.id);
                } else {
                    // Full width and anchored to the bottom. An outside touch does not close it,
                    // so only Cancel or picking a number dismisses it.
                    mPhoneDialog = new Dialog(mActivity, android.R.style.Theme_Dialog);
                    mPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window dilogWindow = mPhoneDialog.getWindow();
                    dilogWindow.setGravity(Gravity.BOTTOM);
                    dilogWindow.setBackgroundDrawableResource(android.R.color.white);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    mPhoneDialog.setCanceledOnTouchOutside(false);
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.phone_dialog, null);
                    TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPhoneDialog.dismiss();
                        }
                    });
                    // This local shadows the mListView field, so only the dialog's own list gets
                    // the adapter and the click listener.
                    ListView mListView = (ListView) view.findViewById(R.id.phnone_list);
                    PhoneAdapter adapter = new PhoneAdapter(mActivity, phones);
                    mListView.setAdapter(adapter);
                    // The listener carries the customer so the call made from the dialog passes
                    // that customer's id.
                    mListView.setOnItemClickListener(new phoneItemClickListener(c));
                    mPhoneDialog.addContentView(view, params);
                    mPhoneDialog.show();
                }
            }
        }
    };
    /**
     * Opens the SMS composer addressed to the mobile number only, via an smsto: URI with an empty
     * body. Home and office numbers are not offered.
     */
    View.OnClickListener onMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            MobclickAgentUtils.onEvent(getActivity(), "Sendmessages", "发送短信");
            Customer c = (Customer) v.getTag();
            if (c != null) {
                Uri uri = Uri.parse("smsto:" + c.getMobilePhone());
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "");
                startActivity(it);
            }
        }
    };

    /**
     * Handles a pick in the phone dialog. It closes the dialog first and then calls the chosen
     * number, which the PhoneAdapter must return as a String.
     */
    class phoneItemClickListener implements AdapterView.OnItemClickListener {

        private Customer c;

        public phoneItemClickListener(Customer c) {
            this.c = c;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPhoneDialog.dismiss();
            String number = (String) ((Adapter) parent.getAdapter()).getItem(position);
            MakeCallUtil.makeCall(mActivity, getFragmentManager(), Account.getAccount(mActivity).mobile, number,c.id);
        }
    }

    /**
     * Every detail screen opened from this fragment passes through here, so the select dialog
     * never stays open behind the new screen.
     */
    @Override
    public void startActivityWithSlide(Intent intent) {
        super.startActivityWithSlide(intent);

        if (mSelectDialog != null && mSelectDialog.isShowing()) {
            mSelectDialog.dismiss();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both items share one group, so the group check in onContextItemSelected catches both.
        menu.add(CONTACTS_MENU_GROUP_ID, R.id.delete, Menu.NONE, R.string.delete);
        menu.add(CONTACTS_MENU_GROUP_ID, R.id.cancel, Menu.NONE, R.string.cancel);
        menu.setHeaderTitle(R.string.operation);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Claims items in its own group. Delete passes the pressed row's AdapterContextMenuInfo to
     * operateContextMenu, and Cancel is consumed with no action so the menu just closes. Items
     * from other groups return false without reaching super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean consumed = false;
        if (item.getGroupId() == CONTACTS_MENU_GROUP_ID) {
            consumed = true;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            switch (item.getItemId()) {
                case R.id.delete:
                    operateContextMenu(info);
                    break;
                case R.id.cancel:
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        }

        return consumed;
    }

    /*
     * 以下是查询客商名片动态 重写了HttpCallback接口方法 (non-Javadoc)
     * @see com.bellatro.teamoa.net.HttpCallback#onHttpSuccess(int,
     * com.bellatro.teamoa.net.response.HttpResponseBaseInfo)
     */
    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // Parses the reply's data string as a JSON object. Then it opens the opportunity detail
        // with the last clicked opportunity, its follow-up log and its call times. A reply that is
        // not a success goes to onHttpFailtrue with a null error.
        if (responseContent.isSuccess()) {
            // 返回正确
            JsonParser mParser = new JsonParser();
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject dataObject = mParser.parse(data).getAsJsonObject();

            JsonElement poologsElement = dataObject.get("poologs");

            // 商机跟进记录
            if (poologsElement != null) {
                JsonArray poologs = poologsElement.getAsJsonArray();
                pools = new ArrayList<Opportunity>();
                for (JsonElement jsonElement : poologs) {
                    Opportunity opportunity = new Opportunity();
                    JsonObject poolog = jsonElement.getAsJsonObject();
                    // Every poologs entry needs operTime and type, because Gson's get returns null
                    // for a missing key and getAsLong on null would throw.
                    long operTime = poolog.get("operTime").getAsLong();
                    int type = poolog.get("type").getAsInt();
                    opportunity.setOperTime(operTime);
                    opportunity.setType(type);
                    pools.add(opportunity);
                }
            }

            // 拨打电话记录
            JsonElement callElement = dataObject.get("callRecords");
            if(callElement!=null){
                JsonArray callRecords = callElement.getAsJsonArray();
                calls = new ArrayList<String>();
                for (JsonElement jsonElement : callRecords) {
                    JsonObject poolog = jsonElement.getAsJsonObject();
                    long callTime = poolog.get("createTime").getAsLong();
                    // Each createTime is stored as its decimal string because the extra is a
                    // string list.
                    calls.add(String.valueOf(callTime));
                }
            }
            // 数据解析完成
            Intent intent = new Intent(mActivity,OpportunityDetailActivity.class);
            intent.putExtra("bellatro.intent.action.OPPORTUNITY_DATA",opportunity);
            intent.putStringArrayListExtra("bellatro.intent.action.CALL_TIME",calls);
            intent.putExtra("bellatro.intent.action.POOL_LOG",pools);
            startActivityWithSlide(intent);
        }else{
            // Passes the same response on, so the failure path can read its error list.
            onHttpFailtrue(requestId,null,responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        // 失败
        if (!responseContent.isSuccess()) {
            // Reads only the first error, so a failed response must carry at least one. An
            // invalid-token message id shows a long toast and signs the user out; all other errors
            // are ignored.
            HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            if ("user.token.invalid".equals(id)) {
                Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                MeScene mMeScene = new MeScene(mActivity);
                mMeScene.signOut(mActivity);
            }

        }
    }

    @Override
    public void onFinish(int requestId) {

    }

	@Override
	public int getRequestId() {
		// Returns the fixed request id 0.
		return 0;
	}
}
