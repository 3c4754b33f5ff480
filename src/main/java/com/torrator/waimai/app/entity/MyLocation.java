/*
 * Holds a located address with longitude, latitude and accuracy, and can format the two
 * coordinates as one string.
 */
package com.torrator.waimai.app.entity;

public class MyLocation {
	private String address;
	private double longitude;
	private double latitude;
	private float accuracy;

	// 经度&纬度
	public String lltoString() {
		return longitude + "&" + latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
}
