/*
 * Record of an office name, an int type and coordinates. The coordinates are kept as strings,
 * unlike MyLocation's doubles, so numeric use needs Double.parseDouble first.
 */
package com.torrator.waimai.app.entity;

public class Office {
	private String officename;
	private int type;
	private String longitude;
	private String latitude;

	public String getOfficename() {
		return officename;
	}

	public void setOfficename(String officename) {
		this.officename = officename;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
