/*
 * Shows one customer as a vertical list of form rows built from dynamic form definitions, and lets
 * the user switch between a read-only view and editing. onCreate runs init (takes the customer
 * from the intent or builds a new one, and copies its extField JSON into jsonMap), then loadData
 * (opportunities, calls and check-ins for that customer id), initView (photo dialog, time picker,
 * image options) and initData (builds the rows and fills them). Pickers write back through
 * selectHolder, which each row's click handler sets before it opens a picker activity or popup.
 * Saving runs onHeaderRightClick, then getAndSaveCustomer, then an optional avatar upload, then a
 * server duplicate check, and only then the real save or the CheckCustomerPop filing path.
 */
package com.bellatro.teamoa.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.base.httpcallback.BaseHttpCallBack;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.checkin.scenes.CheckinInfo;
import com.bellatro.teamoa.checkin.scenes.CheckinScene;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.CustomerEachDomain;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.contacts.scenes.FieldItemDomain;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.utils.ComparatorUtil;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.DisplayUtil;
import com.bellatro.teamoa.utils.GsonUtil;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MakeCallUtil;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.utils.ZhzeMatchUtil;
import com.bellatro.teamoa.views.CircleImageView;
import com.bellatro.teamoa.views.JTSelectPhotoDialog;
import com.bellatro.teamoa.views.mapadress.AddressResult;
import com.bellatro.teamoa.views.mapadress.MapAdressActivity;
import com.bellatro.teamoa.widget.CheckCustomerPop;
import com.bellatro.teamoa.widget.ShowTimePakerPop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新建/编辑客户
 */
public class CustomerEditActivity extends BaseActivity implements JTSelectPhotoDialog.SelectPhotoAction, CheckCustomerPop.CheckCustomerResponser {

    /**
     * 选择数据常量
     */
    public static final String CHOOSE_DATA = "choose_data";
    /**
     * Intent extra for SelectActivity: true for a single-choice field (REQUEST_ID_RADIO), false
     * for a multi-choice field (REQUEST_ID_CHECKBOX).
     */
    public static final String IS_RADIO = "is_radio";


    /**
     * 客户组编号
     */
    private final static int CUSTOMER_GROUP = 5;
    /**
     * 照相
     */
    private static final int TAKE_CAPTURE_FROM_CAMERA = 0x000000001;
    /**
     * 相册
     */
    private static final int TAKE_CAPTURE_FROM_GALLERY = 0x000000002;
    /**
     * 裁剪
     */
    private static final int TAKE_CAPTURE_FROM_CORP = 0x000000003;
    /**
     * 选品牌
     */
    private static final int TAKE_PRODUCTS = 0x000000004;

    /**
     * Activity 退出类型: 底部退出 EXTRA_TYPE
     */
    public static String EXTRA_TYPE_FINISH = "extra_type_finish";

    /**
     * Activity 退出类型: 底部退出 EXTRA_TYPE_FINISH
     */
    public static final int TYPE_FINISH_BOTTOM = 1;

    /**
     * Tags given to CustomerEditHttpCallback, not activity request codes, so sharing a value with
     * TAKE_CAPTURE_FROM_GALLERY does not clash in onActivityResult.
     */
    private static final int REQUEST_CHECK_CUSTOMER = 2;
    private static final int REQUEST_ID_ADD = 0;
    private static final int REQUEST_ID_QUERY = 1;
    /**
     * Activity request codes handled in onActivityResult, next to the photo codes 1 to 3 and
     * CUSTOMER_GROUP 5.
     */
    private static final int REQUEST_ID_RADIO = 7;
    private static final int REQUEST_ID_CHECKBOX = 8;
    private static final int REQUEST_ID_MAP = 9;
    /**
     * Prefix for row hints in edit mode, followed by the field label.
     */
    private static final String PLEASE_INPUT = "请输入";
    private static final String PLEASE_SELECT = "请选择";
    /**
     * Enter and exit animation pair, passed as an extra with the camera intent.
     */
    private static final int[] START_ANIM = new int[]{R.anim.in_from_right, R.anim.out_to_left};
    /**
     * 客户基本信息
     */
    private LinearLayout contentLl;
    /**
     * Avatar display options: the default user photo stands in for an empty or failed URL, and the
     * loaded image is kept in memory.
     */
    private DisplayImageOptions options;
    /**
     * 页面
     */
    private Context context;
    /**
     * Created in init and stopped in onDestroy.
     */
    protected RequestQueue mQueue;
    /**
     * Per-customer photo paths built from the customer's uid and id; tempPath is where the camera
     * writes the full photo before it is cropped.
     */
    private String avatarPath;
    private String tempPath;
    /**
     * 是否编辑
     */
    private boolean isEdit = false;
    /**
     * 添加名片判断标识
     */
    private boolean addCard = true;
    /**
     * Set in init when no customer came with the intent, and forced true in save when addCard is
     * set. It is passed to saveCustomer and decides whether a successful save finishes the screen
     * or returns it to read-only mode.
     */
    private boolean isNew;

    /**
     * Exit type read from the intent under EXTRA_TYPE_FINISH, 0 when absent.
     */
    public int finishType;

    /**
     * Used for the duplicate check and the save; the MeScene in scene supplies the form
     * definitions.
     */
    private ContactsScene mScene;

    private MeScene scene;

    /**
     * Launch source from the intent; filling sets RESULT_OK only when it equals "Shortcut".
     */
    private String mSource;
    private Customer mCustomer;

    /**
     * 交往字段 相关数据,动态字段
     */
    private List<DynaForm> dynaForms = new ArrayList<DynaForm>();
    /**
     * Filled by loadData and shown only in the interaction row (type -2).
     */
    private List<Opportunity> opps;
    private List<StatisticalPhoneInfo> calls;
    private List<CheckinInfo> checkIns;

    /**
     * Formats opportunity operation times in fillOtherView.
     */
    private SimpleDateFormat sdf;

    private JTSelectPhotoDialog selectPhotoDialog;
    private CircleImageView userAvatar;

    /**
     * Non-null only after a successful crop; saveCustomer uploads it before saving, otherwise the
     * existing avatar URL is kept.
     */
    private Bitmap takeBmp;//拍摄照片

    /**
     * Row whose picker is open. Each click handler sets it before launching, and onActivityResult
     * and the time callback write their result into it.
     */
    private ItemViewCreateFactory.ViewHolder selectHolder;

    private ShowTimePakerPop showTimerPop;
    /**
     * Dictionary entries of type 8, searched to turn the customer's groupId into a display name.
     */
    private List<Dict> dicts;
    /**
     * Group passed by the caller; a new customer is placed in it.
     */
    private Dict dict;
    private String phone;

    /**
     * Address with coordinates. In edit mode it is built from the customer, and it is replaced by
     * the map picker result. Its lat/lon are copied to the customer when the address row is saved.
     */
    private AddressResult ar;

    /**
     * Custom field values keyed by field name. For an existing customer they start as the parsed
     * extField, and they are serialized back into extField by getAndSaveCustomer.
     */
    private Map<String, String> valueMap;
    Map<String, Object> jsonMap = new HashMap<String, Object>();


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_edit_new;
    }

    /**
     * Activity 生命周期
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        scene = new MeScene(context);
        setHeaderLeftButtonAsBack();
        // Placeholder text; initData replaces it to match the starting mode.
        setHeaderRightButton("提交");
        // The order matters: loadData queries by mCustomer.id, which init sets, and initData
        // renders rows at once using the image options and dialogs built in initView.
        init();
        loadData();
        initView();
        initData();


    }

    /**
     * 初始化变量
     */
    @SuppressLint("SimpleDateFormat")
    private void init() {
        mCustomer = null;
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        mSource = intent.getStringExtra("bellatro.intent.extra.SOURCE");
        // A customer in the extra means an existing record; null means create a new one below.
        mCustomer = intent.getParcelableExtra("bellatro.intent.extra.CONTACT");
        isEdit = intent.getBooleanExtra("bellatro.intent.action.IS_DEIT", false);
        // Overwrites the field's initial true; a caller that omits the extra gets false.
        addCard = intent.getBooleanExtra("bellatro.intent.action.IS_NEW_CUSTOMER", false);
        this.finishType = intent.getIntExtra(CustomerEditActivity.EXTRA_TYPE_FINISH, 0);
        dict = intent.getParcelableExtra("bellatro.intent.action.ADD_FROM_GROUP");
        mQueue = Volley.newRequestQueue(this);
        // New customer: built from a business-card extra when one is present, otherwise as a blank
        // record with a fresh UUID, the current account's uid and company, and the optional phone
        // extra.
        if (mCustomer == null) {
            isNew = true;
            BizCard bizCard = intent.getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
            if (bizCard != null) {
                mCustomer = BizCard.convertToCustomer(bizCard, new Dict());
            } else {
                Account account = Account.getAccount(this);
                mCustomer = new Customer();
                mCustomer.id = StringUtils.getUUID();
                mCustomer.uid = account.getUid();
                mCustomer.companyId = account.getCompanyId();
                if (!StringUtils.isEmpty(phone)) {
                    mCustomer.setMobilePhone(phone);
                }
            }
            // A group passed by the caller overrides whatever group the business-card conversion
            // set.
            if (dict != null) {
                mCustomer.groupId = dict.id;
            }
            // Marks the record for an add sync; creation and update times get the same millisecond
            // value.
            mCustomer.syncState = SyncState.Add.getRemark();
            mCustomer.updateTime = mCustomer.createTime = System.currentTimeMillis();
        } else {
            // Existing customer: marked for an update sync. The address, coordinates and custom
            // values are loaded for editing.
            mCustomer.syncState = SyncState.Update.getRemark();
            mCustomer.updateTime = System.currentTimeMillis();


            Logger.e("kami", mCustomer.extField);
            ar = new AddressResult();
            ar.setAddress(mCustomer.getCompanyAddress());
            // Only a non-empty coordinate is parsed; an empty one leaves the AddressResult's
            // default.
            if (!TextUtils.isEmpty(mCustomer.latitude)) {
                double lat = Double.parseDouble(mCustomer.latitude);
                ar.setLat(lat);
            }
            if (!TextUtils.isEmpty(mCustomer.longitude)) {
                double lon = Double.parseDouble(mCustomer.longitude);
                ar.setLon(lon);
            }
            // Parses extField as a flat string map, for example {"f1":"a,b"} gives jsonMap f1 ->
            // "a,b"; Gson returns null for a null string, so the check below skips the copy.
            valueMap = new Gson().fromJson(mCustomer.extField,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            if (valueMap != null) {
                jsonMap.putAll(valueMap);
            }
        }
        mScene = ContactsScene.getInstance(this);

        // Group names for the groupId row, looked up by fillBaseField.
        dicts = new MeScene(CustomerEditActivity.this).queryDictByType(8);

        // Both paths depend on uid and id, so they are built only after mCustomer is settled
        // above.
        this.avatarPath = ImageManager.getPhotoPath(this, "avatar", mCustomer.uid, mCustomer.id);
        this.tempPath = ImageManager.getPhotoPath(this, "temp", mCustomer.uid, mCustomer.id);
        this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    }

    private void initData() {
        // 用户信息
        if (isEditAble()) {
            // Header text reflects isEditAble, so a screen opened with IS_NEW_CUSTOMER starts in
            // edit mode with a save button.
            setHeaderTitle(R.string.new_customer);
            setHeaderRightButton("保存");
        } else {
            setHeaderTitle(R.string.customer_detail);
            setHeaderRightButton("编辑");
        }
        // Row with type -1 that renders as the avatar. It is added before the sort, so
        // ComparatorUtil decides where it lands.
        DynaForm df = new DynaForm();
        df.setType(-1);
        dynaForms.add(df);


        // Form definitions from MeScene for form 0; status 0 marks a built-in Customer property
        // and status 1 a custom value held in jsonMap.
        dynaForms.addAll(scene.queryDynaForm(0));
        Collections.sort(dynaForms, new ComparatorUtil());

        /**
         * 交往字段
         */
        DynaForm df1 = new DynaForm();
        df1.setType(-2);
        dynaForms.add(df1);

        this.contentLl = (LinearLayout) findViewById(R.id.content_ll);
        ItemViewCreateFactory viewFactory = new ItemViewCreateFactory(context);

        // refreshUIData and getAndSaveCustomer read each child's tag_dyn_form and tag_view_holder
        // back, so every view the factory returns must carry both. Definitions for which the
        // factory returns null get no row.
        for (DynaForm d : dynaForms) {
            View v = viewFactory.createView(d);
            if (v != null) {
                contentLl.addView(v);

            }
        }

        // First fill of every row in the starting mode; the same call runs again on each mode
        // switch.
        refreshUIData(isEditAble());
    }

    /**
     * 初始化 控件
     */
    private void initView() {


        this.selectPhotoDialog = new JTSelectPhotoDialog(this);
        // This activity is the dialog's SelectPhotoAction, which leads to onCamera or onGallery.
        this.selectPhotoDialog.setAction(this);


        //用于正式展开控件
        showTimerPop = new ShowTimePakerPop(this, new ShowTimePakerPop.TimeListener() {
            /**
             * 时间选择器回调
             */
            @Override
            public void onShowTime(String time) {
                // Writes into the row saved in selectHolder; the date row's click handler sets it
                // before showing the popup.
                selectHolder.ValueEt.setText(time);
            }
        });


        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).cacheInMemory(true).build();

    }

    /**
     * 编辑状态切换
     */
    private void changeEditState() {
        // Rows are refreshed for the opposite mode first, then isEdit is flipped, so isEditAble
        // still reports the old mode while this runs.
        if (isEditAble()) {
            refreshUIData(false);
            setHeaderTitle(R.string.customer_detail);
            setHeaderRightButton("编辑");
        } else {
            refreshUIData(true);
            setHeaderRightButton("保存");
            setHeaderTitle(R.string.edit_customer);
            ToastUtil.makeText(context, "切换到编辑状态");
        }
        isEdit = !isEdit;

    }

    private boolean isEditAble() {
        // When the screen was opened with IS_NEW_CUSTOMER, this returns true whatever isEdit is.
        // In that case the header button saves the customer.
        return isEdit || addCard;
    }


    /**
     * Re-applies mode-dependent text, hints, focus and listeners to every row, reading the
     * DynaForm and holder from each child's tags.
     */
    private void refreshUIData(boolean editAble) {
        int s = contentLl.getChildCount();
        for (int i = 0; i < s; i++) {
            View chlidItem = contentLl.getChildAt(i);
            if (chlidItem != null) {
                DynaForm fd = (DynaForm) chlidItem.getTag(R.id.tag_dyn_form);
                ItemViewCreateFactory.ViewHolder vholder = (ItemViewCreateFactory.ViewHolder) chlidItem.getTag(R.id.tag_view_holder);

                switchItemView(fd, vholder, editAble);
            }
        }
    }

    /**
     * The caller has shown the loading dialog, so each validation failure dismisses it before
     * returning, and the customer is left unsaved. Rows are checked and copied in one pass, so a
     * failure partway may already have written earlier rows into mCustomer and jsonMap.
     */
    public void getAndSaveCustomer() {
        int s = contentLl.getChildCount();
        for (int i = 0; i < s; i++) {
            View chlidItem = contentLl.getChildAt(i);
            if (chlidItem != null) {
                DynaForm df = (DynaForm) chlidItem.getTag(R.id.tag_dyn_form);
                ItemViewCreateFactory.ViewHolder vholder = (ItemViewCreateFactory.ViewHolder) chlidItem.getTag(R.id.tag_view_holder);
                if (vholder.ValueEt != null) {
                    // Required fields (isEmpty == 1) must have text; for example an empty required
                    // row labeled Company shows "Company不能为空" and stops the save.
                    if (df.getIsEmpty() == 1 && TextUtils.isEmpty(vholder.ValueEt.getText().toString())) {
                        getHelper().dismissSimpleLoadDialog();
                        ToastUtil.makeText(context, df.getLabel() + "不能为空");
                        return;

                    } else if ("email1".equals(df.getFieldName()) && !TextUtils.isEmpty(vholder.ValueEt.getText().toString()) && !ZhzeMatchUtil.isValidEmail(vholder.ValueEt.getText().toString())) {
                        getHelper().dismissSimpleLoadDialog();
                        ToastUtil.makeText(context, df.getLabel() + "格式错误");
                        return;
                    }

                }

                // Status 0 rows write Customer properties and status 1 rows write jsonMap; other
                // status values are not saved.
                if (df.getStatus() == 0) {
                    updateCustomerBaseField(df, vholder);
                } else if (df.getStatus() == 1) {
                    updateCustomerCusField(df, vholder);
                }

            }
        }

        // Serialized only after the loop, so extField holds every custom value collected above,
        // including picker ids stored earlier by onActivityResult.
        mCustomer.extField = GsonUtil.obj2json(jsonMap);
        Logger.d("kami", mCustomer.extField);

        saveCustomer();

    }


    /**
     * Maps a built-in field name to its Customer property; "" + getText() turns the Editable into
     * a String.
     */
    private void updateCustomerBaseField(DynaForm df, ItemViewCreateFactory.ViewHolder vholder) {
        if (vholder.ValueEt != null)
            Logger.d("kami", "name = " + df.getLabel() + ", String = " + vholder.ValueEt.getText().toString());
        if ("chName".equals(df.getFieldName())) {
            mCustomer.chineseName = "" + vholder.ValueEt.getText();
        } else if ("enName".equals(df.getFieldName())) {
            mCustomer.setEnglishName("" + vholder.ValueEt.getText());
        } else if ("mobilephone".equals(df.getFieldName())) {
            mCustomer.setMobilePhone("" + vholder.ValueEt.getText());

        } else if ("company".equals(df.getFieldName())) {
            mCustomer.company = "" + vholder.ValueEt.getText();
        } else if ("email1".equals(df.getFieldName())) {
            mCustomer.setEmail1st("" + vholder.ValueEt.getText());
        } else if ("companyaddress".equals(df.getFieldName())) {
            // Coordinates come from ar, the last map pick or the loaded customer; when ar is null
            // the customer's coordinates stay as they were.
            mCustomer.setCompanyAddress("" + vholder.ValueEt.getText());
            if (ar != null) {
                mCustomer.latitude = String.valueOf(ar.getLat());
                mCustomer.longitude = String.valueOf(ar.getLon());
            }
        } else if ("companyAddressDetail".equals(df.getFieldName())) {
            mCustomer.companyAddressDetail = "" + vholder.ValueEt.getText();
        } else if ("groupId".equals(df.getFieldName())) {

        }
    }

    private void updateCustomerCusField(DynaForm df, ItemViewCreateFactory.ViewHolder vholder) {
        if (vholder.ValueEt != null) {
            String str = vholder.ValueEt.getText().toString();
            // Single- and multi-choice rows show labels while jsonMap holds their ids, set in
            // onActivityResult; copying the text here would overwrite the ids with labels.
            switch (df.getType()) {
                case 2:
                case 3:
                    break;
                default:
                    if (str != null) {
                        jsonMap.put(df.getFieldName(), vholder.ValueEt.getText().toString());
                    }
                    break;
            }

        }
    }


    /**
     * Rebuilds the interaction row. Both containers are cleared first because this runs on every
     * refreshUIData, and without that the entries would be added again on each mode switch.
     */
    private void fillOtherView(DynaForm fd, ItemViewCreateFactory.ViewHolder vholder, boolean editAble) {
        //清空操作
        vholder.customerOppLl.removeAllViews();
        vholder.customerEachLl.removeAllViews();
        if (mCustomer != null) {
            vholder.customFromTitle.setText(mCustomer.customerFrom);
            vholder.customerOtherTv.setText(mCustomer.ext);
        }
        if (opps != null && opps.size() != 0) {
            String content = null;
            for (Opportunity opp : opps) {
                TextView tv = new TextView(context);
                // Opportunities with operation time 0 are not listed; the others appear in query
                // order as the formatted time followed by a type label.
                if (opp.getOperTime() != 0) {
                    switch (opp.getType()) {
                        case 1:
                            content = "客户建立";
                            break;
                        case 2:
                            content = "客户领取";
                            break;
                        case 3:
                            content = "客户放回";
                            break;
                    }
                    tv.setText(sdf.format(new Date(opp.getOperTime())) + " " + content);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(25));
                    vholder.customerOppLl.addView(tv, param);
                }

            }
        }

        // Calls and check-ins are merged into one list and sorted by time ascending; for example a
        // call at 200 and a visit at 100 list the visit first.
        List<CustomerEachDomain> ceds = new ArrayList<CustomerEachDomain>();
        if (calls != null && calls.size() != 0) {
            for (StatisticalPhoneInfo call : calls) {
                CustomerEachDomain ced = new CustomerEachDomain(call.createTime, "拨打电话");
                ceds.add(ced);
            }
        }

        if (checkIns != null && checkIns.size() != 0) {
            for (CheckinInfo ci : checkIns) {
                CustomerEachDomain ced = new CustomerEachDomain(ci.signTime, "拜访");
                ceds.add(ced);
            }
        }

        Collections.sort(ceds, new CustomerEachComparator<CustomerEachDomain>());

        for (CustomerEachDomain ced : ceds) {
            TextView tv = new TextView(context);
            tv.setText(DateUtil.convertDateToFormat(ced.getCreatTime()) + " " + ced.getType());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(25));
            vholder.customerEachLl.addView(tv, param);
        }

    }

    /**
     * Special field names are handled first (group, company address), then the row type decides
     * the widget behavior. Picker rows keep their text non-focusable so a tap opens the picker
     * rather than the keyboard.
     */
    private void switchItemView(DynaForm fd, ItemViewCreateFactory.ViewHolder vholder, boolean editAble) {
        Logger.d("kami", "Status = " + fd.status + ",Type = " + fd.getType() + ",name = " + fd.getLabel()
                + ",isEmpty = " + fd.getIsEmpty());


        if ("groupId".equals(fd.getFieldName())) {

            vholder.ValueEt.setFocusable(false);
            vholder.ValueEt.setFocusableInTouchMode(false);

            vholder.TitleTv.setText(fd.getLabel());
            if (editAble) {
                vholder.ValueEt.setHint(PLEASE_INPUT + fd.getLabel());
                vholder.ValueEt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Remembered so the CUSTOMER_GROUP result can write the chosen group's
                        // name into this row.
                        selectHolder = vholder;
                        Intent intent = new Intent(CustomerEditActivity.this, CustomerGroupActivity.class);
                        startSlideUpActivityResult(intent, CUSTOMER_GROUP);
                    }
                });

            } else {
                vholder.ValueEt.setHint("");
                vholder.ValueEt.setOnClickListener(null);
            }
            // The DynaForm on the text view's default tag is what the click handlers and
            // onActivityResult read back to find the field name.
            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);

        } else if ("companyaddress".equals(fd.getFieldName())) {

            vholder.iconView.setImageResource(R.drawable.customer_edit_location);
            // fillField below sets this icon's visibility again by mode, so in read-only mode it
            // ends up hidden.
            vholder.iconView.setVisibility(View.VISIBLE);


            vholder.ValueEt.setFocusable(false);
            vholder.ValueEt.setFocusableInTouchMode(false);

            vholder.TitleTv.setText(fd.getLabel());
            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);
            if (editAble) {
                vholder.ValueEt.setHint(PLEASE_INPUT + fd.getLabel());

                View.OnClickListener click = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectHolder = vholder;
                        // The DynaForm is read from the clicked view's tag. When that view is the
                        // icon, whose tag is not set here, the value is whatever tag the icon
                        // carries.
                        DynaForm fd = (DynaForm) v.getTag();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Intent intent = new Intent(context, MapAdressActivity.class);
                        intent.putExtra(CHOOSE_DATA, fd);
                        // Passing the current address lets the map picker start from it.
                        if (ar != null) {
                            intent.putExtra("address", ar);
                        }
                        startActivityForResult(intent, REQUEST_ID_MAP);


                    }
                };


                // The text and the location icon share one listener, so either one opens the map.
                vholder.ValueEt.setOnClickListener(click);
                vholder.iconView.setOnClickListener(click);

            } else {
                vholder.ValueEt.setHint("");
                vholder.ValueEt.setOnClickListener(null);
                vholder.iconView.setOnClickListener(null);
            }
        } else {

            switch (fd.getType()) {
                // 交往字段
                case -2:
                    fillOtherView(fd, vholder, editAble);
                    break;
                // 头像
                case -1:
                    // Kept so saveUserPhoto can show the cropped bitmap; the image URL is the
                    // upload host prefix plus the stored avatar key.
                    this.userAvatar = vholder.avatarImage;
                    ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL + mCustomer.getAvatarurl(), vholder.avatarImage, options);
                    if (editAble) {

                        vholder.avatarImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                selectPhotoDialog.show();
                            }
                        });
                    } else {
                        vholder.avatarImage.setOnClickListener(null);
                    }

                    break;
                // 单选
                case 2:
                    vholder.TitleTv.setText(fd.getLabel());
                    vholder.ValueEt.setTag(fd);

                    fillField(vholder, fd, editAble);
                    if (editAble) {
                        vholder.ValueEt.setHint(PLEASE_INPUT + fd.getLabel());
                        vholder.ValueEt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynaForm fd = (DynaForm) v.getTag();
                                selectHolder = vholder;
                                Intent intent = new Intent(context, SelectActivity.class);
                                intent.putExtra(CHOOSE_DATA, fd);
                                intent.putExtra(IS_RADIO, true);
                                startActivityForResult(intent, REQUEST_ID_RADIO);
                            }
                        });
                    } else {
                        vholder.ValueEt.setHint("");
                        vholder.ValueEt.setOnClickListener(null);
                    }
                    break;
                // 多选
                case 3:
                    vholder.TitleTv.setText(fd.getLabel());
                    vholder.ValueEt.setTag(fd);
                    fillField(vholder, fd, editAble);
                    if (editAble) {
                        vholder.ValueEt.setHint(PLEASE_INPUT + fd.getLabel());
                        vholder.ValueEt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynaForm fd = (DynaForm) v.getTag();
                                selectHolder = vholder;
                                Intent intent = new Intent(context, SelectActivity.class);
                                intent.putExtra(CHOOSE_DATA, fd);
                                intent.putExtra(IS_RADIO, false);
                                startActivityForResult(intent, REQUEST_ID_CHECKBOX);
                            }
                        });
                    } else {
                        vholder.ValueEt.setHint("");
                        vholder.ValueEt.setOnClickListener(null);
                    }
                    break;

                // 日期
                case 7:
                    vholder.TitleTv.setText(fd.getLabel());
                    vholder.ValueEt.setTag(fd);
                    fillField(vholder, fd, editAble);

                    if (editAble) {
                        vholder.ValueEt.setHint(PLEASE_INPUT + fd.getLabel());

                        View.OnClickListener click = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                selectHolder = vholder;
                                showTimerPop.show();
                            }
                        };
                        vholder.ValueEt.setOnClickListener(click);
                        vholder.iconView.setOnClickListener(click);
                    } else {
                        vholder.ValueEt.setHint("");
                        vholder.ValueEt.setOnClickListener(null);
                        vholder.iconView.setOnClickListener(null);
                    }
                    break;
                // Type 8 rows are left as the factory built them, with no label, value or listener
                // set here.
                case 8:
                    break;
                // Plain text rows: focusable only in edit mode, so the user can type into them
                // only then.
                default:

                    if (vholder.TitleTv != null) {
                        vholder.TitleTv.setText(fd.getLabel());
                    }

                    if (vholder.ValueEt != null) {
                        vholder.ValueEt.setTag(fd);
                        fillField(vholder, fd, editAble);
                        if (editAble) {
                            vholder.ValueEt.setHint(PLEASE_INPUT + fd.getLabel());
                            vholder.ValueEt.setFocusable(true);
                            vholder.ValueEt.setFocusableInTouchMode(true);
                        } else {
                            vholder.ValueEt.setHint("");
                            vholder.ValueEt.setFocusable(false);
                            vholder.ValueEt.setFocusableInTouchMode(false);

                        }
                    }
                    /**
                     * 公共邮箱电话 判断
                     */
                    if (fd.getType() == 9 && !TextUtils.isEmpty(vholder.ValueEt.getText().toString()) && !editAble) {


                        vholder.iconView.setImageResource(R.drawable.daily_phone);
                        vholder.iconView.setVisibility(View.VISIBLE);


                        vholder.iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MakeCallUtil.makeCall(context, getSupportFragmentManager(), Account.getAccount(context).mobile, vholder.ValueEt.getText().toString(), mCustomer.id);

                            }
                        });

                    } else if ("email1".equals(fd.getFieldName())) {

                    } else {
                        vholder.iconView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    /**
     * Copies Customer properties into the row text for status 0 fields; the matching writes are in
     * updateCustomerBaseField.
     */
    private void fillBaseField(ItemViewCreateFactory.ViewHolder vh, DynaForm df, boolean editAble) {
        if ("chName".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.chineseName);
        } else if ("enName".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.getEnglishName());
        } else if ("mobilephone".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.getMobilePhone());

        } else if ("company".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.company);
        } else if ("email1".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.getEmail1st());

            // In read-only mode a non-empty email gets a mail icon that opens a mailto: link. The
            // catch shows a toast when no app can handle it.
            if (!editAble && !TextUtils.isEmpty(mCustomer.getEmail1st())) {
                vh.iconView.setImageResource(R.drawable.follow_3);
                vh.iconView.setVisibility(View.VISIBLE);
                vh.iconView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mCustomer.getEmail1st()));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.makeText(CustomerEditActivity.this, getResources().getString(R.string.no_email_service));
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                vh.iconView.setVisibility(View.GONE);
            }
        } else if ("companyaddress".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.getCompanyAddress());
        } else if ("companyAddressDetail".equals(df.getFieldName())) {
            vh.ValueEt.setText(mCustomer.companyAddressDetail);
        } else if ("groupId".equals(df.getFieldName())) {
            // Linear search over the type 8 dictionary; a groupId with no match leaves the row
            // text unchanged.
            if (mCustomer.groupId != null){
                for (Dict d : dicts) {

                    if (d.id.equals(mCustomer.groupId)) {
                        vh.ValueEt.setText(d.getName());
                    }
                }
            }
        }
    }

    /**
     * Choice rows store comma-separated ids in jsonMap and list their options as JSON in
     * fieldItems. For example value "a2,a1" with options a1 Red and a2 Blue shows "Red,Blue": the
     * order follows the option list, and the trailing comma is cut off.
     */
    private void fillCustomField(ItemViewCreateFactory.ViewHolder vh, DynaForm df, boolean isEditAble) {
        switch (df.getType()) {
            case 2:
            case 3:

                if (!StringUtils.isEmpty(df.getFieldItems())) {
                    List<FieldItemDomain> fids = new Gson().fromJson(df.getFieldItems(),
                            new TypeToken<List<FieldItemDomain>>() {
                            }.getType());
                    String value = null;
                    if (jsonMap.get(df.getFieldName()) != null) {
                        value = jsonMap.get(df.getFieldName()).toString();
                    }
                    String names = "";
                    if (fids != null && value != null) {
                        String[] vs = value.split(",");
                        for (FieldItemDomain f : fids) {
                            for (String s : vs) {
                                if (s.equals(f.getId())) {
                                    names += f.getLabel() + ",";
                                }
                            }
                        }
                    }
                    // When no stored id matches an option, the text is left as it was.
                    if (names.length() > 0) {
                        vh.ValueEt.setText(names.substring(0, names.length() - 1));
                    }

                }

                break;
            default:
                // Other custom types show the stored string as it is; a missing key leaves the
                // text unchanged.
                if (jsonMap.get(df.getFieldName()) != null) {
                    String value = jsonMap.get(df.getFieldName()).toString();
                    vh.ValueEt.setText(value);
                }
                break;
        }
    }

    /**
     * Sets a default icon visibility from the mode, then fills the value by status. switchItemView
     * and fillBaseField set the icon again afterwards where a field needs its own icon.
     */
    private void fillField(ItemViewCreateFactory.ViewHolder vh, DynaForm df, boolean isEditAble) {
        if (vh.iconView != null) {
            if (isEditAble) {
                vh.iconView.setVisibility(View.VISIBLE);
            } else {
                vh.iconView.setVisibility(View.GONE);
            }
        }

        if (df.getStatus() == 0) {
            fillBaseField(vh, df, isEditAble);
        } else if (df.getStatus() == 1) {
            fillCustomField(vh, df, isEditAble);

        }
    }

    /**
     * 选照片
     *
     * @param data
     */
    private void saveUserPhoto(Intent data) {
        // Cleared first, so a crop that returns no bitmap also drops an earlier pick, and the save
        // keeps the old avatar URL.
        takeBmp = null;
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null)
                takeBmp = extras.getParcelable("data");
        }

        if (takeBmp != null) {
            userAvatar.setImageBitmap(takeBmp);
        } else {
            Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
        }
    }

    private void cropPhoto(Uri data) {
        // Asks the system crop activity for a 150x150 square and, through return-data, for the
        // bitmap in the result extras rather than a file; saveUserPhoto reads it under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_CAPTURE_FROM_CORP);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the row and the stored values stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_CAPTURE_FROM_CAMERA:
                    // The camera wrote its photo to tempPath through EXTRA_OUTPUT, so the returned
                    // intent is not used here.
                    Uri avatarUri = Uri.fromFile(new File(tempPath));
                    cropPhoto(avatarUri);
                    break;
                case TAKE_CAPTURE_FROM_GALLERY:
                    cropPhoto(data.getData());
                    break;
                case TAKE_CAPTURE_FROM_CORP:
                    saveUserPhoto(data);
                    break;

                // The group is written to the customer at once; updateCustomerBaseField does not
                // copy it again.
                case CUSTOMER_GROUP:
                    Dict dict = data.getParcelableExtra("bellatro.intent.action.CUSTOMER_GROUP");
                    selectHolder.ValueEt.setText(dict.getName());
                    mCustomer.groupId = dict.id;

                    break;

                // Stores the chosen option's id under the row's field name, while the row shows
                // the label.
                case REQUEST_ID_RADIO:
                    DynaForm dyn1 = (DynaForm) selectHolder.ValueEt.getTag();
                    FieldItemDomain fid = (FieldItemDomain) data.getParcelableExtra("dfItem");
                    selectHolder.ValueEt.setText(fid.getLabel());
                    selectHolder.ValueEt.setTag(R.id.tag_data, fid.getId());
                    jsonMap.put(dyn1.getFieldName(), fid.getId());
                    Logger.d("kami", "dyn1 = " + dyn1.getLabel() + ",id = " + fid.getId());
                    break;

                case REQUEST_ID_CHECKBOX:

                    // Joins the chosen options in the returned order; for example (x, Red) and (y,
                    // Blue) show "Red,Blue" and store "x,y".
                    DynaForm dyn2 = (DynaForm) selectHolder.ValueEt.getTag();
                    String lables = "";
                    String ids = "";
                    List<FieldItemDomain> fids = data.getParcelableArrayListExtra("dfItems");
                    for (FieldItemDomain f : fids) {
                        lables += f.getLabel() + ",";
                        ids += f.getId() + ",";
                    }
                    selectHolder.ValueEt.setText(lables.substring(0, lables.length() - 1));
                    jsonMap.put(dyn2.getFieldName(), ids.substring(0, ids.length() - 1));
                    Logger.d("kami", "dyn1 = " + dyn2.getLabel() + ",ids = " + ids.substring(0, ids.length() - 1));
                    break;
                case REQUEST_ID_MAP:

                    // Replaces ar; its coordinates reach the customer when the address row is
                    // saved.
                    ar = (AddressResult) data.getSerializableExtra("select_address");
                    selectHolder.ValueEt.setText(ar.getAddress());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 拍照
     */
    public void onCamera() {
        // The full photo goes to tempPath, which onActivityResult then hands to the crop step.
        File avatar = new File(tempPath);
        Uri userUri = Uri.fromFile(avatar);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, userUri);
        startActivityForResult(intent, TAKE_CAPTURE_FROM_CAMERA);
    }

    /**
     * 相册
     */
    public void onGallery() {
        // Opens the image picker; the chosen URI comes back under TAKE_CAPTURE_FROM_GALLERY and is
        // cropped.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, TAKE_CAPTURE_FROM_GALLERY);

    }

    /**
     * 添加/保存
     */
    @Override
    protected void onHeaderRightClick() {
        // In edit mode this starts the save chain under a loading dialog; otherwise it only
        // switches to edit mode.
        if (isEditAble()) {

            getHelper().showSimpleLoadDialog();
            getAndSaveCustomer();
        } else {
            changeEditState();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in init when the screen is destroyed.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Queries by the id init assigned, so init must run first.
     */
    private void loadData() {

        ContactsScene cScene = ContactsScene.getInstance(this);

        opps = cScene.queryOppByCustomerId(this.mCustomer.id);
        calls = cScene.queryAllStatisticalPhoneByCustomerId(this.mCustomer.id);
        checkIns = new CheckinScene(context).queryCheckinByCustomerId(mCustomer.id);
        Logger.e("chao", "----");
    }

    private void saveCustomer() {
        // Without a new photo the current avatar key is saved as it is. Otherwise the bitmap is
        // uploaded under a random UUID key, and the key returned by the upload becomes the avatar
        // URL.
        if (takeBmp == null) {
            this.save(mCustomer.getAvatarurl());
        } else {
            UpCompletionHandler handler = new UpCompletionHandler() {

                @Override
                public void complete(String paramString, ResponseInfo paramResponseInfo, JSONObject paramJSONObject) {
                    // On upload failure the loading dialog is dismissed and nothing is saved.
                    if (!paramResponseInfo.isOK()) {
                        Toast.makeText(CustomerEditActivity.this, "图像上传失败", 0).show();
                        getHelper().dismissSimpleLoadDialog();
                    } else {
                        String url = paramJSONObject.optString("key");
                        if (StringUtils.isNotEmpty(url)) {
                            save(url);
                        }
                    }
                }
            };

            getHelper().getQiniuUploadHelper().uploadPicture(takeBmp, StringUtils.getUUID(), handler, null);
        }

    }

    /**
     * Sets the avatar key, then asks the server whether the customer duplicates an existing one;
     * the real save runs only from that response.
     */
    private void save(String url) {
        mCustomer.setAvatarurl(url);
        if (addCard) {
            isNew = true;
            // A customer opened with IS_NEW_CUSTOMER is saved as new under the current account's
            // uid.
            mCustomer.uid = Account.getAccount(getBaseContext()).getUid();
        }
        mScene.checkCustomer(mCustomer, new CustomerEditHttpCallback(REQUEST_CHECK_CUSTOMER));

    }

    /**
     * Handles both server steps. The request value fixed at construction picks the branch, and the
     * requestId argument is not consulted.
     */
    class CustomerEditHttpCallback extends BaseHttpCallBack {
        private int request;

        public CustomerEditHttpCallback(int request) {
            super(context);
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            switch (request) {
                // Save done: a new customer returns RESULT_OK and closes the screen, while an
                // existing one returns to read-only mode.
                case REQUEST_ID_ADD:
                    getHelper().dismissSimpleLoadDialog();
                    mScene.addCustomerSuccess(responseContent);
                    if (isNew) {
                        CustomerEditActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.makeText(context, "保存成功");
                        changeEditState();
                    }
                    break;
                case REQUEST_CHECK_CUSTOMER:
                    // On retCode 1 the data is read as a count of matching customers. For example
                    // "0" goes straight to the save with filingStatus 0, while "3" sets
                    // filingStatus 1, drops the loading dialog and opens CheckCustomerPop, whose
                    // answer arrives in filling.
                    if (info.getRetCode() == 1) {
                        mCustomer.filingStatus = 0;
                        if (Integer.parseInt(info.getData()) > 0) {
                            mCustomer.filingStatus = 1;
                            getHelper().dismissSimpleLoadDialog();
                            new CheckCustomerPop(CustomerEditActivity.this, null, null, CustomerEditActivity.this).showPop(contentLl);
                        } else {
                            mScene.saveCustomer(mCustomer, isNew, new CustomerEditHttpCallback(REQUEST_ID_ADD));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void fillingContact(Contact contact) {

    }

    @Override
    public void filling(Opportunity opp) {
        mCustomer.filingStatus = 1;
        boolean success = mScene.saveCustomer(mCustomer, isNew, new CustomerEditHttpCallback(REQUEST_ID_ADD));
        if (success) {
            isNew = false;
            if ("Shortcut".equals(mSource)) {
                this.setResult(RESULT_OK);
            }
            this.onBackPressed();
        }

    }

    /**
     * Orders items by createTime ascending; the unchecked casts mean it may only sort
     * CustomerEachDomain lists.
     */
    class CustomerEachComparator<T> implements Comparator<T> {

        @Override
        public int compare(T t1, T t2) {
            CustomerEachDomain df1 = (CustomerEachDomain) t1;
            CustomerEachDomain df2 = (CustomerEachDomain) t2;
            return df1.getCreatTime() < df2.getCreatTime() ? -1 : df1.getCreatTime() > df2.getCreatTime() ? 1
                    : 0;
        }

    }

    /**
     * 图片管理
     */
    public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Each entry costs rowBytes times height; for example a 150x150 ARGB_8888
                    // bitmap has 600 row bytes, so 600 * 150 = 90000, and about 116 such bitmaps
                    // fit.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }

    }



}
