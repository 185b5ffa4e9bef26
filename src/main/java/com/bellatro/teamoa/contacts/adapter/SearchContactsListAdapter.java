/*
 * Shows one flat list that mixes group header strings with Customer, Member, BizCard and Biz rows.
 * An item counts as a header when groupkey contains it; otherwise its class picks both the layout
 * inflated in getView and the branch ViewHolder.bindData runs. getItemViewType gives headers type
 * 0 and the entity classes types 1 to 4, so a recycled row view only ever comes back for an item
 * of its own type. The public click listener fields are attached to buttons while a row is bound,
 * so rows bound before the host assigns them carry whatever value the field held then. setDatas
 * appends and clear empties; neither calls notifyDataSetChanged.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.Constants;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.bizcard.scenes.BizcardScene;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.utils.ImageManager;
import com.bellatro.teamoa.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组列表
 *
 */
public class SearchContactsListAdapter extends BaseAdapter {
    private LayoutInflater mlayoutInflater;
    /**
     * Header strings. Any item in list that equals one of them is treated as a header, so the same
     * text must not appear as a data row; contains is a linear scan run on every lookup.
     */
    private List<String> groupkey = new ArrayList<String>();
    /**
     * Rows in display order, with headers placed among the entities. The constructor and setDatas
     * add copies of the caller's elements, so later changes to the caller's list do not show here.
     */
    private List<Object> list = new ArrayList<Object>();
    private Context mContext;
    private BizcardScene mScene;
    private BizScene bizScene;
    /**
     * Maps a Biz stage id to its BizState, used for the stage name on Biz rows.
     */
    private SparseArray<BizState> mBizStates;
    /**
     * Shows user_photo while loading, on failure and for an empty URI, and caches in memory and on
     * disk.
     */
    protected DisplayImageOptions mOptions;
    // 打电话点击，接收此点击的所有地方，如果需要获取联系人实体，请将数据以 Customer.class 为设置进去
    public View.OnClickListener mTelClickListener;

    // 发短信点击，接收此点击的所有地方，如果需要获取联系人实体，请将数据以 Customer.class 为设置进去
    public View.OnClickListener mMessageCardClickListener;

    /**
     * Attached to each Member row's IM button, whose tag is set to that Member.
     */
    public View.OnClickListener mImClickListener;
    /**
     * Attached to each Biz row's star icon, whose tag is set to that Biz.
     */
    public View.OnClickListener importantOnClickListener;

    /**
     * Reassigned every time a Biz row is bound, so it holds the tasks of whichever Biz row was
     * bound last.
     */
    private List<Task> mTasks;

    /**
     * Both lists are copied into the adapter's own lists, so the caller may reuse or clear its
     * lists afterwards.
     */
    public SearchContactsListAdapter(Context context, List<String> groupkey, List<Object> mList) {
        super();
        this.mlayoutInflater = LayoutInflater.from(context);
        this.list.addAll(mList);
        this.groupkey.addAll(groupkey);
        mContext = context;
        mScene = new BizcardScene(context);
        bizScene = new BizScene(mContext);
        mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.user_photo);
        builder.showImageOnFail(R.drawable.user_photo);
        builder.showImageOnLoading(R.drawable.user_photo);
        mOptions = builder.build();
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Header rows cannot be clicked or selected; every other row falls back to BaseAdapter's
     * default.
     */
    @Override
    public boolean isEnabled(int position) {
        if (groupkey.contains(getItem(position))) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * A recycled convertView already holds a ViewHolder for the same view type, so only its bound
     * data is refreshed. Holder fields that belong to other layouts stay null, which is why
     * bindData checks them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Headers use a single TextView layout; its text is set in bindData.
            if (groupkey.contains(getItem(position))) {
                convertView = mlayoutInflater.inflate(R.layout.search_list_item_tag, null);
                holder.tipText = (TextView) convertView.findViewById(R.id.search_list_item_text_tag);
            } else {
                Object objcet = getItem(position);
                if (objcet instanceof Customer) {
                    convertView = mlayoutInflater.inflate(R.layout.item_contacts_customer, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_contacts_name);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.user_icon);
                    holder.company = (TextView) convertView.findViewById(R.id.company_info);
                    holder.postion = (TextView) convertView.findViewById(R.id.position_info);
                    holder.customerTelBtn = (Button) convertView.findViewById(R.id.customer_tel_btn);
                    holder.customerMsgBtn = (Button) convertView.findViewById(R.id.customer_msg_btn);
                } else if (objcet instanceof Member) {
                    convertView = mlayoutInflater.inflate(R.layout.item_contacts_members, null);
                    holder.name = (TextView) convertView.findViewById(R.id.member_name);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.user_icon);
                    holder.memberPhone = (TextView) convertView.findViewById(R.id.member_phone);
                    holder.memberImBtn = (Button) convertView.findViewById(R.id.member_im);
                } else if (objcet instanceof BizCard) {
                    convertView = mlayoutInflater.inflate(R.layout.item_bizcard, null);
                    holder.name = (TextView) convertView.findViewById(R.id.bizcard_name);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.bizcard_thumbnail);
                    holder.company = (TextView) convertView.findViewById(R.id.bizcard_company);
                    holder.postion = (TextView) convertView.findViewById(R.id.bizcard_postion);
                    holder.saved = (TextView) convertView.findViewById(R.id.saved_2_customer);
                    holder.save = (TextView) convertView.findViewById(R.id.save_2_customer);
                } else if (objcet instanceof Biz) {
                    // Biz rows inflate through View.inflate with the context rather than the
                    // shared LayoutInflater; both pass a null parent.
                    convertView = View.inflate(mContext, R.layout.item_biz, null);
                    holder.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);
                    holder.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
                    holder.tvBizStateText = (TextView) convertView.findViewById(R.id.tvBizStateText);
                    holder.imgBizImportant = (ImageView) convertView.findViewById(R.id.important);
                    holder.bizMoney = (TextView) convertView.findViewById(R.id.biz_money);
                    holder.bizProduct = (TextView) convertView.findViewById(R.id.tv_product);
                }
            }
            // Keeping the holder on the view lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fresh and recycled views both go through the same binding, so every visible row reflects
        // its current item.
        holder.bindData(position);
        return convertView;
    }

    /**
     * Appends to the current rows rather than replacing them; call clear first to replace, then
     * notify the list yourself.
     */
    public void setDatas(List<String> groupkey, List<Object> mList) {
        this.list.addAll(mList);
        this.groupkey.addAll(groupkey);
    }

    public void clear() {
        groupkey.clear();
        list.clear();
    }

    /**
     * Matches the five values, 0 to 4, that getItemViewType can return.
     */
    @Override
    public int getViewTypeCount() {

        return 5;
    }

    /**
     * The header test runs first, so a header string never reaches the class checks. For example a
     * Customer gives 1, a BizCard gives 3, and a Biz falls to the else branch and gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (groupkey.contains(getItem(position))) {
            return 0;
        } else {
            Object objcet = getItem(position);
            if (objcet instanceof Customer) {
                return 1;
            } else if (objcet instanceof Member) {
                return 2;
            } else if (objcet instanceof BizCard) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    /**
     * An inner, non-static class, so bindData reads the adapter's groupkey and list through
     * getItem.
     */
    private class ViewHolder {
        // 公用
        private TextView name;
        private ImageView avatar;
        // 客户
        private TextView tipText;
        private Button customerTelBtn;
        private Button customerMsgBtn;
        private TextView postion;
        private TextView company;

        // 名片
        private TextView saved;
        private TextView save;

        //成员
        private TextView memberPhone;
        private Button memberImBtn;

        // 商机
        public TextView tvBizName;
        public TextView tvBizStateNumber;
        public TextView tvBizStateText;
        public ImageView imgBizImportant;
        public LinearLayout llBackground;
        public TextView bizMoney;
        public TextView bizProduct;

        /**
         * Sets every field the row type shows. Recycling hands back a view of the same type, so
         * each branch overwrites the values a previous item left behind.
         */
        public void bindData(int position) {
            // 在这儿对数据进行分型初始化设置
            if (groupkey.contains(getItem(position))) {
                // 初始化分组数据
                if (tipText != null) {
                    tipText.setText((CharSequence) getItem(position));
                }
            } else {
                // 初始化成员数据
                Object objcet = getItem(position);
                if (objcet instanceof Customer) {
                    Customer c = (Customer) getItem(position);
                    if (c != null) {
                        if (name != null) {
                            name.setText(c.getFullName());
                        }
                        if (avatar != null) {
                            String path = ImageManager.getPhotoPath(mContext, "avatar",
                                    c.uid, c.id);
                            // When the image manager reports it could not show anything, the
                            // default photo is set directly.
                            boolean isDisplay =
                                    ImageManager.displayImage(path, c.getAvatarurl(), avatar, mOptions);
                            if (!isDisplay) {
                                avatar.setImageResource(R.drawable.user_photo);
                            }
                        }
                        if(customerTelBtn != null) {
                            customerTelBtn.setTag(c);
                            customerTelBtn.setOnClickListener(mTelClickListener);
                        }
                        if(customerMsgBtn != null) {
                            customerMsgBtn.setTag(c);
                            customerMsgBtn.setOnClickListener(mMessageCardClickListener);
                        }
                        if (postion != null) {
                            postion.setText(c.getJob());
                        }
                        if (company != null) {
                            company.setText(c.company);
                        }
                        // The call button is hidden when getPhones finds no number at all, for
                        // example when only an office phone is set it counts 1 and the button
                        // shows. The message button needs a mobile number specifically.
                        customerTelBtn.setVisibility(getPhones(c) == 0 ? View.GONE : View.VISIBLE);
                        customerMsgBtn.setVisibility(StringUtils.isEmpty(c.getMobilePhone()) ? View.GONE : View.VISIBLE);
                    }
                } else if (objcet instanceof Member) {
                    Member m = (Member) getItem(position);
                    if (m != null) {
                        if (name != null) {
                            name.setText(m.getFullName());
                        }
                        if (avatar != null) {
                            String path = ImageManager.getPhotoPath(mContext, "avatar",
                                    m.uid, m.id);
                            boolean isDisplay =
                                    ImageManager.displayImage(path, m.getAvatarUrl(), avatar, mOptions);
                            if (!isDisplay) {
                                avatar.setImageResource(R.drawable.user_photo);
                            }
                        }
                        if (memberPhone != null) {
                            memberPhone.setText(m.getMobile());
                        }
                        if (memberImBtn != null) {
                            memberImBtn.setTag(m);
                            memberImBtn.setOnClickListener(mImClickListener);
                        }
                    }
                } else if (objcet instanceof BizCard) {
                    // Declared final so the anonymous save listener below can capture this row's
                    // card.
                    final BizCard b = (BizCard) getItem(position);
                    if (b != null) {
                        if (name != null) {
                            name.setText(b.getFullName());
                        }
                        if (avatar != null) {
                            String path = ImageManager.getPhotoPath(mContext, "businessCard",
                                    b.uid, b.id);
                            // Business cards use the "businessCard" photo category and the card
                            // picture. The return value is ignored, so the mOptions placeholders
                            // cover a missing image.
                            ImageManager.displayImage(path, b.getCardPic(), avatar, mOptions);
                        }
                        if (company != null) {
                            company.setText(b.getCompany());
                        }
                        if (postion != null) {
                            if (TextUtils.isEmpty(b.getJob())) {
                                postion.setVisibility(View.GONE);
                            } else {
                                postion.setVisibility(View.VISIBLE);
                                postion.setText(b.getJob());
                            }
                        }
                        if (saved != null && save != null) {
                            if (!b.isCustomer()) {
                                // A new listener replaces the previous one on every bind, so it
                                // always saves the card now shown in this row. The row switches to
                                // the saved state only if saveToCustomer reports success.
                                save.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        boolean success = mScene.saveToCustomer(b, null);
                                        if (success) {
                                            toggle(true);
                                        }
                                    }
                                });
                                // A card that is not yet a customer starts with the save action
                                // visible.
                                toggle(false);
                            } else {
                                toggle(true);
                            }
                        }
                    }
                } else if (objcet instanceof Biz) {
                    // Unlike the other branches these fields are not null-checked; they all come
                    // from the item_biz layout inflated for type 4.
                    Biz biz = (Biz) getItem(position);
                    //设置商机名称
                    tvBizName.setText(biz.getName());
                    //设置金额
                    bizMoney.setText(StringUtils.isEmpty(biz.getPrice()) ? "￥ 0" : "￥ " + biz.getPrice());
                    // 设置商机关联的第一个产品
                    if (biz.getProducts() != null && biz.getProducts().size() > 0) {
                        // Only the first linked product's name is shown; with no products the old
                        // text from a recycled row is cleared.
                        String product = ((Product) biz.getProducts().get(0)).getName();
                        bizProduct.setText(product);
                    } else {
                        bizProduct.setText("");
                    }
                    // 设置商机阶段
                    int bizStateId = biz.getBizState();
                    // Stage ids start at 1. For id 3 the badge shows "3" with the background at
                    // index 2 of Constants.bizstateNumberImageIds, and the name comes from
                    // mBizStates. A zero or negative id blanks both texts and shows the warning
                    // drawable.
                    if (bizStateId > 0) {
                        BizState bizState = mBizStates.get(bizStateId);
                        tvBizStateNumber.setText("" + bizStateId);
                        tvBizStateNumber.setBackgroundResource(Constants.bizstateNumberImageIds[bizStateId - 1]);
                        tvBizStateText.setText(bizState.getName());
                    } else {
                        tvBizStateText.setText("");
                        tvBizStateNumber.setText("");
                        tvBizStateNumber.setBackgroundResource(R.drawable.warning);
                    }
                    // 设置是否重要/高亮
                    if (biz.isImportant()) {
                        imgBizImportant.setImageResource(R.drawable.ic_star_orange);
                    } else {
                        imgBizImportant.setImageResource(R.drawable.ic_star_grey);
                    }
                    // The Biz tag lets the shared important listener find which record was tapped.
                    imgBizImportant.setTag(biz);
                    imgBizImportant.setOnClickListener(importantOnClickListener);
                    // 查询商机关联的任务
                    mTasks= bizScene.queryTask(biz.id);

                }
            }
        }

        /**
         * Shows exactly one of the saved label and the save action. INVISIBLE keeps their space,
         * so the row layout does not shift when they switch.
         */
        private void toggle(boolean isSaved) {
            saved.setVisibility(isSaved ? View.VISIBLE : View.INVISIBLE);
            save.setVisibility(!isSaved ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 把关联客户的名字用逗号拼接起来
     * @param customerList
     * @return
     */
    private String getReleatedCustomers(List<Customer> customerList) {
        // Each name is prefixed with ", " and the leading two characters are removed at the end.
        // For example A and B give ", A, B", which becomes "A, B"; an empty list returns "".
        String customers = "";
        for (Customer customer : customerList) {
            customers += ", " + customer.getFullName();
        }
        if (customers.length() > 0) {
            customers = customers.substring(2);
        }
        return customers;
    }

    /**
     * 判断一个客户有多少个电话
     * @param c
     * @return
     */
    public int getPhones(Customer c) {
        // Counts the non-null, non-empty values among seven phone fields. The same number stored
        // in two fields counts twice, and c must not be null.
        List<String> phones = new ArrayList<String>();
        if(c.getMobilePhone() != null && !c.getMobilePhone().equals("")) {
            phones.add(c.getMobilePhone());
        }
        if(c.getHomePhone() != null && !c.getHomePhone().equals("")) {
            phones.add(c.getHomePhone());
        }
        if(c.getFaxPhone() != null && !c.getFaxPhone().equals("")) {
            phones.add(c.getFaxPhone());
        }
        if(c.getOfficePhone() != null && !c.getOfficePhone().equals("")) {
            phones.add(c.getOfficePhone());
        }
        if(c.getOtherPhone1st() != null && !c.getOtherPhone1st().equals("")) {
            phones.add(c.getOtherPhone1st());
        }
        if(c.getOtherPhone2nd() != null && !c.getOtherPhone2nd().equals("")) {
            phones.add(c.getOtherPhone2nd());
        }
        if(c.getOtherPhone3rd() != null && !c.getOtherPhone3rd().equals("")) {
            phones.add(c.getOtherPhone3rd());
        }

        return phones.size();
    }
}
