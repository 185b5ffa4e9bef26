/*
 * One selectable choice of a dynamic form field. Gson fills it from the JSON in
 * DynaForm.fieldItems, and the result goes back to callers inside an Intent as a Parcelable.
 */
package com.bellatro.teamoa.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a custom form field, as listed in DynaForm.fieldItems.
 */
public class FieldItemDomain implements Parcelable {

	/**
	 * Gson matches JSON keys to these field names, so renaming id, fieldId or label stops them
	 * from being filled.
	 */
	private String id;
	private String fieldId;
	private String label;

	public FieldItemDomain() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, fieldId, label must match createFromParcel.
		dest.writeString(id);
		dest.writeString(fieldId);
		dest.writeString(label);
	}

	public static final Creator<FieldItemDomain> CREATOR = new Creator<FieldItemDomain>() {

		@Override
		public FieldItemDomain createFromParcel(Parcel source) {
			FieldItemDomain f = new FieldItemDomain();
			f.id = source.readString();
			f.fieldId = source.readString();
			f.label = source.readString();
			return f;
		}

		@Override
		public FieldItemDomain[] newArray(int size) {
			return new FieldItemDomain[size];
		}
	};
}
