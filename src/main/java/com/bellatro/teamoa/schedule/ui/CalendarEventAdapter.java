/*
 * Renders a mixed list of Task and Customer objects as rows of the calendar's event list. It keeps
 * a reference to the caller's list rather than a copy, and reuses inflated rows through a
 * ViewHolder. Task rows show an hour and minute and the description. Customer rows show a birthday
 * line and an avatar loaded through ImageManager with placeholder images.
 */
package com.bellatro.teamoa.schedule.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.task.scenes.Task;
import com.bellatro.teamoa.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;

import java.util.List;

/**
 * 
 * 日历界面的事件列表适配器
 * 
 * 
 */
public class CalendarEventAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions mOptions;

    /**
     * Must be set through setCalendarEvent before the list asks for its count.
     */
    private List<Object> objects;

    public CalendarEventAdapter(Context context) {
        super();
        this.context = context;

        // The user_photo placeholder is used while loading, for an empty URI and on failure;
        // images are cached in memory and on disk.
        Builder builder = new Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(R.drawable.user_photo);
        builder.showImageForEmptyUri(R.drawable.user_photo);
        builder.showImageOnFail(R.drawable.user_photo);
        mOptions = builder.build();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int pos) {
        return objects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids do not stay fixed when the list changes.
        return pos;
    }

    public void setCalendarEvent(List<Object> objects) {
        // Stores the reference only, so later changes to the caller's list appear on the next
        // notifyDataSetChanged.
        this.objects = objects;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_event, null);
            holder.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);
            holder.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.customer_avatar);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        Object obj = objects.get(pos);
        if (obj instanceof Task) {
            Task task = (Task) obj;
            long taskTime = task.getTaskTime();
            // The k pattern gives hours 1 to 24, so 14:30 shows as "14:30" and midnight as
            // "24:00".
            String hourAndmin = DateFormat.format("k:mm", taskTime).toString();
            holder.tvBizStateNumber.setText(hourAndmin);
            // Both branches set the visibility of the avatar and the time, because a recycled row
            // may come from the other type.
            holder.ivAvatar.setVisibility(View.GONE);
            holder.tvBizName.setText(task.getTaskDesc());
            holder.tvBizStateNumber.setVisibility(View.VISIBLE);
        } else if (obj instanceof Customer) {
            Customer info = (Customer) obj;
            String birthday = context.getString(R.string.text_event_birthday, info.getFullName());
            holder.tvBizName.setText(birthday);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            holder.tvBizStateNumber.setVisibility(View.GONE);
            // The local cache path is built from the customer's uid and id.
            String localPath = ImageManager.getPhotoPath(this.context, "avatar", info.uid, info.id);
            boolean isDisplay = ImageManager.displayImage(localPath, info.getAvatarurl(), holder.ivAvatar, mOptions);

            // When displayImage returns false the avatar falls back to user_icon.
            if (!isDisplay) {
                holder.ivAvatar.setImageResource(R.drawable.user_icon);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvBizName, tvBizStateNumber;
        public ImageView ivAvatar;
    }
}
