/*
 * Lets the user edit a business card passed in through the launching intent, then validates and
 * saves it. init reads the card and collects the extra phone and email labels; initView fills the
 * form and adds one row per extra number or address. Labels move between the "available" and
 * "selected" lists whenever a row is added from a picker dialog or deleted, and the add links are
 * hidden while no label is left. Saving runs onHeaderRightClick, saveBizcard, collectPhones and
 * collectEmails; for a new customer a server duplicate check comes before the save. init must run
 * before initView, which reads the card and the label lists it fills.
 */
package com.bellatro.teamoa.bizcard.ui;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Dict;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.DateUtil;
import com.bellatro.teamoa.utils.FileUtils;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.StringUtils;
import com.bellatro.teamoa.widget.CheckCustomerPop;
import com.bellatro.teamoa.widget.JTDatePickerDialog;
import com.bellatro.teamoa.widget.RotatableImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives CheckCustomerPop's answer through filling and fillingContact, so a save can go on after
 * the duplicate-customer popup.
 */
public class BizcardEditActivity extends BaseActivity implements View.OnClickListener, CheckCustomerPop.CheckCustomerResponser {
    private static final String TAG = BizcardEditActivity.class.getSimpleName();
    private BizcardScene mScene;
    private BizCard mBizcard;
    private LayoutInflater mInflater;
    private RotatableImageView rotatableImageView;
    private Dict dict;
    private TextView addPhoneText;
    private TextView addEmailText;
    private TextView birthdayText;
    private JTClearableEditText enNameEdit;
    private JTClearableEditText chNameEdit;
    private JTClearableEditText companyEdit;
    private JTClearableEditText positionEdit;
    private JTClearableEditText remarkEdit;
    private JTClearableEditText departmentEdit;
    private JTClearableEditText companyWebsiteEdit;
    private JTClearableEditText companyAddressEdit;
    private JTClearableEditText mobileEdit;
    private LinearLayout phonesContainer;
    private LinearLayout emailsContainer;
    private JTSelectableDialog selectPhoneDialog;
    private JTSelectableDialog selectEmailDialog;
    /**
     * Read from the intent; true sends saving through the server duplicate-customer check and then
     * a copy into the customer list.
     */
    private boolean isNewCustomer = false;
    /**
     * Extra phone labels not yet shown as a row; the add-phone dialog lists them by position, so
     * they must stay in step with the dialog's adapter.
     */
    private List<String> phoneLabels = new ArrayList<String>();
    private List<String> emailLabels = new ArrayList<String>();
    /**
     * Phone labels that already have a row; a row's delete button moves its label back into
     * phoneLabels.
     */
    private List<String> selectedPhoneLabels = new ArrayList<String>();
    private List<String> selectedEmailLabels = new ArrayList<String>();
    /**
     * Tags passed to addView so a row's delete handler knows which add link to show again.
     */
    private static final String ADD_PHONE = "phone";
    private static final String ADD_EMAIL = "email";
    /**
     * Set in init from the intent action; decides the header title, whether the save counts as an
     * update and whether onBackPressed deletes the card picture.
     */
    private int requestId = BizcardEditActivity.REQUEST_ID_NEW;
    private static final int REQUEST_ID_NEW = 1;
    private static final int REQUEST_ID_UPDATE = 2;
    private Resources mRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    /**
     * The card extra must be present, because it is dereferenced at once. Phone and email keys in
     * the card's SparseArrays are string resource ids, so getString turns each key into its
     * visible label.
     */
    private void init() {
        Intent intent = getIntent();
        String action = intent.getAction();
        isNewCustomer = intent.getBooleanExtra("bellatro.intent.action.IS_NEW_CUSTOMER", false);
        dict = intent.getParcelableExtra("bellatro.intent.action.ADD_FROM_GROUP");
        mScene = new BizcardScene(this);

        mInflater = LayoutInflater.from(this);
        mBizcard = intent.getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
        Logger.e(TAG, mBizcard.getCardPic() + "-------");
        // Only the UPDATE action edits an existing card; any other action, including none, is
        // treated as a new card.
        if ("bellatro.intent.action.UPDATE".equals(action)) {
            requestId = REQUEST_ID_UPDATE;
        } else {
            requestId = REQUEST_ID_NEW;
        }

        mRes = getResources();
        SparseArray<String> phones = mBizcard.getPhones();
        // Collects a label for every phone type the card has a key for, whatever its value, except
        // mobile, which has its own fixed row. Example: keys {mobile, office, fax} give
        // phoneLabels {office, fax}.
        for (int i = 0; i < phones.size(); i++) {
            int type = phones.keyAt(i);
            String num = phones.get(type);
            num = num.replace("+86", "").replace(" ", "").replace("-", "").trim();
            if (R.string.text_profile_mobile != type) {
                String typeName = mRes.getString(type);
                phoneLabels.add(typeName);
            }
        }
        SparseArray<String> emails = mBizcard.getEmails();
        // Same for emails: every key except the main email, which also has a fixed row.
        for (int i = 0; i < emails.size(); i++) {
            int type = emails.keyAt(i);
            if (R.string.text_profile_email != type) {
                String typeName = mRes.getString(type);
                emailLabels.add(typeName);
            }
        }
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.bizcard_edit_activity;
    }

    private void initView() {
        // Each picker dialog lists the live label list, and its click listener reads that same
        // list by position.
        SelectableAdapter<String> phoneAdapter = new SelectableAdapter<String>(this, phoneLabels);
        selectPhoneDialog = new JTSelectableDialog(this);
        selectPhoneDialog.setListAdapter(phoneAdapter);
        selectPhoneDialog.setOnItemClickListener(selectPhoneListener);

        SelectableAdapter<String> emialAdapter = new SelectableAdapter<String>(this, emailLabels);
        selectEmailDialog = new JTSelectableDialog(this);
        selectEmailDialog.setListAdapter(emialAdapter);
        selectEmailDialog.setOnItemClickListener(selectEmailListener);

        // Also makes sure the header shows a save button.
        if (requestId == REQUEST_ID_NEW) {
            setHeaderTitle(R.string.new_bizcard);
        } else {
            setHeaderTitle(R.string.edit_bizcard);
        }
        setHeaderRightButton(R.string.save_button);

        setHeaderLeftButtonAsBack();

        rotatableImageView = (RotatableImageView)findViewById(R.id.bizcard_image);
        addPhoneText = (TextView)findViewById(R.id.add_phone);
        addEmailText = (TextView)findViewById(R.id.add_email);
        birthdayText = (TextView)findViewById(R.id.bizcard_birthday_edit);
        birthdayText.setOnClickListener(this);
        addPhoneText.setOnClickListener(this);
        addEmailText.setOnClickListener(this);

        chNameEdit = (JTClearableEditText)findViewById(R.id.bizcard_chName_edit);
        enNameEdit = (JTClearableEditText)findViewById(R.id.bizcard_enName_edit);
        remarkEdit = (JTClearableEditText)findViewById(R.id.bizcard_remark_edit);
        companyEdit = (JTClearableEditText)findViewById(R.id.bizcard_company_edit);
        positionEdit = (JTClearableEditText)findViewById(R.id.bizcard_position_edit);
        departmentEdit = (JTClearableEditText)findViewById(R.id.bizcard_department_edit);
        companyWebsiteEdit = (JTClearableEditText)findViewById(R.id.bizcard_company_website_edit);
        companyAddressEdit = (JTClearableEditText)findViewById(R.id.bizcard_company_address_edit);
        phonesContainer = (LinearLayout)findViewById(R.id.bizcard_phone_layout);
        emailsContainer = (LinearLayout)findViewById(R.id.bizcard_email_layout);

        // Loads the card picture from a path built from the card's uid and id into the rotatable
        // view's inner photo view.
        final String path = ImageManager.getPhotoPath(this, "businessCard", mBizcard.uid, mBizcard.id);
        ImageManager.displayImage(path, mBizcard.getCardPic(), rotatableImageView.getPhotoView());

        positionEdit.setText(mBizcard.getJob());
        chNameEdit.setText(mBizcard.getChineseName());
        enNameEdit.setText(mBizcard.getEnglishName());
        remarkEdit.setText(mBizcard.getRemark());
        companyEdit.setText(mBizcard.getCompany());
        birthdayText.setText(mBizcard.getBirthday());
        departmentEdit.setText(mBizcard.getDepartment());
        companyWebsiteEdit.setText(mBizcard.getCompanyWebsite());
        companyAddressEdit.setText(mBizcard.getCompanyAddress());

        LinearLayout mobileSelection = (LinearLayout)findViewById(R.id.mobile_selection);
        LinearLayout emailSelection = (LinearLayout)findViewById(R.id.email_selection);

        TextView mobileLabel = (TextView)mobileSelection.findViewById(R.id.selection_type);
        TextView emailLabel = (TextView)emailSelection.findViewById(R.id.selection_type);

        mobileEdit = (JTClearableEditText)mobileSelection.findViewById(R.id.bizcard_edit);
        final JTClearableEditText emailEdit = (JTClearableEditText)emailSelection.findViewById(R.id.bizcard_edit);
        mobileEdit.setHint(R.string.hint_input_mobile_phone);
        emailEdit.setHint(R.string.hint_input_email);
        // Phone keyboard, with at most 24 characters.
        mobileEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC|InputType.TYPE_CLASS_PHONE);
        mobileEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(24)});
        emailEdit.setHint(R.string.hint_input_email);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        emailEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});

        mobileLabel.setText(R.string.text_profile_mobile);
        emailLabel.setText(R.string.text_profile_email);
        // A null mobile number shows as empty. Otherwise the +86 prefix and all spaces are
        // removed, so "+86 138 0000 0000" shows as "13800000000".
        mobileEdit.setText(mBizcard.getMobilePhone() == null ? "" : mBizcard.getMobilePhone().replace("+86", "").replace(" ", "").trim());
        String mLabel = mobileLabel.getText().toString();
        // Records the fixed mobile and email labels as taken, so the add dialogs never offer them.
        selectedPhoneLabels.add(mLabel);
        phoneLabels.remove(mLabel);

        String eLabel = emailLabel.getText().toString();
        emailEdit.setText(mBizcard.getEmailAddress());
        selectedEmailLabels.add(eLabel);
        emailLabels.remove(eLabel);

        // addRow takes a label out of the available list for every non-empty value. From {office,
        // fax} with fax "123" and office empty, a fax row is added and the dialog then offers only
        // office.
        addRow(mBizcard.getPhones(), phonesContainer, phoneLabels, selectedPhoneLabels, ADD_PHONE);
        addRow(mBizcard.getEmails(), emailsContainer, emailLabels, selectedEmailLabels, ADD_EMAIL);
        // Once every label has a row, the add link is hidden, because the dialog would have
        // nothing to offer.
        if (phoneLabels.size() <= 0) {
            addPhoneText.setVisibility(View.GONE);
        }

        if (emailLabels.size() <= 0) {
            addEmailText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per non-empty extra value, marks its label as selected and takes it off the
     * available list. Values lose +86 and spaces before the empty check, so a value made only of
     * those is skipped.
     */
    private void addRow(SparseArray<String>data, ViewGroup parent, List<String> current, List<String> selected, String type) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            int key = data.keyAt(i);
            String value = data.valueAt(i);
            value = value.replace("+86", "").replace(" ", "").trim();
            if (!TextUtils.isEmpty(value)) {
                // Mobile and main email are skipped because their fixed rows already show them.
                if (key == R.string.text_profile_mobile || key == R.string.text_profile_email) {
                    continue;
                }
                String text = getString(key);
                EditText edit = addView(parent, text, current, selected, type);
                edit.setText(value);
                selected.add(text);
                current.remove(text);
            }
        }

        // The container is only shown once it has rows, so an empty section stays hidden.
        if (parent.getChildCount() > 0) {
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a label-plus-editor row, appends it to the container and returns its editor for the
     * caller to fill or set up. The container is passed to inflate only for layout parameters;
     * addView attaches the row.
     */
    private EditText addView(ViewGroup parents, final String key, final List<String> current, final List<String> selected, final String type) {
        final View view = mInflater.inflate(R.layout.include_profile_extra_selection, parents, false);
        final ImageView delete = (ImageView)view.findViewById(R.id.delete_button);
        final EditText editText = (EditText)view.findViewById(R.id.bizcard_edit);
        final TextView text = (TextView)view.findViewById(R.id.selection_type);
        text.setText(key);
        parents.addView(view);
        parents.setVisibility(View.VISIBLE);

        delete.setVisibility(View.VISIBLE);
        // Delete hides the row rather than removing it. collectPhones and collectEmails still walk
        // hidden rows, so the text is cleared to write an empty value back to that card field. If
        // the same label is added again, its new row is appended later in the container and its
        // value overwrites the empty one.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
                editText.setText("");
                selected.remove(key);
                // The label goes back to the end of the available list, so its place in the dialog
                // can change. The add link comes back because at least one label is available
                // again.
                current.add(key);
                if (current.size() > 0) {
                    if(ADD_PHONE.equals(type)) {
                        addPhoneText.setVisibility(View.VISIBLE);
                    } else {
                        addEmailText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        return editText;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_phone:
                selectPhoneDialog.show();
                break;
            case R.id.add_email:
                selectEmailDialog.show();
                break;
            case R.id.bizcard_birthday_edit:
                showBirthdayDatePicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHeaderRightClick() {
        // Saves when this is a new customer and adding is allowed, or when editing is allowed;
        // otherwise nothing happens.
        if ((isNewCustomer && PermissionFunc.hasBizcardAddPermission(true)) || PermissionFunc.hasBizcardEditPermission(true)) {
            saveBizcard();
        }
    }

    /**
     * Checks run in order: Chinese name, company, mobile number, then email format. The first
     * failure shows a toast and stops. Phone rows are copied into the card before the mobile
     * check, so those values stay on the card even when the save stops there.
     */
    private void saveBizcard() {
        String chName = chNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(chName)) {
            Toast.makeText(this, R.string.please_input_chinese_name, Toast.LENGTH_SHORT).show();
            return;
        }

        String company = companyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(company)) {
            Toast.makeText(this, R.string.please_input_company, Toast.LENGTH_SHORT).show();
            return;
        }

        collectPhones();
        // The fixed mobile row is read separately, and it is written to the card last, so it wins
        // over any mobile value from the rows.
        String mobilePhone = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobilePhone)) {
            Toast.makeText(this, R.string.please_input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }

        // collectEmails has already shown its own toast when it returns false.
        boolean isEmail = collectEmails();
        if (!isEmail){
            return;
        }

        // The remaining fields are optional and are stored trimmed, even when empty.
        String enName = enNameEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        String position = positionEdit.getText().toString().trim();
        String birthday = birthdayText.getText().toString().trim();
        String department = departmentEdit.getText().toString().trim();
        String companyWebsite = companyWebsiteEdit.getText().toString().trim();
        String companyAddress = companyAddressEdit.getText().toString().trim();

        mBizcard.setJob(position);
        mBizcard.setRemark(remark);
        mBizcard.setCompany(company);
        mBizcard.setChineseName(chName);
        mBizcard.setEnglishName(enName);
        mBizcard.setBirthday(birthday);
        mBizcard.setDepartment(department);
        mBizcard.setCompanyWebsite(companyWebsite);
        mBizcard.setCompanyAddress(companyAddress);
        mBizcard.setMobilePhone(mobilePhone);
        Logger.e("phone", mobilePhone);

        // For a new customer, the server first counts matching customers using name, company,
        // mobile and the signed-in account's company id and uid. The save only happens inside that
        // callback.
        if (isNewCustomer) {
            // 新增客户
            Customer c = new Customer();
            c.id = "123";
            c.chineseName = mBizcard.getChineseName();
            c.company = mBizcard.getCompany();
            c.setMobilePhone(mBizcard.getMobilePhone());
            c.companyId = Account.getAccount(getBaseContext()).getCompanyId();
            c.uid = Account.getAccount(getBaseContext()).getUid();
            ContactsScene.getInstance(getBaseContext()).checkCustomer(c, new HttpCallback() {
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    HttpResponseStringInfo inf = (HttpResponseStringInfo) responseContent;
                    // Only a retCode of 1 is acted on. The data string is read as a count: above
                    // zero opens the duplicate popup anchored at the card image, whose answer
                    // arrives in filling. Zero saves straight away.
                    if (inf.getRetCode() == 1) {
                        if (Integer.parseInt(inf.getData()) >0){
                            new CheckCustomerPop(getBaseContext(), null, null, BizcardEditActivity.this).showPop(rotatableImageView);
                        }else {
                            boolean success = mScene.saveBizcard(mBizcard, new BizCardEditHttpCallBack(BizcardEditActivity.this.requestId), BizcardEditActivity.this.requestId == REQUEST_ID_UPDATE);
                            if (success) {
                                Logger.e("mBizcard", mBizcard.getMobilePhone());
                                // After a save succeeds, the card is also copied to the customer
                                // list with the group dict from the intent.
                                mScene.saveToCustomer(mBizcard, dict);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(getBaseContext(), R.string.save_biz_card_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                // The check's failure and finish callbacks are empty, so on a failed check the
                // screen just stays open with nothing shown.
                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

                }

                @Override
                public void onFinish(int requestId) {

                }

                @Override
                public int getRequestId() {
                    return 0;
                }
            });

        } else {
            // Editing without the new-customer flow saves directly. The returned boolean picks
            // between closing with RESULT_OK and showing a failure toast, and later server errors
            // reach BizCardEditHttpCallBack.
            boolean success = mScene.saveBizcard(mBizcard, new BizCardEditHttpCallBack(requestId), requestId == REQUEST_ID_UPDATE);
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, R.string.save_biz_card_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Matches each row's visible label text against the localized phone labels and copies the
     * typed number into the matching card field. A row whose label matches none is ignored. Values
     * are not trimmed here.
     */
    private void collectPhones() {
        int childCount = phonesContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup row = (ViewGroup)phonesContainer.getChildAt(i);
            TextView labelView = (TextView)row.findViewById(R.id.selection_type);
            EditText phoneEdit = (EditText)row.findViewById(R.id.bizcard_edit);
            String label = labelView.getText().toString();
            String phone = phoneEdit.getText().toString();
            if(getString(R.string.text_profile_mobile).equals(label)) {
                mBizcard.setMobilePhone(phone);
            } else if (getString(R.string.text_profile_office_phone).equals(label)) {
                mBizcard.setOfficePhone(phone);
            } else if (getString(R.string.text_profile_fax_phone).equals(label)) {
                mBizcard.setFaxPhone(phone);
            } else if (getString(R.string.text_profile_home_phone).equals(label)) {
                mBizcard.setHomePhone(phone);
            } else if (getString(R.string.text_profile_other_phone1).equals(label)) {
                mBizcard.setOtherPhone1st(phone);
            } else if (getString(R.string.text_profile_other_phone2).equals(label)) {
                mBizcard.setOtherPhone2nd(phone);
            } else if (getString(R.string.text_profile_other_phone3).equals(label)) {
                mBizcard.setOtherPhone3rd(phone);
            }
        }
    }

    /**
     * Like collectPhones for email rows, but non-empty values must pass StringUtils.isEmail. An
     * empty value skips the check and is still written, which clears that field. Rows before an
     * invalid one have already been copied into the card when the loop breaks and false is
     * returned.
     */
    private boolean collectEmails() {
        boolean isEnd = true;
        int childCount = emailsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup row = (ViewGroup)emailsContainer.getChildAt(i);
            TextView labelView = (TextView)row.findViewById(R.id.selection_type);
            EditText phoneEdit = (EditText)row.findViewById(R.id.bizcard_edit);
            String label = labelView.getText().toString();
            String email = phoneEdit.getText().toString().trim();

            if (email != null && !email.equals("")) {
                if (!StringUtils.isEmail(email)) {
                    Toast.makeText(this, getResources().getString(R.string.bizecard_email), Toast.LENGTH_LONG).show();
                    isEnd = false;
                    break;
                }
            }
            if(getString(R.string.text_profile_email).equals(label)) {
                mBizcard.setEmailAddress(email);
            } else if (getString(R.string.text_profile_email2).equals(label)) {
                mBizcard.setEmail2nd(email);
            } else if (getString(R.string.text_profile_email3).equals(label)) {
                mBizcard.setEmail3rd(email);
            }
        }
        return isEnd;
    }

    /**
     * When a new card is abandoned, the picture file it was created with is deleted; an edited
     * card keeps its picture.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithAnim();
        if (requestId == REQUEST_ID_NEW) {
            FileUtils.deleteFile(mBizcard.getCardPic());
        }
    }
    /**
     * The picker opens on the card's stored birthday, or on today when it has none. The stored
     * value is updated on every pick, so reopening the picker starts from the last choice.
     */
    private void showBirthdayDatePicker() {
        Calendar calendar = Calendar.getInstance();
        String birthday = mBizcard.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            long second = DateUtil.parseToChinaDate(birthday);
            calendar.setTimeInMillis(second);
        }

        final int mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, which is why one is added back when the date string is
        // built.
        final int mMonthOfYear = calendar.get(Calendar.MONTH);
        final int mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new JTDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Builds a date without zero padding: year 1990, monthOfYear 0 and day 5 give
                // "1990-1-5".
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                long setedDate = DateUtil.parseToChinaDate(date);
                long today = System.currentTimeMillis();
                // A date after now is refused: the toast explains why, and the date shown when the
                // picker opened is kept instead.
                if (setedDate > today) {
                    Toast.makeText(BizcardEditActivity.this, R.string.birthday_must_less_than_today, Toast.LENGTH_SHORT).show();
                    date = mYear + "-" + (mMonthOfYear + 1) + "-" + mDayOfMonth;
                }
                mBizcard.setBirthday(date);
                birthdayText.setText(date);
            }
        }, mYear, mMonthOfYear, mDayOfMonth);
        datePicker.show();
    }

    /**
     * Called from CheckCustomerPop to go ahead with the save after duplicates were found. The
     * opportunity is not used, and the steps match the no-duplicate branch: save, copy to
     * customers, close.
     */
    @Override
    public void filling(Opportunity opp) {
        boolean success = mScene.saveBizcard(mBizcard, new BizCardEditHttpCallBack(requestId), requestId == REQUEST_ID_UPDATE);
        if (success) {
            mScene.saveToCustomer(mBizcard, dict);
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.save_biz_card_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void fillingContact(Contact contact) {

    }

    /**
     * Watches the card save request. It only reacts to an invalid-token error, by closing every
     * activity and signing the user out.
     */
    private class BizCardEditHttpCallBack implements HttpCallback {
        private int request;

        public BizCardEditHttpCallBack(int request) {
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // A response the server marks as unsuccessful is handled like a failure, with the
            // request id stored in this object.
            if (!responseContent.isSuccess()) {
                onHttpFailtrue(request, null, responseContent);
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Only the first error in the list is checked, so this expects a failed response to
            // carry at least one error.
            if (!responseContent.isSuccess()) {
                HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
                String id = e.getMessgeId();
                if("user.token.invalid".equals(id)) {
                    Toast.makeText(getBaseContext(), R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
                    getNoteApplication().closeAllActivity();
                    MeScene mMeScene = new MeScene(getBaseContext());
                    mMeScene.signOut(BizcardEditActivity.this);
                }

            }
        }

        @Override
        public void onFinish(int requestId) {

        }

        @Override
        public int getRequestId() {
            // Returns 0 whatever request id was passed to the constructor.
            return 0;
        }
    }
    /**
     * The position indexes emailLabels, the list the dialog shows. A new row is added for that
     * label, set up as an email field with at most 50 characters and focused, and the label moves
     * to the selected list.
     */
    private AdapterView.OnItemClickListener selectEmailListener = new AdapterView.OnItemClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectEmailDialog.dismiss();
            final String type = emailLabels.get(position);
            final EditText emailEdit = addView(emailsContainer, type, emailLabels, selectedEmailLabels, ADD_EMAIL);
            emailEdit.setHint(R.string.hint_input_email);
            emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
            emailEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
            emailEdit.requestFocus();
            selectedEmailLabels.add(type);
            emailLabels.remove(position);
            // When no email label is left, the add link is hidden until a delete puts one back.
            if (emailLabels.size() <= 0) {
                addEmailText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Same flow for phones: the chosen label's row gets a hint built from the label, a phone
     * keyboard and a 24-character limit.
     */
    private AdapterView.OnItemClickListener selectPhoneListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectPhoneDialog.dismiss();

            final String type = phoneLabels.get(position);
            EditText numEdit = addView(phonesContainer, type, phoneLabels, selectedPhoneLabels, ADD_PHONE);
            String text = mRes.getString(R.string.input_something, type);
            numEdit.setHint(text);
            numEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC | InputType.TYPE_CLASS_PHONE);
            numEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
            numEdit.requestFocus();
            selectedPhoneLabels.add(type);
            phoneLabels.remove(position);

            if (phoneLabels.size() <= 0) {
                addPhoneText.setVisibility(View.GONE);
            }
        }
    };
}
