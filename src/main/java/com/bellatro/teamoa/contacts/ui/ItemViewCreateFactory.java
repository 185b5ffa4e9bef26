/*
 * Turns a DynaForm field into an inflated row view for an edit screen, choosing the layout by
 * fd.getType(). Each branch fills only the ViewHolder fields its layout has, then stores the
 * DynaForm under R.id.tag_dyn_form and the holder under R.id.tag_view_holder, so code that later
 * walks the rows can read both back from the view. Any type not listed gets the plain edit-text
 * layout.
 */
package com.bellatro.teamoa.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.contacts.scenes.DynaForm;
import com.bellatro.teamoa.views.CircleImageView;

/**
 * 创建编辑页面Item
 * */
public class ItemViewCreateFactory {
	/**
	 * Context used for every View.inflate call.
	 */
	private Context context ;

	public ItemViewCreateFactory(Context context){
		this.context = context ;
	}
	/**
	 * 生成itemview
	 */
	@SuppressLint("ViewTag")
	public View createView(DynaForm fd){
		// A new holder is made for each call and never shared between views, so any field the
		// chosen branch does not set stays null.
		ViewHolder holder  = new ViewHolder();
		View v ;
		// Every branch inflates with a null parent, so the layout's root parameters are not
		// applied until the caller adds the view to a container.
		switch (fd.getType()) {
		// Type -1 uses the avatar layout and fills only avatarImage.
		case -1:
			v = View.inflate(context, R.layout.activity_customer_edit_item_user_icon, null);
			holder.avatarImage = (CircleImageView)v.findViewById(R.id.user_icon);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 4:
			v = View.inflate(context, R.layout.activity_edit_item_text_area, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.textarea_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.textarea_value_et);
			// Each text-style branch looks up an ImageView with id imageView1 in its own layout,
			// and findViewById returns null where a layout lacks that id.
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 9:
			v = View.inflate(context, R.layout.activity_edit_item_phone, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.phone_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.phone_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 5:
			v = View.inflate(context, R.layout.activity_edit_item_int, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.int_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.int_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 6:
			v = View.inflate(context, R.layout.activity_edit_item_num, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.num_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.num_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 7:
			v = View.inflate(context, R.layout.activity_edit_item_date, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.date_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.date_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 2:
			v = View.inflate(context, R.layout.activity_edit_item_radio, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.radio_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		case 3:
			v = View.inflate(context, R.layout.activity_edit_item_checkbox, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.checkbox_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.checkbox_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		// Type 8 fills no holder fields, but both tags are still set so that every row carries the
		// same two tags.
		case 8:
			v = View.inflate(context, R.layout.activity_edit_item_divider, null);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		// Type -2 fills only the four customer-section views and leaves TitleTv, ValueEt and
		// iconView null.
		case -2:
			v = View.inflate(context, R.layout.activity_customer_edit_zy, null);
			holder.customFromTitle = (TextView) v.findViewById(R.id.customer_from_tv);
			holder.customerOtherTv = (TextView) v.findViewById(R.id.customer_other_tv);
			holder.customerEachLl = (LinearLayout) v.findViewById(R.id.customer_each_ll);
			holder.customerOppLl = (LinearLayout) v.findViewById(R.id.customer_opp_ll);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		// Any type not matched above gets the generic edit-text row with title, value and icon.
		default:
			v = View.inflate(context, R.layout.activity_edit_item_edittext, null);
			holder.TitleTv = (TextView) v.findViewById(R.id.edit_title_tv);
			holder.ValueEt = (EditText) v.findViewById(R.id.edit_value_et);
			holder.iconView = (ImageView)v.findViewById(R.id.imageView1);
			v.setTag(R.id.tag_dyn_form, fd);
			v.setTag(R.id.tag_view_holder, holder);
			break;
		}

		return v ;
	}
	/**
	 * Caches the row's child views so that code reading tag_view_holder needs no more findViewById
	 * calls; which fields are non-null depends on the type the row was created for.
	 */
	public  class ViewHolder {
		/**
		 * Title label, set by every text-style branch and by the default branch.
		 */
		TextView TitleTv;
		/**
		 * Value field, an EditText even in the radio, checkbox and date layouts.
		 */
		EditText ValueEt;
		ImageView iconView ; 
		TextView customFromTitle;		//客户的来源标题
		TextView customerOtherTv;		//客户的其他信息
		LinearLayout customerEachLl;		//客户的线性布局
		LinearLayout customerOppLl;		//客户商机信息的布局
		CircleImageView avatarImage;		//用户的头像
	}
}
