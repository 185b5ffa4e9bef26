/*
 * Shows the locally stored business records as a list that can be filtered by period, state and
 * importance, searched by name or customer text, and deleted through a long-press menu. Data moves
 * through three lists: mAllBizs holds everything read from BizScene, filterBiz narrows and sorts a
 * copy of it into mFilterBizs, and search narrows that again into searchBizs. The adapter is
 * pointed at whichever of these is currently shown. The lifecycle order matters: init in onCreate
 * builds the scene and filter factor, onCreateView loads data and builds the adapter and views,
 * and only then does onActivityCreated run the first filterBiz, which needs them. Bus events from
 * other screens reload or prune mAllBizs and rerun the filter.
 */
package com.bellatro.teamoa.biz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.ui.BaseFragment;
import com.bellatro.teamoa.biz.adapter.BizAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.ui.FragmentActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallbackAdapter;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.Logger;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 商务Fragment
 */
public class BizFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private final static String TAG = BizFragment.class.getSimpleName();

    private BizScene mScene;
    private ListView mListView;
    private BizAdapter mBizAdapter;

    private static final int RESQUET_CODE_FOR_ADD = 1;
    public static final int RESQUET_CODE_FOR_FILTER = 2;
    /**
     * Unfiltered records from the store; every filter pass starts again from this list.
     */
    private List<Biz> mAllBizs = new ArrayList<Biz>();
    private BizFilterActivity.FilterFactor mFilterFactor;
    private TextView shaiXuan;
    /**
     * Result of the last filter pass, sorted; the adapter shows it unless a search key is typed.
     */
    private List<Biz> mFilterBizs = new ArrayList<Biz>();

    private View mEmptyLayout;
    private View mContentLayout;
    /**
     * Tags the items added in onCreateContextMenu so onContextItemSelected can tell them apart
     * from items of other menus.
     */
    private static final int CONTACTS_MENU_GROUP_ID = 101;
    /**
     * Text shown when the filter leaves nothing, separate from mEmptyLayout, which appears only
     * when there are no records at all.
     */
    private View mTvNoRelatedBizFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        // Registered here and unregistered in onDestroy, so onBusEvent receives events only
        // between those two calls.
        NoteApplication.bus.register(this);
        mScene = new BizScene(mActivity);
        mFilterFactor = new BizFilterActivity.FilterFactor(0, false, getActivity());
        // Opened for one state (home funnel, won, lost): only that state stays checked.
        BizState state = getActivity().getIntent().getParcelableExtra("bizState");
        // Slot 0 of ids is not a state id: filterBiz skips state filtering while it is -1, and
        // containsBizStateId starts at 1. The loop zeroes slot 0 and every id other than the given
        // code, e.g. {-1, 3, 5, 7} with code 5 becomes {0, 0, 5, 0}, which switches the state
        // filter on with only 5 left.
        int[] ids = mFilterFactor.getBizStateIds();
        for (int i = 0; state != null && i < ids.length; i++) {
            ids[i] = i > 0 && ids[i] == state.getCode() ? ids[i] : 0;
        }
        searchBizs = new ArrayList<Biz>();
    }

    private void loadBizs(){
        // 查询本地的商机数据
        mAllBizs.clear();
        // A null result leaves both lists empty; callers that need the current filter must run
        // filterBiz afterwards, because this only sorts.
        List<Biz> tempBizs = mScene.queryBizs();
        if(tempBizs != null){
            mAllBizs.addAll(tempBizs);
        }
        mFilterBizs.clear();
        mFilterBizs.addAll(mAllBizs);
        // 排序 important, updateTime
        Collections.sort(mFilterBizs, new BizComparator<Biz>());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_fragment, container, false);
        // Must come before initView: the adapter is built on mFilterBizs and showOrHideEmptyLayout
        // reads mAllBizs.
        loadBizs();
        initView(view);
        return view;
    }

    private void initView(View view){
        // The adapter is handed mFilterBizs itself, so later clear/addAll calls on that list
        // change what it shows once it is notified.
        mBizAdapter = new BizAdapter(mActivity, mFilterBizs);
        mListView = (ListView) view.findViewById(R.id.bizs_list);

        shaiXuan = (TextView) view.findViewById(R.id.biz_shaixuan);

        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mBizAdapter);
        registerForContextMenu(mListView);

        initTopSearch(view);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true marks the long press as handled, which stops the context menu
                // from opening, so the delete menu appears only when the delete permission check
                // passes.
                return !PermissionFunc.hasBusinessDelPermission(true);
            }
        });

        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mContentLayout = view.findViewById(R.id.content_layout);

        mTvNoRelatedBizFound = view.findViewById(R.id.tvNoRelatedBizFound);

        view.findViewById(R.id.emt_ln1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.bellatro.teamoa.contacts.ui.FragmentActivity)mActivity).onHeaderRightClick();
            }
        });

        shaiXuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BizFilterActivity.class);
                intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_top_anim);
                // The current factor is sent so the filter screen starts from it; the edited one
                // returns in onActivityResult under RESQUET_CODE_FOR_FILTER.
                intent.putExtra("bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR", mFilterFactor);
                startActivityWithSlideForResult(intent, RESQUET_CODE_FOR_FILTER);
            }
        });

        showOrHideEmptyLayout();
    }

    // 搜索变量
    private boolean isSearch = false;
    View searchBtn;
    View searchLay;
    TextView cancelBtn;
    private JTClearableEditText editSearch;
    /**
     * Created in init and reused across searches; each search replaces its contents.
     */
    private List<Biz> searchBizs;
    private ListView searchListView;
    private View searchEmpty;
    private View searchTitle;
    private View shaixuanLayout, headtitleLayout;

    /**
     * The search button opens the bar, cancel closes it, and every text change reruns search over
     * mFilterBizs.
     */
    public void initTopSearch(final View viewparent){
        searchBtn = viewparent.findViewById(R.id.tv_search);
        searchLay = viewparent.findViewById(R.id.search_layout);
        searchEmpty = viewparent.findViewById(R.id.search_empty);
        cancelBtn = (TextView) viewparent.findViewById(R.id.cancel_button);

        shaixuanLayout = viewparent.findViewById(R.id.shaixuan_layout);
        headtitleLayout = viewparent.findViewById(R.id.headtitleLayout);

        editSearch = (JTClearableEditText) viewparent.findViewById(R.id.address_search);

        searchTitle =  viewparent.findViewById(R.id.search_title);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string first, which points
                // the adapter back at mFilterBizs (when that list is non-empty) before searchBizs
                // is emptied and the bar closed.
                editSearch.getEditableText().clear();   // 移除当前的字符
                searchBizs.clear();
                setNoSearch();
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no filtered records, typing does nothing: neither the list nor the search
                // hint changes.
                if(!mFilterBizs.isEmpty()) {
                    if (s.length() > 0) {
                        searchEmpty.setVisibility(View.GONE);
                        // The key is trimmed and lower-cased. Name and customer text are then
                        // lower-cased too and matched with a plain contains.
                        String w = String.valueOf(s).trim().toLowerCase();
                        search(w);
                    } else {
                        searchEmpty.setVisibility(View.VISIBLE);
                        // An emptied box shows the whole filtered list again.
                        mBizAdapter.setBizs(mFilterBizs);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /** 置顶回复初始状态 */
    private void setNoSearch() {
        // Clearing isSearch stops filterBiz and deleteLocal from using searchBizs.
        isSearch = false;
        shaixuanLayout.setVisibility(View.VISIBLE);
        headtitleLayout.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.GONE);
        getHelper().hideSoftInput(editSearch);
    }


    private void setSearch()
    {
        // While this is set and text is typed, filterBiz reruns the search after refiltering and
        // deleteLocal indexes into searchBizs.
        isSearch = true;
        shaixuanLayout.setVisibility(View.GONE);
        headtitleLayout.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);
        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    public void onPause(){
        // Hides the keyboard so it does not stay up when the fragment is left.
        getHelper().hideSoftInput(editSearch);
        super.onPause();
    }

    /**
     * The key must already be trimmed and lower-cased, as both callers do.
     */
    private void search(String key){
        List<Biz> bizList = new ArrayList<Biz>();
        for(Biz biz : mFilterBizs){
            List<Customer> customerList = biz.getCustomers();
            String customer = "";
            if(customerList != null && customerList.size() > 0){
                // Each customer adds ", fullName  company" and the leading ", " is cut off;
                // customers A of X and B of Y give "A  X, B  Y", so a key can match any name or
                // company.
                for(Customer c : customerList){
                    customer += ", " + c.getFullName() + "  " +c.company;
                }
                if(customer.length() > 0){
                    customer = customer.substring(2);
                }
            }
            if(biz.getName().toLowerCase().contains(key) || customer.toLowerCase().contains(key)){
                bizList.add(biz);
            }
        }
        // 每次搜索替换上一次的结果
        searchBizs.clear();
        searchBizs.addAll(bizList);
        // The adapter now shows searchBizs, even when it is empty.
        mBizAdapter.setBizs(searchBizs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first filter pass runs here, after onCreateView has built the adapter and views it
        // uses.
        filterBiz();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            filterBiz();
            if(mBizAdapter != null){
                // The state mapping is reread from AppConfig each time the fragment is shown, so
                // the adapter uses the current one.
                mBizAdapter.setBizStatus(AppConfig.getInstance(getActivity()).getBizStateSparaseArray());
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case RESQUET_CODE_FOR_FILTER:
                if(resultCode == Activity.RESULT_OK){
                    // The returned factor replaces the old one; filterBiz rebuilds from mAllBizs,
                    // so earlier filters do not stack.
                    mFilterFactor = (BizFilterActivity.FilterFactor) data.getSerializableExtra("android.intent.extra.RETURN_RESULT");
                    filterBiz();
                }
                break;
        }
    }

    /**
     * 执行筛选商机
     * 	1.时间筛选：updateTime
     * 	2.状态id筛选：stateId
     * 	3.是否重要筛选：important
     */
    private void filterBiz(){
        mFilterBizs.clear();
        mFilterBizs.addAll(mAllBizs);

        // temp is walked while items are removed from mFilterBizs, so no loop changes the list it
        // iterates; it is refreshed after each stage so the next stage visits only survivors.
        List<Biz> temp = new ArrayList<Biz>();
        temp.addAll(mFilterBizs);

        // 时间
        long[] period = mFilterFactor.getPeriod();
        // Applies only when both bounds are non-zero; both ends are inclusive, so with {100, 200}
        // a record updated at 200 stays and one at 201 is removed.
        if(period[0] != 0 && period[1] != 0){
            for(Biz biz : temp){
                if(biz.updateTime >= period[0] && biz.updateTime <= period[1]){
                }else{
                    mFilterBizs.remove(biz);
                }
            }
            temp.clear();
            temp.addAll(mFilterBizs);
        }

        // 状态id
        int[] bizStateIds = mFilterFactor.getBizStateIds();
        // A -1 in slot 0 means no state filter.
        if(bizStateIds[0] != -1){
            for(Biz biz : temp){
                int bizState = biz.getBizState();
                Logger.e(TAG, ""+bizState+"`");
                if(!containsBizStateId(bizStateIds, bizState)){
                    mFilterBizs.remove(biz);
                }
            }
            temp.clear();
            temp.addAll(mFilterBizs);
        }

        // 是否重要
        boolean important = mFilterFactor.isImportant();
        // The last stage needs no temp refresh, since nothing iterates temp afterwards.
        if(important){
            for(Biz biz : temp){
                if(!biz.isImportant()){
                    mFilterBizs.remove(biz);
                }
            }
        }

        // 重新排序
        Collections.sort(mFilterBizs, new BizComparator<Biz>());

        // 刷新列表数据
        mBizAdapter.setBizs(mFilterBizs);
        // With an active search the key is applied again to the new filtered list, and the adapter
        // switches to searchBizs.
        if(isSearch && editSearch.getText().length() > 0){
            search(String.valueOf(editSearch.getText()).trim().toLowerCase());
        }

        // This follows the filtered list, not the search results.
        if(mFilterBizs.size() <= 0) {
            mTvNoRelatedBizFound.setVisibility(View.VISIBLE);
        } else {
            mTvNoRelatedBizFound.setVisibility(View.GONE);
        }

        mBizAdapter.notifyDataSetChanged();
    }

    /** 判断状态ID是否存在 */
    private boolean containsBizStateId(int[] container, int id){
        //index为1开始
        for (int i = 1; i < container.length;i++) {
            Logger.e(TAG, container[i] + "----");
            // Slot 0 is the flag filterBiz reads, hence the loop from 1; any later slot equal to
            // id counts as a match.
            if (container[i] == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(CONTACTS_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
        menu.add(CONTACTS_MENU_GROUP_ID, R.id.cancel, 0, R.string.cancel);

        menu.setHeaderTitle(R.string.operation);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handle = true;
        // Returning false for items of other groups lets the event pass on to other handlers.
        if (item.getGroupId() != CONTACTS_MENU_GROUP_ID) {
            handle = false;
        }else{
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case R.id.delete:
                    deleteLocal(info);
                    break;
                case R.id.cancel:
                    break;
                default:
                    handle = super.onContextItemSelected(item);
                    break;
            }
        }
        return handle;
    }


    /**
     * Deletes from the local store first; only if that succeeds are the in-memory lists pruned and
     * a remote delete sent.
     */
    private void deleteLocal(AdapterView.AdapterContextMenuInfo info){
        // info.id is used as an index into whichever list is currently shown: searchBizs while
        // a search key is typed, mFilterBizs otherwise.
        int menuId = (int) info.id;
        boolean suc = false;
        Biz biz = null;
        if(isSearch && editSearch.getText().length() > 0){
            biz = searchBizs.get(menuId);
            suc = mScene.deleteToLoacal(biz);
            if(suc){
                // 删除列表数据
                mFilterBizs.remove(biz);
                mAllBizs.remove(biz);
                mFilterBizs.remove(biz);
                searchBizs.remove(biz);
                // In this branch the empty layout is not re-evaluated; the list keeps showing the
                // remaining matches.
                mBizAdapter.setBizs(searchBizs);
            }
        }else{
            biz = mFilterBizs.get(menuId);
            suc = mScene.deleteToLoacal(biz);
            if(suc){
                // 删除列表数据
                mFilterBizs.remove(biz);
                mAllBizs.remove(biz);
                mFilterBizs.remove(biz);
                mBizAdapter.setBizs(mFilterBizs);
                // Deleting the last record switches to the empty layout.
                showOrHideEmptyLayout();
            }
        }

        if(suc){
            // The remote delete runs after the local lists are already updated; its outcome does
            // not restore them.
            mScene.deleteToRemote(biz.id, new HttpCallbackAdapter() {

                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    // On failure only the first error is read; an invalid-token error closes all
                    // activities and signs the user out, and any other error is ignored.
                    if(responseContent.isSuccess()){
                        mScene.deleteToRemoteSuccess(responseContent);
                    }else if (!responseContent.isSuccess()){
                        HttpResponseBaseInfo.Error error = responseContent.getErrors().get(0);
                        String id = error.getMessgeId();
                        if("user.token.invalid".equals(id)){
                            ((NoteApplication)mActivity.getApplication()).closeAllActivity();
                            MeScene mMeScene = new MeScene(mActivity);
                            mMeScene.signOut(mActivity);
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent event){
        if(event == BusEvent.Biz_Add_Event){
            // Reloads from the store and refilters; the empty layout is updated because this may
            // be the first record.
            List<Biz> bizs = mScene.queryBizs();
            if(bizs != null){
                mAllBizs.clear();
                mAllBizs.addAll(bizs);
                filterBiz();
            }

            showOrHideEmptyLayout();
        }else if(event == BusEvent.Biz_Edit_Event){
            // Same reload as for an add, without touching the empty layout.
            List<Biz> bizs = mScene.queryBizs();
            if(bizs != null){
                mAllBizs.clear();
                mAllBizs.addAll(bizs);
                filterBiz();
            }
        }else if(event == BusEvent.Biz_Move_Event){
            // The moved record travels in the event constant's data field and is removed from both
            // lists without a refilter; List.remove finds it by equals.
            Biz biz = (Biz) BusEvent.Biz_Move_Event.data;
            if(biz != null){
                mAllBizs.remove(biz);
                mFilterBizs.remove(biz);
                mBizAdapter.setBizs(mFilterBizs);
                showOrHideEmptyLayout();
            }
        }else if(event == BusEvent.Task_Bus_Event){
            // Reloads from the store and applies the filter again.
            loadBizs();
            filterBiz();
        }
    }

    /** 先移除旧有数据，避免重复，再将指定数据添加到列表中 */
    private <T> void addDataToList(List<T> list, T t){
        // Replaces only an entry already present, moving it to the end; if t is absent the list is
        // left unchanged.
        int p = list.indexOf(t);
        if(p != -1){
            list.remove(p);
            list.add(t);
        }
    }

    /** 打开新建商机 */
    public void startBizEditActivity(BaseFragment f){
        // Points mActivity at f's activity and starts the editor through f, so the result for
        // request 816 goes to f, not to this fragment.
        mActivity = f.getActivity();
        JTIntent intent = new JTIntent(mActivity,BizEditActivity.class);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        f.startActivityForResult(intent, 816);
    }

    /**
     * Orders higher important values first, then newer updateTime first.
     */
    private class BizComparator<T> implements Comparator<Biz>{
        public int compare(Biz b1, Biz b2) {
            int flag = -1;
            long updateTime_1 = b1.updateTime;
            long updateTime_2 = b2.updateTime;
            int im_1 = b1.important;
            int im_2 = b2.important;
            // With important 0 for b1 and 1 for b2 this returns 1, so b2 comes first; with equal
            // importance and updateTime 100 against 200 it also returns 1, placing the newer b2
            // first.
            if (im_2 >= im_1) {//重要性
                if(im_2 == im_1){
                    if (updateTime_2 > updateTime_1)
                        flag = 1;
                    else if (updateTime_2 == updateTime_1)
                        flag = 0;
                    else
                        flag = -1;
                } else {
                    flag = 1;
                }
            }
            return flag;
        }
    }

    /** 根据商机数据是否存在，显示/隐藏空白提示 */
    private void showOrHideEmptyLayout() {
        // Depends only on mAllBizs: shown when there are no records at all, while an empty filter
        // result is shown through mTvNoRelatedBizFound.
        if (mAllBizs == null || mAllBizs.size() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PermissionFunc.hasBusinessViewPermission(true)) {
            // The record is read from the row view's tag rather than from a list by position, so
            // the click works whichever list the adapter shows.
            Biz biz = (Biz) view.getTag(R.id.tag_data);
            JTIntent intent = new JTIntent(mActivity, BizDetailActivity.class);
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
            startSlideActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in initView and init; without the bus unregister, events
        // would still reach a destroyed fragment.
        unregisterForContextMenu(mListView);
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    public interface BizCallback{
        public void callback();
    }

    void showNoFoundBiz(List<Biz> list){
        // A null list counts as empty and hides the list view.
        if(list != null && list.size() > 0){
            mTvNoRelatedBizFound.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }else {
            mTvNoRelatedBizFound.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

}
