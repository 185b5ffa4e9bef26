package com.bellatro.teamoa.location.scenes;

import android.os.Parcel;

import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.db.DBConfig;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reported position of the user: the map type, the place text and when it was taken.
 */
@DatabaseTable(tableName = "t_location")
public class LocationInfo extends BaseSync {

	@DatabaseField(columnName = DBConfig.LOCATION_MAP_TYPE)
	public int mapType;
	@DatabaseField(columnName = DBConfig.LOCATION_INFO)
	public String locationInfo;
	@DatabaseField(columnName = DBConfig.LOCATION_TIME)
	public long time;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
