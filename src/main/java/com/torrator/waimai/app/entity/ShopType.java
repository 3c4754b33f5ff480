/*
 * Holds one shop type name, which ShopTypeAdapter shows.
 */
package com.torrator.waimai.app.entity;

public class ShopType {
	private String typename;

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
