package com.bellatro.teamoa.index.scenes;

/**
 * One stage of the team funnel as the server sends it: state code, name, count and money total.
 */
public class TeamBiz {

	private int code;
	private String name;
	private int num;
	private String total;

	public TeamBiz(int code, String name, int num, String total) {
		this.code = code;
		this.name = name;
		this.num = num;
		this.total = total;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public String getTotal() {
		return total;
	}
}
