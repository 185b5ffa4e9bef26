/*
 * Reads and writes products in the local database through an ORMLite DAO, and asks the server for
 * the products linked to a business. The server's reply reaches the caller's callback through the
 * base scene's default response handler.
 */
package com.bellatro.teamoa.product.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.bellatro.teamoa.base.service.BaseScene;
import com.bellatro.teamoa.net.HttpCallback;
import com.bellatro.teamoa.net.request.JTHttpProxy;
import com.bellatro.teamoa.net.request.JTHttpRequestParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品场景
 */
public class ProductScene extends BaseScene {

	private JTHttpProxy mProxy;
	private Dao<Product, String> mDao;

	public ProductScene(Context context) {
		super(context);
		mProxy = new JTHttpProxy(context);
		try {
			mDao = getDbHelper(context).getDAO(Product.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地的全部产品
	 */
	public List<Product> queryProducts() {
		// Starts as an empty list so that a failed query returns an empty list rather than null.
		List<Product> products = new ArrayList<Product>();
		try {
			products = mDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return products;
	}

	/**
	 * 保存同步下来的产品, 已有则更新
	 */
	public int addProduct(Product product) {
		// Stays -1 when the save fails and is rolled back. Otherwise it becomes the row count that
		// ORMLite reports for the insert or update.
		int count = -1;
		try {
			// Autocommit is switched off on the scene's connection. The write is then kept only by
			// the commit below, and the catch can roll it back.
			mDao.setAutoCommit(mConnection, false);
			count = mDao.createOrUpdate(product).getNumLinesChanged();
			mDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				mDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * 从服务器获取商机关联的产品(含数量), 返回产品数组
	 */
	public void getProductsByBizId(String bizId, int type, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("businessId", bizId);
		params.put("type", String.valueOf(type));
		mProxy.post("product/getProductsByBizId", params, getDefaultHttpResponseHandle(callback));
	}
}
