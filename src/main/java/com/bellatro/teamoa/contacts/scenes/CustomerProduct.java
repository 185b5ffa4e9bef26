/*
 * ORMLite row of the customer–product link table, joining one Product to one Customer on top of
 * BaseSync's sync fields. Both links are private and can only be set from outside through the two
 * setters.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.product.scenes.Product;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Link of a customer to one of its products.
 */
@DatabaseTable(tableName = DBConfig.T_CUSTOMER_PRODUCT)
public class CustomerProduct extends BaseSync {

	/**
	 * The column stores the id of the Product set here, so that Product's id must be set before
	 * the row is saved.
	 */
	@DatabaseField(columnName = DBConfig.FOREIGN_PRODUCT_ID, foreign = true)
	private Product product;
	@DatabaseField(columnName = DBConfig.FOREIGN_CUSTOMER_ID, foreign = true)
	private Customer customer;

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
