/*
 * Lets the user pick products from the locally stored product list, set a quantity for each, and
 * return the picked list. Products already picked arrive in the intent. That list is shared by
 * reference with ProductsChoiceAdapter, whose checkbox handler adds and removes entries, and the
 * quantity round trip through ProductSizeEditActivity updates the same list. A search box filters
 * rows by name as the user types. On confirm, a Biz passed in the intent gets the list and is
 * saved through BizScene, passing this activity, which also implements HttpCallback; without a Biz
 * the list is returned directly.
 */
package com.bellatro.teamoa.product.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.biz.scenes.Biz;
import com.bellatro.teamoa.biz.scenes.BizScene;
import com.bellatro.teamoa.biz.ui.BizEditActivity;
import com.bellatro.teamoa.me.scenes.MeScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.scenes.ProductScene;
import com.bellatro.teamoa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProductsChoiceActivity extends BaseActivity implements
		HttpCallback {

	private static final String TAG = ProductsChoiceActivity.class
			.getSimpleName();

	private static final int REQUESTPRODUCTSIZE = 100;

	// 产品
	private ArrayList<Product> mProducts;

	private ArrayList<Product> mCheckedProducts;

	private ProductsChoiceAdapter mProductAdapter;

	private ProductScene mScene;

	private BizScene bizScene;

	// ListView
	private ListView mProductListView;

	// 搜索按钮
	private View searchBtn;
	// 搜索框
	private JTClearableEditText editSearch;
	// 搜索框LAY
	View searchLay;
	// 取消搜索
	TextView cancelBtn;
	private View searchTitle;

	private View searchEmpty;

	// 是否有产品
	private LinearLayout mNoProductContainer;

	// 搜索输入框
	private EditText mSearchInput;

	private Biz mbiz;

	private TextView cancelTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScene = new ProductScene(ProductsChoiceActivity.this);
		// This is the full product list from local storage; search filters it, and empty search
		// text restores it.
		mProducts = (ArrayList<Product>) mScene.queryProducts();
		bizScene = new BizScene(ProductsChoiceActivity.this);

		Intent mIntent = getIntent();
		mCheckedProducts = mIntent
				.getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY");
		mbiz = (Biz) mIntent.getParcelableExtra("bellatro.intent.action.BIZ_FOLLOW_PRODUCT");
		// Without the extra, the picked list starts empty, because the adapter and
		// onActivityResult call methods on it.
		if (mCheckedProducts == null) {
			mCheckedProducts = new ArrayList<Product>();
		}
		setHeaderTitle(R.string.choice_product);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.confirm);

		initTopSearch();

		mNoProductContainer = (LinearLayout) findViewById(R.id.no_product_container);

		mProductAdapter = new ProductsChoiceAdapter(ProductsChoiceActivity.this,
				mProducts, mCheckedProducts);
		// The adapter's add-button handler is this activity's productAddClick, so quantity editing
		// starts here even though the rows live in the adapter.
		mProductAdapter.productAddClick = productAddClick;
		mProductListView = (ListView) findViewById(R.id.products);
		mProductListView.setAdapter(mProductAdapter);
		mProductListView.setOnItemClickListener(selectProductItem);
		toggleNoProductConatiner(mProducts.size() <= 0);

	}

	public void initTopSearch() {
		searchBtn = findViewById(R.id.tv_search);
		searchLay = findViewById(R.id.search_layout);
		cancelBtn = (TextView) findViewById(R.id.cancel_button);
		searchEmpty = findViewById(R.id.search_empty);
		editSearch = (JTClearableEditText) findViewById(R.id.address_search);
		searchTitle = findViewById(R.id.search_title);

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSearch();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which restores the full
				// list before the search row is hidden.
				editSearch.getEditableText().clear();
				setNoSearch();
			}
		});

		// 监听搜索内容变化去实现实时搜索
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// There is nothing to filter when there are no products. Non-empty text is trimmed
				// and lowercased before matching, so " Tea " searches for "tea". Empty text puts
				// every product back into the adapter and shows the search_empty view again.
				if (mProducts.isEmpty()) {
				} else {

					if (s.length() > 0) {
						searchEmpty.setVisibility(View.GONE);
						String key = String.valueOf(s).trim().toLowerCase();
						search(key);
					} else {
						mProductAdapter.clear();
						mProductAdapter.addAll(mProducts);
						mProductAdapter.notifyDataSetChanged();
						searchEmpty.setVisibility(View.VISIBLE);
						mProductListView.setVisibility(View.VISIBLE);
					}
				}
			}

			private boolean isSearch;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Reverses setSearch: it hides the search row, the cancel button and the search_empty view,
	 * shows the search button again and drops the keyboard.
	 */
	private void setNoSearch() {
		cancelBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		searchEmpty.setVisibility(View.GONE);
		searchBtn.setVisibility(View.VISIBLE);
		getHelper().hideSoftInput(editSearch);
	}

	/**
	 * Enters search mode: the search button gives way to the input row and cancel button, and the
	 * field takes focus with the keyboard shown.
	 */
	private void setSearch() {
		searchBtn.setVisibility(View.GONE);
		searchLay.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		searchEmpty.setVisibility(View.VISIBLE);
		editSearch.requestFocus();
		// 显示键盘
		getHelper().showSoftInputs(editSearch);
	}

	/**
	 * 是否有产品控制
	 * 
	 * @param isNo
	 */
	private void toggleNoProductConatiner(boolean isNo) {
		mNoProductContainer.setVisibility(isNo ? View.VISIBLE : View.GONE);
		mProductListView.setVisibility(isNo ? View.GONE : View.VISIBLE);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.products_choice_activity;
	}

	private AdapterView.OnItemClickListener selectProductItem = new AdapterView.OnItemClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping anywhere on a row acts like tapping its checkbox. toggle flips the state,
			// then callOnClick runs the adapter's productCheckClick so the picked list and row
			// views follow.
			ProductsChoiceAdapter.ViewHolder holder = (ProductsChoiceAdapter.ViewHolder) view.getTag();
			holder.productCheck.toggle();
			holder.productCheck.callOnClick();
		}
	};

	View.OnClickListener productAddClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.d("kami", "productAddClick");
			// The tag is the adapter position set in getView, so it indexes the adapter's current,
			// possibly filtered, rows. The editor gets the product's current size to prefill.
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.setClass(ProductsChoiceActivity.this,
					ProductSizeEditActivity.class);
			intent.putExtra(ProductSizeEditActivity.PRODUCTPOSITION, position);
			intent.putExtra(ProductSizeEditActivity.PRODUCTSIZE,
					mProductAdapter.getItem(position).getSize());
			startActivityForResult(intent, REQUESTPRODUCTSIZE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the editor is left with back, so only a confirmed edit is applied. The
		// product is removed before it is re-added, matched by Product equality, so it is not
		// listed twice; it moves to the end, and the refresh shows its new size.
		if (requestCode == REQUESTPRODUCTSIZE && data != null) {
			int position = data.getIntExtra(
					ProductSizeEditActivity.PRODUCTPOSITION, 0);
			int size = data.getIntExtra(ProductSizeEditActivity.PRODUCTSIZE, 0);
			Product pdt = mProductAdapter.getItem(position);
			if (mCheckedProducts.contains(pdt))
				mCheckedProducts.remove(pdt);
			pdt.setSize(size);
			mCheckedProducts.add(pdt);
			mProductAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onHeaderRightClick() { // 确定
		// With a Biz, the picked list is stored on it and saved, and the result is set and the
		// screen closed only when saveBiz returns true. Both branches reuse the launching intent
		// as the result and put the picked list under the same extra key it came in with.
		if (mbiz != null) {
			mbiz.setProducts(mCheckedProducts);
			boolean b = bizScene.saveBiz(mbiz, this,
					BizEditActivity.CreateType.UPDATE_FOR_SELF);

			// 保存成功后关闭界面
			if (b) {
				Intent intent = getIntent();
				intent.putParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY",
						mCheckedProducts);
				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
			}
		} else {
			Intent intent = getIntent();
			intent.putParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY",
					mCheckedProducts);
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
		}

	}

	private List<Product> searchLocalData = new ArrayList<Product>();
	private List<Product> searchLocalCheckData = new ArrayList<Product>();

	/**
	 * 根据搜索关键字从本地查询
	 * 
	 * @param key
	 */
	private void search(String key) {
		// Matching is a case-insensitive substring test on the name, so the key "tea" matches a
		// product named "Green Tea". With no match, the list is hidden and the adapter keeps its
		// previous rows.
		searchLocalData.clear();
		searchLocalCheckData.clear();
		for (Product product : mProducts) {
			if (product.getName().toLowerCase().contains(key)) {
				searchLocalData.add(product);
			}
		}
		if (searchLocalData.size() > 0) {
			mProductListView.setVisibility(View.VISIBLE);
			mProductAdapter.clear();
			mProductAdapter.addAll(searchLocalData);
			mProductAdapter.notifyDataSetChanged();
		} else {
			mProductListView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onHttpSuccess(int requestId,
			HttpResponseBaseInfo responseContent) {
		// A successful reply is handed to BizScene with the same update type as the save. Any
		// other reply goes to onHttpFailtrue with no throwable.
		if (responseContent.isSuccess()) {
			bizScene.saveToRemoteResponse(responseContent, mbiz,
					BizEditActivity.CreateType.UPDATE_FOR_SELF);
		} else {
			onHttpFailtrue(requestId, null, responseContent);
		}
	}

	@Override
	public void onHttpFailtrue(int requestId, Throwable error,
			HttpResponseBaseInfo responseContent) {
		// Only the first error's message id is checked. An invalid token shows a toast, calls
		// closeAllActivity on the application and signs the user out, and other failures are
		// ignored here.
		if (!responseContent.isSuccess()) {
			HttpResponseBaseInfo.Error err = (HttpResponseBaseInfo.Error) responseContent.getErrors().get(0);
			String errid = err.getMessgeId();
			if ("user.token.invalid".equals(errid)) {
				Toast.makeText(this, R.string.account_has_been_registered,
						Toast.LENGTH_LONG).show();
				getNoteApplication().closeAllActivity();
				MeScene mMeScene;
				mMeScene = new MeScene(ProductsChoiceActivity.this);
				mMeScene.signOut(this);
			}
		}
	}

	@Override
	public void onFinish(int requestId) {

	}

	@Override
	public int getRequestId() {
		return 0;
	}

}
