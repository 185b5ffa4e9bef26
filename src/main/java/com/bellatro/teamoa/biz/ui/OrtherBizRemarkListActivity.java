/*
 * Shows the remarks attached to one business record, identified by an id passed in the launching
 * intent. onCreate reads that id, builds the BizScene used for the request, then calls init to
 * create the list and its adapter before bindData asks the scene for the remarks. That order
 * matters because the callback writes into the adapter. The reply's data string is parsed as a
 * JSON array, and each element is mapped to a BizRemark with Gson. The whole batch is added to the
 * adapter at once while a loading dialog covers the wait.
 */
package com.bellatro.teamoa.biz.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.BizRemarkAdapter;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrtherBizRemarkListActivity extends BaseActivity {
    
    /**
     * Key under which callers put the business id in the intent; onCreate reads it back with
     * getStringExtra.
     */
    public static String EXTRA_BIZ_ID = "extra_biz_id";
    
    private ListView mRemarkListView;
    private BizRemarkAdapter mBizRemarkAdapter;
    /**
     * Starts empty and is handed to the adapter in init; remarks arrive later through the
     * adapter's addAll.
     */
    private List<BizRemark> mBizRemarkSet = new ArrayList<BizRemark>();
    private BizScene mBizScene;
    private String bizId;
    
    @Override
    protected int getLayoutResource() {
        return R.layout.biz_remark_activity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the extra was not supplied; bindData then skips the request and the list
        // stays empty.
        bizId = getIntent().getStringExtra(EXTRA_BIZ_ID);
        
        mBizScene = new BizScene(this);
        init();
        bindData();
    }
    
    public void init() {
        setHeaderTitle(R.string.remark);
        setHeaderLeftButtonAsBack();
        
        mRemarkListView = (ListView) findViewById(R.id.remarks);
        mBizRemarkAdapter = new BizRemarkAdapter(this, mBizRemarkSet);
        mRemarkListView.setAdapter(mBizRemarkAdapter);
        registerForContextMenu(mRemarkListView);
    }
    
    public void bindData() {
        // Only a non-empty id triggers the request, so no loading dialog is shown for a missing
        // id.
        if(!StringUtils.isEmpty(bizId)) {
            getHelper().showSimpleLoadDialog();
            HttpCallback httpCallback = new HttpCallback() {
                
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    List<BizRemark> list = new ArrayList<BizRemark>();
                    HttpResponseStringInfo stringInfo = (HttpResponseStringInfo) responseContent;
                    String jsonString = stringInfo.getData();
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    JsonElement root = jsonString == null ? null : parser.parse(jsonString);
                    // A null data string, or a reply whose root is not an array, ends here with
                    // the dialog dismissed and nothing added, so the list keeps whatever it
                    // already showed.
                    if (root == null || !root.isJsonArray()) {
                        getHelper().dismissSimpleLoadDialog();
                        return;
                    }
                    JsonArray jsonRemarks = root.getAsJsonArray();
                    // Elements are collected in a local list first, so the adapter is updated by
                    // one addAll followed by one refresh.
                    for (JsonElement remarkElement : jsonRemarks) {
                        BizRemark bizRemark = gson.fromJson(remarkElement, BizRemark.class);
                        list.add(bizRemark);
                    }
                    mBizRemarkAdapter.addAll(list);
                    mBizRemarkAdapter.notifyDataSetChanged();
                    getHelper().dismissSimpleLoadDialog();
                }
                
                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    getHelper().dismissSimpleLoadDialog();
                }
                
                @Override
                public void onFinish(int requestId) {
                    getHelper().dismissSimpleLoadDialog();
                }
                
                @Override
                public int getRequestId() {
                    return 0;
                }
            };
            mBizScene.getRemarkByBizId(bizId, httpCallback);
        }
      
    }
}
