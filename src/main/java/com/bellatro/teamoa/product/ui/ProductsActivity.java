/*
 * Shows a read-only list of products. It first displays any products passed in the intent. When a
 * business id is also given, it asks the server for that business's products and replaces the list
 * with the result. ProductScene sends the request and reports back to an anonymous HttpCallback,
 * which parses the reply and feeds the adapter. A loading dialog covers the request.
 */
package com.bellatro.teamoa.product.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bellatro.teamoa.R;
import com.bellatro.teamoa.base.ui.BaseActivity;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.response.HttpResponseBaseInfo;
import com.bellatro.teamoa.net.response.HttpResponseStringInfo;
import com.bellatro.teamoa.product.scenes.Product;
import com.bellatro.teamoa.product.scenes.ProductScene;
import com.bellatro.teamoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BaseActivity {


	ArrayList<Product> products = new ArrayList<Product>();

	private ListView productsListView;

	private ProductsAdapter productAdapter;

	ProductScene mProductScene;

	private String bizId;

	public static String EXTRA_BIZ_ID = "extra_biz_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.product);
		setHeaderLeftButtonAsBack();
		mProductScene = new ProductScene(this);
		// bizId may be null or empty, and then bindData skips the server request, so only the
		// intent products are shown.
		bizId = getIntent().getStringExtra(EXTRA_BIZ_ID);
		ArrayList<Product> product = getIntent()
				.getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY");
		if (product != null && product.size() > 0) {
			products.addAll(product);
		}

		init();
		bindData();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.product_activity;
	}

	public void init() {

		productsListView = (ListView) findViewById(R.id.products);
		// The adapter is built over the products field, so the items copied in onCreate before
		// init appear at once.
		productAdapter = new ProductsAdapter(ProductsActivity.this, products);

		productsListView.setAdapter(productAdapter);
	}

	public void bindData() {
		if (!StringUtils.isEmpty(bizId)) {
			getHelper().showSimpleLoadDialog();
			// 从服务器获取数据
			HttpCallback httpCallback = new HttpCallback() {

				@Override
				public void onHttpSuccess(int requestId,
						HttpResponseBaseInfo responseContent) {
					// A reply that is not successful leaves the current list unchanged.
					if (!responseContent.isSuccess()) {
						return;
					}
					List<Product> productsList = new ArrayList<Product>();
					HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
					// The data field holds a JSON array as text. Each element is mapped to a
					// Product with Gson, and setList swaps the adapter's contents for the parsed
					// list.
					String jsonArray = response.getData();

					Gson gson = new Gson();
					JsonParser jParser = new JsonParser();
					JsonArray array = jParser.parse(jsonArray).getAsJsonArray();
					for (JsonElement element : array) {
						Product product = gson.fromJson(element, Product.class);
						productsList.add(product);
					}
					productAdapter.setList(productsList);
					getHelper().dismissSimpleLoadDialog();
				}

				@Override
				public void onHttpFailtrue(int requestId, Throwable error,
						HttpResponseBaseInfo responseContent) {

					// The dialog is dismissed both on failure and on finish, so it closes
					// whichever of these callbacks runs.
					getHelper().dismissSimpleLoadDialog();
				}

				@Override
				public void onFinish(int requestId) {

					getHelper().dismissSimpleLoadDialog();
				}

				@Override
				public int getRequestId() {

					return 0;
				}

			};
			mProductScene.getProductsByBizId(bizId, 1, httpCallback);
		}
	}

}
