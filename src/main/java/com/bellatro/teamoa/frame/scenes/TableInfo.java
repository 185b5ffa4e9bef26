/*
 * ORMLite entity for the rows that FrameScenes.saveTable stores and getTableList reads: a typeName
 * with a count for each day of the week and a totalCount. All nine columns are plain fields with
 * getters and setters, and no id field is declared. The no-argument constructor lets ORMLite build
 * instances when reading rows.
 */
package com.bellatro.teamoa.frame.scenes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored in a table named "table", whose rows saveTable deletes before each save.
 */
@DatabaseTable(tableName = "table")
public class TableInfo {

	@DatabaseField
	private int fridayNum;
	
	@DatabaseField
	private int mondayNum;
	
	@DatabaseField
	private int saturdayNum;
	
	@DatabaseField
	private int sundayNum;
	
	@DatabaseField
	private int thursdayNum;
	
	@DatabaseField
	private int totalCount;
	
	@DatabaseField
	private int tuesdayNum;
	
	@DatabaseField
	private String typeName;
	
	@DatabaseField
	private int wednesdayNum;
	
	/**
	 * Used by ORMLite to create instances for rows read from the database.
	 */
	public TableInfo() {
    }
	
	/**
	 * Parameters follow the fields' alphabetical order, not weekday order, e.g. fridayNum comes
	 * first and wednesdayNum last, so check positions when calling.
	 */
	public TableInfo(int fridayNum, int mondayNum, int saturdayNum,
			int sundayNum, int thursdayNum, int totalCount, int tuesdayNum,
			String typeName, int wednesdayNum) {
		super();
		this.fridayNum = fridayNum;
		this.mondayNum = mondayNum;
		this.saturdayNum = saturdayNum;
		this.sundayNum = sundayNum;
		this.thursdayNum = thursdayNum;
		this.totalCount = totalCount;
		this.tuesdayNum = tuesdayNum;
		this.typeName = typeName;
		this.wednesdayNum = wednesdayNum;
	}
	public int getFridayNum() {
		return fridayNum;
	}
	public void setFridayNum(int fridayNum) {
		this.fridayNum = fridayNum;
	}
	public int getMondayNum() {
		return mondayNum;
	}
	public void setMondayNum(int mondayNum) {
		this.mondayNum = mondayNum;
	}
	public int getSaturdayNum() {
		return saturdayNum;
	}
	public void setSaturdayNum(int saturdayNum) {
		this.saturdayNum = saturdayNum;
	}
	public int getSundayNum() {
		return sundayNum;
	}
	public void setSundayNum(int sundayNum) {
		this.sundayNum = sundayNum;
	}
	public int getThursdayNum() {
		return thursdayNum;
	}
	public void setThursdayNum(int thursdayNum) {
		this.thursdayNum = thursdayNum;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getTuesdayNum() {
		return tuesdayNum;
	}
	public void setTuesdayNum(int tuesdayNum) {
		this.tuesdayNum = tuesdayNum;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public int getWednesdayNum() {
		return wednesdayNum;
	}
	public void setWednesdayNum(int wednesdayNum) {
		this.wednesdayNum = wednesdayNum;
	}
}
