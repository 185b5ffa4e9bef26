/*
 * Search screen that loads every customer, member, business and valid business card once at
 * creation, then filters them in memory on each keystroke. The source extra in the intent picks
 * the scope: "c" searches customers and members, "bizcard" searches cards, and any other value
 * searches customers, members and businesses. Matches are flattened into one list in which a
 * header string comes before each non-empty group. The same strings are recorded in groupkey, so
 * SearchListAdapter can draw those rows as headers and disable them. Tapping a data row opens the
 * detail or edit screen that matches the object's class.
 */
package com.bellatro.teamoa.index.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.ui.BizDetailActivity;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.bizcard.ui.BizcardDetailActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.ui.ContactProfileActivity;
import com.bellatro.teamoa.contacts.ui.CustomerEditActivity;
import com.bellatro.teamoa.index.adapter.SearchListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /*请求查看名片*/
    public static final int REQUEST_VIEW_CARD_IMAGE = 99;
    /*请求修改联系人*/
    public static final int REQUEST_OPEN_CONTACTS_EDIT = 98;

    /**
     * The activity itself, used as the Context inside the anonymous listeners, where this would
     * refer to the listener.
     */
    private SearchActivity mContext = this;

    private EditText mSearchInput;
    private TextView mEmptyView;
    private TextView cancelTextView;
    private ListView mListView;

    private SearchListAdapter mAdapter;
    private ArrayList<Object> originalDatasList = new ArrayList<Object>();
    /**
     * Shared by reference with the adapter: search writes results here and the adapter shows them
     * after notifyDataSetChanged.
     */
    private ArrayList<Object> CacheDatasList = new ArrayList<Object>();
    private List<Biz> bizList;
    private List<Customer> customerList;
    private List<Member> memberList;
    private List<BizCard> bizcardList;
    /**
     * Header strings currently present in CacheDatasList. The adapter holds the same list and uses
     * it to tell headers from data rows.
     */
    private List<String> groupkey = new ArrayList<String>();
    /**
     * Null when the intent has no such extra. The equals checks then fail and search falls through
     * to the default scope.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_list_activity;
    }

    private void initView() {
        setHeaderTitle(R.string.search);
        setHeaderLeftButtonAsBack();

        cancelTextView = (TextView) findViewById(R.id.cancel_button);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(mSearchInput);
                onBackPressed();
            }
        });
        mSearchInput = (EditText) findViewById(R.id.input_search);
        // Searching runs on every text change, so the done key only closes the keyboard and starts
        // nothing.
        mSearchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        //获取外部搜索调用的类型
        type = getIntent().getStringExtra("bellatro.intent.extra.SOURCE");
        if (!TextUtils.isEmpty(type)) {
            if ("c".equals(type)) {
                //哪部分搜索，更换hint内容
                mSearchInput.setHint(R.string.contacts_search_hint);
            } else if ("bizcard".equals(type)) {
                mSearchInput.setHint(R.string.bizcrad_search_hint);
            }
        }
        mSearchInput.addTextChangedListener(mTextSearchInputWatcher);
        mEmptyView = (TextView) findViewById(R.id.empty_no_data);
        mListView = (ListView) findViewById(R.id.list);
        //初始化数据
        initData();
        // Created after initData, so every source list exists before the first text change reaches
        // search.
        mAdapter = new SearchListAdapter(mContext, groupkey, CacheDatasList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mListViewOnItemClickListener);

    }

    //搜索Listview的Item监听事件
    private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            // Header rows are disabled and are Strings, so they match none of the branches below
            // and open nothing.
            Object bean = listView.getItemAtPosition(position);
            if (bean instanceof Customer) {
                //如果是客户
                Customer customer = (Customer) bean;
                // A customer opens the edit screen, while a member opens the read-only profile
                // screen.
                JTIntent jtIntent = new JTIntent(mContext, CustomerEditActivity.class);
                jtIntent.putExtra("bellatro.intent.extra.CONTACT", customer);
                startActivityWithSlide(jtIntent);
            } else if (bean instanceof Member) {
                //如果是成员
                Member member = (Member) bean;
                JTIntent jtIntent = new JTIntent(mContext, ContactProfileActivity.class);
                jtIntent.putExtra("bellatro.intent.extra.CONTACT", member);
                startActivityWithSlide(jtIntent);
            } else if (bean instanceof Biz) {
                Biz biz = (Biz) bean;
                JTIntent jtIntent = new JTIntent(mContext, BizDetailActivity.class);
                jtIntent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
                startActivityWithSlide(jtIntent);
            } else if (bean instanceof BizCard) {
                BizCard bizcard = (BizCard) bean;
                JTIntent jtIntent = new JTIntent(mContext, BizcardDetailActivity.class);
                jtIntent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
                startActivityWithSlide(jtIntent);
            }
        }
    };

    final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // originalDatasList holds customers, members, businesses and business cards. When it is
            // empty, no search runs and the empty view shows, whatever the source type.
            if (!originalDatasList.isEmpty()) {
                //清空控件里面数据
                CacheDatasList.clear();
                // The adapter holds these same two list objects, so mAdapter.clear empties them a
                // second time; this is harmless.
                groupkey.clear();
                mAdapter.clear();
                // The raw length is tested before trimming, so input of only spaces searches for
                // "". Every name contains "", so every record in scope is listed.
                if (s.length() > 0) {
                    // Trimmed and lowercased, and names are lowercased before comparing, so the
                    // match ignores case.
                    String target = String.valueOf(s).trim().toLowerCase();
                    search(target);
                }
                mAdapter.notifyDataSetChanged();
                // The no-data view appears only for non-empty input with no matches. Clearing the
                // field shows a blank list without it.
                if (s.length() > 0) {
                    mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 根据搜索来源以及key来搜索值
     *
     * @param target
     */
    private void search(String target) {
        // One list per kind. Kinds outside the source scope keep empty lists, so their groups are
        // skipped when the result is assembled below.
        List<Customer> cList = new ArrayList<Customer>();
        List<Member> mList = new ArrayList<Member>();
        List<Biz> bList = new ArrayList<Biz>();
        List<BizCard> bizcardL = new ArrayList<BizCard>();
        if ("c".equals(type)) {
            for (Customer customer : customerList) {
                // Both sides are lowercase, so a stored name "Planet" matches the target "lan".
                if (customer.chineseName.toLowerCase().contains(target)) {
                    cList.add(customer);
                }
            }
            for (Member member : memberList) {
                if (member.getName().toLowerCase().contains(target)) {
                    mList.add(member);
                }
            }

        } else if ("bizcard".equals(type)) {
            for (BizCard bizCard : bizcardList) {
                if (bizCard.getChineseName().toLowerCase().contains(target)) {
                    bizcardL.add(bizCard);
                }
            }
        } else {
            for (Customer customer : customerList) {
                if (customer.chineseName.toLowerCase().contains(target)) {
                    cList.add(customer);
                }
            }
            for (Member member : memberList) {
                if (member.getName().toLowerCase().contains(target)) {
                    mList.add(member);
                }
            }
            for (Biz biz : bizList) {
                if (biz.getName().toLowerCase().contains(target)) {
                    bList.add(biz);
                }
            }
        }
        //添加分组，如果客户分组里面有值就添加入内存中，分组使用String类型做分组，注意adapter里面得判断类型
        if ((cList.size() > 0) || (mList.size() > 0)) {
            groupkey.add(getString(R.string.main_buttom_bar_customer));
            CacheDatasList.add(getString(R.string.main_buttom_bar_customer));
        }
        // Customers are listed before members inside that shared group.
        CacheDatasList.addAll(cList);
        CacheDatasList.addAll(mList);
        //分组，业务
        if (bList.size() > 0) {
            groupkey.add(getString(R.string.business));
            CacheDatasList.add(getString(R.string.business));
        }
        CacheDatasList.addAll(bList);
        //分组，名片
        if (bizcardL.size() > 0) {
            groupkey.add(getString(R.string.bizcard));
            CacheDatasList.add(getString(R.string.bizcard));
        }
        // Example: 2 customer matches, no members and 1 business give five rows: a header, two
        // customers, a header, one business.
        CacheDatasList.addAll(bizcardL);

    }

    /**
     * 提取客户、成员、业务和名片数据
     */
    private void initData() {
        // Loaded once per activity instance, so changes made elsewhere after this point do not
        // show until the screen is created again.
        customerList = ContactsScene.getInstance(mContext).queryCustomers();
        memberList = ContactsScene.getInstance(mContext).queryMembers();
        BizScene bizScene = new BizScene(mContext);
        bizList = bizScene.queryBizs();
        BizcardScene bizcardScene = new BizcardScene(mContext);
        try {
            // If this throws, bizcardList is left empty.
            bizcardList = bizcardScene.queryValidBizcard();
        } catch (SQLException e) {
            e.printStackTrace();
            bizcardList = new ArrayList<BizCard>();
        }
        // This list only decides whether the watcher searches at all.
        originalDatasList.addAll(bizcardList);
        originalDatasList.addAll(customerList);
        originalDatasList.addAll(memberList);
        originalDatasList.addAll(bizList);
    }

    @Override
    public void finishWithSlide() {
        super.finishWithSlide();
    }

}
