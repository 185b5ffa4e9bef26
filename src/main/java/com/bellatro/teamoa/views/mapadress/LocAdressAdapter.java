/*
 * Adapter listing address results, with at most one entry checked, whose position is kept in
 * curSelectPos. setAddressResults copies a list in, and updateCurrentSelectAddress moves the check
 * from one entry to another. getView colors each row's name, icon and checkbox from the entry's
 * checked flag. A click on a row's checkbox goes back to MapAdressView.itemClicked with the row
 * view and position stored as tags, and the checkbox is hidden while that view reports search
 * mode.
 */
package com.bellatro.teamoa.views.mapadress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.views.mapadress.customview.MapAdressView;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置地址信息adapter
 */
public class LocAdressAdapter extends BaseAdapter {

    class ViewHolder {
        TextView textName;
        TextView textAdress;
        ImageView iconAdress;
        CheckBox cbAddress;

    }

    MapAdressView mapAddress; // 回调修改CheckBox
    /**
     * Filled by copying, so later changes to the caller's list do not change this adapter's rows.
     */
    List<AddressResult> addressResults = new ArrayList<AddressResult>();
    /**
     * -1 means no entry is selected.
     */
    private int curSelectPos = -1;
    LayoutInflater inflater;
    private Context context;

    public LocAdressAdapter(Context context, MapAdressView madress) {
        this.inflater = LayoutInflater.from(context);
        this.mapAddress = madress;
        this.context = context;
    }

    public void setAddressResults(List<AddressResult> addressResults) {
        this.addressResults.clear();
        this.addressResults.addAll(addressResults);
        notifyDataSetChanged();
    }

    public void clearAddress() {
        this.addressResults.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the position only; checked flags and the list display are not touched.
     */
    public void setCurSelectPos(int pos) {
        this.curSelectPos = pos;
    }

    public AddressResult getCurSelectAddress() {
        // -1 gives null; any other value indexes the current list directly.
        return this.curSelectPos == -1 ? null : this.addressResults.get(this.curSelectPos);
    }

    /**
     * 更新当前选择的位置
     * 
     * @param newSelectPos
     */
    public void updateCurrentSelectAddress(int newSelectPos) {
        // Selecting the current position again does nothing. Example: moving from 2 to 5 unchecks
        // entry 2, checks entry 5, stores 5 and redraws; moving from -1 only checks the new entry.
        if (this.curSelectPos != newSelectPos) {
            if (this.curSelectPos != -1) {
                this.addressResults.get(this.curSelectPos).setChecked(false); // 重置上次选择位置
            }

            this.addressResults.get(newSelectPos).setChecked(true); // 设置此次选择位置

            this.curSelectPos = newSelectPos;
            notifyDataSetChanged();
        }
    }

    /**
     * One listener shared by all rows; it reads the row view and position from the tags set in
     * getView.
     */
    View.OnClickListener itemCheckClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View itemLayout = (View)v.getTag(R.id.tag_view);
            int position = (Integer)v.getTag(R.id.tag_data);
            mapAddress.itemClicked(itemLayout, position);
        }
    };

    @Override
    public int getCount() {

        return addressResults.size();
    }

    @Override
    public AddressResult getItem(int position) {
        return addressResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows build a ViewHolder once; recycled rows reuse the one kept in the view's plain
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_address, parent, false);
            holder.textAdress = (TextView)convertView.findViewById(R.id.txt_address);
            holder.textName = (TextView)convertView.findViewById(R.id.txt_name);
            holder.cbAddress = (CheckBox)convertView.findViewById(R.id.cb_address);
            holder.iconAdress = (ImageView)convertView.findViewById(R.id.loc_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        AddressResult ar = getItem(position);
        // Both branches set all three views, so a recycled row never keeps the colors of the entry
        // it showed before.
        if (ar.isChecked()) {
            holder.textName.setTextColor(context.getResources().getColor(R.color.text_light_green_color));
            holder.iconAdress.setImageResource(R.drawable.icon_loc);
            holder.cbAddress.setButtonDrawable(R.drawable.choose_select);
        } else {
            holder.textName.setTextColor(context.getResources().getColor(R.color.text_dark_color));
            holder.iconAdress.setImageResource(R.drawable.icon_loc_g);
            holder.cbAddress.setButtonDrawable(R.drawable.choose_normal);
        }

        // Keyed tags are kept apart from the plain tag that holds the ViewHolder, so storing the
        // entry here does not overwrite it.
        convertView.setTag(R.id.item_layout, ar);// 把对象存入此位置
        // 回调修改CheckBox
        holder.cbAddress.setTag(R.id.tag_view, convertView);
        holder.cbAddress.setTag(R.id.tag_data, position);
        holder.cbAddress.setOnClickListener(itemCheckClick);
        holder.textAdress.setText(ar.getAddress());
        holder.textName.setText(ar.getName());
        // In search mode rows show no checkbox, so selection goes through the click path alone.
        if (mapAddress.isSearch()) {
            holder.cbAddress.setVisibility(View.GONE);
        } else {
            holder.cbAddress.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
