/*
 * Binds search results to the same customer row layout without alphabetical sections or headers.
 * Each row shows the name, the company, a job title from the extField JSON, a filing icon, a
 * countdown when the regress time is within seven days, and call and message buttons that appear
 * only when the customer has numbers. Avatars go through the Universal Image Loader singleton with
 * placeholder options built once in the constructor. Callers replace results with setData and
 * assign the public click listeners, which receive the row's Customer through the button tag.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSearchAdapter extends BaseAdapter {
    public static final long SEVEN_DAY = 604800000L;
    /**
     * A double, so that remaining milliseconds divide into fractional days before they are rounded
     * up.
     */
    public static final double ONE_DAY = 86400000.0d;
    List<Customer> customers;
    Context context;
    public View.OnClickListener mTelClickListener;
    public View.OnClickListener mMessageCardClickListener;

    public CustomerSearchAdapter(Context context, List<Customer> customers) {
        this.context = context;
        this.customers = customers;

        // The user_photo drawable stands in for a missing URL, a failed load and a load in
        // progress, and loaded images are cached both on disk and in memory.
        user_options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .showImageOnLoading(R.drawable.user_photo)
                .cacheOnDisk(true).cacheInMemory(true).build();
    }

    /**
     * Replaces the list reference outright and redraws; nothing is merged with the earlier
     * results.
     */
    public void setData(List<Customer> customers) {
        this.customers = customers;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder vh;
        // A recycled row reuses its holder from the tag; a new row fetches the filing icon and
        // countdown views directly.
        if (v == null) {
            v = View.inflate(context, R.layout.item_contacts_customer, null);
            vh = new ViewHolder(v);
            vh.filtingIv = (ImageView) v.findViewById(R.id.filting_iv);
            vh.rTimeTv = (TextView) v.findViewById(R.id.r_time_tv);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        Customer c = getItem(position);
        if (c.filingStatus != null && c.filingStatus.intValue() > 0) {
            vh.filtingIv.setVisibility(View.VISIBLE);
        } else {
            vh.filtingIv.setVisibility(View.GONE);
        }

        if (c.regressTime != null && c.regressTime != 0L) {
            // 距回归时间不超过7天时显示剩余天数
            long now = new Date().getTime();
            // Milliseconds until the regress time: 36 hours ahead gives 129600000, which becomes
            // 1.5 days and shows as 2. A time that has passed or lies beyond SEVEN_DAY hides the
            // text.
            long days = c.regressTime - now;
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
            // A null extField becomes an empty object; a parse failure is printed and the job text
            // stays "".
            JSONObject j = new JSONObject(c.extField == null ? "{}" : c.extField);
            if (j.has("job")) {
                job = j.getString("job").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vh.getPosition().setText(job);
        ImageView avatarView = vh.getAvatar();
        String url = BaseProxy.BASE_IMAGE_URL + c.getAvatarurl();
        // The URL is always built, even when the avatar path is empty; the options above decide
        // which placeholder shows.
        ImageLoader.getInstance().displayImage(url, avatarView, user_options);


        Button btPhone = vh.getCustomerTelBtn();
        if (mTelClickListener != null) {
            // Tagging with the Customer lets the shared listener identify the tapped row.
            btPhone.setTag(c);
            btPhone.setOnClickListener(mTelClickListener);
        }

        Button btMessage = vh.getCustomerMsgBtn();
        if (mMessageCardClickListener != null) {
            btMessage.setTag(c);
            btMessage.setOnClickListener(mMessageCardClickListener);
        }

        // The call button is shown when any of the three numbers exists, and the message button
        // only when a mobile number does.
        btPhone.setVisibility(getPhones(c) == 0 ? View.GONE : View.VISIBLE);
        btMessage.setVisibility(StringUtils.isEmpty(c.getMobilePhone()) ? View.GONE : View.VISIBLE);

        return v;
    }

    /**
     * Caches each child view the first time it is looked up within a row.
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

    private DisplayImageOptions user_options;

    /**
     * Counts the non-empty numbers among the mobile phone and the homephone and officephone
     * entries of extField. For example, mobile and office set with home missing gives 2. A parse
     * failure leaves only the mobile number to count.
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
