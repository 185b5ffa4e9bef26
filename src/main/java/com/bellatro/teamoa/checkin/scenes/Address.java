/*
 * Holds one check-in place as latitude, longitude and address text, with equality over all three.
 * The hash uses only the address text, so equal places always hash alike.
 */
package com.bellatro.teamoa.checkin.scenes;

/**
 * A check-in place. Two places are equal when coordinates and address text match.
 */
public class Address {

	private double lat;
	private double lon;
	private String address;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Address)) {
			return false;
		}
		Address other = (Address) o;
		// Coordinates must match exactly under ==, so 30.5 and 30.5000001 are different places. A
		// null address matches only another null address.
		return lat == other.lat && lon == other.lon
				&& (address == null ? other.address == null : address.equals(other.address));
	}
}
