/*
 * Join row linking a Biz to a Product with a count; ORMLite stores the two foreign ids plus
 * productSize.
 */
package com.bellatro.teamoa.biz.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.product.scenes.Product;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link of a business to one of its products, with the quantity.
 */
@DatabaseTable(tableName = DBConfig.T_BIZ_PRODUCT)
public class BizProduct extends BaseSync {

	/**
	 * Without foreignAutoRefresh, a query fills only the id of this Biz and leaves its other
	 * fields at their defaults, while product is fully loaded.
	 */
	@DatabaseField(columnName = DBConfig.FOREIGN_BIZ_ID, foreign = true)
	public Biz biz;
	@DatabaseField(columnName = DBConfig.FOREIGN_PRODUCT_ID, foreign = true, foreignAutoRefresh = true)
	public Product product;
	@DatabaseField(columnName = DBConfig.FOREIGN_PRODUCT_SIZE)
	public int productSize;

	public Product getProduct() {
		return product;
	}

	public int getProductSize() {
		return productSize;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
