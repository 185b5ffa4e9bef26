/*
 * Holds the ORMLite-mapped fields shared by synchronized records: a string primary key id, owning
 * company and user, create, update and sync timestamps, and a one-character sync state. Concrete
 * subclasses must still write the Parcel; describeContents reports no special contents.
 */
package com.bellatro.teamoa.base.service;

import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class BaseSync implements Parcelable {
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(columnName = "company_id")
    public String companyId;
    @DatabaseField(columnName = "uid")
    public String uid;
    @DatabaseField(columnName = "updateTime")
    public long updateTime;

    @DatabaseField(dataType = DataType.LONG)
    public long syncTime;

    @DatabaseField(columnName = "createTime")
    public long createTime;

    @DatabaseField(columnName = "syncState", dataType = DataType.CHAR)
    public char syncState;

    @Override
    public int describeContents() {
        return 0;
    }

}
