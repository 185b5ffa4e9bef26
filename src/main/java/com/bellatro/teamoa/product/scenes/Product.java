/*
 * Maps a company product row to the t_product table through ORMLite column annotations and carries
 * it between Android components as a Parcelable. Name, description and picture url are stored in
 * the table. Size is set by callers and travels only in the parcel. Both equals and hashCode use
 * only the id inherited from BaseSync, so collections treat two instances with the same id as one
 * product.
 */
package com.bellatro.teamoa.product.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product of the company (t_product). size is the quantity on a business or customer link and
 * is not stored here.
 */
@DatabaseTable(tableName = DBConfig.T_PRODUCT)
public class Product extends BaseSync {

	@DatabaseField(columnName = DBConfig.PRODUCT_NAME)
	private String name;
	@DatabaseField(columnName = DBConfig.PRODUCT_DESC)
	private String desc;
	@DatabaseField(columnName = DBConfig.PRODUCT_PIC_URL)
	private String picUrl;

	/**
	 * It has no DatabaseField annotation, so ORMLite neither reads nor writes it. It stays 0 after
	 * a query until setSize is called.
	 */
	private int size;

	public Product() {
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public int hashCode() {
		// Hashes on id alone to stay consistent with equals; a product without an id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Product other = (Product) o;
		// Two products that both lack an id count as equal.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the parcel layout. createFromParcel must read the same fields in
		// the same order and of the same kinds, or every later field is misread.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(picUrl);
		dest.writeInt(size);
	}

	public static final Creator<Product> CREATOR = new Creator<Product>() {

		@Override
		public Product createFromParcel(Parcel source) {
			Product p = new Product();
			p.id = source.readString();
			p.uid = source.readString();
			p.companyId = source.readString();
			p.createTime = source.readLong();
			p.updateTime = source.readLong();
			p.syncTime = source.readLong();
			p.syncState = (char) source.readInt();
			p.name = source.readString();
			p.desc = source.readString();
			p.picUrl = source.readString();
			p.size = source.readInt();
			return p;
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
