/*
 * Lists a department's contents as DepartStaff rows, each either a Department or a Member, all
 * using one row layout. getView reuses or builds a Holder and tags the row and its buttons, then
 * setView chooses which views are visible, the avatar source and which listener each view gets,
 * based on the row's subtype. Because the same view is recycled between departments and members,
 * each branch resets the visibility of everything it uses. The list is the caller's own instance,
 * so the caller's changes appear after notifyDataSetChanged.
 */
package com.bellatro.teamoa.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Member;
import com.bellatro.teamoa.net.request.BaseProxy;
import com.bellatro.teamoa.permission.model.DepartStaff;
import com.bellatro.teamoa.permission.model.Department;
import com.bellatro.teamoa.utils.Logger;
import com.bellatro.teamoa.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamUserAdapter extends BaseAdapter {
    private Context context; // 上下文
    /**
     * Kept by reference, not copied.
     */
    private List<DepartStaff> list; // 数据集合
    /**
     * Members fall back to user_photo; departments use dept_options, which always show
     * choose_member_dept.
     */
    private DisplayImageOptions user_options;
    private DisplayImageOptions dept_options;
    /**
     * Row click for Department rows; memberListener is the row click for Member rows, while
     * qxListener and telListener serve the two buttons on Member rows.
     */
    private View.OnClickListener contentListener;
    private View.OnClickListener memberListener;
    private View.OnClickListener qxListener;
    private View.OnClickListener telListener;

    public TeamUserAdapter(Context context, List<DepartStaff> list, View.OnClickListener contentListener, View.OnClickListener memberListener, View.OnClickListener qxListener,
            View.OnClickListener telListener) {
        super();
        this.context = context;
        this.list = list;
        this.contentListener = contentListener;
        this.memberListener = memberListener;
        this.qxListener = qxListener;
        this.telListener = telListener;
        this.user_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).showImageOnLoading(R.drawable.user_photo).cacheOnDisk(true)
                .cacheInMemory(true).build();
        this.dept_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.choose_member_dept)
                .showImageOnFail(R.drawable.choose_member_dept).showImageOnLoading(R.drawable.choose_member_dept)
                .cacheOnDisk(true).cacheInMemory(true).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DepartStaff getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.e("chao", "刷新");
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.team_user_item, null);
            holder = new Holder();
            holder.contentLl = (LinearLayout) convertView.findViewById(R.id.content_ll);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.countTv = (TextView) convertView.findViewById(R.id.count_tv);
            holder.departNameTv = (TextView) convertView.findViewById(R.id.departname_tv);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            holder.userCiv = (CircleImageView) convertView.findViewById(R.id.user_civ);
            holder.qxBtn = (Button) convertView.findViewById(R.id.qx_btn);
            holder.telBtn = (Button) convertView.findViewById(R.id.tel_btn);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        DepartStaff ds = getItem(position);
        // The row's position is stored under its own tag key, so the row listeners can read it
        // without disturbing the holder tag.
        convertView.setTag(R.id.tag_data, position);
        // Both buttons carry the DepartStaff itself, so one shared listener knows which person was
        // tapped.
        holder.qxBtn.setTag(ds);
        holder.telBtn.setTag(ds);
        setView(holder, ds, convertView);
        return convertView;
    }

    private void setView(Holder holder, DepartStaff ds, View convertView) {
        showView(holder, ds);
        if (ds instanceof Department) {
            Department d = (Department) ds;
            holder.nameTv.setText(d.deptName);
            // A null URI makes the loader show dept_options' empty-URI image, the department icon.
            ImageLoader.getInstance().displayImage(null, holder.userCiv, dept_options);
            // The count is turned into a String, because setText with an int would be read as a
            // string resource id.
            holder.countTv.setText(d.member_count + "");
            holder.departNameTv.setVisibility(View.GONE);
            holder.qxBtn.setVisibility(View.GONE);
            holder.telBtn.setVisibility(View.GONE);
            convertView.setOnClickListener(contentListener);
        } else if (ds instanceof Member) {
            Member m = (Member) ds;
            holder.nameTv.setText(m.getName());
            holder.departNameTv.setVisibility(View.VISIBLE);
            // Assumes every Member row has a department to name.
            holder.departNameTv.setText(m.getDepart().deptName);
            // The avatar path from the member is appended to the shared image base URL.
            ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + m.getAvatarUrl(), holder.userCiv,
                    user_options);
            holder.qxBtn.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(memberListener);
            holder.qxBtn.setOnClickListener(qxListener);
            holder.telBtn.setVisibility(View.VISIBLE);
            holder.telBtn.setOnClickListener(telListener);
        }
    }

    /**
     * The member count and drill-in arrow appear only on department rows.
     */
    private void showView(Holder holder, DepartStaff ds) {
        if (ds instanceof Department) {
            holder.countTv.setVisibility(View.VISIBLE);
            holder.arrowIv.setVisibility(View.VISIBLE);
        } else if (ds instanceof Member) {
            holder.countTv.setVisibility(View.GONE);
            holder.arrowIv.setVisibility(View.GONE);
        }
    }

    private class Holder {
        LinearLayout contentLl;
        TextView countTv;
        TextView departNameTv;
        TextView nameTv;
        CircleImageView userCiv;
        ImageView arrowIv;
        Button qxBtn;
        Button telBtn;
    }
}
