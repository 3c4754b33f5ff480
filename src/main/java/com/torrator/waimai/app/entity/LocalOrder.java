/*
 * Serializable bean for one order record: identifiers, customer contact data, order text, an int
 * state, shop fields, a charge string and four time strings. All values, including the times and
 * the charge, are kept as raw text with no parsing or checks. loadLocalOrder builds a full
 * instance in one call, while the setters allow field-by-field filling.
 */
package com.torrator.waimai.app.entity;

import java.io.Serializable;

/**
 * 本地订单表
 * 
 */
public class LocalOrder implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable as long as the field layout stays
	 * compatible; change it if fields are removed or retyped.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Never set by loadLocalOrder, so orders built there keep id 0 until setId is called.
	 */
	private int id;

	private String orderid;
	
	private String shopphone;

	private String username;

	private String userphone;

	private String address;

	private String remark;

	private String orderinfo;

	/**
	 * Plain int with no range check; the class itself gives no meaning to particular values.
	 */
	private int state;

	private int shopId;
	
	private String why;
	
	/**
	 * Held as text, not a number, so callers must parse it before any arithmetic.
	 */
	private String totalCharge;

	/**
	 * The four time fields are stored as given, with no format or ordering enforced between them.
	 */
	private String starttime;

	private String respontime;

	private String doingtime;

	private String successtime;

	private String uniqueid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderinfo() {
		return orderinfo;
	}

	public void setOrderinfo(String orderinfo) {
		this.orderinfo = orderinfo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getRespontime() {
		return respontime;
	}

	public void setRespontime(String respontime) {
		this.respontime = respontime;
	}

	public String getDoingtime() {
		return doingtime;
	}

	public void setDoingtime(String doingtime) {
		this.doingtime = doingtime;
	}

	public String getSuccesstime() {
		return successtime;
	}

	public void setSuccesstime(String successtime) {
		this.successtime = successtime;
	}

	public String getUniqueid() {
		return uniqueid;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getWhy() {
		return why;
	}
	

	public String getShopphone() {
		return shopphone;
	}

	public void setShopphone(String shopphone) {
		this.shopphone = shopphone;
	}

	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setWhy(String why) {
		this.why = why;
	}

	public String getTotalCharge() {
		return totalCharge;
	}

	public void setTotalCharge(String totalCharge) {
		this.totalCharge = totalCharge;
	}

	/**
	 * Copies every argument into a new instance through its setter and returns it; nothing is
	 * checked, so null strings stay null. The argument order differs from the field order: shopid,
	 * shopphone, why and totalCharge come last. Many adjacent arguments are Strings, so callers
	 * must match this signature exactly or values land silently in the wrong fields.
	 */
	public static LocalOrder loadLocalOrder(String orderid, String username,
			String userphone, String address, String remark, String orderinfo,
			int state, String starttime, String respontime, String doingtime,
			String successtime, String uniqueid, int shopid,String shopphone,String why,String totalCharge) {
		LocalOrder theOrder = new LocalOrder();
		theOrder.setOrderid(orderid);
		theOrder.setUsername(username);
		theOrder.setUserphone(userphone);
		theOrder.setAddress(address);
		theOrder.setRemark(remark);
		theOrder.setOrderinfo(orderinfo);
		theOrder.setState(state);
		theOrder.setStarttime(starttime);
		theOrder.setRespontime(respontime);
		theOrder.setDoingtime(doingtime);
		theOrder.setSuccesstime(successtime);
		theOrder.setUniqueid(uniqueid);
		theOrder.setShopId(shopid);
		theOrder.setShopphone(shopphone);
		theOrder.setWhy(why);
		theOrder.setTotalCharge(totalCharge);
		return theOrder;
	}
}
