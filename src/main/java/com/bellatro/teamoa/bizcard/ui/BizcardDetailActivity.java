/*
 * Shows one business card taken from the launching intent: the card image, the fixed text fields,
 * and one inflated row for each non-empty phone number or email, where each row's icon opens a
 * dial or mail intent. onCreate first reads the card and registers on the application bus, then
 * finds the views and binds the data. A Bizcard_Edit_Event on the bus replaces the card and
 * rebinds it in place. The header's right button opens the edit screen with the same card, and any
 * result for that request closes this screen. The bus registration made in init is released in
 * onDestroy.
 */
package com.bellatro.teamoa.bizcard.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.BusEvent;
import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.widget.RotatableImageView;
import com.squareup.otto.Subscribe;

public class BizcardDetailActivity extends BaseActivity {
    private static final String TAG = BizcardDetailActivity.class.getSimpleName();

    private RotatableImageView bizcardImage;
    private TextView chNameText;
    private TextView enNameText;
    private TextView remarkText;
    private TextView companyText;
    private TextView positionText;
    private TextView birthdayText;
    private TextView companyWebsiteText;
    private TextView companyAddressText;
    private TextView departmentText;
    private LinearLayout phoneContainer;
    private LinearLayout emailContainer;

    private BizCard mBizCard;

    /**
     * Tags passed to addRow and matched in addRowViewByType to choose the container, URI scheme
     * and icon; the switch only needs them to be distinct.
     */
    private static final byte ADD_VIEW_TYPE_PHONE = 112;
    private static final byte ADD_VIEW_TYPE_EMAIL = 101;
    /**
     * Shared by every row's action icon; it reads the URI that addRowViewByType stored under
     * R.id.tag_uri, so an icon without that tag does nothing when tapped.
     */
    public final View.OnClickListener mOpenViewOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Uri webUri = (Uri)v.getTag(R.id.tag_uri);
            if(webUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, webUri);

                // When no installed app handles the tel: or mailto: URI, the exception is caught
                // and the tap has no effect.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initView, because bindData, reached from initView, reads mBizCard.
        init();
        initView();
    }

    private void init(){
        // Registered here and unregistered in onDestroy, so edit events reach this screen only
        // while it exists.
        NoteApplication.bus.register(this);
        mBizCard = (BizCard) getIntent().getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
    }

    /**
     * The view ids looked up in initView are expected in this layout.
     */
    protected int getLayoutResource() {
        return R.layout.bizcard_profile_activity;
    }

    private void initView() {
        setHeaderTitle(R.string.bizcard_detial);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.edit_button);

        bizcardImage = (RotatableImageView)findViewById(R.id.bizcard_image);
        chNameText = (TextView)findViewById(R.id.bizcard_chName_text);
        enNameText = (TextView)findViewById(R.id.bizcard_enName_text);
        remarkText = (TextView)findViewById(R.id.bizcard_remark_text);
        companyText = (TextView)findViewById(R.id.bizcard_company_text);
        positionText = (TextView)findViewById(R.id.bizcard_position_text);
        birthdayText = (TextView)findViewById(R.id.bizcard_birthday_text);
        departmentText = (TextView)findViewById(R.id.bizcard_department_text);
        companyWebsiteText = (TextView)findViewById(R.id.bizcard_company_website_text);
        companyAddressText = (TextView)findViewById(R.id.bizcard_company_address_text);
        phoneContainer = (LinearLayout)findViewById(R.id.dynamic_phone_layout);
        emailContainer = (LinearLayout)findViewById(R.id.dynamic_email_layout);

        bindData();
    }

    /**
     * Runs from initView and again on each edit event, so every step overwrites what was shown
     * before rather than adding to it.
     */
    private void bindData(){
        // 通过图片路径获取图片url
        final String bizcardAbsoluteUrl = ImageManager.getPhotoPath(this, "businessCard",
                mBizCard.uid, mBizCard.id);
        // The stored photo path is built from the card's uid and id and handed to ImageManager
        // with the card's picture value, which fills the photo view inside the rotatable image.
        ImageManager.displayImage(bizcardAbsoluteUrl, mBizCard.getCardPic(),
                bizcardImage.getPhotoView());

        // 中文名称
        String chName = mBizCard.getChineseName();
        chNameText.setText(chName);

        // 英文名称
        String enName = mBizCard.getEnglishName();
        enNameText.setText(enName);

        // 公司
        String company = mBizCard.getCompany();
        companyText.setText(company);

        // 职位
        String postion = mBizCard.getJob();
        positionText.setText(postion);

        // 部门
        String department = mBizCard.getDepartment();
        departmentText.setText(department);

        // 公司网址
        String companyWebsite = mBizCard.getCompanyWebsite();
        companyWebsiteText.setText(companyWebsite);

        // 公司地址
        String companyAddress = mBizCard.getCompanyAddress();
        companyAddressText.setText(companyAddress);

        // 生日
        String birthday = mBizCard.getBirthday();
        birthdayText.setText(birthday);

        // 备注
        String remark = mBizCard.getRemark();
        remarkText.setText(remark);

        // 电话、邮箱
        addRow(mBizCard.getPhones(), phoneContainer, ADD_VIEW_TYPE_PHONE);
        addRow(mBizCard.getEmails(), emailContainer, ADD_VIEW_TYPE_EMAIL);
    }

    /**
     * Each key in the sparse array is used as a string resource id for the row label, and empty or
     * null values are skipped; for example, three phones with one blank give two rows.
     */
    private void addRow(SparseArray<String> data, ViewGroup parent, byte addViewType) {
        // Clearing first keeps a rebind after an edit from stacking new rows under the old ones.
        parent.removeAllViews();

        String t = null;
        final int count = data.size();
        for (int index = 0; index < count; index ++) {
            final int key = data.keyAt(index);
            t = data.valueAt(index);

            if(!TextUtils.isEmpty(t)) {
                // Rows go into the container that addRowViewByType picks from the type, not into
                // parent, so parent must be the matching container for the child count below to
                // see them.
                addRowViewByType(addViewType, key, t);
            }
        }
        // The container is only made visible here, never hidden, so with no rows it keeps whatever
        // visibility the layout gives it.
        if(parent.getChildCount() > 0)
            parent.setVisibility(View.VISIBLE);
    }

    /**
     * addViewType must be one of the two type constants, since the switch sets a container only
     * for those.
     */
    private void addRowViewByType(byte addViewType, int labelId, String valueLabel){

        View itemView = null;
        ViewGroup parent = null;
        Uri uri = null;
        int imgResId = 0;
        switch(addViewType){
            case ADD_VIEW_TYPE_PHONE:
                parent = phoneContainer;
                // The raw phone value is appended to the scheme as is, with no reformatting.
                uri = Uri.parse("tel:" + valueLabel);
                imgResId = R.drawable.bjmp_link_tel;
                break;
            case ADD_VIEW_TYPE_EMAIL:
                parent = emailContainer;
                uri = Uri.parse("mailto:" + valueLabel);
                imgResId = R.drawable.bjmp_link_mail;
                break;
        }
        itemView = addRowView(parent, labelId, valueLabel);
        ImageView imageAction = (ImageView) itemView.findViewById(R.id.image_action);
        imageAction.setTag(R.id.tag_uri, uri);
        imageAction.setVisibility(View.VISIBLE);
        imageAction.setImageResource(imgResId);
        imageAction.setOnClickListener(mOpenViewOnClickListener);
    }

    @Subscribe
    public void onBusEvent(BusEvent event){
        if (event == BusEvent.Bizcard_Edit_Event){
            mBizCard = (BizCard) event.data;
            bindData();
        }
    }

    private View addRowView(ViewGroup parent, int labelId, String valueLabel){
        // Inflated without a parent and then attached explicitly, so each call adds one new row at
        // the end of the container.
        View itemView = View.inflate(this, R.layout.item_contacts_profile_selection, null);
        TextView tvLabel = (TextView)itemView.findViewById(R.id.input_label);
        TextView tvValue = (TextView)itemView.findViewById(R.id.input_value);
        // labelId is a resource id, so setText looks up the label string rather than showing the
        // number.
        tvLabel.setText(labelId);
        tvValue.setText(valueLabel);
        parent.addView(itemView);

        return itemView;
    }

    @Override
    protected void onHeaderRightClick() {
        // The card goes in the same extra key that init reads, and the fade animations are passed
        // as a pair of resource ids.
        Intent intent = new Intent(this, BizcardEditActivity.class);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", new int[]{ android.R.anim.fade_in, android.R.anim.fade_out});
        intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", mBizCard);
        intent.setAction("bellatro.intent.action.UPDATE");
        // Request code 9 is matched in onActivityResult below.
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Whatever result code the edit screen returns, including a cancel, this screen
            // finishes.
            case 9:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }
}
