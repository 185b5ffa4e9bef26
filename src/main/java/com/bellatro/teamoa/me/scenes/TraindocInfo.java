/*
 * Maps a training document row to its ORMLite table: name, type, URL and size columns added to the
 * BaseSync fields. The class has getters only, so its values come from ORMLite filling the fields
 * when rows are loaded.
 */
package com.bellatro.teamoa.me.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A training document of the company (t_traindoc).
 */
@DatabaseTable(tableName = DBConfig.T_Traindoc)
public class TraindocInfo extends BaseSync {

	@DatabaseField(columnName = DBConfig.ME_DOCUMENT_NAME)
	private String docName;
	@DatabaseField(columnName = DBConfig.ME_DOCUMENT_TYPE)
	private String docType;
	@DatabaseField(columnName = DBConfig.ME_DOCUMENT_URL)
	private String docUrl;
	@DatabaseField(columnName = DBConfig.ME_DOCUMENT_SIZE)
	private long docSize;

	public String getDocName() {
		return docName;
	}

	public String getDocType() {
		return docType;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public long getDocSize() {
		return docSize;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
