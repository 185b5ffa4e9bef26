/*
 * Shows one business record: the header (name, price, state, importance star, task count), form
 * rows built from dynamic form definitions, and a newest-first feed of follow records. The
 * isOneSelf extra picks the mode. For the user's own business, records, tasks and remarks load
 * from local scenes, and editing, quick records, check-in, status change and a follow-type popup
 * are enabled. For a colleague's business, follow records come from the server and only remarks,
 * tasks and products can be opened. onCreate runs init, which loads and prepares data, before
 * initView, which finds views, builds rows and binds. Bus events and results from child screens
 * update mBiz, the counts and the feed.
 */
package com.bellatro.teamoa.biz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.adapter.RecordPicAdapter;
import com.bellatro.teamoa.biz.adapter.popAdapter;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizRemark;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.checkin.ui.CheckinActivity;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.FieldItemDomain;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.ui.CustomerEditActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.ui.ProductsActivity;
import com.bellatro.teamoa.product.ui.ProductsChoiceActivity;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.task.ui.OrtherTaskActivity;
import com.bellatro.teamoa.task.ui.TaskActivity;
import com.bellatro.teamoa.utils.ComparatorUtil;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.views.imagescan.ImageUrlsData;
import com.bellatro.teamoa.views.imagescan.PictureViewActivity;
import com.bellatro.teamoa.widget.timepicker.JudgeDate;
import com.bellatro.teamoa.widget.timepicker.ScreenInfo;
import com.bellatro.teamoa.widget.timepicker.WheelMain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click, list-item-click and item-selected listener, so onClick, onItemClick and
 * onItemSelected dispatch on view ids or view tags instead of separate listener objects.
 */
public class BizDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private static final String TAG = BizDetailActivity.class.getSimpleName();
    private TextView bizNameTxt;
    private TextView bizPriceTxt;
    private TextView linePop;
    private TextView bizTaskCountTxt;
    private TextView bizStateTxt;
    /**
     * The business being shown. It is replaced on an edit event or save result, and mutated in
     * place by the importance toggle, status choice, product choice and customer edit before being
     * saved or redrawn.
     */
    private Biz mBiz;
    /**
     * Local task list for this business, filled by getTaskCount in own mode only; it stays null
     * until then, and onClick swaps null for an empty list before passing it on.
     */
    private ArrayList<Task> mTasks;
    private int mTaskCount;
    private int mRemarkCount;
    /**
     * Local remarks, loaded in own mode only; when mRemarkCount is positive, the entry at index 0
     * is handed to the remark editor.
     */
    private List<BizRemark> mRemarks;
    private BizScene mBizScene;
    /**
     * State definitions keyed by state code; bindData and the status result look up the label here
     * by mBiz's state code.
     */
    private SparseArray<BizState> bizStateArray;
    private Context context;
    private List<Dict> dicts;
    /**
     * Follow types: the popup list shows them, and the first entry's name labels quick records
     * typed into the edit box.
     */
    private List<Dict> follows;
    private ImageView imgStar;
    private LinearLayout llCtmContainer;
    /**
     * Form definitions, pruned and sorted by initBizForm before addCustomLayout turns each one
     * into a row.
     */
    private List<DynaForm> bizFroms;
    /**
     * Custom field values keyed by field name, parsed from the business's ext field JSON; it can
     * be null, which fillCusField checks before reading.
     */
    private Map<String, String> valueMap;
    /**
     * maccount and userInfo are loaded in own mode only, and supply the creator id and name of
     * every follow record built on this screen.
     */
    private Account maccount;
    private Member userInfo;
    private EditText etQuickRecord;
    private List<FollowRecord> records;
    /**
     * Container shown when there is at least one follow record and hidden otherwise, per
     * refreshUi.
     */
    private LinearLayout isEmty;
    /**
     * Parent of the follow record rows; refreshUi clears it and adds one inflated row per record.
     */
    private LinearLayout addRow;
    private View.OnClickListener onClickImageListener;
    private ContactsScene mcontactSence;
    private WheelMain mTimePicker;
    private PopupWindow popupWindow;
    private View llPop;
    /**
     * Defaults to own mode, but init overwrites it from the intent before any view is built.
     */
    private boolean isOneSelf = true;

    /**
     * Request codes for startActivityForResult; onActivityResult handles SAVE, CHOICE_PRODUCT,
     * CHOICE_STATUS and BIZ_CHECKIN, while results for the other codes match no case and change
     * nothing.
     */
    private static final int REQUEST_CODE_SAVE = 3;
    private static final int REQUEST_CODE_TASK_COUNT = 1;
    private static final int REQUEST_CODE_REMARK = 2;
    private static final int REQUEST_CODE_BIZ_CHECKIN = 113;
    private static final int REQUEST_CODE_BIZ_FOLLOW_SUBMIT = 114;

    private static final int CHOICE_PRODUCT = 111;// 添加产品的请求码
    private static final int CHOICE_STATUS = 112;
    private TextView remind_date;
    /**
     * Check-in address, empty until a check-in result arrives; onItemClick forwards it to the
     * follow-type screen.
     */
    private String address = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_detail_for_self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // init must run first, because initView reads mBiz, bizFroms, records and the counts that
        // init loads.
        init();
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.biz_detail);
        setHeaderLeftButtonAsBack();
        bizNameTxt = (TextView) findViewById(R.id.biz_name);
        bizPriceTxt = (TextView) findViewById(R.id.biz_charger_text);
        bizTaskCountTxt = (TextView) findViewById(R.id.biz_task_count);
        linePop = (TextView) findViewById(R.id.line_pop);
        bizStateTxt = (TextView) findViewById(R.id.tv_status);
        imgStar = (ImageView) findViewById(R.id.img_star);
        isEmty = (LinearLayout) findViewById(R.id.is_emty);
        addRow = (LinearLayout) findViewById(R.id.add_row);
        llPop = findViewById(R.id.ll_pop);
        llCtmContainer = (LinearLayout) findViewById(R.id.ll_ctm_container);

        // Builds the form rows from bizFroms and valueMap, which init has already prepared.
        addCustomLayout();

        // Shared listener for check-in pictures: it expects the clicked view to carry the URL
        // array as its tag and the position under the R.id.account_input tag, and opens the viewer
        // only when the array is not empty.
        onClickImageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] urls = (String[]) v.getTag();
                int position = (Integer) v.getTag(R.id.account_input);

                if (StringUtils.isNotEmpty(urls)) {
                    ImageUrlsData data = new ImageUrlsData();
                    data.setUrls(urls);
                    data.setPosition(position);
                    Intent intent = new Intent(BizDetailActivity.this, PictureViewActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                }
            }
        };
        // Own mode: edit button, follow-type bar and quick-record box are shown, and the feed is
        // drawn at once from local records.
        if (isOneSelf) {
            setHeaderRightButton(R.string.edit_button);
            linePop.setVisibility(View.VISIBLE);
            llPop.setVisibility(View.VISIBLE);
            // Only own mode draws the feed here; in the other mode, records is filled and drawn
            // when the server reply arrives.
            refreshUi();
            etQuickRecord = (EditText) findViewById(R.id.et_quick_record);

            etQuickRecord.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts only on the key-up of Enter, so one key press creates one record;
                    // returning true consumes that event.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

                        InputMethodManager imm = (InputMethodManager) etQuickRecord.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        // Builds the record locally with a new UUID and the current time, saves it
                        // through the scene, then posts it on the bus so this activity's own
                        // onBusEvent adds it to the feed without a reload.
                        FollowRecord followRecord = new FollowRecord();
                        followRecord.id = StringUtils.getUUID();
                        followRecord.setFollowType(7);
                        followRecord.setBusinessId(mBiz.id);
                        followRecord.setCreateUserId(maccount.getUid());
                        followRecord.setCreateUserName(userInfo.getName());
                        // With no follow types loaded, the follow name stays unset and the feed
                        // row shows no type label.
                        if (follows != null && follows.size() != 0)
                            followRecord.setFollowName(follows.get(0).getName());
                        followRecord.setRecordContent(etQuickRecord.getText().toString());
                        followRecord.createTime = System.currentTimeMillis();
                        mBizScene.saveFollowRecord(followRecord, new BaseHttpCallBack(BizDetailActivity.this));

                        // The bus event is a shared constant, so its data field is overwritten
                        // just before posting.
                        BusEvent.Follow_Record_Bus_Event.data = followRecord;
                        NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);

                        // Clearing the box happens after the text has been copied into the record.
                        etQuickRecord.setText("");

                        return true;
                    }

                    return false;
                }
            });
            findViewById(R.id.task_count_container).setOnClickListener(this);
            findViewById(R.id.ll_import).setOnClickListener(this);
            findViewById(R.id.checkin_biz).setOnClickListener(this);
            findViewById(R.id.ll_biz_status).setOnClickListener(this);
            findViewById(R.id.follow_type).setOnClickListener(this);
            findViewById(R.id.ll_biz_detail).setOnClickListener(this);
        } else {
            linePop.setVisibility(View.GONE);
            llPop.setVisibility(View.GONE);
            findViewById(R.id.task_count_container).setOnClickListener(this);
        }
        // The remark row is clickable in both modes; onClick opens the editor in own mode and a
        // read-only list otherwise.
        findViewById(R.id.ll_biz_remark).setOnClickListener(this);

        // Binding comes last, after the header views are found and the task count has been loaded
        // in init.
        bindData();
    }

    /**
     * Replaces valueMap with the ext field parsed as a string-to-string map; it runs in init and
     * again after an edit result, before the rows are rebuilt.
     */
    private void getBizCustomField() {
        valueMap = new Gson().fromJson(mBiz.getExtField(), new TypeToken<Map<String, String>>() {
        }.getType());
    }

    private void initBizForm() {
        // Walks backwards so that removing an entry does not shift one not yet visited: removing
        // index 3 moves index 4 down, but the next index checked is 2.
        for (int l = bizFroms.size() - 1; l >= 0; l--) {
            // Drops the four fields that the header views show instead, so they do not appear
            // twice in the form rows.
            if (bizFroms.get(l).getFieldName().equals("important") || bizFroms.get(l).getFieldName().equals("bizName")
                    || bizFroms.get(l).getFieldName().equals("bizstateId")
                    || bizFroms.get(l).getFieldName().equals("bizMoney")) {
                Logger.d("kami", bizFroms.get(l).getFieldName());
                bizFroms.remove(l);
            }
        }

        Collections.sort(bizFroms, new ComparatorUtil());// 排序
    }

    /**
     * Rebuilds every row from scratch, so it is safe to call again after mBiz changes. Status 0
     * entries take their value from mBiz, status 1 entries from valueMap, and any other status
     * adds nothing. The index and the size are passed so separators can be left out at the end.
     */
    private void addCustomLayout() {
        llCtmContainer.removeAllViews();

        int s = bizFroms.size();
        for (int i = 0; i < s; i++) {
            DynaForm df = bizFroms.get(i);
            if (df.getStatus() == 0) {
                fillBaseField(df, i, s);
            } else if (df.getStatus() == 1) {
                fillCusField(df, i, s);
            }
        }

    }

    /**
     * Base field layout: type 8 adds a 10dp divider band, productName adds the product list,
     * and every other field gets a 45dp label/value row.
     */
    private void fillBaseField(final DynaForm df, int i, int s) {
        if (df.getType() == 8) {
            // The divider band is added only between entries, never first or last; with s = 5 it
            // appears for i = 1, 2 or 3.
            if (i > 0 && i < s - 1) {
                View v = View.inflate(context, R.layout.activity_edit_item_divider, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(10));
                llCtmContainer.addView(v, param);
            }
        } else {
            if (df.getFieldName().equals("productName")) {
                View v = View.inflate(context, R.layout.biz_product_item, null);
                TextView productTitleTv = (TextView) v.findViewById(R.id.txt_bizform_title);
                LinearLayout productContentLl = (LinearLayout) v.findViewById(R.id.product_content_ll);
                productTitleTv.setText(df.getLabel());
                // The whole product block goes to onClick, which routes it by the inflated view's
                // id.
                v.setOnClickListener(this);
                addProduct(productContentLl);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                llCtmContainer.addView(v, param);
                View line = new View(context);
                // The separator line is always created but added only when this is not the last
                // entry.
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                if (i != s - 1) {
                    LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    llCtmContainer.addView(line, line_param);
                }
            } else {
                View v = View.inflate(context, R.layout.biz_form_item, null);
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                TextView title = (TextView) v.findViewById(R.id.txt_bizform_title);
                TextView content = (TextView) v.findViewById(R.id.txt_bizform_content);
                title.setText(df.getLabel());
                // Customer field: own mode shows the names from the customer list; the other mode
                // shows the names string carried by mBiz.
                if (df.getFieldName().equals("cids")) {
                    if (isOneSelf) {
                        content.setText(getCustomersName());
                        final ImageView imgArrow=(ImageView)v.findViewById(R.id.form_arrow);
                        // Arrow and link appear only when there is at least one customer, and the
                        // link opens only the first customer in the list.
                        if (mBiz.getCustomers() != null && mBiz.getCustomers().size() > 0) {
                            imgArrow.setVisibility(View.VISIBLE);
                            content.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Permission is checked at tap time, so the row stays visible
                                    // even for users who cannot open it.
                                    if (PermissionFunc.hasCustomerViewPermission(true)) {
                                        Intent intent = new Intent();
                                        Customer mCustomer = mBiz.getCustomers().get(0);
                                        intent.setClass(context, CustomerEditActivity.class);
                                        intent.putExtra("bellatro.intent.extra.CONTACT", mCustomer);
                                        startActivityWithSlide(intent);
                                    }
                                }
                            });
                        } else {
                            imgArrow.setVisibility(View.GONE);
                        }
                    } else {
                        content.setText(mBiz.getCusNames());
                    }

                } else if (df.getFieldName().equals("marketId")) {
                    // Base fields other than cids, marketId and uid get a label with empty
                    // content.
                    fillMarket(content);
                } else if (df.getFieldName().equals("uid")) {
                    content.setText(mBiz.getCharger());
                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(45f));
                llCtmContainer.addView(v, param);
                if (i != s - 1) {
                    LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    llCtmContainer.addView(line, line_param);
                }

            }

        }
    }

    /**
     * Scans every dict without stopping, so if two entries share the id, the last one sets the
     * text; with no match, the text stays as inflated.
     */
    private void fillMarket(TextView et) {
        for (Dict d : dicts) {
            if (d.id.equals(mBiz.getMarketId())) {
                et.setText(d.getName());
            }
        }
    }

    /**
     * Custom field row: the label comes from the definition and the value from valueMap; when
     * either the map or the key is missing, the row shows an empty value.
     */
    private void fillCusField(DynaForm df, int i, int s) {
        View v = View.inflate(context, R.layout.biz_form_item, null);
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
        TextView title = (TextView) v.findViewById(R.id.txt_bizform_title);
        TextView content = (TextView) v.findViewById(R.id.txt_bizform_content);
        title.setText(df.getLabel());
        // set value;
        if (valueMap != null) {
            if (valueMap.containsKey(df.getFieldName())) {
                // Types 2 and 3 store comma-separated item ids that are turned into labels through
                // the fieldItems JSON. For value "a,c" and items a=Red, b=Green, c=Blue, names
                // becomes "Red,Blue,", and the trailing comma is cut. The labels follow fieldItems
                // order, not value order, and unknown ids are skipped.
                if (2 == df.getType() || 3 == df.getType()) {// PICKLIST
                    // MULTILIST
                    if (!StringUtils.isEmpty(df.getFieldItems())) {
                        List<FieldItemDomain> fIds = new Gson().fromJson(df.getFieldItems(),
                                new TypeToken<List<FieldItemDomain>>() {
                                }.getType());
                        String value = valueMap.get(df.getFieldName()).toString();
                        String names = "";
                        if (fIds != null && value != null) {
                            String[] vs = value.split(",");
                            for (FieldItemDomain f : fIds) {
                                for (String str : vs) {
                                    if (str.equals(f.getId())) {
                                        names += f.getLabel() + ",";
                                    }
                                }
                            }

                        }
                        // When no id matches, names stays empty and the content view is left
                        // blank.
                        if (names.length() > 0)
                            content.setText(names.substring(0, names.length() - 1));
                    }
                } else {
                    // Every other type shows the stored string as it is.
                    content.setText(valueMap.get(df.getFieldName()).toString());
                }
            }

        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(45f));
        llCtmContainer.addView(v, param);
        if (i != s - 1) {
            LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            llCtmContainer.addView(line, line_param);
        }
    }

    /**
     * Lists each product as a 45dp row with a 1px line between rows; the quantity text, such as
     * "x3", appears only when the size is above 0. A null product list leaves the container
     * untouched.
     */
    private void addProduct(LinearLayout productContentLl) {
        if (mBiz.getProducts() != null && productContentLl != null) {
            productContentLl.removeAllViews();
            int s = mBiz.getProducts().size();
            for (int i = 0; i < s; i++) {
                Product product = mBiz.getProducts().get(i);

                View itemView = View.inflate(context, R.layout.biz_product_contain_item, null);
                TextView nameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
                TextView countTv = (TextView) itemView.findViewById(R.id.product_count_tv);
                nameTv.setText(product.getName());
                if (product.getSize() > 0) {
                    countTv.setText("x" + product.getSize());
                }
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(45f));
                productContentLl.addView(itemView, param);

                if (i != s - 1) {
                    View line = new View(context);
                    line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                    LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            1);
                    productContentLl.addView(line, line_param);
                }

            }

        }
    }

    /**
     * Joins full names with commas, so two customers give "A,B"; a null or empty list gives an
     * empty string, since then no trailing comma exists to trim.
     */
    private String getCustomersName() {
        List<Customer> customers = mBiz.getCustomers();
        String customerNames = "";
        if (customers != null) {
            for (Customer customer : customers) {
                customerNames += customer.getFullName() + ",";
            }
            if (customerNames.endsWith(",")) {
                customerNames = customerNames.substring(0, customerNames.length() - 1);
            }
        }

        return customerNames;
    }

    /**
     * Sorts records in place, newest first, then redraws every row; adding a record through the
     * bus event therefore places it correctly by createTime.
     */
    private void refreshUi() {
        addRow.removeAllViews();
        Collections.sort(records, new SortByTime()); // 按时间倒序排
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                addRecord(records.get(i));
            }
            isEmty.setVisibility(View.VISIBLE);
        } else {
            isEmty.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one feed row. The avatar comes from the contacts scene by creator id, and the
     * placeholder is used when the member is unknown or ImageManager returns false. Type and
     * content text depend on the follow type.
     */
    private void addRecord(FollowRecord followRecord) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.item_add_follow, null);
        ImageView userIcon = (ImageView) view.findViewById(R.id.user_icon);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView type = (TextView) view.findViewById(R.id.tv_type);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        TextView date = (TextView) view.findViewById(R.id.follow_date);
        GridView gv = (GridView) view.findViewById(R.id.gridView1);
        String userId = followRecord.getCreateUserId();
        Member member = mcontactSence.queryMemberById(userId);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.user_photo);
        builder.showImageOnFail(R.drawable.user_photo);
        builder.showImageOnLoading(R.drawable.user_photo);
        DisplayImageOptions mOptions = builder.build();
        boolean isDisplay = false;
        if (member != null)
            isDisplay = ImageManager.displayImage("", member.getAvatarUrl(), userIcon, mOptions);
        if (!isDisplay)
            userIcon.setImageResource(R.drawable.user_photo);
        name.setText(followRecord.getCreateUserName());
        try {
            // The picture grid is hidden by default and shown only for check-ins that carry
            // picture URLs.
            gv.setVisibility(View.GONE);
            // Type 1001 is a check-in: the label is the check-in text plus the address, and picUrl
            // is a comma-separated list of image URLs for the grid.
            if (followRecord.getFollowType() == 1001) {
                type.setText("签到 " + followRecord.getAddress());
                Logger.e(TAG, followRecord.getPicUrl() + "------------");
                if (!StringUtils.isEmpty(followRecord.getPicUrl())) {
                    gv.setVisibility(View.VISIBLE);
                    String[] urls = followRecord.getPicUrl().split(",");
                    RecordPicAdapter adapter = new RecordPicAdapter(context, urls);
                    adapter.setOnClickImageListener(onClickImageListener);
                    gv.setAdapter(adapter);
                }
            } else {
                type.setText(followRecord.getFollowName());
            }

            // The system record types below keep JSON in recordContent with destName and, for
            // 1003, sourceName; a missing key leaves the content blank.
            if (followRecord.getFollowType() == 1001) {
                JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                if (jsonObject.has("destName"))
                    content.setText(jsonObject.getString("destName"));
            } else if (followRecord.getFollowType() == 1002) {// 修改负责人
                JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                if (jsonObject.has("destName"))
                    content.setText("业务的负责人变更为   " + jsonObject.getString("destName"));
            } else if (followRecord.getFollowType() == 1003) { // 业务状态
                JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                if (jsonObject.has("sourceName") && jsonObject.has("destName"))
                    content.setText(
                            "业务状态由  " + jsonObject.getString("sourceName") + " 变为  " + jsonObject.getString("destName"));
            } else if (followRecord.getFollowType() == 1004) {
                // 1004 and 1005 carry no content to parse; they are the records written when
                // onClick clears or sets the importance star.
                content.setText("业务取消了 重点关注");
            } else if (followRecord.getFollowType() == 1005) {
                content.setText("业务设为  重点关注");
            } else if (followRecord.getFollowType() == 1006) {
                JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                if (jsonObject.has("destName"))
                    content.setText("新增了一个任务   " + jsonObject.getString("destName"));
            } else if (followRecord.getFollowType() == 1007) {
                JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                if (jsonObject.has("destName"))
                    content.setText("关联了客户   " + jsonObject.getString("destName"));
            } else if (followRecord.getFollowType() == 1008) {
                JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                if (jsonObject.has("destName"))
                    content.setText("新建了业务   " + jsonObject.getString("destName"));
            } else {
                // Any other type, including quick records of type 7, shows the stored text as it
                // is.
                content.setText(followRecord.getRecordContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        date.setText(DateUtil.formatToMillDate(followRecord.createTime));
        addRow.addView(view);
    }

    /**
     * Also reached from the ll_biz_detail row; the edited business comes back under
     * REQUEST_CODE_SAVE.
     */
    @Override
    protected void onHeaderRightClick() {
        if (PermissionFunc.hasBusinessEditPermission(true)) {
            Intent intent = new Intent(this, BizEditActivity.class);
            intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE",
                    new int[]{android.R.anim.fade_in, android.R.anim.fade_out});
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
            startActivityForResult(intent, REQUEST_CODE_SAVE);
        }
    }

    private void init() {
        // Registration is paired with the unregister in onDestroy, so bus events reach this screen
        // only while it exists.
        NoteApplication.bus.register(this);
        Intent intent = getIntent();
        isOneSelf = intent.getBooleanExtra("isOneSelf", true);// 是否是自己的业务
        // The business extra is required: init, initView and bindData read mBiz with no null
        // check.
        mBiz = intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");

        MeScene meScene = new MeScene(this);
        mBizScene = new BizScene(this);
        mcontactSence = ContactsScene.getInstance(this);

        // For a colleague's business, follow records are fetched asynchronously and records stays
        // null until the reply arrives.
        if (!isOneSelf) {
            BizScene scene = new BizScene(this);
            scene.getOthersFollowByUid(mBiz.id, new BaseHttpCallBack(this) {
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    // A reply that is not a success goes to the base handler, and records is left
                    // unbuilt.
                    if (!responseContent.isSuccess()) {
                        super.onHttpSuccess(requestId, responseContent);
                        return;
                    }
                    HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                    JsonParser mParser = new JsonParser();
                    Gson mGson = new Gson();
                    records = new ArrayList<FollowRecord>();
                    String data = info.getData();
                    Logger.d(data, "FollowRecord:" + data);
                    // The data string is expected to be a JSON array; each element is mapped to a
                    // FollowRecord with Gson before the feed is drawn.
                    JsonArray jsonObject = mParser.parse(data).getAsJsonArray();
                    if (jsonObject != null) {
                        for (JsonElement element : jsonObject) {
                            FollowRecord followRecord = mGson.fromJson(element, FollowRecord.class);
                            records.add(followRecord);
                        }
                    }
                    refreshUi();
                    super.onHttpSuccess(requestId, responseContent);
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    super.onHttpFailtrue(requestId, error, responseContent);
                }
            });
        } else {
            // Own mode reads everything locally and at once, so counts and records are ready
            // before initView runs.
            records = mBizScene.queryFollowRecordByBusinessId(mBiz.id);
            getTaskCount();
            getRemarkCount();
            userInfo = meScene.getUseryInfo();
            maccount = Account.getAccount(this);
        }
        dicts = meScene.queryAllDict();
        follows = meScene.queryAllFollowType();
        bizFroms = meScene.queryDynaForm(1);
        bizStateArray = AppConfig.getInstance(this).getBizStateSparaseArray();
        // The ext field values are parsed before the form definitions are pruned; both must be
        // ready before addCustomLayout.
        getBizCustomField();
        initBizForm();
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Every event is ignored in the other mode, where the data is not local.
        if (isOneSelf) {
            // Only the header is rebound here; form rows are rebuilt by the REQUEST_CODE_SAVE
            // result in onActivityResult.
            if (event == BusEvent.Biz_Edit_Event) {// 请求编辑成功
                mBiz = (Biz) event.data;
                bindData();
            } else if (event == BusEvent.Biz_Move_Event) {
                finishWithSlide();
            } else if (event == BusEvent.Task_Bus_Event) { // 刷新任务数

                // The count is reloaded from the local scene before it is shown; the remark event
                // below only reloads, since no remark count is displayed.
                getTaskCount();
                bizTaskCountTxt.setText(mTaskCount + "");

            } else if (event == BusEvent.Biz_Remark_Event) { // 刷新备注数
                getRemarkCount();
            } else if (event == BusEvent.Follow_Record_Bus_Event) {
                FollowRecord followRecord = (FollowRecord) event.data;
                records.add(followRecord);
                refreshUi();
            } else if (event == BusEvent.Customer_Edit_Event) {
                Customer mCustomer = (Customer) event.data;
                // Acts only when the edited customer matches the first linked customer by id; the
                // customer list is then replaced with that single customer and header and rows are
                // rebuilt.
                if (mBiz.getCustomers() != null && mBiz.getCustomers().size() > 0
                        && mCustomer.id.equals(mBiz.getCustomers().get(0).id)) {
                    ArrayList<Customer> customers = new ArrayList<Customer>();
                    customers.add(mCustomer);
                    mBiz.setCustomers(customers);
                    bindData();
                    addCustomLayout();
                }
            }
        }
    }

    /**
     * A null task list from the scene counts as 0 tasks; a null mBiz leaves both fields unchanged.
     */
    private void getTaskCount() {
        if (mBiz != null) {
            mTasks = mBizScene.queryTask(mBiz.id);
            mTaskCount = mTasks == null ? 0 : mTasks.size();
        }
    }

    private void getRemarkCount() {
        if (mBiz != null) {
            mRemarks = mBizScene.queryBizRemarksByBizId(mBiz.id);
            mRemarkCount = mRemarks == null ? 0 : mRemarks.size();
        }
    }

    /**
     * Fills the header. The state shows as "code,name", or blank when the code is unknown or the
     * name is empty. An empty price shows "0.00". The task count is local in own mode and comes
     * from mBiz otherwise.
     */
    private void bindData() {
        bizNameTxt.setText(mBiz.getName());

        int code = mBiz.getBizState();
        Logger.e(TAG, code + "~");
        BizState bs = bizStateArray.get(code);
        if (bs != null) {
            if (!StringUtils.isEmpty(bs.getName())) {
                bizStateTxt.setText(bs.getCode() + "," + bs.getName());
            } else {
                bizStateTxt.setText("");
            }
        } else {
            bizStateTxt.setText("");
        }

        if (TextUtils.isEmpty(mBiz.getPrice())) {
            bizPriceTxt.setText("0.00");
        } else {
            bizPriceTxt.setText(mBiz.getPrice());
        }
        if (isOneSelf) {
            bizTaskCountTxt.setText(mTaskCount + "");
        } else {
            bizTaskCountTxt.setText(mBiz.getTaskCount() + "");
        }

        imgStar.setSelected(mBiz.isImportant());
    }

    private String getMarketName(String marketId) {
        MeScene meScene = new MeScene(this);
        Dict dict = null;
        if (marketId == null || marketId.equals("")) {

        } else {
            dict = meScene.queryDictById(marketId);
        }

        return dict == null ? "" : dict.getName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    /**
     * Own mode has every action; a colleague's business opens only its remarks, tasks and products.
     */
    @Override
    public void onClick(View v) {
        // Own mode: every id gets its own case, and ids with no case do nothing.
        if (isOneSelf) {
            switch (v.getId()) {
                case R.id.ln_biz_product:
                    JTIntent intent = new JTIntent(this, ProductsChoiceActivity.class);
                    intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                    if (mBiz.getProducts() != null)
                        intent.putExtra("bellatro.intent.extra.PRODUCT_ARRAY", mBiz.getProducts());
                    intent.putExtra("bellatro.intent.action.BIZ_FOLLOW_PRODUCT", mBiz);
                    startActivityForResult(intent, CHOICE_PRODUCT);
                    break;
                case R.id.task_count_container:
                    if (PermissionFunc.hasTaskListPermission(true)) {
                        intent = new JTIntent(this, TaskActivity.class);
                        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                        // An empty list is passed instead of null, so the task screen always
                        // receives the extra.
                        if (mTasks == null) {
                            mTasks = new ArrayList<Task>();
                        }

                        intent.putExtra("bellatro.intent.extra.TASK_DATA", mTasks);
                        intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
                        intent.putExtra("bellatro.intent.extra.BIZ_FLAG", true);
                        intent.putExtra("bellatro.intent.extra.IS_FIRST", true);
                        startActivityForResult(intent, REQUEST_CODE_TASK_COUNT);
                    }
                    break;
                case R.id.ll_biz_detail:
                    onHeaderRightClick();
                    break;
                case R.id.ll_import: // 设置重点关注
                    // The star and mBiz flip first, then the business is saved; the follow record
                    // (1004 when cleared, 1005 when set) is saved and posted only when saveBiz
                    // returns true.
                    FollowRecord followRecord = new FollowRecord();
                    if (mBiz.isImportant()) {
                        imgStar.setSelected(false);
                        mBiz.setImportant(false);
                        followRecord.setFollowType(1004);
                    } else {
                        imgStar.setSelected(true);
                        mBiz.setImportant(true);
                        followRecord.setFollowType(1005);
                    }
                    boolean success = mBizScene.saveBiz(mBiz, new BizDetailHttpCallback(), BizEditActivity.CreateType.UPDATE_FOR_SELF);
                    if (success) {
                        try {
                            followRecord.id = StringUtils.getUUID();
                            followRecord.setBusinessId(mBiz.id);
                            followRecord.setCreateUserId(maccount.getUid());
                            followRecord.setCreateUserName(userInfo.getName());
                            followRecord.createTime = System.currentTimeMillis();
                            mBizScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
                            BusEvent.Follow_Record_Bus_Event.data = followRecord;
                            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case R.id.checkin_biz: // 业务签到
                    if (PermissionFunc.hasCheckinAddPermission(true)) {
                        JTIntent itent = new JTIntent(this, CheckinActivity.class);
                        itent.putExtra("bellatro.intent.action.BIZ_FOLLOW_CHECKIN_DATA", mBiz);
                        startSlideActivityResult(itent, REQUEST_CODE_BIZ_CHECKIN);
                    }
                    break;
                case R.id.ll_biz_status:
                    // The chosen state returns under CHOICE_STATUS, where it is shown and saved.
                    intent = new JTIntent(this, SelectBizStatusActivity.class);
                    intent.putExtra("bellatro.intent.action.BIZ_STATUS", mBiz);
                    startActivityForResult(intent, CHOICE_STATUS);
                    break;
                case R.id.follow_type:
                    // Opens the follow-type list and hides the keyboard left open by the
                    // quick-record box.
                    showPopupWindow(v);
                    getHelper().hideSoftInput(etQuickRecord);
                    break;
                case R.id.ll_biz_remark: // the latest remark, or a new one
                    intent = new JTIntent(this, BizRemarkEditActivity.class);
                    intent.putExtra(BizRemarkEditActivity.EXTRA_BIZ_DATA, mBiz);
                    // mRemarkCount above 0 means getRemarkCount loaded a non-empty list, so index
                    // 0 exists.
                    if (mRemarkCount > 0)
                        intent.putExtra(BizRemarkEditActivity.EXTRA_BIZ_REMARK_DATA, mRemarks.get(0));
                    startActivityWithSlide(intent);
                    break;
            }
        } else if (v.getId() == R.id.ll_biz_remark) {
            JTIntent intent = new JTIntent(this, OrtherBizRemarkListActivity.class);
            intent.putExtra(OrtherBizRemarkListActivity.EXTRA_BIZ_ID, mBiz.id);
            startActivityWithSlide(intent);
        } else if (v.getId() == R.id.task_count_container && mBiz.getTaskCount() > 0) {
            JTIntent intent = new JTIntent(this, OrtherTaskActivity.class);
            intent.putExtra(OrtherTaskActivity.EXTRA_BIZ_ID, mBiz.id);
            startActivityWithSlide(intent);
        } else if (v.getId() == R.id.ln_biz_product) {
            JTIntent intent = new JTIntent(this, ProductsActivity.class);
            intent.putExtra(ProductsActivity.EXTRA_BIZ_ID, mBiz.id);
            startActivityWithSlide(intent);
        }
    }

    private void selectReMindDate() {
        final Dialog dialog = new Dialog(this, R.style.transparent);
        View view = LayoutInflater.from(this).inflate(R.layout.item_remind_date, null); // 定制dialog的样式
        TextView cancel = (TextView) view.findViewById(R.id.biz_remind_cancel);
        TextView one_hour = (TextView) view.findViewById(R.id.one_hour); // 1小时
        TextView three_hour = (TextView) view.findViewById(R.id.three_hour); // 3小时
        TextView five_hour = (TextView) view.findViewById(R.id.five_hour); // 5小时
        TextView self_config = (TextView) view.findViewById(R.id.self_config); // 自定义时间
        one_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                remind_date.setText(R.string.biz_customer_text2);
            }
        });
        three_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                remind_date.setText(R.string.biz_customer_text3);
            }
        });
        five_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                remind_date.setText(R.string.biz_customer_text4);
            }
        });
        self_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 弹出时间选择器
                createTimePickerDialog();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 设置显示动画
        window.setWindowAnimations(R.style.mystyle);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows the follow types in a 145dp-wide popup and dims the window to alpha 0.5, which the
     * dismiss listener sets back to 1. The popup sits at the bottom-left of the decor view, 20dp
     * in, raised by the clicked view's height.
     */
    private void showPopupWindow(View v) {

        // 利用layoutInflater获得View
        View view = LayoutInflater.from(this).inflate(R.layout.popup_listview, null);
        ListView listView = (ListView) view.findViewById(R.id.list_pop);
        popAdapter popAdapter = new popAdapter(this, follows);
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(this);

        // 创建PopupWindow实例，宽145dp，高自适应
        popupWindow = new PopupWindow(view, DensityUtil.dip2px(this, 145), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_coner));
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // 设置点击外部取消事件
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        // The two gravity constants use separate bits, so adding them gives the same value as
        // OR-ing them.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM + Gravity.LEFT,
                DisplayUtil.dip2px(20f), v.getHeight());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SAVE:
                    // The returned business replaces mBiz, and the form rows are rebuilt from it;
                    // the header views are not rebound in this case.
                    mBiz = data.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
                    getBizCustomField();
                    addCustomLayout();
                    break;
                case CHOICE_PRODUCT: // the picker has saved them
                    // The explicit Product type argument lets the returned list match setProducts.
                    mBiz.setProducts(data.<Product>getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY"));
                    addCustomLayout();
                    break;
                case CHOICE_STATUS:
                    BizState bizState = (BizState) data.getParcelableExtra("bizState");
                    // The label takes the name from bizStateArray by code.
                    bizStateTxt.setText(bizState.getCode() + "," + bizStateArray.get(bizState.getCode()).getName());
                    // The state is set on mBiz before the save, so the save sends the new state.
                    mBiz.setBizState(bizState.getCode());
                    mBizScene.saveBiz(mBiz, new BizDetailHttpCallback(), BizEditActivity.CreateType.UPDATE_FOR_SELF);
                    break;
                case REQUEST_CODE_BIZ_CHECKIN: // 业务签到
                    // Kept only for later: onItemClick passes it to the follow-type screen.
                    address = data.getStringExtra("bellatro.intent.action.BIZ_FOLLOW_CHECKIN");
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Expects the selected view's tag to hold a Dict and sets the market id from it; the
        // business is not saved here.
        Object obj = view.getTag();
        Dict dict = (Dict) obj;
        mBiz.setMarketId(dict.id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Changes the whole window's alpha: 0.5 dims it behind the popup and 1 is fully opaque again.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects each popup row to carry its Dict under R.id.tag_data. The popup closes before
        // the follow-type screen opens with that Dict, the business id and any check-in address.
        Dict follow = (Dict) view.getTag(R.id.tag_data);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        Intent intent = new Intent(this, FollowTypeActivity.class);
        intent.putExtra("biz_follow_type", follow);
        intent.putExtra("biz_follow_business_id", mBiz.id);
        intent.putExtra("biz_follow_business_address", address);
        startSlideActivityResult(intent, REQUEST_CODE_BIZ_FOLLOW_SUBMIT);
    }

    /**
     * Save callback: the base handling runs first, and only a successful reply is then written
     * back locally with the current mBiz through saveToRemoteResponse.
     */
    private class BizDetailHttpCallback extends BaseHttpCallBack {

        public BizDetailHttpCallback() {
            super(BizDetailActivity.this);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            if (responseContent.isSuccess()) {
                mBizScene.saveToRemoteResponse(responseContent, mBiz, BizEditActivity.CreateType.UPDATE_FOR_SELF);
            }
        }
    }

    /**
     * Prefills the wheels from remind_date when it parses as "yyyy-MM-dd HH:mm", and from the
     * current time otherwise.
     */
    private void createTimePickerDialog() {
        View timepickerview;
        ViewGroup group;
        LayoutInflater inflater = LayoutInflater.from(this);
        timepickerview = inflater.inflate(R.layout.timepicker, null);
        group = (ViewGroup) timepickerview;
        ScreenInfo screenInfo = new ScreenInfo(this);
        mTimePicker = new WheelMain(group, true);
        mTimePicker.screenheight = screenInfo.getHeight();
        /*********************** 传入日期 ************************/
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", (Locale.CHINA));
        String time = remind_date.getText().toString();
        Calendar calendar = Calendar.getInstance();

        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        mTimePicker.initDateTimePicker(year, month, day, hour, min);
        new AlertDialog.Builder(BizDetailActivity.this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remind_date.setText(mTimePicker.getTime());
                        mTimePicker = null;
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mTimePicker = null;
            }
        }).show();
    }

    /**
     * Orders records newest first. For createTime values 100 and 200, o2 is later, so compare
     * returns 1 and the 200 record goes first. Equal times return 0 and keep their list order,
     * since Collections.sort is stable.
     */
    class SortByTime implements Comparator<FollowRecord> {
        @Override
        public int compare(FollowRecord o1, FollowRecord o2) {
            Date o2Date = new Date(o2.createTime);
            Date o1Date = new Date(o1.createTime);
            if (o2Date.after(o1Date)) {
                return 1;
            } else if (o2Date.before(o1Date)) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
