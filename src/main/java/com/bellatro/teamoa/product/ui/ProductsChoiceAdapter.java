/*
 * Backs the product picker list. It holds its own copy of the products to show, one Boolean flag
 * per row in mCheckTracker, and the caller's picked-products list by reference, so checkbox taps
 * change the activity's list directly. init rebuilds the flags by looking each shown product up in
 * the picked list, and getView draws each row from those flags. The activity filters by calling
 * clear and then addAll, which keeps products and flags the same length.
 */
package com.bellatro.teamoa.product.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.teamoa.R;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ProductsChoiceAdapter extends BaseAdapter {

	private static final String TAG = ProductsChoiceAdapter.class
			.getSimpleName();

	private Context context;

	private List<Product> mProducts = new ArrayList<Product>();

	private List<Product> mCheckedProducts = new ArrayList<Product>();

	private List<Boolean> mCheckTracker;

	private LayoutInflater mInflater;

	private DisplayImageOptions mDisplayOption;

	public ProductsChoiceAdapter(Context context, List<Product> products,
			List<Product> checkedProducts) {
		super();
		this.context = context;
		// Products are copied into the adapter's own list, while checkedProducts stays the same
		// object the caller holds.
		mProducts.addAll(products);
		mCheckedProducts = checkedProducts;
		mCheckTracker = new ArrayList<Boolean>();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// DisplayImageOptions
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.showImageForEmptyUri(R.drawable.no_product);
		builder.showImageOnFail(R.drawable.no_product);
		mDisplayOption = builder.build();

		init();

	}

	/**
	 * The flags are cleared before init because init appends one flag per product, starting from
	 * an empty list.
	 */
	public void updateProducts(List<Product> products) {
		mProducts.clear();
		mProducts.addAll(products);
		mCheckTracker.clear();
		init();
		notifyDataSetChanged();
	}

	/**
	 * A product counts as picked when indexOf finds an equal entry in the picked list, and the row
	 * then takes that entry's size. For example, if the picked list holds a product equal to row 2
	 * with size 5, row 2 gets size 5 and flag true while every other row gets false.
	 */
	private void init() {
		int size = mProducts.size();
		for (int i = 0; i < size; i++) {
			Product checkedProduct = mProducts.get(i);
			int index = mCheckedProducts.indexOf(checkedProduct);
			if (index != -1) {
				checkedProduct.setSize(mCheckedProducts.get(index).getSize());
				mCheckTracker.add(true);
			} else {
				mCheckTracker.add(false);
			}
		}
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
		View v = convertView;
		ViewHolder vh = null;
		if (v == null) {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.product_choice_item, parent, false);
			vh.productCheck = (CheckBox) v.findViewById(R.id.product_check);
			vh.productThumb = (ImageView) v.findViewById(R.id.product_thumb);
			vh.productName = (TextView) v.findViewById(R.id.product_name);
			vh.productDesc = (TextView) v.findViewById(R.id.product_desc);
			vh.productSize = (TextView) v.findViewById(R.id.product_size);
			vh.productAdd = (ImageView) v.findViewById(R.id.product_add);
			vh.productAddLayout = v.findViewById(R.id.product_add_layout);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		Product product = getItem(position);
		// Listeners and tags are set again on every bind because recycled row views come back for
		// other positions. The checkbox carries its position and holder, and the add layout
		// carries the position that the activity's productAddClick reads.
		vh.productCheck.setOnClickListener(productCheckClick);
		vh.productAddLayout.setOnClickListener(productAddClick);

		String name = product.getName();
		vh.productName.setText(name);

		String desc = product.getDesc();
		vh.productDesc.setText(desc);

		String url = product.getPicUrl();
		ImageManager.displayImage(null, url, vh.productThumb, mDisplayOption);

		boolean checked = mCheckTracker.get(position);
		Log.d(TAG, new StringBuilder().append(mCheckTracker.toString())
				.append(", position:").append(position).toString());
		vh.productCheck.setChecked(checked);
		vh.productCheck.setTag(R.id.tag_data, position);
		vh.productCheck.setTag(R.id.tag_view, vh);
		vh.productAddLayout.setTag(position);
		// Picked rows show the add layout and, when the size is nonzero, a count such as "x3".
		// Unpicked rows use INVISIBLE so the layout keeps its space.
		if (checked) {
			vh.productAddLayout.setVisibility(View.VISIBLE);
			if (product.getSize() == 0) {
				vh.productSize.setVisibility(View.GONE);
			} else {
				vh.productSize.setVisibility(View.VISIBLE);
				vh.productSize.setText("x" + product.getSize());
			}

		} else {
			vh.productAddLayout.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	View.OnClickListener productCheckClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox check = (CheckBox) v;
			int position = (Integer) check.getTag(R.id.tag_data);
			ViewHolder vh = (ViewHolder) check.getTag(R.id.tag_view);
			Product product = getItem(position);
			// The checkbox state has already flipped when onClick runs, so this is the new state.
			// Unpicking also resets the product's size to 0 and removes it from the shared list,
			// so a later pick starts with no quantity.
			boolean isChecked = check.isChecked();
			mCheckTracker.set(position, isChecked);
			if (isChecked) {
				mCheckedProducts.add(product);
				vh.productAddLayout.setVisibility(View.VISIBLE);
			} else {
				product.setSize(0);
				mCheckedProducts.remove(product);
				vh.productSize.setVisibility(View.GONE);
				vh.productAddLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	public View.OnClickListener productAddClick;

	protected class ViewHolder {

		CheckBox productCheck;
		ImageView productThumb;
		TextView productName;
		TextView productDesc;
		TextView productSize;
		ImageView productAdd;
		View productAddLayout;
	}

	/**
	 * Empties the products and flags together. The activity always follows this with addAll, whose
	 * init rebuilds the flags from index 0.
	 */
	public void clear() {
		if (mProducts != null) {
			mProducts.clear();
		}
		if (mCheckTracker != null) {
			mCheckTracker.clear();
		}
	}

	public void addAll(List<Product> list) {
		mProducts.addAll(list);
		init();
	}

}
