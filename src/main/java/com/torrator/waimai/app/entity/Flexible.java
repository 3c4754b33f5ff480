/*
 * Plain record with flexibletype, shoptype and shopid ints and a pic string. It is read and
 * written only through accessors, and the ints stay 0 until set.
 */
package com.torrator.waimai.app.entity;

public class Flexible {
	private int flexibletype;
	private int shoptype;
	private int shopid;
	private String pic;

	public int getFlexibletype() {
		return flexibletype;
	}

	public void setFlexibletype(int flexibletype) {
		this.flexibletype = flexibletype;
	}

	public int getShoptype() {
		return shoptype;
	}

	public void setShoptype(int shoptype) {
		this.shoptype = shoptype;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
