/*
 * Event kinds sent on the bus, each with one mutable data slot. Enum constants are single shared
 * instances, so setData on an event overwrites the value seen by every holder of that constant.
 */
package com.bellatro.teamoa.app;

/**
 * 通过 NoteApplication.bus 发送的事件, data 携带事件相关的对象
 */
public enum BusEvent {
	Sync_Bus_Event,
	Message_Bus_Event,
	Message_Count_Bus_Event,
	Dian_Bus_Event,
	Jpush_Bus_Event,
	Office_Msg_Bus_Event,
	Share_Bus_Event,
	Task_Bus_Event,
	Follow_Record_Bus_Event,
	Call_Record_Update_Bus_Event,
	Customer_Add_Event,
	Customer_Edit_Event,
	Customer_Delete_Event,
	Bizcard_Add_Event,
	Bizcard_Edit_Event,
	Biz_Add_Event,
	Biz_Edit_Event,
	Biz_Move_Event,
	Biz_Remark_Event;

	public Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
