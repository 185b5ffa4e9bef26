/*
 * Maps one follow-up task to a row of the t_task table through the ORMLite annotations and lets it
 * cross process or component boundaries as a Parcelable. The inherited sync fields (id, uid,
 * companyId, createTime, updateTime, syncTime) travel in the same parcel as the task's own fields.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order and
 * types. The @SerializedName keys let Gson read the two time fields from the server's
 * taskRemindTime and taskExecuteTime names.
 */
package com.bellatro.teamoa.task.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.teamoa.base.service.BaseSync;
import com.bellatro.teamoa.biz.scenes.Biz;

/**
 * 商机跟进记录表.
 */
@DatabaseTable(tableName = "t_task")
public class Task extends BaseSync {

    /**
     * Starts as an empty string for tasks built with the no-arg constructor; createFromParcel
     * overwrites it with whatever string was written, which may be null.
     */
    @DatabaseField(columnName = "task_desc")
    private String taskDesc = "";

    /**
     * Kept as a raw string in the is_del column; nothing in this class interprets its value.
     */
    @DatabaseField(columnName = "is_del")
    private String isdel;

    /**
     * JSON key taskRemindTime maps here, and TaskScene sends it back under the same key.
     */
    @SerializedName("taskRemindTime")
    @DatabaseField(columnName = "remindTime")
    private long remindTime;


    /**
     * TaskScene compares the task_time column with System.currentTimeMillis(), so it is treated as
     * epoch milliseconds.
     */
    @SerializedName("taskExecuteTime")
    @DatabaseField(columnName = "task_time")
    private long taskTime;

    /**
     * 关联的商机
     */
    @DatabaseField(columnName = "biz_id", foreign = true, foreignColumnName = "id")
    private Biz relatedBiz;

    /**
     * Sent to the server under the key selected_remind; its values are not interpreted here.
     */
    @DatabaseField(columnName = "selected_remind")
    private int selectedRemind;

    /**
     * TaskScene.saveTask overwrites this with the current account's uid, and the task list queries
     * filter on duty_id.
     */
    @DatabaseField(columnName = "duty_id")
    private String dutyId;

    /**
     * Also overwritten with the current account's uid by TaskScene.saveTask.
     */
    @DatabaseField(columnName = "assign_id")
    private String assignId;

    /**
     * Written to the parcel as an int (1 or 0) because it is read back with readInt.
     */
    @DatabaseField(columnName = "completed")
    private boolean completed;

    /**
     * Carried through the parcel but not part of the request map that TaskScene builds.
     */
    @DatabaseField(columnName = "completeStatus")
    private String completeStatus;

    /**
     * A no-arg constructor is needed by ORMLite to build rows and is also used by CREATOR.
     */
    public Task() {
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public Biz getRelatedBiz() {
        return relatedBiz;
    }

    public void setRelatedBiz(Biz relatedBiz) {
        this.relatedBiz = relatedBiz;
    }

    public long getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(long taskTime) {
        this.taskTime = taskTime;
    }

    public int getSelectedRemind() {
        return selectedRemind;
    }

    public void setSelectedRemind(int selectedRemind) {
        this.selectedRemind = selectedRemind;
    }

    public String getDutyId() {
        return dutyId;
    }

    public void setDutyId(String dutyId) {
        this.dutyId = dutyId;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getAssignId() {
        return assignId;
    }

    public void setAssignId(String assignId) {
        this.assignId = assignId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(String completeStatus) {
        this.completeStatus = completeStatus;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passed only as the flags argument when the nested Biz is written.
     */
    private static final int PARCEL_FLAG = 10;

    /**
     * The order is inherited keys first, then the related Biz, strings, ints and longs.
     * createFromParcel reads in exactly this order, so adding a field means adding it at the same
     * position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(companyId);
        // writeParcelable also records the class name and handles a null Biz, so a task with no
        // related biz still round-trips.
        dest.writeParcelable(relatedBiz, PARCEL_FLAG);
        dest.writeString(dutyId);
        dest.writeString(isdel);
        dest.writeString(assignId);
        dest.writeString(taskDesc);
        dest.writeInt(selectedRemind);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(syncTime);
        dest.writeLong(remindTime);
        dest.writeLong(taskTime);
        dest.writeInt(completed ? 1 : 0);
        dest.writeString(completeStatus);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a Task from a parcel.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }

        @Override
        public Task createFromParcel(Parcel source) {
            // Fields are assigned directly, including the inherited ones, so no setter side
            // effects apply during unparceling.
            Task task = new Task();
            task.id = source.readString();
            task.uid = source.readString();
            task.companyId = source.readString();
            // Biz's class loader is passed so the nested Parcelable class written at writeToParcel
            // can be resolved.
            task.relatedBiz = source.readParcelable(Biz.class.getClassLoader());
            task.dutyId = source.readString();
            task.isdel = source.readString();
            task.assignId = source.readString();
            task.taskDesc = source.readString();
            task.selectedRemind = source.readInt();
            task.createTime = source.readLong();
            task.updateTime = source.readLong();
            task.syncTime = source.readLong();
            task.remindTime = source.readLong();
            task.taskTime = source.readLong();
            // Any nonzero int becomes true, mirroring the 1/0 written for completed.
            task.completed = source.readInt() != 0;
            task.completeStatus = source.readString();
            return task;
        }

    };

    /**
     * Includes syncState but leaves out isdel and completeStatus. relatedBiz is printed through
     * its own toString.
     */
    @Override
    public String toString() {
        return "Task [taskDesc=" + taskDesc + ", remindTime=" + remindTime + ", taskTime=" + taskTime
                + ", relatedBiz=" + relatedBiz + ", selectedRemind=" + selectedRemind + ", dutyId=" + dutyId
                + ", assignId=" + assignId + ", completed=" + completed + ", id=" + id + ", uid=" + uid
                + ", companyId=" + companyId + ", createTime=" + createTime + ", updateTime=" + updateTime
                + ", syncTime=" + syncTime + ", syncState=" + syncState + "]";
    }

}
