/*
 * ORMLite row describing one field of a custom form, which also travels between screens as a
 * Parcelable. The flags stay as ints, as the table holds them. fieldItems stays raw JSON text that
 * screens such as SelectActivity turn into FieldItemDomain choices with Gson. writeToParcel and
 * CREATOR must move the same values in the same order, starting with the inherited id, companyId
 * and syncTime.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A field of a custom form (t_dyna_form). type 1-9 is the input kind; -1 (avatar) and -2
 * (history) are local rows. status 0 is a built-in field, 1 a field kept in extField. fieldItems
 * is the JSON list of FieldItemDomain choices. formType 0 customer, 1 business.
 */
@DatabaseTable(tableName = DBConfig.T_DYNAFORM)
public class DynaForm extends BaseSync {

	@DatabaseField(columnName = DBConfig.DYNA_TYPE)
	private int type;
	@DatabaseField(columnName = DBConfig.DYNA_FILED_NAME)
	private String fieldName;
	@DatabaseField(columnName = DBConfig.DYNA_LABEL)
	private String label;
	@DatabaseField(columnName = DBConfig.DYNA_IS_EMPTY)
	private int isEmpty;
	@DatabaseField(columnName = DBConfig.DYNA_IS_DEL)
	private int isDel;
	@DatabaseField(columnName = DBConfig.DYNA_IS_ENABLED)
	private int isEnabled;
	@DatabaseField(columnName = DBConfig.DYNA_IS_BASE)
	private int isBase;
	@DatabaseField(columnName = DBConfig.DYNA_IS_USE)
	private int isUse;
	/**
	 * Public as well as behind getStatus and setStatus, so callers may read or write it directly.
	 */
	@DatabaseField(columnName = DBConfig.DYNA_FILED_STATUS)
	public int status;
	/**
	 * JSON text. An empty or null value means the field has no choices, and SelectActivity then
	 * shows its empty view.
	 */
	@DatabaseField(columnName = DBConfig.DYNA_FILED_ITEMS)
	private String fieldItems;
	@DatabaseField(columnName = DBConfig.DYNA_FILED_FORM_TYPE)
	private int formType;

	/**
	 * ORMLite uses this constructor to build rows, and CREATOR uses it before filling the fields.
	 */
	public DynaForm() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(int isEmpty) {
		this.isEmpty = isEmpty;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getIsBase() {
		return isBase;
	}

	public void setIsBase(int isBase) {
		this.isBase = isBase;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFieldItems() {
		return fieldItems;
	}

	public void setFieldItems(String fieldItems) {
		this.fieldItems = fieldItems;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited fields go first, and createFromParcel reads them back first. Adding a
		// field means adding it at the same position in both methods.
		dest.writeString(id);
		dest.writeString(companyId);
		dest.writeLong(syncTime);
		// Ints and strings follow in declaration order. A mismatch with the reader would shift
		// every later value, for example reading fieldName into label.
		dest.writeInt(type);
		dest.writeString(fieldName);
		dest.writeString(label);
		dest.writeInt(isEmpty);
		dest.writeInt(isDel);
		dest.writeInt(isEnabled);
		dest.writeInt(isBase);
		dest.writeInt(isUse);
		dest.writeInt(status);
		dest.writeString(fieldItems);
		dest.writeInt(formType);
	}

	/**
	 * Lets getParcelableExtra rebuild the form, as SelectActivity does with its CHOOSE_DATA extra.
	 */
	public static final Creator<DynaForm> CREATOR = new Creator<DynaForm>() {

		@Override
		public DynaForm createFromParcel(Parcel source) {
			// Reads back in exactly writeToParcel's order. uid, createTime, updateTime and
			// syncState are not carried, so a parcelled copy keeps their defaults.
			DynaForm f = new DynaForm();
			f.id = source.readString();
			f.companyId = source.readString();
			f.syncTime = source.readLong();
			f.type = source.readInt();
			f.fieldName = source.readString();
			f.label = source.readString();
			f.isEmpty = source.readInt();
			f.isDel = source.readInt();
			f.isEnabled = source.readInt();
			f.isBase = source.readInt();
			f.isUse = source.readInt();
			f.status = source.readInt();
			f.fieldItems = source.readString();
			f.formType = source.readInt();
			return f;
		}

		@Override
		public DynaForm[] newArray(int size) {
			return new DynaForm[size];
		}
	};
}
