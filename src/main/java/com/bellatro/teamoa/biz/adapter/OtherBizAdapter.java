/*
 * Feeds a sticky-header list with Biz rows. getView fills each row from its Biz: name, price,
 * product names, state number and name, star, and related customers. State names come from a
 * SparseArray of BizState fetched from AppConfig in the constructor. getHeaderId returns the state
 * code, so adjacent rows with equal codes share one header, which getHeaderView labels with the
 * state name.
 */
package com.bellatro.teamoa.biz.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.app.systemConfig.AppConfig;
import com.bellatro.teamoa.app.systemConfig.BizState;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.product.scenes.Product;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A colleague's businesses, read only, under sticky headers by business state. The list is the
 * caller's own, expected sorted by state.
 */
public class OtherBizAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context mContext;
	private List<Biz> mBizs;
	private SparseArray<BizState> mBizStates;

	public OtherBizAdapter(Context context, List<Biz> bizs) {
		mContext = context;
		mBizs = bizs;
		mBizStates = AppConfig.getInstance(context).getBizStateSparaseArray();
	}

	@Override
	public int getCount() {
		return mBizs.size();
	}

	@Override
	public Biz getItem(int position) {
		return mBizs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated once, and their children are cached in a ViewHolder kept as the tag;
		// recycled rows reuse it.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_biz, null);
			holder = new ViewHolder();
			holder.tvBizName = (TextView) convertView.findViewById(R.id.tvBizName);
			holder.tvBizRelatedCustomers = (TextView) convertView.findViewById(R.id.tvBizRelatedCustomers);
			holder.tvBizStateNumber = (TextView) convertView.findViewById(R.id.tvBizStateNumber);
			holder.tvBizStateText = (TextView) convertView.findViewById(R.id.tvBizStateText);
			holder.imgBizImportant = (ImageView) convertView.findViewById(R.id.important);
			holder.bizMoney = (TextView) convertView.findViewById(R.id.biz_money);
			holder.bizProduct = (TextView) convertView.findViewById(R.id.tv_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Biz biz = getItem(position);
		holder.tvBizName.setText(biz.getName());
		String price = biz.getPrice();
		// A null or empty price shows as "￥ 0"; any other string is shown as given, so "1500"
		// becomes "￥ 1500".
		holder.bizMoney.setText("￥ " + (price == null || price.equals("") ? "0" : price));

		StringBuilder products = new StringBuilder();
		if (biz.getProducts() != null) {
			for (Product p : biz.getProducts()) {
				// Product names are joined by commas with no space, for example "A,B".
				if (products.length() > 0) {
					products.append(",");
				}
				products.append(p.getName());
			}
		}
		holder.bizProduct.setText(products.toString());

		int stateId = biz.getBizState();
		BizState state = mBizStates.get(stateId);
		// A code of 0 or less shows no number; a code missing from the state table gives a null
		// BizState and an empty name.
		holder.tvBizStateNumber.setText(stateId > 0 ? String.valueOf(stateId) : "");
		holder.tvBizStateText.setText(state != null ? state.getName() : "");
		holder.imgBizImportant.setImageResource(biz.isImportant() ? R.drawable.ic_star_orange : R.drawable.ic_star_grey);

		StringBuilder customers = new StringBuilder();
		if (biz.getCustomers() != null) {
			for (Customer c : biz.getCustomers()) {
				if (customers.length() > 0) {
					customers.append(", ");
				}
				// Each customer shows as full name, two spaces, then company, and entries are
				// joined by ", "; with no customers the line is hidden.
				customers.append(c.getFullName()).append("  ").append(c.company);
			}
		}
		holder.tvBizRelatedCustomers.setText(customers.toString());
		holder.tvBizRelatedCustomers.setVisibility(customers.length() > 0 ? View.VISIBLE : View.GONE);
		// The Biz is stored on the row under R.id.tag_data, alongside the ViewHolder kept as the
		// plain tag.
		convertView.setTag(R.id.tag_data, biz);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.header, null);
		}
		BizState state = mBizStates.get(getItem(position).getBizState());
		((TextView) convertView.findViewById(R.id.header)).setText(state != null ? state.getName() : "");
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Example: states 2, 2, 3, 2 give three headers, with the header for 2 shown twice,
		// because headers only group adjacent equal ids.
		return getItem(position).getBizState();
	}

	private class ViewHolder {
		TextView tvBizName;
		TextView tvBizRelatedCustomers;
		TextView tvBizStateNumber;
		TextView tvBizStateText;
		ImageView imgBizImportant;
		TextView bizMoney;
		TextView bizProduct;
	}
}
