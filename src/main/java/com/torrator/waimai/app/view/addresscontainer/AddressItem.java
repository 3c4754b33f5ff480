/*
 * Holds one saved address with its row id, its text and whether it is the default; only the
 * default flag can change after construction.
 */
package com.torrator.waimai.app.view.addresscontainer;

/**
 * 常用地址项
 */
public class AddressItem {
	private int id;
	private String address;
	private boolean isDefault;

	public AddressItem(int id, String address, boolean isDefault) {
		this.id = id;
		this.address = address;
		this.isDefault = isDefault;
	}

	public int getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
