/*
 * Database entity for a push notification, stored by ORMLite as one row of notify_table with an id
 * the database generates. The no-argument constructor lets ORMLite build instances from rows,
 * while the full constructor leaves id null so an insert assigns it. Boxed field types let each
 * column hold null. The class also declares Parcelable, reporting no special contents.
 */
package com.bellatro.teamoa.frame.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送通知的实体
 */
@DatabaseTable(tableName = "notify_table")
public class NotifyWithPointInfo implements Parcelable
{
	/**
	 * Null until the row is inserted, when ORMLite fills in the generated key.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField(columnName = "notify_push_content")
	private String pushContent;
	@DatabaseField(columnName = "notify_push_type")
	private Integer pushType;
	@DatabaseField(columnName = "notify_push_time")
	private Long pushTime;
	@DatabaseField(columnName = "notify_push_main_id")
	private String mainId;
	@DatabaseField(columnName = "notify_push_from_id")
	private String fromId;
	@DatabaseField(columnName = "notify_push_dest_id")
	private String destId;
	@DatabaseField(columnName = "notify_push_detail_id")
	private String detailId;
	@DatabaseField(columnName = "notify_push_operate_time")
    private Long operateTime;

    /**
     * ORMLite needs a no-argument constructor to create objects when reading rows.
     */
    public NotifyWithPointInfo()
	{
	}

	/**
	 * Sets every column except id, which the database generates on insert.
	 */
	public NotifyWithPointInfo(String pushContent, Integer pushType, Long pushTime, String mainId, String fromId,String destId,String detailId,Long operateTime)
	{
		super();
		this.pushContent = pushContent;
		this.pushType = pushType;
		this.pushTime = pushTime;
		this.mainId = mainId;
		this.fromId = fromId;
		this.destId = destId;
		this.detailId = detailId;
        this.operateTime = operateTime;
	}

	public String getPushContent()
	{
		return pushContent;
	}

	public void setPushContent(String pushContent)
	{
		this.pushContent = pushContent;
	}

    public Integer getPushType() {
        return pushType;
    }

    public void setPushType(Integer pushType) {
        this.pushType = pushType;
    }

    public Long getPushTime()
	{
		return pushTime;
	}

	public void setPushTime(Long pushTime)
	{
		this.pushTime = pushTime;
	}

	public String getFromId()
	{
		return fromId;
	}

	public void setFromId(String fromId)
	{
		this.fromId = fromId;
	}

	public String getDestId()
	{
		return destId;
	}

	public void setDestId(String destId)
	{
		this.destId = destId;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getDetailId()
	{
		return detailId;
	}

	public void setDetailId(String detailId)
	{
		this.detailId = detailId;
	}

    public Long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }

    @Override
	public int describeContents()
	{
		// Zero reports that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}

}
