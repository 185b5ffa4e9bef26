/*
 * A persisted, parcelable business record. ORMLite maps the annotated fields to columns, Gson uses
 * the server names given in SerializedName, and the other fields live only in memory. equals and
 * hashCode use the inherited id alone, so two loads of the same row compare equal. writeToParcel
 * and CREATOR must keep the same field order, and bizRemarks is not parcelled, so it comes back
 * null.
 */
package com.bellatro.teamoa.biz.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.contacts.scenes.Customer;
import com.bellatro.teamoa.db.DBConfig;
import com.bellatro.teamoa.product.scenes.Product;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sales opportunity (t_biz). The state code is stored in the "code" column. Customers,
 * products, remarks and the task count are filled by the scenes and are not columns.
 */
@DatabaseTable(tableName = DBConfig.T_BIZ)
public class Biz extends BaseSync {

	@SerializedName("bizName")
	@DatabaseField(columnName = DBConfig.BIZ_NAME)
	private String name;
	@SerializedName("bizMoney")
	@DatabaseField(columnName = DBConfig.BIZ_PRICE)
	private String price;
	@DatabaseField(columnName = DBConfig.BIZ_CHARGER)
	private String charger;
	/**
	 * isImportant treats only 1 as true, so any other stored value, for example 2, reads as not
	 * important.
	 */
	@DatabaseField(columnName = DBConfig.BIZ_IMPORTANT)
	public int important;
	/**
	 * OtherBizAdapter uses bizState as both the header id and the key into its state table;
	 * oldbizState is filled from "oldBizstateId".
	 */
	@SerializedName("bizstateId")
	@DatabaseField(columnName = DBConfig.BIZ_STATE_CODE)
	private int bizState;
	@SerializedName("oldBizstateId")
	@DatabaseField(columnName = DBConfig.BIZ_STATE_OLD_CODE)
	private int oldbizState;
	@DatabaseField(columnName = DBConfig.BIZ_MARKET_ID)
	private String marketId;
	@DatabaseField(columnName = DBConfig.BIZ_CUSTOM_FIELD)
	private String extField;

	/** Customer names as the server sends them for a colleague's business. */
	private String cusNames;
	/**
	 * These fields have no DatabaseField, so after a database load they stay null or 0 until they
	 * are set.
	 */
	private int taskCount;
	private ArrayList<Customer> customers;
	private List<Product> products;
	private List<BizRemark> bizRemarks;

	public Biz() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCharger() {
		return charger;
	}

	public void setCharger(String charger) {
		this.charger = charger;
	}

	public boolean isImportant() {
		return important == 1;
	}

	public void setImportant(boolean important) {
		this.important = important ? 1 : 0;
	}

	public int getBizState() {
		return bizState;
	}

	public void setBizState(int bizState) {
		this.bizState = bizState;
	}

	public int getOldbizState() {
		return oldbizState;
	}

	public void setOldbizState(int oldbizState) {
		this.oldbizState = oldbizState;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public ArrayList<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<Customer> customers) {
		this.customers = customers;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public void setBizRemarks(List<BizRemark> bizRemarks) {
		this.bizRemarks = bizRemarks;
	}

	/**
	 * The names of the linked customers joined by commas, or what the server sent when no
	 * customers are loaded.
	 */
	public String getCusNames() {
		// When customers are loaded, the names are rebuilt from them and the stored cusNames is
		// ignored; an empty list falls back to cusNames as well.
		if (customers == null || customers.isEmpty()) {
			return cusNames;
		}
		StringBuilder sb = new StringBuilder();
		for (Customer c : customers) {
			// Customers without a full name are skipped without adding a separator, so ["Li",
			// null, "Wang"] gives "Li,Wang"; if every name is null the result is "", not cusNames.
			if (c.getFullName() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(c.getFullName());
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0 and equals any other Biz whose id is null.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Because getClass is compared, a subclass instance never equals a Biz with the same id.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Biz other = (Biz) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited BaseSync fields come first; syncState is written as an int and cast back
		// to char when read.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(charger);
		dest.writeInt(important);
		dest.writeInt(bizState);
		dest.writeInt(oldbizState);
		dest.writeString(marketId);
		dest.writeString(extField);
		dest.writeString(cusNames);
		dest.writeInt(taskCount);
		// writeTypedList writes a null marker for a null list and createTypedArrayList returns
		// null for it, so null customers or products survive the round trip.
		dest.writeTypedList(customers);
		dest.writeTypedList(products);
	}

	public static final Creator<Biz> CREATOR = new Creator<Biz>() {

		@Override
		public Biz createFromParcel(Parcel source) {
			Biz b = new Biz();
			b.id = source.readString();
			b.uid = source.readString();
			b.companyId = source.readString();
			b.createTime = source.readLong();
			b.updateTime = source.readLong();
			b.syncTime = source.readLong();
			// The char cast reverses the widening done by writeInt(syncState).
			b.syncState = (char) source.readInt();
			b.name = source.readString();
			b.price = source.readString();
			b.charger = source.readString();
			b.important = source.readInt();
			b.bizState = source.readInt();
			b.oldbizState = source.readInt();
			b.marketId = source.readString();
			b.extField = source.readString();
			b.cusNames = source.readString();
			b.taskCount = source.readInt();
			b.customers = source.createTypedArrayList(Customer.CREATOR);
			b.products = source.createTypedArrayList(Product.CREATOR);
			return b;
		}

		@Override
		public Biz[] newArray(int size) {
			return new Biz[size];
		}
	};
}
