/*
 * Shows products in a list, one recycled row per product with name, description, quantity and
 * thumbnail. The adapter keeps its own copy of the list, and setList replaces it whole. Later
 * changes to the caller's list are not seen until setList is called again.
 */
package com.bellatro.teamoa.product.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a business with their picture, description and count.
 */
public class ProductsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Product> mProducts = new ArrayList<Product>();

	public ProductsAdapter(Context context, List<Product> products) {
		mContext = context;
		mProducts.addAll(products);
	}

	public void setList(List<Product> products) {
		mProducts.clear();
		mProducts.addAll(products);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Product getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The list reuses rows, so every field below is set on each call and a recycled row
			// never keeps the previous product's data.
			convertView = View.inflate(mContext, R.layout.product_item, null);
		}
		Product product = getItem(position);
		((TextView) convertView.findViewById(R.id.product_name)).setText(product.getName());
		((TextView) convertView.findViewById(R.id.product_desc)).setText(product.getDesc());
		TextView size = (TextView) convertView.findViewById(R.id.product_size);
		// A positive size shows as a multiplier, for example 3 becomes "x3". A size of 0 or less
		// clears the text, so a recycled row drops an old quantity.
		size.setText(product.getSize() > 0 ? "x" + product.getSize() : "");
		ImageManager.displayImage(null, product.getPicUrl(), (ImageView) convertView.findViewById(R.id.product_thumb));
		return convertView;
	}
}
