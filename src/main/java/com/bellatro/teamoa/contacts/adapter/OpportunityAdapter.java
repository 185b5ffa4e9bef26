/*
 * Binds a list of Opportunity records to rows grouped by the uppercase first pinyin letter of each
 * full name, and lets the user claim an unclaimed opportunity as a customer. getSectionIndices and
 * getSectionLetters precompute section starts and letters whenever the list is set, and the header
 * and section lookups read those arrays, so the list must already be ordered by that letter. A
 * claim click sends a customer check through ContactsScene. OppHttpCallBack then either shows
 * CheckCustomerPop or sends the claim itself. A successful claim parses the returned customer,
 * saves it locally and signals the handler field to flip the row to its claimed state.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Account;
import com.bellatro.teamoa.app.SyncState;
import com.bellatro.teamoa.contacts.scenes.Contact;
import com.bellatro.teamoa.contacts.scenes.ContactsScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Opportunity;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.permission.scene.PermissionFunc;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.MobclickAgentUtils;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.bellatro.teamoa.utils.RequestIds;
import com.bellatro.teamoa.utils.ToastUtil;
import com.bellatro.teamoa.widget.CheckCustomerPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 机会录用的适配器
 * 
 */
public class OpportunityAdapter extends BaseHeaderAdapter implements CheckCustomerPop.CheckCustomerResponser {
    private static final String TAG = OpportunityAdapter.class.getSimpleName();
    private Context context;
    private List<Opportunity> opportunitys;
    private int[] mSectionIndices;
    private CharSequence[] mSectionLetters;
    // 请求码
    private int requestId;
    /**
     * Row view most recently returned by getView; the CHECK success branch uses it as the anchor
     * for CheckCustomerPop.
     */
    private View v;
    /**
     * Replaced on every permitted claim click; the OPP success branch posts to whichever handler
     * was assigned last.
     */
    private Handler handler;
    private ContactsScene mScene;
    /**
     * 请求校验机会的Id
     */
    private static final int CHECK = 0;
    /**
     * 录用机会的Id
     */
    private static final int OPP = 1;

    /**
     * 录用机会的按钮点击监听
     */
    private View.OnClickListener onSavedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The claim starts only when the permission check returns true.
            if (PermissionFunc.hasRespoolGetPermission(true)) {
                RequestIds.setUid(requestId);
                // getView stores the Opportunity as the button's default tag and the row's
                // ViewHolder under R.id.saved_customer, so both are recovered here from the
                // clicked view.
                Opportunity opp = (Opportunity) v.getTag();
                final ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.saved_customer);
                // The Customer sent to checkCustomer carries the opportunity's name, company and
                // mobile plus the current account's company id and uid; the CHECK callback keeps
                // opp for the next step.
                Customer c = new Customer();
                c.id = "123";
                c.chineseName = opp.getUserName();
                c.company = opp.getCompany();
                c.setMobilePhone(opp.getMobile());
                c.companyId = Account.getAccount(mContext).getCompanyId();
                c.uid = Account.getAccount(mContext).getUid();
                mScene.checkCustomer(c, new OppHttpCallBack(CHECK, opp));
                // Assigned after the check request is sent. When an OPP request later succeeds it
                // posts a Message whose obj is true, and this handler then shows the saved label
                // for the captured viewHolder and records the event.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        boolean isSucc = (Boolean) msg.obj;
                        if (isSucc) {
                            toggle(viewHolder, true);
                            MobclickAgentUtils.onEvent(OpportunityAdapter.this.context, "Receiveopportunities", "领取机会");
                        }
                    }
                };

            }
        }
    };

    /**
     * Section arrays are computed from the initial list here, so the list must not be null; an
     * empty list yields empty section arrays.
     */
    public OpportunityAdapter(Context context, List<Opportunity> opportunitys) {
        super(context);
        this.context = context;
        this.opportunitys = opportunitys;
        mScene = ContactsScene.getInstance(context);
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Indices must be recomputed before getSectionLetters runs, because it reads mSectionIndices.
     */
    public void setBizcard(List<Opportunity> list) {
        this.opportunitys = list;
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Scans the list once and records each index where the first letter differs from the previous
     * item's, so each letter appears once only if the list is ordered by it. For first letters A,
     * A, B, C the result is [0, 2, 3]; an empty list gives an empty array.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int size = this.opportunitys.size();
        if (size > 0) {
            String name = this.opportunitys.get(0).getFullName();
            char lastFirstChar = getFirstLettersChar(name);
            sectionIndices.add(0);
            for (int i = 1; i < size; i++) {
                String currrentName = this.opportunitys.get(i).getFullName();
                char currentChar = getFirstLettersChar(currrentName);
                if (currentChar != lastFirstChar) {
                    lastFirstChar = currentChar;
                    sectionIndices.add(i);
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Uppercases the pinyin of text with Locale.US and returns its first char, or char 0 when the
     * pinyin is empty.
     */
    private char getFirstLettersChar(String text) {
        CharSequence pinyin = PinyinUtil.getPinyin(text).toUpperCase(Locale.US);
        char firstChar = 0;
        if (pinyin.length() > 0) {
            firstChar = pinyin.charAt(0);
        }
        return firstChar;
    }

    /**
     * Takes one letter per section from the item at each section start. String.valueOf always
     * gives a one-char string, so an empty pinyin becomes the char 0 rather than an empty entry.
     */
    private CharSequence[] getSectionLetters() {
        CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            int indice = mSectionIndices[i];
            String bizCard = this.opportunitys.get(indice).getFullName();
            String firstChar = bizCard;
            letters[i] = String.valueOf(getFirstLettersChar(firstChar));
        }
        return letters;
    }

    @Override
    public int getCount() {
        return opportunitys.size();
    }

    @Override
    public Opportunity getItem(int position) {
        return opportunitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled: a new row gets a ViewHolder in its default tag, and a recycled row reuses
     * it. The save button's listener and tags are set only for unclaimed rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_opportunity, null);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        v = view;
        Opportunity opp = getItem(position);
        if (opp != null) {
            // The local path from ImageManager.getPhotoPath and the card picture are both handed
            // to displayImage with the base adapter's mOptions.
            String path = ImageManager.getPhotoPath(mContext, "businessCard", opp.uid, opp.id);
            ImageManager.displayImage(path, opp.getCardPic(), vh.getThumbnail(), mOptions);
            vh.getName().setText(opp.getFullName());
            // A status of 1 shows the saved label; any other value shows the claim button wired to
            // onSavedClickListener.
            if (opp.getStatus() != 1) {// 无人领取
                vh.getSave().setTag(opp);
                vh.getSave().setTag(R.id.saved_customer, vh);
                vh.getSave().setOnClickListener(onSavedClickListener);
                toggle(vh, false);
            } else {
                toggle(vh, true);
            }
            vh.getMobilephone().setText(opp.getMobile());
            // 将视图保存 Opportunity 对象。
            view.setTag(R.id.tag_data, opp);
        }
        return view;
    }

    /**
     * Shows exactly one of the two labels: saved when isSaved, the save button otherwise.
     * INVISIBLE keeps each label's space, so the row layout does not shift.
     */
    private void toggle(ViewHolder vh, boolean isSaved) {
        vh.getSaved().setVisibility(isSaved ? View.VISIBLE : View.INVISIBLE);
        vh.getSave().setVisibility(isSaved ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Looks up each child view on first request and caches it, so later binds of a recycled row
     * skip findViewById.
     */
    private class ViewHolder {

        private View view;
        private ImageView thumbnail;
        private TextView save, saved, name, eName, mobilePhone;

        public ViewHolder(View view) {
            this.view = view;
        }

        public ImageView getThumbnail() {
            if (thumbnail == null) {
                thumbnail = (ImageView) view.findViewById(R.id.opportunity_thumbnail);
            }
            return thumbnail;
        }

        public TextView getSave() {
            if (save == null) {
                save = (TextView) view.findViewById(R.id.save_customer);
            }
            return save;
        }

        public TextView getSaved() {
            if (saved == null) {
                saved = (TextView) view.findViewById(R.id.saved_customer);
            }
            return saved;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) view.findViewById(R.id.opportunity_cName);
            }
            return name;
        }

        public TextView getEName() {
            if (eName == null) {
                eName = (TextView) view.findViewById(R.id.opportunity_eName);
            }
            return eName;
        }

        public TextView getMobilephone() {
            if (mobilePhone == null) {
                mobilePhone = (TextView) view.findViewById(R.id.opportubity_mobilephone);
            }
            return mobilePhone;
        }

    }

    /**
     * The header id is the first-letter char widened to long, so adjacent rows with the same
     * letter share a header; an empty pinyin gives id 0.
     */
    @Override
    public long getHeaderId(int position) {
        String name = opportunitys.get(position).getFullName();
        return getFirstLettersChar(name);
    }

    @Override
    protected CharSequence getHeaderText(int pos) {
        String name = opportunitys.get(pos).getFullName();
        char firstChar = getFirstLettersChar(name);
        return firstChar + "";
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Compares section as a char code with each section letter and returns that section's start
     * index, or -1 when no letter matches. With letters A, B, C and starts [0, 2, 3], section 'B'
     * gives 2.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mSectionLetters.length; i++) {
            if (mSectionLetters[i].length() > 0 && mSectionLetters[i].charAt(0) == section) {
                return mSectionIndices[i];
            }
        }
        return -1;
    }

    /**
     * Returns the section whose start is the last one not past position. With starts [0, 2, 3],
     * position 2 stops at index 2 (2 < 3) and gives 1. Positions at or after the last start give
     * the last section, and an empty list gives -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    /**
     * Responder callback for CheckCustomerPop, which is given this adapter in the CHECK branch; it
     * sends the claim request for bizcard with an OPP callback.
     */
    @Override
    public void filling(Opportunity bizcard) {
        mScene.toGet(bizcard, new OppHttpCallBack(OPP, bizcard));
    }

    @Override
    public void fillingContact(Contact contacts) {

    }

    /**
     * 
     * <p>
     * 交流接口请求
     * 
     */
    private class OppHttpCallBack implements HttpCallback {

        /**
         * request is CHECK or OPP and picks the branch in onHttpSuccess and onHttpFailtrue. opp is
         * the opportunity the request concerns, and it is null for the claim sent straight after a
         * check.
         */
        private int request;
        private Opportunity opp;

        public OppHttpCallBack(int request, Opportunity opp) {
            this.request = request;
            this.opp = opp;
        }

        @Override
        public void onFinish(int requestId) {
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Both request kinds show the same failure toast. After that, a response that reports
            // failure is inspected through its first error, and a token-invalid id adds a long
            // toast saying the account is signed in on another device.
            switch (request) {
            case CHECK:
            case OPP:
                ToastUtil.makeText(mContext, "领取失败");
                break;
            }
            if (!responseContent.isSuccess()) {
                HttpResponseBaseInfo.Error e = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
                String id = e.getMessgeId();
                if ("user.token.invalid".equals(id)) {
                    Toast.makeText(mContext, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public int getRequestId() {
            return 0;
        }

        /**
         * 
         * <p>
         * 具体业务逻辑
         * 
         */
        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            switch (request) {
            // A retCode of 1 means the check ran, and its data is read as an integer. A value
            // above 0 opens CheckCustomerPop anchored on v so the user decides, while 0 or less
            // sends the claim directly. Any other retCode shows the failure toast.
            case CHECK:
                HttpResponseStringInfo inf = (HttpResponseStringInfo) responseContent;
                int result = inf.getRetCode();
                if (result == 1) {
                    String s = inf.getData();
                    if (Integer.parseInt(s) > 0) {
                        new CheckCustomerPop(context, opp, null, OpportunityAdapter.this).showPop(v);
                    } else {
                        mScene.toGet(opp, new OppHttpCallBack(OPP, null));
                    }
                } else {
                    ToastUtil.makeText(mContext, "领取失败");
                }
                break;
            case OPP:
                // On success the handler message is sent first so the row flips, then the returned
                // customer JSON is copied into a new Customer. id, uid, companyId, createTime and
                // updateTime are read without a has() check, while the other fields are copied
                // only when present.
                if (responseContent.isSuccess()) {
                    Message msg = new Message();
                    msg.obj = true;
                    handler.sendMessage(msg);
                    HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                    String data = info.getData();
                    JsonParser mParser = new JsonParser();
                    JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
                    Customer c = new Customer();
                    c.id = jsonObject.get("id").getAsString();
                    c.uid = jsonObject.get("uid").getAsString();
                    if (jsonObject.has("chName"))
                        c.chineseName = jsonObject.get("chName").getAsString();
                    if (jsonObject.has("company"))
                        c.company = jsonObject.get("company").getAsString();
                    if (jsonObject.has("regressTime"))
                        c.regressTime = jsonObject.get("regressTime").getAsLong();
                    if (jsonObject.has("filingStatus"))
                        c.filingStatus = jsonObject.get("filingStatus").getAsInt();
                    c.companyId = jsonObject.get("companyId").getAsString();
                    c.createTime = jsonObject.get("createTime").getAsLong();
                    c.updateTime = jsonObject.get("updateTime").getAsLong();
                    if (jsonObject.has("mobilephone"))
                        c.setMobilePhone(jsonObject.get("mobilephone").getAsString());
                    if (jsonObject.has("enName"))
                        c.setEnglishName(jsonObject.get("enName").getAsString());
                    if (jsonObject.has("customerFrom"))
                        c.customerFrom = jsonObject.get("customerFrom").getAsString();

                    // email1, department and job are packed into a JSON string stored as extField.
                    // A JSONException skips the remaining puts and leaves extField with the keys
                    // already added.
                    JSONObject json = new JSONObject();
                    try {
                        if (jsonObject.has("email1"))
                            json.put("email1", jsonObject.get("email1").getAsString());
                        if (jsonObject.has("department"))
                            json.put("department", jsonObject.get("department").getAsString());
                        if (jsonObject.has("job"))
                            json.put("job", jsonObject.get("job").getAsString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    c.extField = json.toString();
                    Logger.e(TAG, c + "c");
                    Logger.e(TAG, c.filingStatus + "c.filingStatus");
                    // After the customer is saved, the stored row with the same id gets updateTime
                    // set to the current time and syncState set to SyncState.Synced's remark.
                    mScene.saveCustomerFromOpp(c);
                    String id = jsonObject.get("id").getAsString();
                    Map<String, Object> updateColumn = new HashMap<String, Object>();
                    updateColumn.put("updateTime", System.currentTimeMillis());
                    updateColumn.put("syncState", SyncState.Synced.getRemark());
                    mScene.updateCustomerColumnsById(updateColumn, id);
                } else {
                    // A reply flagged as unsuccessful goes through onHttpFailtrue with a null
                    // error, so it shows the same toasts as a failed request.
                    onHttpFailtrue(requestId, null, responseContent);
                }
                break;
            }
        }
    }
}
