/*
 * Holds one check-in record stored by ORMLite in table t_checkin: business id, coordinates,
 * business name, address, sign time, detail text and picture URL, plus the sync fields inherited
 * from BaseSync that toString prints. Equality and hashing use only business id, coordinates,
 * business name and address. Two check-ins for the same business at the same place are therefore
 * equal whatever their time, detail, picture or id.
 */
package com.bellatro.teamoa.checkin.scenes;

import android.os.Parcel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.teamoa.base.service.BaseSync;

import java.io.Serializable;
import java.util.Arrays;

@DatabaseTable(tableName = "t_checkin")
public class CheckinInfo extends BaseSync implements Serializable {
    private static final transient long serialVersionUID = 1L;

    @DatabaseField(columnName = "businessId")
    public String businessId;
    @DatabaseField(columnName = "latitude")
    public double latitude;
    @DatabaseField(columnName = "longitude")
    public double longitude;
    @DatabaseField(columnName = "bizName", dataType = DataType.STRING)
    public String bizName;
    @DatabaseField(columnName = "address", dataType = DataType.STRING)
    public String address;
    /**
     * Milliseconds, compared against System.currentTimeMillis in CheckinScene.recheckinValidate
     * and used for its range queries.
     */
    @DatabaseField(columnName = "signTime")
    public long signTime;
    @DatabaseField(columnName = "detail", dataType = DataType.STRING)
    public String detail;

    /**
     * The Java name differs from the stored column, which is picUrl, and ORMLite queries must use
     * the column name.
     */
    @DatabaseField(columnName = "picUrl")
    public String imageUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int hashCode() {
        // The hash is taken from the fields that equals compares. Adding 0.0 folds -0.0 into 0.0.
        return Arrays.hashCode(new Object[] {businessId, latitude + 0.0, longitude + 0.0, bizName, address});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        // The same five fields feed hashCode, so objects equal here also hash alike.
        CheckinInfo other = (CheckinInfo) o;
        if (!businessId.equals(other.businessId)) {
            return false;
        }

        // Primitive double comparison treats 0.0 and -0.0 as equal, which matches the folding done
        // in hashCode.
        if (latitude != other.latitude) {
            return false;
        }

        if (longitude != other.longitude) {
            return false;
        }

        if (!bizName.equals(other.bizName)) {
            return false;
        }

        if (!address.equals(other.address)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CheckinInfo [businessId=" + businessId + ", latitude="
                + latitude + ", longitude=" + longitude + ", bizName="
                + bizName + ", address=" + address + ", signTime=" + signTime
                + ", detail=" + detail + ", createTime=" + createTime
                + ", updateTime=" + updateTime + ", syncTime=" + syncTime
                + ", syncState=" + syncState + ", id=" + id + ", uid=" + uid
                + ",imageUrl=" + imageUrl
                + "]";
    }
}
