/*
 * List adapter over one mixed list in which group-header strings sit among customer, member,
 * business and business-card objects. A row counts as a header when its item is contained in
 * groupkey. Header rows use a tag layout and report themselves disabled, while other rows get an
 * icon and a name chosen by the object's class. The list and groupkey are the caller's own list
 * objects, held by reference, so the caller's changes show after notifyDataSetChanged, and clear
 * empties the caller's lists too.
 */
package com.bellatro.teamoa.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.bizcard.scenes.BizCard;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.utils.ImageManager;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private LayoutInflater mlayoutInflater;
    private List<Object> list;
    private List<String> groupkey;
    private Context mContext;

    public SearchListAdapter(Context context, List<String> groupkey, List<Object> mList) {
        mlayoutInflater = LayoutInflater.from(context);
        // Not copied: the activity keeps filling this same list, and the adapter reads it on every
        // call.
        list = mList;
        this.groupkey = groupkey;
        mContext = context;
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

    @Override
    public boolean isEnabled(int position) {

        // Header strings are matched by equals against groupkey, so only those rows are disabled;
        // data objects never equal a string and stay clickable.
        if (groupkey.contains(getItem(position))) {
            return false;
        } else {
            return super.isEnabled(position);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // A fresh row is inflated for every position and convertView is ignored, so header and
        // item layouts never get swapped between rows.
        if (groupkey.contains(getItem(position))) {
            ret = mlayoutInflater.inflate(R.layout.search_list_item_tag, null);
            TextView tagTextView = (TextView) ret.findViewById(R.id.search_list_item_text_tag);
            // The cast holds because only Strings are ever placed in groupkey.
            tagTextView.setText((CharSequence) getItem(position));
        } else {
            ret = mlayoutInflater.inflate(R.layout.search_list_item, null);
            ImageView mSearchListIcon = (ImageView) ret.findViewById(R.id.search_list_icon);
            TextView mSearchListItemTextView = (TextView) ret.findViewById(R.id.search_list_item_text);
            Object objcet = getItem(position);
            //如果是客户
            if (objcet instanceof Customer) {
                // The placeholder icon is set first; displayImage then receives a photo path built
                // from uid and id together with the avatar URL, for the same view.
                mSearchListIcon.setImageResource(R.drawable.search_contact_icon);
                Customer c = (Customer) getItem(position);
                String path = ImageManager.getPhotoPath(mContext, "avatar", c.uid, c.id);
                ImageManager.displayImage(path, c.getAvatarurl(), mSearchListIcon);
                mSearchListItemTextView.setText(c.chineseName);
            } else if (objcet instanceof Member) {
                //如果是成员
                mSearchListIcon.setImageResource(R.drawable.search_contact_icon);
                Member m = (Member) getItem(position);
                String path = ImageManager.getPhotoPath(mContext, "avatar", m.uid, m.id);
                ImageManager.displayImage(path, m.getAvatarUrl(), mSearchListIcon);
                mSearchListItemTextView.setText(m.getName());
            } else if (objcet instanceof Biz) {
                //如果是业务
                mSearchListIcon.setImageResource(R.drawable.search_biz_icon);
                // Businesses have no picture, so the fixed business icon stays.
                Biz b = (Biz) getItem(position);
                mSearchListItemTextView.setText(b.getName());
            } else if (objcet instanceof BizCard) {
                //如果是名片
                mSearchListIcon.setImageResource(R.drawable.bizcard);
                BizCard bc = (BizCard) getItem(position);
                // Business cards use the "businessCard" folder in place of "avatar", so card
                // images and avatars with the same uid and id get separate paths.
                String path = ImageManager.getPhotoPath(mContext, "businessCard", bc.uid, bc.id);
                ImageManager.displayImage(path, bc.getCardPic(), mSearchListIcon);
                mSearchListItemTextView.setText(bc.getChineseName());
            }
        }
        // An item of any other class gets the plain item layout without its icon or text being
        // set.
        return ret;
    }

    /**
     * Empties both caller-owned lists in place; the caller must still call notifyDataSetChanged to
     * refresh the view.
     */
    public void clear() {
        groupkey.clear();
        list.clear();

    }
}
