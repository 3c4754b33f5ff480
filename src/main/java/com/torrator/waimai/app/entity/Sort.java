/*
 * Record pairing a name with an int imageid, which default to null and 0 until set.
 */
package com.torrator.waimai.app.entity;

public class Sort {
	private String name;
	private int imageid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageid() {
		return imageid;
	}

	public void setImageid(int imageid) {
		this.imageid = imageid;
	}
}
