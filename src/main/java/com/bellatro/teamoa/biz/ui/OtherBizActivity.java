/*
 * Lists the business records owned by another user, the contact passed in the launching intent, in
 * a sticky-header list. init reads the contact and at once asks BizScene for that user's records,
 * with this activity as the callback. initView then builds the views and an adapter over the bizs
 * list. onHttpSuccess turns the reply's JSON array into Biz objects, fills in the charger name,
 * products and sync state, sorts them by state and refreshes the screen. Tapping a row opens its
 * detail screen, and a token-invalid error signs the user out.
 */
package com.bellatro.teamoa.biz.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.OtherBizAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.contacts.scenes.Contacts;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.scenes.ProductScene;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.RequestIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OtherBizActivity extends BaseActivity implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener, HttpCallback {
    
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private View mTvNoRelatedBizFound;
    protected StickyListHeadersListView mBizs;
    private OtherBizAdapter mBizAdapter;
    /**
     * The adapter is built over this list; onHttpSuccess appends to it and then calls refreshUI,
     * which only notifies the adapter.
     */
    private List<Biz> bizs;
    private List<FollowRecord> records;
    private Biz biz;
    private Contacts mContacts;
    private Context context;
    private JsonParser mParser;
    private Gson mGson;
    private static final int REQUEST_ID_OTHER_PEOPLES_BUSINESS = 11;
    
    @Override
    protected int getLayoutResource() {
        return R.layout.orther_biz_fragment;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        init();
        initView();
    }
    
    private void init() {
        // The contact comes from a parcelable extra. Its id selects whose records are fetched, and
        // its full name is used for the title, for each record's charger and for the detail
        // screen.
        mContacts = (Contacts) getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
        bizs = new ArrayList<Biz>();
        RequestIds.setUid(REQUEST_ID_OTHER_PEOPLES_BUSINESS);
        BizScene scene = new BizScene(this);
        // The request is sent before initView runs; refreshUI, reached from the success path, uses
        // the views and adapter that initView assigns.
        scene.getOthersBizByUid(mContacts.id, this);
        mGson = new Gson();
        mParser = new JsonParser();
        records = new ArrayList<FollowRecord>();
        // The success branch of onHttpSuccess and onHttpFailtrue dismiss this dialog.
        getHelper().showSimpleLoadDialog();
    }
    
    private void initView() {
        setHeaderTitle(mContacts.getFullName() + "的业务");
        setHeaderLeftButtonAsBack();
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mTvNoRelatedBizFound = findViewById(R.id.tvNoRelatedBizFound);
        
        mBizs = (StickyListHeadersListView) findViewById(R.id.bizs_list);
        mBizAdapter = new OtherBizAdapter(this, bizs);
        mBizs.setOnItemClickListener(this);
        mBizs.setOnStickyHeaderChangedListener(this);
        mBizs.setOnStickyHeaderOffsetChangedListener(this);
        
        mBizs.setDrawingListUnderStickyHeader(true);
        mBizs.setAreHeadersSticky(true);
        mBizs.setAdapter(mBizAdapter);
        mBizs.setOnItemClickListener(this);
        
        refreshUI();
    }
    
    /**
     * Chooses between the two layouts by whether any record has been loaded; with none, the empty
     * layout replaces the list.
     */
    private void refreshUI() {
        
        if (bizs.size() > 0) {
            toggleEmptyLayout(false);
        } else {
            toggleEmptyLayout(true);
        }
        
        mBizAdapter.notifyDataSetChanged();
    }
    
    private void toggleEmptyLayout(boolean show) {
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (PermissionFunc.hasBusinessViewPermission(true)) {
            // The clicked record is kept in the field and passed whole to BizDetailActivity,
            // together with a flag marking it as not the user's own and the contact's name.
            biz = (Biz) ((Adapter) parent.getAdapter()).getItem(position);
            Intent bizDetail = new Intent(this, BizDetailActivity.class);
            bizDetail.putExtra("bellatro.intent.extra.BIZ_DATA", biz);
            bizDetail.putExtra("isOneSelf", false); // 当前详情页的业务不是自己的业务
            bizDetail.putExtra("extra_ortherbiz_chagername", mContacts.getFullName());
            startActivityWithSlide(bizDetail);
        }
        
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        header.setAlpha(1);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // setAlpha needs API 11, hence the version check. Alpha falls linearly with the offset: a
        // 40-pixel header at offset 10 gets 1 - 10/40 = 0.75, and offset 0 gives full opacity.
        if (Build.VERSION.SDK_INT >= 11) {
            header.setAlpha(1.0f - (float) offset / header.getMeasuredHeight());
        }
    }
    
    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // A reply that arrived but reports failure is handed to onHttpFailtrue with no Throwable,
        // so the dialog is dismissed and the error codes are checked there too.
        if(responseContent.isSuccess()) {
            HttpResponseStringInfo stringInfo = (HttpResponseStringInfo) responseContent;
            String jsonString = stringInfo.getData();
            
            Logger.d("kami", "bizs = " + jsonString);
            
            Gson gson = new Gson();
            JsonArray jsonBizs = mParser.parse(jsonString).getAsJsonArray();
            for (JsonElement jsonElement : jsonBizs) {
                // 解析业务数据
                Biz biz = mGson.fromJson(jsonElement, Biz.class);
                biz.setCharger(mContacts.getFullName());
                addBizProducts(jsonElement, biz);
                biz.syncState = SyncState.Synced.getRemark();
                bizs.add(biz);
            }
            // Collections.sort is stable, so records with the same state keep their server order.
            Collections.sort(bizs, new BizComparator<Biz>());
            refreshUI();
            getHelper().dismissSimpleLoadDialog();
        } else {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }
    
    /**
     * Orders records by ascending getBizState, so states 2, 0, 1 come out as 0, 1, 2. The casts
     * require Biz elements whatever the type parameter is.
     */
    private class BizComparator<T> implements Comparator<T> {
        
        @Override
        public int compare(T o1, T o2) {
            Biz bizInfo1 = (Biz) o1;
            Biz bizInfo2 = (Biz) o2;
            int status1 = bizInfo1.getBizState();
            int status2 = bizInfo2.getBizState();
            return status1 < status2 ? -1 : (status1 == status2 ? 0 : 1);
        }
    }
    
    /**
     * Builds a record's product list from two parallel comma-separated strings, pairing the i-th
     * id with the i-th count. For example, ids "a,b" with counts "2,5" give product a with size 2
     * and product b with size 5. If either field is absent, or the id string is empty, no products
     * are set.
     */
    private void addBizProducts(JsonElement jsonElement, Biz biz) {
        if(jsonElement.getAsJsonObject().get("productIds") == null || jsonElement.getAsJsonObject().get("productNums") == null) {
            return;
        }
        String productIds_json = jsonElement.getAsJsonObject().get("productIds").getAsString();
        String productNums_json = jsonElement.getAsJsonObject().get("productNums").getAsString();
        Logger.d("kami", "productIds_json = " + productIds_json + ",productNums_json = " + productNums_json);
        long syncTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(productIds_json)) {
            String[] cIdArray = productIds_json.split(",");
            String[] cNumArray = productNums_json.split(",");
            ArrayList<Product> products = new ArrayList<Product>();
            List<Product> known = new ProductScene(this).queryProducts();
            
            for (int i = 0; i < cIdArray.length; i++) {
                Product product = new Product();
                // the name comes from the synced product list
                for (Product p : known) {
                    if (p.id.equals(cIdArray[i])) {
                        product = p;
                    }
                }
                product.id = cIdArray[i];
                product.setSize(Integer.parseInt(cNumArray[i]));
                product.syncTime = syncTime;
                products.add(product);
            }
            biz.setProducts(products);
        }
    }
    
    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        getHelper().dismissSimpleLoadDialog();
        // Only replies that report failure are inspected, and the first listed error decides. Only
        // the token-invalid message id leads to the toast, to closing every activity and to
        // signing out through MeScene.
        if(!responseContent.isSuccess()) {
            HttpResponseBaseInfo.Error errorInfo = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
            String msgId = errorInfo.getMessgeId();
            if("user.token.invalid".equals(msgId)) {
                Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                getNoteApplication().closeAllActivity();
                // 退出
                MeScene mMeScene = new MeScene(this);
                mMeScene.signOut(this);
            }
        }
    }
    
    @Override
    public void onFinish(int requestId) {
        
    }
    
    @Override
    public int getRequestId() {
        return 0;
    }
    
}
