/*
 * Screen for picking an address on a map or by search, returning the chosen AddressResult under
 * SELECTADRESS. It reads an earlier address from the "address" extra and passes it to
 * MapAdressView.requestLocationInfo behind a loading dialog. That dialog is closed by a
 * null-location callback or by the reverse geocode result. A search bar switches between browse
 * and search modes: typed text either clears the results or starts a suggestion search. The view's
 * callbacks then swap between the address list and an empty-state text. Lifecycle calls are
 * forwarded to the map view.
 */
package com.bellatro.teamoa.views.mapadress;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.views.mapadress.callback.SelectAddressCallback;
import com.bellatro.teamoa.views.mapadress.customview.MapAdressView;

/**
 * 地址搜索
 * 
 */
public class MapAdressActivity extends BaseActivity implements SelectAddressCallback {

    MapAdressView madView;

    /**
     * Result extra key under which the selected AddressResult is returned.
     */
    public static final String SELECTADRESS = "select_address";
    View searchBtn;
    View searchLay;
    TextView cancelBtn;
    private AddressResult ar;
    private JTClearableEditText editSearch;
    /**
     * Posts the delayed empty state in setSearch; showMapAdressView removes anything still
     * pending.
     */
    private Handler handler;
    private TextView empty_txt;
    private View searchTitle;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_map_adress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller passed no earlier address.
        ar = (AddressResult)getIntent().getSerializableExtra("address");// 获取上一次选择的地址
        handler = new Handler();
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.select_address);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.confirm);
        madView = (MapAdressView)findViewById(R.id.mapAdlistView);
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView)findViewById(R.id.cancel_button);
        empty_txt = (TextView)findViewById(R.id.txt_empty_address);
        editSearch = (JTClearableEditText)findViewById(R.id.address_search);
        searchTitle = findViewById(R.id.search_title);
        // Stays visible until locateAddress gets a null location or getReverseGeoResult arrives.
        getHelper().showSimpleLoadDialog();

        // The callback is registered before requestLocationInfo below, so location and geocode
        // results reach this activity.
        madView.setSelectAddressCallback(this);
        madView.requestFocus();
        // 进入搜索
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearch();
            }
        });
        // 取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which clears results and
                // shows the empty layout. setNoSearch runs afterwards and makes the map view
                // visible again, so this order matters.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });
        // 输入搜索信息
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the results; any other text starts a new suggestion search on
                // every change.
                if (s.toString().isEmpty()) {
                    madView.clearAdressData(); // 清空搜索结果
                    setEmptyLayout(null); // 设置清空状态
                } else {
                    madView.SearchAddress(s.toString()); // 开启搜索
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        madView.requestLocationInfo(ar); // 显示地址信息;
    }

    @Override
    protected void onHeaderRightClick() {
        // With no selection the user gets a toast and the screen stays open.
        AddressResult ar = madView.getSelectAddress();
        if (ar == null) {
            ToastUtil.makeText(this, getResources().getString(R.string.no_address_select));// 非空判断
        } else {
            Intent intent = new Intent();
            intent.putExtra(SELECTADRESS, madView.getSelectAddress());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);

        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);

        madView.clearAdressData(); // 清空地址列表
        madView.searchAnimation(true); // 启动搜索动画

        // After 500 ms the empty state appears, unless a suggestion result first calls
        // showMapAdressView, which removes this pending post.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setEmptyLayout(null); // 设置清空状态

            }
        }, 500);
    }

    private void setNoSearch() {
        setNoSearchLayout();
        madView.searchAnimation(false); // 关闭搜索动画
        madView.recoverMap(); // 全图显示
    }

    private void setNoSearchLayout() {
        showMapAdressView();
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);
        getHelper().hideSoftInput(editSearch);
    }

    @Override
    public void searchSelectAddress(AddressResult result) {
        // Clearing the text first triggers the empty layout through the watcher; setNoSearchLayout
        // then shows the list again. Unlike cancel, the search animation and full map view are not
        // reset here.
        editSearch.getEditableText().clear();
        setNoSearchLayout();
    }

    @Override
    public void decideSelectAddress(AddressResult result) {

    }

    @Override
    protected void onResume() {
        // The map view gets each lifecycle call before the activity's own.
        madView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        madView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        madView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void locateAddress(BDLocation location) {
        // Without a location the dialog is closed here and the map resized. With one, the dialog
        // stays open until the reverse geocode result.
        if (location == null) {
            getHelper().dismissSimpleLoadDialog();
            madView.setMapSize(); // 调整地图大小
        } else {
            searchTitle.setVisibility(View.VISIBLE);
            showMapAdressView();
        }
    }

    @Override
    public void getSearchSugResult(SuggestionResult result) {
        showMapAdressView();
        // The list is shown first, which also cancels a pending empty post; a null or empty
        // suggestion list then switches to the empty-search message.
        if (result.getAllSuggestions() == null || result.getAllSuggestions().size() == 0) {
            setEmptyLayout(getResources().getString(R.string.empty_search));
        }
    }

    /**
     * A null text leaves the empty view showing no message.
     */
    private void setEmptyLayout(String str) {
        madView.setVisibility(View.GONE);
        empty_txt.setVisibility(View.VISIBLE);
        empty_txt.setText(str);
    }

    private void showMapAdressView() {
        // Passing null removes every pending post on this handler, including the delayed empty
        // state from setSearch.
        handler.removeCallbacksAndMessages(null);
        madView.setVisibility(View.VISIBLE);
        empty_txt.setVisibility(View.GONE);
    }

    @Override
    public void getReverseGeoResult(ReverseGeoCodeResult result) {
        getHelper().dismissSimpleLoadDialog();
        // The dialog is already closed, so a null or failed result only adds a toast.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.makeText(this, "未能找到结果");
        }
    }
}
