/*
 * Binds a list of Customer records to rows of item_contacts_customer and groups them into
 * alphabetical sections keyed by the first uppercased pinyin letter of each full name. Section
 * start positions and their letters are computed together whenever the data changes, and they then
 * answer the section lookups and supply the header text and header ids. Each row shows the name,
 * the company, a job title read from the customer's extField JSON, a filing icon, and a countdown
 * to the regress time when it is at most seven days away. The avatar is loaded through a Volley
 * ImageLoader backed by one RequestQueue shared by all instances. The call and message listeners
 * are public fields that only reach rows bound after they are set, and each button carries its
 * Customer as its tag.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.utils.PinyinUtil;
import com.bellatro.teamoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 客户的listviewAdapter
 */

public class CustomerAdapter extends BaseHeaderAdapter {
    private final static String TAG = CustomerAdapter.class.getSimpleName();
    // 七天的时间间隔 = 7L*24*60*60*1000
    public static final long SEVEN_DAY = 604800000L;
    /**
     * Milliseconds per day, held as a double so that dividing a remaining-millisecond count gives
     * a fractional day count that can then be rounded up.
     */
    public static final double ONE_DAY = 86400000.0d;
    private List<Customer> mCustomers;
    /**
     * Kept in step with mSectionLetters: entry i is the list position where section i begins, and
     * the entries rise in list order.
     */
    private int[] mSectionIndices; //存放section的Item
    private CharSequence[] mSectionLetters; //存放section字母

    public View.OnClickListener mTelClickListener;
    public View.OnClickListener mMessageCardClickListener;

    /**
     * Created on the first construction from the application context, then reused by every later
     * instance through mQueue.
     */
    private static RequestQueue sQueue;

    protected RequestQueue mQueue;
    protected ImageLoader volley_imageLoader;

    /**
     * Sections are built at once, indices before letters because the letters are read at those
     * indices, so the list is expected to be sorted already for each first letter to form a single
     * section.
     */
    public CustomerAdapter(Context mContext, List<Customer> customers) {
        super(mContext);
        this.mCustomers = customers;
        this.mSectionIndices = getSectionIndices();
        this.mSectionLetters = getSectionLetters();
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        mQueue = sQueue;
        volley_imageLoader = new ImageLoader(mQueue, new com.bellatro.teamoa.contacts.adapter.BaseHeaderAdapter.BitmapCache());
    }

    /**
     * Replaces the backing list; the notifyDataSetChanged override then rebuilds the sections
     * again before the list refreshes.
     */
    public void setDateChange(List<Customer> mCustomers) {
        this.mCustomers = mCustomers;
        this.mSectionIndices = getSectionIndices();
        this.mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /** Rows added to or removed from the list in place get their index sections rebuilt too. */
    @Override
    public void notifyDataSetChanged() {
        // Indices come before letters, which read names at those indices, and both come before
        // super so the list never queries stale sections.
        this.mSectionIndices = getSectionIndices();
        this.mSectionLetters = getSectionLetters();
        super.notifyDataSetChanged();
    }

    /**
     * Starts a new section wherever the first pinyin letter differs from the previous row. For
     * example, rows with first letters A, A, B, C, C give [0, 2, 3], and an empty list gives an
     * empty array. An unsorted list gives repeated letters in separate sections.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int length = mCustomers.size();
        int lastFirstNameChar = 0;
        if (length > 0) {
            String name = mCustomers.get(0).getFullName();
            char firstChar = getFirstLettersChar(name);
            lastFirstNameChar = firstChar;
            sectionIndices.add(0);
            for (int i = 1; i < length; i++) {
                String currrentName = mCustomers.get(i).getFullName();
                char currentChar = getFirstLettersChar(currrentName);
                if (currentChar != lastFirstNameChar) {
                    lastFirstNameChar = currentChar;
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
     * Returns char 0 when the pinyin string is empty, so all such names fall into one group keyed
     * by 0.
     */
    private char getFirstLettersChar(String name) {
        String pyChar = PinyinUtil.getPinyin(name).toUpperCase(Locale.US);
        char currentChar = 0;
        if (pyChar.length() > 0) {
            currentChar = pyChar.charAt(0);
        }
        return currentChar;
    }

    /**
     * Gives each section a one-character letter taken from the name at its start index. It uses ""
     * when the pinyin is empty, which getPositionForSection then skips.
     */
    private CharSequence[] getSectionLetters() {
        CharSequence[] letters = new CharSequence[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {

            String fullName = mCustomers.get(mSectionIndices[i]).getFullName();
            CharSequence pyChar = PinyinUtil.getPinyin(fullName).toUpperCase(Locale.US);
            if (!TextUtils.isEmpty(pyChar))
                letters[i] = pyChar.subSequence(0, 1);
            else
                letters[i] = "";
        }
        return letters;
    }

    /**
     * Unlike getSectionLetters, this takes charAt(0) with no length check, so it expects a
     * non-empty pinyin string at every section start.
     */
    public char[] getSectionLetterChars() {
        char[] letters = new char[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            String fullName = mCustomers.get(mSectionIndices[i]).getFullName();

            letters[i] = PinyinUtil.getPinyin(fullName).toUpperCase(Locale.US)
                    .charAt(0);
        }
        return letters;
    }

    @Override
    public int getCount() {
        return mCustomers.size();
    }

    @Override
    public Customer getItem(int position) {
        return mCustomers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh;
        // Only a freshly inflated row looks up the filing icon and the countdown text here; the
        // holder finds the other views lazily and caches them.
        if (v == null) {
            v = View.inflate(mContext, R.layout.item_contacts_customer, null);
            vh = new ViewHolder(v);
            vh.filtingIv = (ImageView) v.findViewById(R.id.filting_iv);
            vh.rTimeTv = (TextView) v.findViewById(R.id.r_time_tv);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        Customer c = getItem(position);
        // A null or non-positive filingStatus hides the icon, and every branch sets the visibility
        // so that a recycled row never keeps an old state.
        if (c.filingStatus != null && c.filingStatus.intValue() > 0) {
            vh.filtingIv.setVisibility(View.VISIBLE);
        } else {
            vh.filtingIv.setVisibility(View.GONE);
        }

        if (c.regressTime != null && c.regressTime != 0L) {
            // 距回归时间不超过7天时显示剩余天数
            long now = new Date().getTime();
            // Holds the milliseconds remaining, not days. For example, a time 1.5 days ahead gives
            // 129600000, which divides to 1.5 and rounds up to show 2天后回归公海. Values of zero or
            // below, or above SEVEN_DAY, hide the text.
            long days = c.regressTime - now;
            Logger.e(TAG, (days / ONE_DAY) + "");
            if (days <= SEVEN_DAY && days > 0L) {
                vh.rTimeTv.setVisibility(View.VISIBLE);
                vh.rTimeTv.setText((int) Math.ceil(days / ONE_DAY) + "天后回归公海");
            } else {
                vh.rTimeTv.setVisibility(View.GONE);
            }
        } else {
            vh.rTimeTv.setVisibility(View.GONE);
        }

        vh.getName().setText(c.getFullName());
        vh.getCompany().setText(c.company);
        String job = "";
        try {
            // A null extField is parsed as an empty object, and malformed JSON leaves job as "",
            // so the position text is always reset.
            JSONObject j = new JSONObject(c.extField != null ? c.extField : "{}");
            if (j.has("job")) {
                job = j.getString("job").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        vh.getPosition().setText(job);

        // The user_photo drawable is used both while the avatar loads and when it fails to load;
        // the URL is BASE_IMAGE_URL followed by the customer's avatar path.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.getAvatar(), R.drawable.user_photo, R.drawable.user_photo);
        volley_imageLoader.get(BaseProxy.BASE_IMAGE_URL + c.getAvatarurl(), listener);

        Button btPhone = vh.getCustomerTelBtn();
        if (mTelClickListener != null) {
            // The tag carries the row's Customer so that one shared listener can tell which
            // customer was tapped.
            btPhone.setTag(c);
            btPhone.setOnClickListener(mTelClickListener);
        }

        Button btMessage = vh.getCustomerMsgBtn();
        if (mMessageCardClickListener != null) {
            btMessage.setTag(c);
            btMessage.setOnClickListener(mMessageCardClickListener);
        }

        // The call button appears only when at least one of the mobile, home or office numbers is
        // non-empty, while the message button depends on the mobile number alone.
        btPhone.setVisibility(getPhones(c) == 0 ? View.GONE : View.VISIBLE);
        btMessage.setVisibility(StringUtils.isEmpty(c.getMobilePhone()) ? View.GONE : View.VISIBLE);

        return v;

    }

    /**
     * Caches child views of one row after their first lookup; filtingIv and rTimeTv are assigned
     * directly by getView.
     */
    private class ViewHolder {
        private View container;
        private ImageView avatar, filtingIv;
        private TextView name, rTimeTv;
        private TextView companyWay;
        private TextView positonWay;
        private Button customerTelBtn, customerMsgBtn;

        public ViewHolder(View view) {
            super();
            this.container = view;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) container.findViewById(R.id.tv_contacts_name);
            }
            return name;
        }

        public TextView getCompany() {
            if (companyWay == null) {
                companyWay = (TextView) container.findViewById(R.id.company_info);
            }
            return companyWay;
        }

        public TextView getPosition() {
            if (positonWay == null) {
                positonWay = (TextView) container.findViewById(R.id.position_info);
            }
            return positonWay;
        }

        public ImageView getAvatar() {
            if (avatar == null) {
                avatar = (ImageView) container.findViewById(R.id.user_icon);
            }
            return avatar;
        }

        public Button getCustomerTelBtn() {
            if (customerTelBtn == null) {
                customerTelBtn = (Button) container.findViewById(R.id.customer_tel_btn);
            }
            return customerTelBtn;
        }

        public Button getCustomerMsgBtn() {
            if (customerMsgBtn == null) {
                customerMsgBtn = (Button) container.findViewById(R.id.customer_msg_btn);
            }
            return customerMsgBtn;
        }
    }

    @Override
    public Object[] getSections() {
        // Returns the letters array, so the section positions match mSectionIndices.
        return mSectionLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        // Treats section as a character code and returns the start position of the first section
        // with that letter. For example, 'B' with letters [A, B, C] and indices [0, 2, 3] gives 2,
        // and a letter not present gives -1.
        for (int i = 0; i < mSectionLetters.length; i++) {
            if (mSectionLetters[i].length() > 0 && mSectionLetters[i].charAt(0) == section)
                return mSectionIndices[i];
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first start beyond position and steps back one. With [0, 2, 3], position 2
        // gives 1 and position 4 falls through to 2. An empty array gives -1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    protected CharSequence getHeaderText(int pos) {
        String name = mCustomers.get(pos).getFullName();
        char c = getFirstLettersChar(name);
        return String.valueOf(c);
    }

    @Override
    public long getHeaderId(int position) {
        // The first pinyin letter, widened to a long, so that rows sharing a letter share a header
        // id, and 0 for names with empty pinyin.
        String name = mCustomers.get(position).getFullName();
        return getFirstLettersChar(name);
    }

    /**
     * Counts the non-empty numbers among the mobile phone and the homephone and officephone keys
     * of extField. For example, a mobile number plus {"homephone":"x"} gives 2. Malformed JSON is
     * logged, and then only the mobile number counts.
     */
    public int getPhones(Customer c) {
        List<String> phones = new ArrayList<String>();
        String homePhone = "";
        String officePhone = "";

        JSONObject jsonObject = null;
        if (c != null && StringUtils.isNotEmpty(c.extField)) {
            try {
                jsonObject = new JSONObject(c.extField);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject != null) {
            homePhone = jsonObject.optString("homephone", "");
            officePhone = jsonObject.optString("officephone", "");
        }

        // 手机号
        if (StringUtils.isNotEmpty(c.getMobilePhone())) {
            phones.add(c.getMobilePhone());
        }

        // 家庭电话
        if (StringUtils.isNotEmpty(homePhone)) {
            phones.add(homePhone);
        }

        // 公司电话
        if (StringUtils.isNotEmpty(officePhone)) {
            phones.add(officePhone);
        }

        return phones.size();
    }
}
