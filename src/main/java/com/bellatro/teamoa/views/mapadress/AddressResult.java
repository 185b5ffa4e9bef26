package com.bellatro.teamoa.views.mapadress;

import java.io.Serializable;

/**
 * A place offered on the map screen: address text, place name, coordinates and whether it is the
 * chosen one.
 */
public class AddressResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address;
	private String name;
	private double lat;
	private double lon;
	private boolean checked;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
