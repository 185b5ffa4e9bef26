/*
 * Lets the user filter the Biz records loaded from BizScene by typing, and opens the detail screen
 * for a tapped row. onCreate calls init to load the full list, then initView binds that list to
 * the adapter and attaches a TextWatcher to the search box. On each text change the watcher
 * rebuilds the shown list from search results, or restores the full list once the box is cleared.
 * The match covers each Biz's name and its customers' names and companies.
 */
package com.bellatro.teamoa.contacts.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.BizAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.ui.BizDetailActivity;
import com.bellatro.teamoa.contacts.scenes.Customer;

import java.util.ArrayList;
import java.util.List;

public class BizSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mBizList;

    private BizAdapter mBizAdapter;

    private List<Biz> mBizs;

    private LinearLayout mEmptyContent;

    private EditText search;

    private TextView cancelButton;

    /**
     * Created in init, which runs again whenever the search text is cleared.
     */
    BizScene mScene;

    /**
     * Holds the matches of the current search; search only appends to it, so the watcher clears it
     * before each new search.
     */
    private ArrayList<Biz> cacheDatasList = new ArrayList<Biz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_related_data;
    }

    /**
     * Requeries mBizs from the scene; calling it again replaces mBizs with a fresh list rather
     * than reusing the old one.
     */
    private void init() {
        mScene = new BizScene(this);
        mBizs = mScene.queryBizs();
    }

    private void initView() {
        mBizList = (ListView) findViewById(R.id.related_data);
        mEmptyContent = (LinearLayout) findViewById(R.id.empty_layout);

        search = (EditText) findViewById(R.id.checkin_search);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        setHeaderTitle(R.string.search);
        setHeaderLeftButtonAsBack();

        mBizAdapter = new BizAdapter(this, mBizs, "relate_biz");
        mBizList.setAdapter(mBizAdapter);
        mBizList.setOnItemClickListener(this);

        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.addTextChangedListener(mTextSearchInputWatcher);

        // The initial list and empty-state visibility follow whether the loaded list has any
        // entries.
        if (mBizs != null && mBizs.size() > 0) {
            mBizList.setVisibility(View.VISIBLE);
            mEmptyContent.setVisibility(View.GONE);
        } else {
            mBizList.setVisibility(View.GONE);
            mEmptyContent.setVisibility(View.VISIBLE);

        }

        // The empty-state button runs the same action as the header's right button.
        findViewById(R.id.emt_ln1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHeaderRightClick();
            }
        });
    }// end initView function

    /**
     * For each Biz it builds one text of its customers, each as full name, two spaces, then
     * company. Every entry is prefixed with ", " and substring(2) drops the first prefix, so
     * customers Ann of Acme and Bo of Brix give "Ann  Acme, Bo  Brix". The key must already be
     * lowercase, because only the Biz side is lowercased before the substring match.
     */
    private void search(String key) {
        List<Biz> bizList = new ArrayList<Biz>();
        String customer;
        List<Customer> customers;
        for (Biz biz : mBizs) {
            customers = biz.getCustomers();
            customer = "";
            if (customers != null && customers.size() > 0) {
                for (Customer c : customers) {
                    customer += ", " + c.getFullName() + "  " + c.company;
                }
                if (customer.length() > 0) {
                    customer = customer.substring(2);
                }
            }
            if (!biz.getName().toLowerCase().contains(key) && !customer.toLowerCase().contains(key)) {
                continue;
            }
            bizList.add(biz);
        }
        // Matches are appended, not assigned, so results from earlier searches remain unless the
        // caller clears the list first.
        cacheDatasList.addAll(bizList);
    }

    final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When nothing was loaded, typing only shows the empty layout and leaves the list
            // untouched.
            if (!mBizs.isEmpty()) {
                String key;
                cacheDatasList.clear();
                mBizAdapter.clear();
                if (s.length() > 0) {
                    // Text made only of spaces trims to an empty key, and contains("") is true, so
                    // every Biz matches.
                    key = String.valueOf(s).trim().toLowerCase();
                    search(key);
                    mBizAdapter.setBizs(cacheDatasList);
                }

                if (s.length() > 0) {
                    mEmptyContent.setVisibility(mBizAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // Clearing the box requeries the data through init and puts the full, fresh
                    // list back into the adapter.
                    init();
                    mEmptyContent.setVisibility(View.GONE);
                    mBizAdapter.clear();
                    mBizAdapter.setBizs(mBizs);
                }
                mBizAdapter.notifyDataSetChanged();
            } else {
                mEmptyContent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // The Biz comes from the row view's tag_data tag rather than from the position, so every
        // row view must carry it.
        Biz biz = (Biz) view.getTag(R.id.tag_data);
        JTIntent intent = new JTIntent(this, BizDetailActivity.class);
        intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
        startActivityWithSlide(intent);
    }// end onItemClick function
}
