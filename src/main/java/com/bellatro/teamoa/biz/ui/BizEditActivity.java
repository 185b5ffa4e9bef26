/*
 * Builds a create-or-edit form for a business record (Biz) from dynamic form definitions and saves
 * the result. `onCreate` must run `init`, then `initView`, then `initData`, because row building
 * reads `mBiz`, `isNew`, `dicts`, `jsonMap` and `showTimerPop`, which the first two set up.
 * Definitions with status 0 map onto Biz properties, and status 1 definitions are kept in
 * `jsonMap`, which is serialized into the ext field. Pickers are started with
 * `startActivityForResult`, and their results are written back in `onActivityResult`. The save
 * button validates each row in `etList`, copies the values, then calls `saveBiz`. After that,
 * `saveFollowRecord` compares the snapshot taken in `init` with the saved record to write activity
 * records.
 */
package com.bellatro.teamoa.biz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.JTIntent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.biz.scenes.FollowRecord;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.FieldItemDomain;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.contacts.ui.SelectActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.permission.ui.BizChangeChooseActivity;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.ui.ProductsChoiceActivity;
import com.bellatro.teamoa.utils.ComparatorUtil;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.HttpUtils;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.ShowDialogCallback;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.utils.ZhzeMatchUtil;
import com.bellatro.teamoa.widget.ShowTimePakerPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form is a single scrolling list of rows. Each row is either a plain input, or a read-only
 * EditText whose click opens a picker and whose text is filled back from the picker's result.
 */
public class BizEditActivity extends BaseActivity {

    /**
     * Extra keys used to send a field definition to SelectActivity and to tell it whether one item
     * or several may be chosen.
     */
    public static final String CHOOSE_DATA = "choose_data";
    public static final String IS_RADIO = "is_radio";
    /**
     * The record being edited. In create mode `init` replaces it with a fresh Biz, so after `init`
     * it is never null.
     */
    private Biz mBiz;
    /**
     * Comma-joined customer ids that `setReleatedCustomers` appends to; it starts empty.
     */
    private String mReleatedCustomerIds = "";

    /**
     * Read from the SOURCE extra in `init`.
     */
    private String mSource;

    /**
     * The named views below are assigned by `switchItemView` only when the form contains the
     * matching field, so each stays null if its field is absent.
     */
    private EditText mBizNameEdit;
    private EditText mBizPriceEdit;
    private EditText mBizChargerText;
    private TextView mBizCustomersText;
    private TextView mBizStateSp;
    private Spinner tvActivity;
    private ImageView mSwitchIv;
    /**
     * Current state of the important switch. It is seeded from `mBiz` when the row is built and
     * copied back into `mBiz` by `save`.
     */
    private boolean isSwitch;

    private static final int REQUEST_ID_BIZ_ADD = 1;

    private BizScene mScene;

    /**
     * Starts as CREATE_FOR_SELF or UPDATE_FOR_SELF in `init`. `choiceMember` moves it to the
     * matching FOR_OTHER value, and that makes `save` require a network connection.
     */
    private CreateType createType;
    // 业务状态
    private List<BizState> mBizStates;

    /**
     * Last member chosen in the charger picker. An empty result list leaves the previous choice in
     * place.
     */
    private Member mMember;

    /**
     * Hint prefixes: picker rows use the select prefix and typed rows use the input prefix, each
     * followed by the field label.
     */
    private static final String PLEASE_SELECT = "请选择";
    private static final String PLEASE_INPUT = "请输入";

    // 当前操作的是哪个输入框
    private EditText nowEt;
    private LinearLayout contentLl;// 内容布局
    /**
     * Created in `onCreate` and used by `initData` to load the form definitions.
     */
    private MeScene scene;
    /**
     * Form definitions for this screen, sorted before rows are built, so their order is the
     * on-screen and validation order.
     */
    private List<DynaForm> dynaForms = new ArrayList<DynaForm>();
    /**
     * Current user's profile; its name is written as the creator name on every follow record.
     */
    private Member userInfo;

    // 需要进行非空校验的view
    private List<EditText> etList = new ArrayList<EditText>();
    // 全部的字典表
    private List<Dict> dicts;
    /**
     * Values of extension fields keyed by field name. In edit mode it is seeded from the stored
     * ext field. Radio and checkbox results and `saveCusField` write into it, and it is serialized
     * to JSON on save.
     */
    private Map<String, Object> jsonMap = new HashMap<String, Object>();
    // 选择客户
    private static final int CHOICE_CUSTOEMR = 110;

    // 选择产品
    private TextView bizProduct;
    /**
     * Request codes for the product and status pickers; `onActivityResult` dispatches on them.
     */
    private final static int CHOICE_PRODUCT = 111;
    /** 选择业务状态 */
    private final static int CHOICE_STATUS = 112;
    /**
     * One date popup shared by all date rows; `nowEt` decides which row receives the picked date.
     */
    private ShowTimePakerPop showTimerPop;
    private Context context;
    private Account maccount;
    private TextView productContentTv;
    private String productLable;
    private LinearLayout productContentLl;
    /**
     * Customer id used in follow records and in the charger transfer check. In edit mode it is the
     * first linked customer; after a customer pick it is the last one in the returned list.
     */
    private String customerId;

    private SparseArray<BizState> bizStateArray;
    /**
     * Non-null only when an existing record was opened. `saveFollowRecord` uses null to recognise
     * a creation.
     */
    private Biz currentBiz;
    private EditText customerEt;
    private EditText statusEt;
    /**
     * Snapshot of the linked customer names, status code, charger uid and important flag, taken in
     * `init` for edits. `saveFollowRecord` compares them with the saved values to decide which
     * activity records to write.
     */
    private String currentRelateCustomer;
    private int currentStatus;
    private String currentMember;
    private boolean currentImport;
    /**
     * Arrow icon of the product row, hidden once products are chosen.
     */
    private ImageView iv;
    /**
     * Ext field parsed as a string map; null when the record has no ext field.
     */
    private Map<String, String> valueMap;

    /**
     * SELF or OTHER tells whether the charger is still the current user. `save` requires a network
     * for the OTHER values, and UPDATE_FOR_OTHER also marks the record's sync state as Delete.
     */
    public enum CreateType {
        CREATE_FOR_SELF, CREATE_FOR_OTHER, UPDATE_FOR_SELF, UPDATE_FOR_OTHER
    }

    /**
     * Response handler passed to `saveBiz`. On a successful response it passes the current `mBiz`,
     * `createType` and `customerId` to the scene, so it uses their values at the time the response
     * arrives.
     */
    private class BizEditHttpCallback extends BaseHttpCallBack {

        public BizEditHttpCallback() {
            super(BizEditActivity.this);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // The base handler runs first, before the success check.
            super.onHttpSuccess(requestId, responseContent);
            if (responseContent.isSuccess()) {
                mScene.saveToRemoteResponse(responseContent, mBiz, createType, customerId);
            }
        }

    }

    /**
     * The three setup calls are order-dependent: row building in `initData` needs the record and
     * dictionaries from `init` and the date popup from `initView`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so anonymous listeners and row inflation can use it.
        context = this;
        scene = new MeScene(context);
        init();
        initView();
        initData();
    }

    /**
     * The form layout must contain `content_ll`, which `initView` looks up to hold the generated
     * rows.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.biz_edit;
    }

    /**
     * Loads the definitions with argument 1, sorts them with ComparatorUtil and appends one row
     * per definition. Every type code reaches some layout, so `switchItemView` never returns null
     * here.
     */
    private void initData() {
        dynaForms.addAll(scene.queryDynaForm(1));
        Collections.sort(dynaForms, new ComparatorUtil());
        for (DynaForm d : dynaForms) {
            contentLl.addView(switchItemView(d));
        }
    }

    /**
     * Request codes for the generic radio and checkbox pickers; the rows store `nowEt` before
     * starting them.
     */
    private static final int REQUEST_ID_CHECKBOX = 8;
    private static final int REQUEST_ID_RADIO = 7;
    /**
     * True in create mode. Set in `init` before rows are built, so the charger row can read it.
     */
    private boolean isNew;

    /**
     * Builds one row for a definition and branches on its type code. Every input row tags its
     * EditText with the definition, fills its initial value through `checkField` and joins
     * `etList`, which the save loop visits. The important switch, the product row and the divider
     * have no EditText in `etList`, so the required check never sees them.
     */
    private View switchItemView(DynaForm fd) {
        View v = null;
        switch (fd.getType()) {
        case 6:// 数值型

            // The business amount field keeps its EditText in `mBizPriceEdit` and adds a watcher
            // that limits input to two decimals.
            if ("bizMoney".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_edit_item_num, null);
                TextView numTitletv = (TextView) v.findViewById(R.id.num_title_tv);
                mBizPriceEdit = (EditText) v.findViewById(R.id.num_value_et);
                numTitletv.setText(fd.getLabel());
                mBizPriceEdit.setHint(PLEASE_INPUT + fd.getLabel());
                mBizPriceEdit.setTag(fd);
                v.findViewById(R.id.num_yuan_tv).setVisibility(View.VISIBLE);
                // Example: typing to "12.345" gives a dot at 2 and 3 decimals, so index 5 is
                // deleted and the text becomes "12.34". Pasting "1.23456" deletes one digit per
                // pass, and each deletion re-enters the watcher: "1.2356", then "1.236", then
                // "1.23". A leading dot such as ".123" is not trimmed, because `posDot` must be
                // above 0.
                mBizPriceEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Works on the EditText's own Editable, so deleting here changes the field
                    // directly and fires the watcher again until no more than two decimals remain.
                    @Override
                    public void afterTextChanged(Editable s) {
                        // 获取输入框文本并转换为字符串
                        String temp = mBizPriceEdit.getText().toString();
                        // 如果不为空
                        if (temp.length() > 0) {
                            // 查找是否有小数点
                            int posDot = temp.indexOf(".");
                            // 如果有小数点，且小数点之后超过两位，删除第三位小数
                            if (posDot > 0 && temp.length() - posDot - 1 > 2) {
                                // Removes the single character just after the second decimal,
                                // which is the third decimal digit.
                                mBizPriceEdit.getText().delete(posDot + 3, posDot + 4);
                            }
                        }
                    }
                });
                etList.add(mBizPriceEdit);
                // The watcher is already attached, so a stored price with more than two decimals
                // is trimmed as it is filled in.
                checkField(mBizPriceEdit, fd);
            } else {
                v = View.inflate(context, R.layout.activity_edit_item_num, null);
                TextView numTitletv = (TextView) v.findViewById(R.id.num_title_tv);
                EditText numTitleEt = (EditText) v.findViewById(R.id.num_value_et);
                numTitletv.setText(fd.getLabel());
                numTitleEt.setHint(PLEASE_INPUT + fd.getLabel());
                numTitleEt.setTag(fd);
                checkField(numTitleEt, fd);
                etList.add(numTitleEt);
            }

            break;
        // Every type code without its own case becomes a one-line text row. Its position among the
        // cases does not matter because it ends with a break.
        default:// 文本框
            v = View.inflate(context, R.layout.activity_edit_item_edittext, null);
            TextView tv = (TextView) v.findViewById(R.id.edit_title_tv);
            EditText et = (EditText) v.findViewById(R.id.edit_value_et);
            tv.setText(fd.getLabel());
            et.setTag(fd);
            checkField(et, fd);
            etList.add(et);
            et.setHint(PLEASE_INPUT + fd.getLabel());
            Editable str = et.getText();
            break;
        // Date rows are not typed into. A click records this row in `nowEt` and opens the shared
        // popup, whose listener writes the date back.
        case 7:// 日期
            v = View.inflate(context, R.layout.activity_edit_item_date, null);
            TextView dateTitleTv = (TextView) v.findViewById(R.id.date_title_tv);
            final EditText dateValueEt = (EditText) v.findViewById(R.id.date_value_et);
            dateTitleTv.setText(fd.getLabel());
            dateValueEt.setHint(PLEASE_SELECT + fd.getLabel());
            dateValueEt.setTag(fd);
            checkField(dateValueEt, fd);
            etList.add(dateValueEt);
            dateValueEt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nowEt = dateValueEt;
                    showTimerPop.show();
                }
            });
            break;
        // Type 2 is single choice. Five system fields get their own pickers, and any other field
        // uses the generic SelectActivity.
        case 2:// 单选框
            // The important flag is shown as an on/off image and kept in `isSwitch` and `mBiz`,
            // not in an EditText.
            if ("important".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_biz_edit_impront, null);
                TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                radioTitleTv.setText(fd.getLabel());
                mSwitchIv = (ImageView) v.findViewById(R.id.switch_iv);
                isSwitch = mBiz.isImportant();
                mSwitchIv.setImageResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
                mSwitchIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSwitch = !isSwitch;
                        mSwitchIv.setImageResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
                        mBiz.setImportant(isSwitch);
                        // Records an analytics event on each toggle.
                        MobclickAgentUtils.onEvent(BizEditActivity.this, "Keyreminder", "重点提醒");
                    }
                });
            } else if ("marketId".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_edit_item_radio, null);

                TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                final EditText radioValueEt = (EditText) v.findViewById(R.id.radio_value_et);
                List<FieldItemDomain> fids = new ArrayList<FieldItemDomain>();
                for (Dict d : dicts) {
                    FieldItemDomain fid = new FieldItemDomain();
                    fid.setFieldId(fd.getFieldName());
                    fid.setId(d.id);
                    fid.setLabel(d.getName());
                    fids.add(fid);
                }
                // The items are written into the definition before `checkField`, so
                // `initRadioType` can resolve the stored market id to a label. The same definition
                // is then passed to SelectActivity on click.
                fd.setFieldItems(GsonUtil.obj2json(fids));

                radioTitleTv.setText(fd.getLabel());
                radioValueEt.setHint(PLEASE_SELECT + fd.getLabel());
                radioValueEt.setTag(fd);
                etList.add(radioValueEt);
                checkField(radioValueEt, fd);
                radioValueEt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DynaForm fd = (DynaForm) v.getTag();
                        nowEt = radioValueEt;
                        Intent intent = new Intent(context, SelectActivity.class);
                        intent.putExtra(CHOOSE_DATA, fd);
                        intent.putExtra(IS_RADIO, true);
                        startActivityForResult(intent, REQUEST_ID_RADIO);
                    }
                });
            } else if ("bizstateId".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_edit_item_radio, null);

                TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                statusEt = (EditText) v.findViewById(R.id.radio_value_et);
                radioTitleTv.setText(fd.getLabel());
                statusEt.setHint(PLEASE_SELECT + fd.getLabel());
                statusEt.setTag(fd);
                statusEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new JTIntent(BizEditActivity.this, SelectBizStatusActivity.class);
                        intent.putExtra("bellatro.intent.action.BIZ_STATUS", mBiz);
                        intent.putExtra("bellatro.intent.extra.BIZ_EDIT_STATUS", "BizEditActivity");
                        startActivityForResult(intent, CHOICE_STATUS);
                    }
                });
                etList.add(statusEt);
                checkField(statusEt, fd);
            } else if ("uid".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_edit_item_radio, null);

                TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                mBizChargerText = (EditText) v.findViewById(R.id.radio_value_et);
                ImageView arrow = (ImageView) v.findViewById(R.id.imageView1);
                radioTitleTv.setText(fd.getLabel());
                mBizChargerText.setHint(PLEASE_SELECT + fd.getLabel());
                mBizChargerText.setTag(fd);
                if (!isNew) {
                    arrow.setVisibility(View.VISIBLE);
                    mBizChargerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A transfer is refused with a toast when the customer in `customerId`
                            // has more than one business. Otherwise the member chooser opens with
                            // CHOICE_MEMBER.
                            List<Biz> bizs = mScene.queryBizsByCustomer(customerId);
                            Logger.e("chao", customerId+"---------");
                            if(bizs!=null&&bizs.size()>1){
                                ToastUtil.makeText(getBaseContext(), "该业务的客户被其它业务绑定，不能转移！");
                            }else{
                                Intent intent = new JTIntent(BizEditActivity.this, BizChangeChooseActivity.class);
                                startActivityForResult(intent, CHOICE_MEMBER);
                                MobclickAgentUtils.onEvent(BizEditActivity.this, "Transferservice", "转移业务");
                            }
                            
                        }
                    });
                } else {
                    arrow.setVisibility(View.GONE);
                }
                etList.add(mBizChargerText);
                checkField(mBizChargerText, fd);
            } else if ("cids".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_edit_item_radio, null);

                TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                customerEt = (EditText) v.findViewById(R.id.radio_value_et);
                radioTitleTv.setText(fd.getLabel());
                customerEt.setHint(PLEASE_SELECT + fd.getLabel());
                customerEt.setTag(fd);
                customerEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PermissionFunc.hasCustomerListPermission(true)) {
                            Intent intent = new JTIntent(BizEditActivity.this, ChoicePeopleIndexBarActivity.class);
                            startActivityForResult(intent, CHOICE_CUSTOEMR);
                        }

                    }
                });
                etList.add(customerEt);
                checkField(customerEt, fd);
            } else {
                v = View.inflate(context, R.layout.activity_edit_item_radio, null);
                TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                final EditText radioValueEt = (EditText) v.findViewById(R.id.radio_value_et);
                radioTitleTv.setText(fd.getLabel());
                radioValueEt.setHint(PLEASE_SELECT + fd.getLabel());
                radioValueEt.setTag(fd);
                etList.add(radioValueEt);
                checkField(radioValueEt, fd);
                radioValueEt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DynaForm fd = (DynaForm) v.getTag();
                        nowEt = radioValueEt;
                        Intent intent = new Intent(context, SelectActivity.class);
                        intent.putExtra(CHOOSE_DATA, fd);
                        intent.putExtra(IS_RADIO, true);
                        startActivityForResult(intent, REQUEST_ID_RADIO);
                    }
                });
            }
            break;

        // Integer rows only differ from text rows in the layout they inflate.
        case 5:// 整数
            v = View.inflate(context, R.layout.activity_edit_item_int, null);
            TextView intTitletv = (TextView) v.findViewById(R.id.int_title_tv);
            EditText intTitleEt = (EditText) v.findViewById(R.id.int_value_et);
            intTitletv.setText(fd.getLabel());
            intTitleEt.setHint(PLEASE_INPUT + fd.getLabel());
            intTitleEt.setTag(fd);
            checkField(intTitleEt, fd);
            etList.add(intTitleEt);
            Editable str2 = intTitleEt.getText();
            break;
        // Type 3 is multiple choice. The product field shows the chosen products as a list, and
        // every other field uses SelectActivity in multi-select mode.
        case 3:// 多选框
            if ("productName".equals(fd.getFieldName())) {
                v = View.inflate(context, R.layout.activity_edit_item_product, null);
                TextView productTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);

                productContentTv = (TextView) v.findViewById(R.id.textproduct_value_et);
                productContentLl = (LinearLayout) v.findViewById(R.id.product_content_ll);
                iv = (ImageView) v.findViewById(R.id.imageView1);
                productTitleTv.setText(fd.getLabel());
                productLable = fd.getLabel();
                // The whole product row is clickable. The current products are passed to the
                // chooser so it can start from the existing selection.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JTIntent intent = new JTIntent(context, ProductsChoiceActivity.class);
                        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                        if (mBiz.getProducts() != null) {
                            intent.putExtra(
                                    "bellatro.intent.extra.PRODUCT_ARRAY",
                                    mBiz.getProducts());
                        }
                        startActivityForResult(intent, CHOICE_PRODUCT);
                    }
                });
                // Draws the initial product list, or the placeholder, as soon as the row's views
                // are found.
                addProduct();
            } else {
                v = View.inflate(context, R.layout.activity_edit_item_checkbox, null);
                TextView checkboxTitleTv = (TextView) v.findViewById(R.id.checkbox_title_tv);
                final EditText checkboxValueEt = (EditText) v.findViewById(R.id.checkbox_value_et);
                checkboxTitleTv.setText(fd.getLabel());
                checkboxValueEt.setHint(PLEASE_SELECT + fd.getLabel());
                checkboxValueEt.setTag(fd);
                etList.add(checkboxValueEt);
                checkField(checkboxValueEt, fd);
                checkboxValueEt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DynaForm fd = (DynaForm) v.getTag();
                        nowEt = checkboxValueEt;
                        Intent intent = new Intent(context, SelectActivity.class);
                        intent.putExtra(CHOOSE_DATA, fd);
                        intent.putExtra(IS_RADIO, false);
                        startActivityForResult(intent, REQUEST_ID_CHECKBOX);
                    }
                });
            }
            break;
        // Multi-line text, phone and divider rows follow the same pattern. The divider has no
        // input, so it is never validated or saved.
        case 4:// 大文本框
            v = View.inflate(context, R.layout.activity_edit_item_text_area, null);
            TextView textAreaTitletv = (TextView) v.findViewById(R.id.textarea_title_tv);
            EditText textAreaTitleEt = (EditText) v.findViewById(R.id.textarea_value_et);
            textAreaTitletv.setText(fd.getLabel());
            textAreaTitleEt.setHint(PLEASE_INPUT + fd.getLabel());
            textAreaTitleEt.setTag(fd);
            checkField(textAreaTitleEt, fd);
            etList.add(textAreaTitleEt);
            Editable str3 = textAreaTitleEt.getText();
            break;
        case 9:// 电话
            v = View.inflate(context, R.layout.activity_edit_item_phone, null);
            TextView phoneTitletv = (TextView) v.findViewById(R.id.phone_title_tv);
            EditText phoneTitleEt = (EditText) v.findViewById(R.id.phone_value_et);
            phoneTitletv.setText(fd.getLabel());
            phoneTitleEt.setHint(PLEASE_INPUT + fd.getLabel());
            phoneTitleEt.setTag(fd);
            checkField(phoneTitleEt, fd);
            etList.add(phoneTitleEt);
            Editable str4 = phoneTitleEt.getText();
            break;
        case 8:// 分割线
            v = View.inflate(context, R.layout.activity_edit_item_divider, null);

            break;
        }
        return v;

    }

    /**
     * Shows either the "select" placeholder with its arrow when there are no products, or the
     * product list. It then rebuilds the list from `mBiz`'s products.
     */
    private void addProduct() {
        if (mBiz.getProducts() != null && mBiz.getProducts().size() > 0) {
            productContentTv.setVisibility(View.GONE);
            productContentLl.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        } else {
            productContentTv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            productContentTv.setText(PLEASE_SELECT + productLable);
            productContentLl.setVisibility(View.GONE);
        }

        // With no product list there is nothing to draw; the placeholder branch above has already
        // been applied.
        if (mBiz.getProducts() == null || productContentLl == null) {
            return;
        }
        // Cleared first so that calling again after a new pick replaces the rows instead of
        // appending duplicates.
        productContentLl.removeAllViews();
        int s = mBiz.getProducts().size();
        // Each product gets a 45dp row, and a 1px line is added between rows but not after the
        // last one. Three products give three rows and two lines.
        for (int i = 0; i < s; i++) {
            Product p = mBiz.getProducts().get(i);
            View itemView = View.inflate(context, R.layout.activity_edit_item_product_count, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            TextView countTv = (TextView) itemView.findViewById(R.id.product_count_tv);
            nameTv.setText(p.getName());
            // A quantity label such as "x2" is shown only for sizes above 0.
            if (p.getSize() > 0) {
                countTv.setText("x" + p.getSize());
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(45));
            productContentLl.addView(itemView, param);
            if (i != s - 1) {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                productContentLl.addView(line, line_param);
            }
        }
        Logger.e("chao", productContentLl.getHeight() + "-----");
    }

    /**
     * 填充系统字段
     * 
     * @param et
     * @param df
     */
    private void fillBaseField(EditText et, DynaForm df) {

        if ("bizName".equals(df.getFieldName())) {
            et.setText(mBiz.getName());

        } else if ("bizMoney".equals(df.getFieldName())) {
            et.setText(mBiz.getPrice());
        } else if ("bizstateId".equals(df.getFieldName())) {

            // Matches the status code against each configured state. There is no break, so if two
            // states shared a code, the last one's name would be shown.
            for (BizState bs : mBizStates) {
                if (bs.getCode() == mBiz.getBizState()) {
                    // Writes to `statusEt`, which is the same view as `et` here, because the
                    // status branch of `switchItemView` assigns `statusEt` before calling
                    // `checkField`.
                    statusEt.setText(bs.getName());
                }
            }
        } else if ("uid".equals(df.getFieldName())) {// 负责人
            et.setText(mBiz.getCharger());
        } else if ("cids".equals(df.getFieldName())) { // 关联客户

            // Only the first linked customer's name is shown, even when several are linked.
            List<Customer> cs = mBiz.getCustomers();
            if (cs != null && cs.size() > 0) {
                et.setText(cs.get(0).chineseName);
            }
        } else if ("marketId".equals(df.getFieldName())) {

            // The definition already carries the dictionary items set just before `checkField`, so
            // the id can be resolved to a label.
            initRadioType(df.getFieldItems(), et);
        } else if ("productName".equals(df.getFieldName())) {

        }
    }

    /**
     * 填充扩展字段
     * 
     * @param et
     * @param df
     */
    private void fillCusField(EditText et, DynaForm df) {
        if (jsonMap != null && jsonMap.containsKey(df.getFieldName())) {
            // Choice fields store comma-joined item ids that must be shown as labels. Example:
            // items a=Red and b=Blue with value "b,a" show "Red,Blue". Labels follow the item
            // list's order, not the value's order, and ids with no matching item are dropped.
            if (2 == df.getType() || 3 == df.getType()) {
                if (!StringUtils.isEmpty(df.getFieldItems())) {
                    Gson gson = new Gson();
                    List<FieldItemDomain> fids = gson.fromJson(df.getFieldItems(),
                            new TypeToken<List<FieldItemDomain>>() {
                            }.getType());
                    String value = jsonMap.get(df.getFieldName()).toString();
                    String names = "";
                    if (fids != null) {

                        if (value != null) {
                            String[] vs = value.split(",");

                            for (FieldItemDomain f : fids) {
                                for (String s : vs) {
                                    if (s.equals(f.getId())) {
                                        names = names + f.getLabel() + ",";
                                    }
                                }
                            }
                        }
                    }
                    // 去掉末尾的逗号
                    et.setText(names.length() > 0 ? names.substring(0, names.length() - 1) : names);
                }

            } else { // 一行文本 多行文本
                // Text-like fields show the stored value as it is.
                et.setText(jsonMap.get(df.getFieldName()).toString());
            }
        }
    }

    /**
     * 检查添加进来的字段
     * 
     * @param et
     * @param df
     */
    private void checkField(EditText et, DynaForm df) {
        if (df.getStatus() == 0) {

            fillBaseField(et, df);
        } else if (df.getStatus() == 1) { // 扩展的字段

            fillCusField(et, df);

        }

    }

    // 初始化单选类型的一些数据
    private void initRadioType(String fieldItems, EditText et) {
        if (!StringUtils.isEmpty(fieldItems)) {
            Gson gson = new Gson();
            List<FieldItemDomain> fids = gson.fromJson(fieldItems, new TypeToken<List<FieldItemDomain>>() {
            }.getType());
            FieldItemDomain fid = null;
            if (fids != null) {
                for (FieldItemDomain f : fids) {
                    if (f.getId().equals(mBiz.getMarketId())) {
                        fid = f;
                    }
                }
            }
            if (fid != null) {
                et.setText(fid.getLabel());
            }
        }
    }

    /**
     * Decides between create and edit mode: a missing record or a record with an empty id counts
     * as a creation.
     */
    private void init() {
        mScene = new BizScene(this);
        maccount = Account.getAccount(this);
        mBizStates = AppConfig.getInstance(this).getBizStates();
        MeScene meScene = new MeScene(this);
        userInfo = meScene.getUseryInfo();
        dicts = meScene.queryAllDict();// 全部字典表
        Intent intent = getIntent();
        mSource = intent.getStringExtra("bellatro.intent.extra.SOURCE");
        mBiz = intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");

        bizStateArray = AppConfig.getInstance(this).getBizStateSparaseArray();
        currentBiz = mBiz;
        if (mBiz == null || TextUtils.isEmpty(mBiz.id)) {
            // A new record gets a fresh UUID, the Add sync state, the current user as charger uid
            // and equal create and update times. The charger name is filled only if the member
            // lookup finds that uid.
            createType = CreateType.CREATE_FOR_SELF;
            mBiz = new Biz();
            mBiz.id = StringUtils.getUUID();
            mBiz.syncState = SyncState.Add.getRemark();
            mBiz.uid = Account.getAccount(this).getUid();
            mBiz.createTime = mBiz.updateTime = System.currentTimeMillis();
            Member member = mScene.getMemberById(mBiz.uid);
            if (member != null) {
                mBiz.setCharger(member.getName());

            }
            isNew = true;
            // Marks the creation for `saveFollowRecord`. The snapshot fields
            // `currentRelateCustomer` and `currentMember` stay null until that method's creation
            // branch sets them.
            currentBiz = null;
        } else {
            // Snapshot for change tracking: customer full names joined with single spaces and
            // trimmed, so "Ann" and "Bo" become "Ann Bo". `saveFollowRecord` builds the same
            // string to compare.
            List<Customer> customers = mBiz.getCustomers();
            String names = "";
            if (customers != null && customers.size() > 0) {
                for (Customer customer : customers) {
                    names = names + customer.getFullName() + " ";
                }
                customerId = customers.get(0).id;
            }

            currentRelateCustomer = names.trim();
            currentStatus = mBiz.getBizState();
            currentMember = mBiz.uid;
            currentImport = mBiz.isImportant();
            createType = CreateType.UPDATE_FOR_SELF;
            // Edits start as Update. `choiceMember` may later turn this into Delete when the
            // record is reassigned.
            mBiz.syncState = SyncState.Update.getRemark();
            isNew = false;
            // 填充业务的动态字段
            Gson gson = new Gson();
            // The ext field is parsed as a string-to-string map and copied into `jsonMap`, which
            // `fillCusField` reads while the rows are built.
            valueMap = gson.fromJson(mBiz.getExtField(), new TypeToken<Map<String, String>>() {
            }.getType());
            if (valueMap != null) {
                jsonMap.putAll(valueMap);
            }
        }

    }

    /**
     * Sets up the header buttons, the shared date popup and the title. Only the SELF create types
     * exist at this point, so one of the two titles always applies.
     */
    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.save_button);
        contentLl = (LinearLayout) findViewById(R.id.content_ll);
        showTimerPop = new ShowTimePakerPop(this, new ShowTimePakerPop.TimeListener() {

            @Override
            public void onShowTime(String date) {
                // Writes the chosen date into whichever date row was clicked last.
                nowEt.setText(date);
            }
        });
        // 设置标题
        if (createType == CreateType.CREATE_FOR_SELF) {
            setHeaderTitle(R.string.new_biz);

        } else if (createType == CreateType.UPDATE_FOR_SELF) {
            setHeaderTitle(R.string.title_edit_biz);
        }

    }

    private static final int CHOICE_MEMBER = 100;

    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves the form and the record
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CHOICE_MEMBER:
                choiceMember(data);
                break;
            case CHOICE_CUSTOEMR:// 选择客户
                // Replaces the record's customers with the chosen list and shows their names
                // joined by spaces. `customerId` ends up as the last customer in the list.
                ArrayList<Customer> customers = data.getParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY");// 需要的结果集
                mBiz.setCustomers(customers);
                String names = "";
                for (Customer customer : customers) {
                    names = names + customer.getFullName() + " ";
                    customerId = customer.id;
                }
                if (customerEt != null) {
                    customerEt.setText(names.trim());
                }
                break;
            case CHOICE_PRODUCT:
                // Replaces the product list and redraws the product row.
                ArrayList<Product> products = data.getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY");
                mBiz.setProducts(products);
                addProduct();
                if (iv != null) {
                    iv.setVisibility(View.GONE);
                }
                break;
            case CHOICE_STATUS:// 业务流程
                // The status text is updated for display; the record gets both the new status code
                // and the old code worked out below.
                BizState bizState = data.getParcelableExtra("bizState");
                if (statusEt != null) {
                    statusEt.setText(bizState.getName());
                }
                // oldbizState gets the status the biz was loaded with. For example, 2 then choosing
                // 4 stores 2. When there was none yet (code <= 0), it gets the new code itself.
                if (currentStatus <= 0) {
                    mBiz.setOldbizState(bizState.getCode());
                } else {
                    mBiz.setOldbizState(currentStatus);
                }
                mBiz.setBizState(bizState.getCode());
                break;
            // The market activity pick goes straight into `mBiz`, and any other single choice is
            // stored as one item id in `jsonMap`. `nowEt` shows the label.
            case REQUEST_ID_RADIO:
                DynaForm df = data.getParcelableExtra("df");
                FieldItemDomain fid = data.getParcelableExtra("dfItem");
                if ("marketId".equals(fid.getFieldId())) {
                    mBiz.setMarketId(fid.getId());
                } else {
                    jsonMap.put(df.getFieldName(), fid.getId());
                }
                nowEt.setText(fid.getLabel());

                break;
            // Labels and ids are joined with commas, and the trailing comma is cut at its last
            // index. Example: picks (1, Red) and (2, Blue) show "Red,Blue" and store "1,2".
            case REQUEST_ID_CHECKBOX:
                DynaForm df2 = data.getParcelableExtra("df");

                String lables = "";
                String ids = "";
                List<FieldItemDomain> fids = data.getParcelableArrayListExtra("dfItems");
                for (FieldItemDomain f : fids) {
                    lables = lables + f.getLabel() + ",";
                    ids = ids + f.getId() + ",";
                }
                nowEt.setText(lables.substring(0, lables.lastIndexOf(",")));
                jsonMap.put(df2.getFieldName(), ids.substring(0, ids.lastIndexOf(",")));
                break;
            default:
                break;
            }
        }
    }

    /**
     * Handles the charger picker result. A member who is already the charger causes no change; any
     * other member needs confirmation in a dialog first.
     */
    private void choiceMember(Intent data) {
        List<Member> ms = data.getParcelableArrayListExtra("extra_member_array");

        if (ms != null && ms.size() != 0) {
            mMember = ms.get(0);
        }

        if (mMember != null) {
            final String name = mMember.getFullName();
            if (!mMember.id.equals(mBiz.uid)) {
                String message = getString(R.string.biz_transform_to, name);
                String positiveBtn = getString(R.string.confirm);
                String negativeBtn = getString(R.string.cancel);
                getHelper().showDialog(null, message, positiveBtn, negativeBtn, new ShowDialogCallback() {
                    @Override
                    public void callback(boolean state) {
                        // On confirmation the record moves to the OTHER variant of its create type
                        // and takes the new charger's name and uid. An update also gets the Delete
                        // sync state.
                        if (state) {
                            if (mBizChargerText != null) {
                                mBizChargerText.setText(name);
                            }
                            if (createType == CreateType.CREATE_FOR_SELF) {
                                createType = CreateType.CREATE_FOR_OTHER;
                            } else if (createType == CreateType.UPDATE_FOR_SELF) {
                                createType = CreateType.UPDATE_FOR_OTHER;
                                mBiz.syncState = SyncState.Delete.getRemark();
                            }

                            mBiz.setCharger(mMember.getFullName());
                            mBiz.uid = mMember.id;
                        }
                    }
                });
            }
        }
    }

    /**
     * Save flow: a loading dialog is shown, each row is checked and copied in form order, the
     * extension map is serialized, and then `save` runs.
     */
    @Override
    protected void onHeaderRightClick() {
        getHelper().showSimpleLoadDialog();

        for (EditText et : etList) {

            DynaForm df = (DynaForm) et.getTag();
            // A required field (isEmpty 1) with blank text stops the save at the first such row
            // and names its label. Values copied from earlier rows stay in `mBiz`.
            if (df.getIsEmpty() == 1 && TextUtils.isEmpty(et.getText().toString())) {
                getHelper().dismissSimpleLoadDialog();
                ToastUtil.makeText(context, df.getLabel() + "不能为空");
                return;
            }
            Logger.d("kami", "status = " + df.status + ",name = " + df.getLabel());
            // Status 0 rows go to Biz properties and status 1 rows to `jsonMap`, the same split
            // that `checkField` used when filling them.
            if (df.getStatus() == 0) {

                saveBaseField(df, et);
            } else if (df.getStatus() == 1) {
                saveCusField(df, et);
            }

        }
        // Serialized after the loop so that text values written by `saveCusField` are included
        // along with the picker results already in the map.
        mBiz.setExtField(GsonUtil.obj2json(jsonMap));
        save();
    }

    /**
     * 保存系统字段
     * 
     * @param df
     * @param et
     */
    private void saveBaseField(DynaForm df, EditText et) {
        if ("bizName".equals(df.getFieldName())) { // 业务名称

            mBiz.setName(et.getText().toString());
        } else if ("bizMoney".equals(df.getFieldName())) { // 业务金额

            // The amount is stored only if it matches the float or integer pattern; otherwise the
            // record keeps its previous price.
            String str = et.getText().toString();
            if (ZhzeMatchUtil.isFloatPointNumber(str) || ZhzeMatchUtil.isIntegerNumber(str)) {
                mBiz.setPrice(et.getText().toString());
            }

        } else if ("bizstateId".equals(df.getFieldName())) {// 业务状态

            // 此字段在CHOICE_STATUS选择时设置
        } else if ("uid".equals(df.getFieldName())) {// 负责人

            mBiz.setCharger(et.getText().toString());
        } else if ("cids".equals(df.getFieldName())) { // 关联客户

            // 此字段在选择客户时设置
        } else if ("marketId".equals(df.getFieldName())) { // 市场活动

            // 此字段在单选返回时设置

        } else if ("productName".equals(df.getFieldName())) {
            // 此字段在选择产品时设置

        }
    }

    /**
     * 保存扩展的字段
     * 
     * @param df
     * @param et
     */
    private void saveCusField(DynaForm df, EditText et) {
        if (et != null) {
            Logger.d("kami", "status = " + df.status + ",name = " + df.getLabel() + ",et = " + et.getText());
            Editable str = et.getText();
            switch (df.getType()) {
            case 2: // 单选
            case 3: // 多选
                // radio和checkbox在选择返回时已经写入jsonMap
                break;

            default:
                if (str != null) {
                    jsonMap.put(df.getFieldName(), str.toString());
                }
                break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithSlide();
    }

    /**
     * Runs the charger check, then requires a network when the record is being assigned to someone
     * else. Otherwise it copies the important flag and hands the record to the scene.
     */
    private void save() {
        if (!validate()) {
            getHelper().dismissSimpleLoadDialog();
            return;
        }
        if ((createType == CreateType.CREATE_FOR_OTHER || createType == CreateType.UPDATE_FOR_OTHER)
                && !HttpUtils.isNetworkAvaiable(this)) {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(this, R.string.biz_assign_only_net, 0).show();
            return;
        }
        mBiz.setImportant(isSwitch);
        // `saveBiz` reports success synchronously; the callback handles the later server response.
        boolean success = mScene.saveBiz(mBiz, new BizEditHttpCallback(), createType);
        if (success) {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(this, R.string.biz_save_success, Toast.LENGTH_SHORT).show();
            // Follow records are written only after a successful save, and before the updated
            // record is returned to the caller through the result intent.
            saveFollowRecord();
            Intent intent = getIntent();
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
            setResult(Activity.RESULT_OK, intent);
            finishWithSlide();
        } else {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(this, R.string.biz_save_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one activity record per kind of change: 1008 for creation, 1007 for customers, 1002
     * for charger, 1003 for status, and 1005 or 1004 for setting or clearing the important flag.
     * All but the charger record are also posted on the application bus.
     */
    private void saveFollowRecord() {
        // currentBiz is null only for a creation, so the creation record (type
        // 1008) is written only for brand-new records.
        if (currentBiz == null) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            // 创建业务动态
            followRecord.setFollowType(1008);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", customerId);
                js.put("destName", mBiz.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);

            // Resets the snapshot to a new record's defaults so the checks below report only what
            // was set during creation. The status equals the saved one, so no 1003 record is
            // written; the member is the current user, so 1002 appears only if the record was
            // reassigned; importance false gives 1005 when the record was marked important.
            currentBiz = new Biz();
            currentRelateCustomer = "";
            currentStatus = mBiz.getBizState();
            currentMember = Account.getAccount(getBaseContext()).getUid();
            currentImport = false;

        }

        // 所属客户
        List<Customer> customers = mBiz.getCustomers();
        String names = "";
        if (customers != null && customers.size() > 0) {
            for (Customer customer : customers) {
                names = names + customer.getFullName() + " ";
            }
        }
        // The same space-joined name string as in `init` is compared, so a change in order such as
        // "Ann Bo" to "Bo Ann" also counts as a change.
        if (!currentRelateCustomer.equals(names.trim())) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(1007);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", customerId);
                js.put("destName", names.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);

        }
        // 负责人
        if (!currentMember.equals(mBiz.uid)) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(1002);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", mBiz.uid);
                js.put("destName", mBiz.getCharger());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
        }
        // 业务流程
        if (currentStatus != mBiz.getBizState()) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(1003);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.createTime = System.currentTimeMillis();

            JSONObject js = new JSONObject();
            try {
                // Status codes double as list positions: code 3 reads mBizStates.get(2), so codes
                // must run from 1 upward in the same order as the list. The JSON ids are shifted
                // the same way. A currentStatus of 0 has no source state, so sourceName is left
                // empty.
                js.put("destId", mBiz.getBizState() - 1);
                js.put("sourceId", currentStatus - 1);
                js.put("sourceName", currentStatus > 0 ? mBizStates.get(currentStatus - 1).getName() : "");
                js.put("destName", mBizStates.get(mBiz.getBizState() - 1).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);

        }
        // 设置或取消重点提醒
        if (currentImport != mBiz.isImportant()) {
            FollowRecord followRecord = new FollowRecord();
            if (mBiz.isImportant()) { // 设置
                mBiz.setImportant(true);
                followRecord.setFollowType(1005);
            } else { // 取消
                mBiz.setImportant(false);
                followRecord.setFollowType(1004);
            }
            try {
                followRecord.id = StringUtils.getUUID();
                followRecord.setBusinessId(mBiz.id);
                followRecord.setCreateUserId(maccount.getUid());
                followRecord.setCreateUserName(userInfo.getName());
                followRecord.createTime = System.currentTimeMillis();

                mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
                BusEvent.Follow_Record_Bus_Event.data = followRecord;
                NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The charger text must be non-empty; when it is, its value is copied into the record,
     * replacing any value copied earlier.
     */
    private boolean validate() {
        boolean b = false;
        // 负责人
        String charger = mBizChargerText.getText().toString();
        if (TextUtils.isEmpty(charger)) {
            Toast.makeText(this, R.string.biz_person_in_charge_cant_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            b = true;
            mBiz.setCharger(charger);
        }

        return b;
    }

    /**
     * Builds the customer display text with one name per line and appends the ids to
     * `mReleatedCustomerIds`. Example: customers a=Ann and b=Bo, starting from empty ids, give
     * "Ann\nBo" and "a,b". The leading newline is cut off before the text is shown.
     */
    private void setReleatedCustomers() {
        String customerNames = "";

        List<Customer> customers = mBiz.getCustomers();
        for (Customer customer : customers) {
            customerNames = customerNames + "\n" + customer.getFullName();
            if (!TextUtils.isEmpty(mReleatedCustomerIds)) {
                mReleatedCustomerIds = mReleatedCustomerIds + ",";
            }
            mReleatedCustomerIds = mReleatedCustomerIds + customer.id;
        }
        // An empty customer list resets the ids to empty.
        if (customers.size() <= 0) {
            mReleatedCustomerIds = "";
        }
        if (customerNames.length() > 0) {
            customerNames = customerNames.substring(1);
        }

        mBizCustomersText.setText(customerNames);
    }

    /**
     * Flips the important flag and the switch image's background; `save` copies `isSwitch` into
     * the record.
     */
    public void onImageChange(View v) {
        isSwitch = !isSwitch;
        mSwitchIv.setBackgroundResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
    }
}
