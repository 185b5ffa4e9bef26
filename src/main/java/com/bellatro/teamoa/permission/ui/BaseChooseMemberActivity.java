/*
 * Drives a picker for staff and departments. A vertical list shows the current department's rows,
 * a horizontal breadcrumb lets the user climb back up, and a horizontal strip shows the chosen
 * members. Subclasses supply the scene, the row source, the title and the choose type. Chosen
 * state lives in choosedMemberMap and choosedDepartmentList; it is seeded from the launching
 * intent and returned in the same two extras on confirm. Each list reload rechecks rows against
 * that state. Checking a department pulls in its subdepartments and members, and checking every
 * row of a department marks it and any complete ancestors as chosen.
 */
package com.bellatro.teamoa.permission.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.message.ui.MessageGroupListActivity;
import com.bellatro.teamoa.permission.adapter.ChooseMemberAdapter;
import com.bellatro.teamoa.permission.adapter.ChoosedMemberAdapter;
import com.bellatro.teamoa.permission.adapter.DeptItemAdapter;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.permission.scene.PermissionBaseScene;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量管理-加入权限界面
 * 
 * 
 */
public abstract class BaseChooseMemberActivity extends BaseActivity implements View.OnClickListener {
    private PermissionBaseScene scene;
    private Context context;

    private ListView itemLv;
    private ChooseMemberAdapter adapter;
    /**
     * Rows shown in itemLv. The list is passed to ChooseMemberAdapter at setup and is cleared and
     * refilled in place by refreshAllData.
     */
    private List<DepartStaff> list = new ArrayList<DepartStaff>();

    protected ChoosedMemberAdapter choosedMemberAdapter;
    private HorizontalListView deptItemHlv;
    private DeptItemAdapter deptItemAdapter;
    /**
     * Breadcrumb path from the root entry to currentDepatment. Opening a department row appends to
     * it, and clicking a crumb drops every crumb after it.
     */
    private List<Department> listDeptItem = new ArrayList<Department>();

    private HorizontalListView choosedHlv;
    /**
     * Chosen members grouped by their department. A key is removed once its list becomes empty.
     * ChoosedMemberAdapter is built from this map for the strip.
     */
    private Map<Department, List<Member>> choosedMemberMap = new HashMap<Department, List<Member>>();
    protected List<Department> choosedDepartmentList = new ArrayList<Department>();

    private Department rootDepart;
    private Department currentDepatment;
    /**
     * Count of checked rows in the current department list while not searching. Compared with
     * list.size() to detect that the whole department is checked, and zeroed before each
     * department reload.
     */
    private int choosedCount;
    private JTClearableEditText editSearch;
    private View searchEmpty;
    private LinearLayout searchRl;
    /**
     * True while the search box has text. choosedCount is left unchanged while it is true.
     */
    private boolean isSearch = false;
    private View searchTitle;
    /**
     * Set by showChooseExistGroup. Decides whether leaving search shows the group button again.
     */
    private boolean hasGroup = false;

    private LinearLayout chooseExistGroupLl;

    Handler handler;
    
    /**
     * Intent extra keys used both for the preselected input and for the returned result.
     */
    public static final String EXTRA_MEMBER_ARRAY = "extra_member_array";
    public static final String EXTRA_DEPT_ARRAY = "extra_dept_array";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_base_choose_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        scene = getScene();
        handler = new Handler();
        // Preselected members are grouped under the department found for their office id before
        // initData hands the map to the strip adapter. Members whose office id matches no
        // department are dropped.
        List<Member> ms = getIntent().getParcelableArrayListExtra(EXTRA_MEMBER_ARRAY);
        List<Department> ds = getIntent().getParcelableArrayListExtra(EXTRA_DEPT_ARRAY);
        if (ms != null) {
            for (Member m : ms) {
                Department d = scene.queryDepartmentById(m.getOfficeId());
                if (d != null) {
                    if (choosedMemberMap.containsKey(d)) {
                        choosedMemberMap.get(d).add(m);
                    } else {
                        List<Member> tempMs = new ArrayList<Member>();
                        tempMs.add(m);
                        choosedMemberMap.put(d, tempMs);
                    }
                }
            }
        }

        if (ds != null) {
            choosedDepartmentList.addAll(ds);
        }
      
        // Order matters here. initOnClickListener attaches a listener to choosedHlv, so initView
        // must run first, and initData passes the listeners it creates to the adapters.
        initTitle();
        initView();
        initOnClickListener();
        initData();
    }

    private void initView() {
        itemLv = (ListView) findViewById(R.id.item_lv);
        deptItemHlv = (HorizontalListView) findViewById(R.id.dept_item_hlv);
        choosedHlv = (HorizontalListView) findViewById(R.id.choosed_hlv);
        chooseExistGroupLl = (LinearLayout) findViewById(R.id.ln_choose_group);
        chooseExistGroupLl.setOnClickListener(this);
        searchRl = (LinearLayout) findViewById(R.id.topview);
        initTopSearch();
    }

    View searchLay;
    TextView cancelBtn;
    private View searchBtn;

    public void initTopSearch() {
        searchBtn  = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        searchEmpty = findViewById(R.id.search_empty);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);
        searchTitle = findViewById(R.id.search_title);
        searchBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setSearch();
            }});
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with empty text, which restores the
                // department list before the search bar is hidden.
                editSearch.getEditableText().clear();
                setNoSearch();                
            }
        });
        
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is converted to pinyin and searched across the scene, and the
                // breadcrumb is hidden. Empty text reloads the current department; choosedCount is
                // zeroed first because the reload recounts checked rows.
                if (s.length() > 0) {
                    isSearch = true;
                    String pinyin = StringUtils.getPinYin(s.toString());
                    List<DepartStaff> departStaffs = getSearchResult(pinyin);
                    refreshAllData(departStaffs);
                    searchEmpty.setVisibility(View.GONE);
                    deptItemHlv.setVisibility(View.GONE);
                } else {
                    isSearch = false;
                    choosedCount = 0;
                    refreshData();
                    searchEmpty.setVisibility(View.VISIBLE);
                    deptItemHlv.setVisibility(View.VISIBLE);
                }

            }

        });
        
        
    }
    
    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        chooseExistGroupLl.setVisibility(View.GONE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        // The group button comes back only if a subclass called showChooseExistGroup.
        if (hasGroup) {
            chooseExistGroupLl.setVisibility(View.VISIBLE);
        }
        getHelper().hideSoftInput(editSearch);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 选择讨论组,跳转到选择讨论组页面
            case R.id.ln_choose_group:
                // Leaving for the discussion-group list finishes this screen without setting a
                // result.
                Intent intent = new Intent(context, MessageGroupListActivity.class);
                startActivityWithSlide(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void initTitle() {
        setHeaderTitle(getTitleResource());
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.btn_ok);
    }

    @Override
    protected void onHeaderRightClick() {
        // Confirming needs at least one member in the strip; departments alone are not enough. For
        // example, choosing only a department with no members leaves the strip at 0 and the
        // department list at 1, so the second message is shown.
        if(choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() == 0)
        {
            ToastUtil.makeText(context, "您还未选择成员！");
        }else if (choosedMemberAdapter.getCount() == 0 && choosedDepartmentList.size() != 0) {
            ToastUtil.makeText(context, "您选择的部门没有成员！");
        }else{
            Intent data = new Intent();
            data.putParcelableArrayListExtra(EXTRA_MEMBER_ARRAY, choosedMemberAdapter.getList());
            // choosedDepartmentList is created as an ArrayList and is not reassigned in this
            // class, so the cast holds.
            data.putParcelableArrayListExtra(EXTRA_DEPT_ARRAY, (ArrayList<Department>)choosedDepartmentList);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void initData() {
        // The root entry has id "-1" and nodeLevel 0. The subclasses' getList treat nodeLevel 0 as
        // the top level, and is_root stops addParentDept from climbing further.
        rootDepart = new Department();
        rootDepart.id = "-1";
        rootDepart.nodeLevel = 0;
        rootDepart.is_root = true;
        rootDepart.deptName = getResources().getString(R.string.root_filter_departname);
        currentDepatment = rootDepart;
        adapter = new ChooseMemberAdapter(context, list, getChooseType(), radioListener, contentListener);
        // 部门栏
        listDeptItem.add(rootDepart);
        deptItemAdapter = new DeptItemAdapter(context, listDeptItem, deptItemOnClick);

        choosedMemberAdapter = new ChoosedMemberAdapter(this, choosedMemberMap);

        itemLv.setAdapter(adapter);
        deptItemHlv.setAdapter(deptItemAdapter);
        choosedHlv.setAdapter(choosedMemberAdapter);

        refreshData();
    }

    private void initOnClickListener() {
        radioListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row position comes from the checkbox's default tag and the choose type from
                // its tag under R.id.cb. Each click toggles the row's current isCheck.
                int position = (Integer) v.getTag();
                int chooseType = (Integer) v.getTag(R.id.cb);
                boolean isChecked;
                if (list.get(position).isCheck) {
                    isChecked = false;
                } else {
                    isChecked = true;
                }
                DepartStaff departStaff = list.get(position);
                // 批量管理时 如果选择一个部门或是一个人以后 其他的都不能选
                if (isChecked) {
                    // With type 0, checking a row first clears every chosen member, department and
                    // row check, so the new row becomes the only choice.
                    if (chooseType == 0) {
                        choosedMemberMap.clear();
                        for (Department d : choosedDepartmentList) {
                            d.isCheck = false;
                        }
                        choosedDepartmentList.clear();
                        choosedCount = 0;
                        for (DepartStaff ds : list) {
                            ds.isCheck = false;
                        }
                        adapter.notifyDataSetChanged();
                        refreshChoosedDepartment();
                    }
                    // Outside search, once this check makes every listed row checked, the current
                    // department and its complete ancestors are marked chosen. For example, with 4
                    // rows and 3 already checked, the count reaches 4 and addParentDept runs.
                    if (!isSearch) {
                        choosedCount++;
                        if (choosedCount == list.size()) {
                            addParentDept(currentDepatment);
                        }
                    }
                    if (departStaff instanceof Member) {
                        addChoosedMember(((Member) departStaff).getDepart(), (Member) departStaff);
                        addChoosedMember((Member) departStaff);
                    } else if (departStaff instanceof Department) {
                        choosedDepartmentList.add((Department) departStaff);
                        // Checking a department selects it, every department below it, and all
                        // members the scene maps to them.
                        choosedDepartmentList.addAll(scene.getAllLowDeparts((Department) departStaff));
                        choosedMemberMap.putAll(scene.getAllContainsMember((Department) departStaff));
                        refreshChoosedDepartment();
                    }
                } else {
                    // Unchecking a member clears its department and ancestors from the chosen
                    // departments. Unchecking a department removes it and its descendants from
                    // both structures.
                    if (!isSearch)
                        choosedCount--;
                    if (departStaff instanceof Member) {
                        removeChoosedMember(((Member) departStaff).getDepart(), (Member) departStaff);
                        deleteChoosedMember((Member) departStaff);
                    } else if (departStaff instanceof Department) {
                        choosedDepartmentList.remove((Department) departStaff);
                        List<Department> ds = scene.getAllLowDeparts((Department) departStaff);
                        if (ds != null) {
                            choosedDepartmentList.removeAll(ds);
                            // The unchecked department is appended last because removeChoosedDept
                            // starts the ancestor clearing from the last entry's parent.
                            ds.add((Department) departStaff);
                            removeChoosedDept(ds);
                        }
                        refreshChoosedDepartment();
                    }
                }
                // The new state is written to the row model and the checkbox directly, so the list
                // is not refreshed.
                departStaff.isCheck = isChecked;
                ((CheckBox) v).setChecked(isChecked);
            }
        };
        contentListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only department rows react. The row becomes the current department and is
                // appended to the breadcrumb, the breadcrumb scrolls to its nodeLevel, and the
                // list reloads from the top. choosedCount is zeroed because the reload recounts
                // checked rows.
                choosedCount = 0;
                int position = (Integer) v.getTag();
                if (list.get(position) instanceof Department) {
                    currentDepatment = (Department) list.get(position);
                    listDeptItem.add(currentDepatment);
                    deptItemAdapter.notifyDataSetChanged();
                    deptItemHlv.setSelection(currentDepatment.nodeLevel);
                    refreshData();
                    itemLv.setSelection(0);
                }
            }
        };

        deptItemOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The crumb position is read from the tag under R.id.title_tv. Crumbs after it are
                // removed so the path ends at the clicked department.
                int position = (Integer) v.getTag(R.id.title_tv);
                choosedCount = 0;
                List<Department> listTemp = new ArrayList<Department>();
                for (int i = position + 1; i < listDeptItem.size(); i++) {
                    listTemp.add(listDeptItem.get(i));
                }
                listDeptItem.removeAll(listTemp);
                deptItemAdapter.notifyDataSetChanged();
                currentDepatment = listDeptItem.get(position);
                refreshData();
                itemLv.setSelection(0);
                Logger.e("chao", choosedCount + "----------choosedCount");
            }
        };

        choosedHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chosen member removes it. The loop then unchecks the first visible row
                // that is this member, or a department containing it, and decrements choosedCount
                // outside search before stopping.
                Member member = (Member) parent.getAdapter().getItem(position);
                if (member != null) {
                    Department d = member.getDepart();
                    removeChoosedMember(d, member);
                    for (int i = 0; i < list.size(); i++) {
                        DepartStaff ds = list.get(i);
                        if (ds instanceof Member && ds.id.equals(member.id)) {
                            if (ds.isCheck && !isSearch)
                                choosedCount--;
                            ds.isCheck = false;
                            break;
                        } else if (ds instanceof Department) {
                            // Department rows are matched only when the member has a non-empty
                            // office id.
                            if (!StringUtils.isEmpty(member.getOfficeId())) {
                                if (((Department) ds).containsMember(member)) {
                                    if (ds.isCheck && !isSearch)
                                        choosedCount--;
                                    ds.isCheck = false;
                                    break;
                                }
                            }
                        }
                    }
                    deleteChoosedMember(member);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Refills the rows in place, then marks those already chosen. The null check covers calls made
     * before initData creates the adapter.
     */
    private void refreshAllData(List<DepartStaff> dss) {
        list.clear();
        list.addAll(dss);
        choosedMemberOrDept();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshData() {
        List<DepartStaff> dss = getList(currentDepatment);
        refreshAllData(dss);
    }

    /**
     * Sizes the strip to 53dp per avatar, capped at three. For example, 5 chosen gives 3 × 53dp
     * and 2 chosen gives 2 × 53dp.
     */
    private void changeHorizontalWdith() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) choosedHlv.getLayoutParams();
        int count = choosedMemberAdapter.getCount();
        // 显示三个头像宽度
        if (count > 3) {
            count = 3;
        }
        params.width = DisplayUtil.dip2px(53.0F) * count;
        choosedHlv.setLayoutParams(params);
    }

    private View.OnClickListener radioListener;
    private View.OnClickListener contentListener;
    private View.OnClickListener deptItemOnClick;

    private void addChoosedMember(Member m) {
        choosedMemberAdapter.addMemberNotify(m);
        refreshChoosedList();
    }

    private void deleteChoosedMember(Member m) {
        choosedMemberAdapter.deleteMemberNotify(m);
        refreshChoosedList();
    }

    /**
     * Rebuilds the strip from the whole map, which department-level changes need because many
     * members move at once.
     */
    private void refreshChoosedDepartment() {
        choosedMemberAdapter.notifyDataChange(choosedMemberMap);
        refreshChoosedList();
    }

    /**
     * Strip changes go through here so the confirm label and the strip width follow the chosen
     * count.
     */
    protected void refreshChoosedList() {
        changeHeaderRight();
        changeHorizontalWdith();
    }

    /**
     * Hides the strip when it is empty. Otherwise it scrolls the strip to the last member and
     * appends the count in parentheses to the confirm text, such as (3).
     */
    public void changeHeaderRight() {
        if (choosedMemberAdapter.getCount() == 0) {
            choosedHlv.setVisibility(View.GONE);
            setHeaderRightButton(R.string.confirm);
        } else {
            choosedHlv.setVisibility(View.VISIBLE);
            choosedHlv.setSelection(choosedMemberAdapter.getCount() - 1);
            setHeaderRightButton(getString(R.string.confirm) + "(" + choosedMemberAdapter.getCount() + ")");
        }
    }

    /**
     * Marks rows already chosen: members by presence in their department's list, departments by
     * presence in choosedDepartmentList. Outside search each match adds to choosedCount, which
     * each caller leaves at zero before the reload.
     */
    private void choosedMemberOrDept() {
        for (int i = 0; i < list.size(); i++) {
            DepartStaff ds = list.get(i);
            if (ds instanceof Member) {
                Member m = (Member) ds;
                if (checkChoosedMember(m)) {
                    ds.isCheck = true;
                    if (!isSearch)
                        choosedCount++;
                }
            } else if (ds instanceof Department) {
                Department d = (Department) ds;
                if (choosedDepartmentList.contains(d)) {
                    ds.isCheck = true;
                    if (!isSearch)
                        choosedCount++;
                }
            }
        }
    }

    /**
     * A member whose department is null is not recorded in the map.
     */
    private void addChoosedMember(Department d, Member m) {
        if (d != null) {
            if (choosedMemberMap.containsKey(d)) {
                choosedMemberMap.get(d).add(m);
            } else {
                List<Member> ms = new ArrayList<Member>();
                ms.add(m);
                choosedMemberMap.put(d, ms);
            }
        }
    }

    /**
     * Removing a member also removes its department and every ancestor from choosedDepartmentList,
     * because that branch is no longer fully chosen. The map key goes away when its list empties.
     */
    private void removeChoosedMember(Department d, Member m) {
        if (choosedMemberMap.containsKey(d)) {
            List<Member> ms = choosedMemberMap.get(d);
            ms.remove(m);
            if (ms.size() == 0) {
                choosedMemberMap.remove(d);
            }
            removeParentDept(d);
        }
    }

    private void removeChoosedDept(List<Department> ds) {
        for (Department d : ds) {
            if (choosedMemberMap.containsKey(d)) {
                choosedMemberMap.remove(d);
            }
        }
        // The last entry is the unchecked department itself, so its parent chain is cleared from
        // the chosen departments.
        removeParentDept(scene.queryDepartmentById(ds.get(ds.size() - 1).parentId));
    }

    /**
     * Membership is tested only within the list stored for the member's own department.
     */
    private boolean checkChoosedMember(Member m) {
        List<Member> ms = choosedMemberMap.get(m.getDepart());
        if (ms != null) {
            return ms.contains(m);
        } else {
            return false;
        }
    }

    /**
     * 从已选部门中移除该部门及其所有上级部门
     * 
     * @param d
     */
    private void removeParentDept(Department d) {
        // Recursion ends when queryDepartmentById returns null for a parent id.
        if (d != null) {
            choosedDepartmentList.remove(d);
            removeParentDept(scene.queryDepartmentById(d.parentId));
        }
    }

    /**
     * Marks d as chosen, then climbs. The parent is added when all its direct subdepartments are
     * chosen and it either has no direct members or as many chosen as it holds. For example, a
     * parent with 2 members, both chosen, and all child departments chosen is added, and the test
     * repeats one level up. is_root stops the climb.
     */
    private void addParentDept(Department d) {
        if (d != null) {
            choosedDepartmentList.add(d);
            if (!d.is_root) {
                Department parentDept = scene.queryDepartmentById(d.parentId);
                if (parentDept != null) {
                    Map<Department, List<Member>> ms = scene.getAllContainsMember(parentDept);
                    List<Department> ds = scene.getNextLowDeparts(parentDept);
                    if ((ms.get(parentDept) == null || ms.get(parentDept).size() == 0)) {
                        if (choosedDepartmentList.containsAll(ds)) {
                            addParentDept(parentDept);
                        }
                    } else if (ms.get(parentDept).size() >= 0 && choosedMemberMap.get(parentDept) != null && ms.get(parentDept).size() == choosedMemberMap.get(parentDept).size() && choosedDepartmentList.containsAll(ds)) {
                        addParentDept(parentDept);
                    }
                }
            }
        }
    }

    /**
     * 显示讨论组选择按钮
     */
    protected void showChooseExistGroup() {
        // Also records hasGroup so that closing search restores the button.
        hasGroup = true;
        chooseExistGroupLl.setVisibility(View.VISIBLE);
    }

    protected void dismissSearchRl() {
        searchRl.setVisibility(View.GONE);
    }

    protected abstract int getChooseType();

    protected abstract int getTitleResource();

    protected abstract List<DepartStaff> getList(Department d);

    protected abstract PermissionBaseScene getScene();
    
    /**
     * By default, search queries the subclass's scene. Overrides can filter the results.
     */
    protected List<DepartStaff> getSearchResult(String pinyin) {
        return scene.querySearchDepartstaff(pinyin);
    }
}
