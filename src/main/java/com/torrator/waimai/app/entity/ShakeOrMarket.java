/*
 * Record of a shop type and a picture path, where shoptype is a String here, unlike Flexible's
 * int.
 */
package com.torrator.waimai.app.entity;

public class ShakeOrMarket {
	private String shoptype;
	private String pic;

	public String getShoptype() {
		return shoptype;
	}

	public void setShoptype(String shoptype) {
		this.shoptype = shoptype;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
