/*
 * Shows a company directory as a drill-down list of departments and staff, with a horizontal
 * breadcrumb bar of the departments opened so far and a pinyin search box. The shared `list` backs
 * the row adapter and is refilled in place by refreshData for currentDepatment, or by
 * refreshAllData with search results. Tapping a department row appends it to listDeptItem and
 * descends into it, and tapping a breadcrumb trims the path back to that crumb. The fragment
 * registers on the application bus in onCreate and unregisters in onDestroy, and a sync event
 * reloads the current department.
 */
package com.bellatro.teamoa.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.teamoa.contacts.adapter.TeamUserAdapter;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.message.ui.MessageDetailActivity;
import com.bellatro.teamoa.permission.adapter.DeptItemAdapter;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.utils.MakeCallUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.views.HorizontalListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TeamUserFragment extends BaseFragmentWithTitleBar {

    private View v;
    /**
     * Backing data for TeamUserAdapter; it is cleared and refilled but never reassigned, so the
     * adapter only needs notifyDataSetChanged to see new contents.
     */
    private List<DepartStaff> list = new ArrayList<DepartStaff>();
    private ListView itemLv;
    private HorizontalListView deptItemHlv;

    private ContactsScene scene;

    private TeamUserAdapter adapter;
    private DeptItemAdapter deptItemAdapter;

    private View.OnClickListener contentListener;
    private View.OnClickListener qxListener;
    private View.OnClickListener telListener;
    private View.OnClickListener memberListener;
    private View.OnClickListener deptItemOnClick;

    // deptItem 根节点
    private Department rootDepart;
    /**
     * Breadcrumb path shared with deptItemAdapter, starting at rootDepart; it grows when a
     * department row is tapped and is cut from the tail when a crumb is tapped.
     */
    private List<Department> listDeptItem = new ArrayList<Department>();

    private View searchBtn;
    View searchLay;
    TextView cancelBtn;
    private View searchEmpty;
    private JTClearableEditText editSearch;
    private View searchTitle;

    // 记录当前显示得科室
    private Department currentDepatment;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        scene = ContactsScene.getInstance(mActivity);
        NoteApplication.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = super.onCreateView(inflater, container, savedInstanceState);
        initView(v);
        // Must run before initData, because the adapters are built from the listener fields and
        // would otherwise receive nulls.
        initOnClickListener();
        initData();
        return v;
    }

    @SuppressLint("NewApi")
    private void initView(View v) {
        setHeaderTitle(R.string.main_buttom_bar_customer);
        itemLv = (ListView) v.findViewById(R.id.item_lv);
        deptItemHlv = (HorizontalListView) v.findViewById(R.id.dept_item_hlv);
        searchBtn = v.findViewById(R.id.tv_search);
        searchLay = v.findViewById(R.id.search_layout);
        cancelBtn = (TextView) v.findViewById(R.id.cancel_button);
        searchEmpty = v.findViewById(R.id.search_empty);
        editSearch = (JTClearableEditText) v.findViewById(R.id.address_search);
        searchTitle = v.findViewById(R.id.search_title);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            private boolean isSearch;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text replaces the list with pinyin search results and hides the
                // breadcrumb bar; clearing the text reloads currentDepatment, so the user returns
                // to the department they were browsing before searching.
                if (s.length() > 0) {
                    isSearch = true;
                    searchEmpty.setVisibility(View.GONE);
                    String pinyin = StringUtils.getPinYin(s.toString());
                    List<DepartStaff> departStaffs = getSearchResult(pinyin);
                    refreshAllData(departStaffs);
                    deptItemHlv.setVisibility(View.GONE);
                } else {
                    isSearch = false;
                    refreshData();
                    deptItemHlv.setVisibility(View.VISIBLE);
                    searchEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected List<DepartStaff> getSearchResult(String pinyin) {


        return scene.querySearchDepartstaff(pinyin);
    }

    /**
     * Unlike refreshData, the list is replaced without a null check, so a null result would throw
     * in addAll.
     */
    private void refreshAllData(List<DepartStaff> dss) {
        list.clear();
        list.addAll(dss);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        // Hides the keyboard after leaving search mode; setSearch does the reverse by focusing the
        // field and showing the keyboard.
        getHelper().hideSoftInput(editSearch);
    }

    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    private void initData() {
        // Builds a root department that refreshData recognises by nodeLevel 0, so the top level is
        // loaded with queryFirstListDepartstaff instead of a per-department query.
        rootDepart = new Department();
        rootDepart.id = "-1";
        rootDepart.nodeLevel = 0;
        rootDepart.is_root = true;
        rootDepart.deptName = getResources().getString(R.string.root_filter_departname);
        currentDepatment = rootDepart;
        // Runs while adapter is still null, so no notification is sent; the adapter created next
        // starts from the already filled list.
        refreshData();
        adapter = new TeamUserAdapter(context, list, contentListener, memberListener, qxListener, telListener);

        listDeptItem.clear();
        listDeptItem.add(rootDepart);
        deptItemAdapter = new DeptItemAdapter(context, listDeptItem, deptItemOnClick);

        itemLv.setAdapter(adapter);
        deptItemHlv.setAdapter(deptItemAdapter);
    }

    private void initOnClickListener() {
        contentListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row's index into list comes from the R.id.tag_data tag; only Department rows
                // drill down, and other rows are ignored by this listener.
                int position = (Integer) v.getTag(R.id.tag_data);
                if (list.get(position) instanceof Department) {
                    currentDepatment = (Department) list.get(position);
                    listDeptItem.add(currentDepatment);
                    deptItemAdapter.notifyDataSetChanged();
                    // Scrolls the breadcrumb bar using the new department's nodeLevel as the item
                    // position.
                    deptItemHlv.setSelection(currentDepatment.nodeLevel);
                    refreshData();
                    itemLv.setSelection(0);

                }
            }
        };
        memberListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.tag_data);
                // Member rows open the profile screen with the Member passed in the intent extra.
                if (list.get(position) instanceof Member) {
                    Intent intent = new Intent(context, ContactProfileActivity.class);
                    intent.putExtra("bellatro.intent.extra.CONTACT", (Member) list.get(position));
                    startActivity(intent);
                }
            }
        };

        qxListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These action buttons carry the Member itself as the plain tag rather than a
                // position, and a view without a tag does nothing.
                Member m = (Member) v.getTag();
                if (m != null) {
                    Intent it = new Intent(mActivity, MessageDetailActivity.class);
                    it.putExtra("extra_type", 1);
                    it.putExtra("extra_id", m.getEasemobUserName());
                    startActivityWithSlide(it);
                }

            }
        };

        telListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Member m = (Member) v.getTag();
                if (m != null) {
                    // Places a call from the signed-in account's mobile number to the member's
                    // mobile number.
                    MakeCallUtil.makeCall(
                            context,
                            getFragmentManager(),
                            Account.getAccount(context).mobile,
                            m.getMobile(), null);
                }

            }
        };

        deptItemOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with path [root, A, B, C], tapping index 1 collects [B, C], removes
                // them, and makes A current.
                int position = (Integer) v.getTag(R.id.title_tv);
                // Entries after the tapped index are gathered into a separate list before removal,
                // so the loop never reads a list that is shrinking under its index.
                List<Department> listTemp = new ArrayList<Department>();
                for (int i = position + 1; i < listDeptItem.size(); i++) {
                    listTemp.add(listDeptItem.get(i));
                }
                listDeptItem.removeAll(listTemp);
                deptItemAdapter.notifyDataSetChanged();
                // Read after trimming, so the tapped crumb is now the last entry of the path.
                currentDepatment = listDeptItem.get(position);
                refreshData();
                itemLv.setSelection(0);
            }
        };


    }

    private void refreshData() {
        List<DepartStaff> dss = null;
        // Level 0 means the synthetic root, which has no real department to query.
        if (currentDepatment.nodeLevel == 0) {
            dss = ContactsScene.getInstance(context).queryFirstListDepartstaff();
        } else {
            dss = ContactsScene.getInstance(context).queryDepartStaff(currentDepatment);
        }
        // A null query result leaves the previous rows on screen rather than clearing them.
        if (dss != null) {
            list.clear();
            list.addAll(dss);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Only the sync event is handled; it reloads the current department and binds the views
        // and their listeners again through initView.
        if (event == BusEvent.Sync_Bus_Event) {
            refreshData();
            initView(v);
        }
    }

    @Override
    protected int getLayoutResource() {
        // The view ids that initView looks up are expected in this layout.
        return R.layout.fragment_team_user;
    }

    @Override
    public void onDestroy() {
        // Stops bus delivery after the fragment is gone and pairs with the registration in
        // onCreate.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void refreshUI() {

    }
}
