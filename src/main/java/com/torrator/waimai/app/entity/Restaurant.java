/*
 * Mutable bean describing one shop: identity and contact strings, type ints, ordering limits and
 * charge settings, location, logo, opening and average times, rank, state, distance, and the
 * mytype and myscore strings. Every field has a plain getter and setter with no validation.
 * Instances may therefore carry nulls, and numeric fields keep their default of 0.
 */
package com.torrator.waimai.app.entity;

public class Restaurant {
	private int id;

	private String shopname;

	private String shopaddress;

	private String shopphone;

	private int shoptype;

	private int foodtype;

	/**
	 * limit, limitmoney and limitsum are strings, not numbers, so any comparison against an order
	 * total needs parsing first and must handle null or non-numeric text.
	 */
	private String limit;

	private String limitmoney;

	private String limitsum;

	/**
	 * Boolean field, so its getter is isIscharge rather than getIscharge; bean-based tools that
	 * map by accessor name will see the property as ischarge.
	 */
	private boolean ischarge;

	/**
	 * startcharge, charge and chargedesc are kept as text like the limits; nothing here ties them
	 * to ischarge.
	 */
	private String startcharge;

	private String charge;

	private String chargedesc;

	private String remark;

	/**
	 * Coordinates are stored as strings and must be parsed before use in any distance calculation.
	 */
	private String longitude;

	private String latitude;

	private String shopimei;

	private String shoplogo;

	private String opentime;

	private String averagetime;

	/**
	 * rank and state are plain ints defaulting to 0, with no range enforced here.
	 */
	private int rank;

	private int state;

	/**
	 * The only double field; the class never derives it from longitude and latitude, so it holds
	 * whatever was last set, 0.0 by default.
	 */
	private double distance;

	private String mytype;

	private String myscore;

	/**
	 * Defaults to false until setIsonline is called; the accessor is isIsonline per the boolean
	 * getter convention.
	 */
	private boolean isonline;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}

	public String getShopphone() {
		return shopphone;
	}

	public void setShopphone(String shopphone) {
		this.shopphone = shopphone;
	}

	public int getShoptype() {
		return shoptype;
	}

	public void setShoptype(int shoptype) {
		this.shoptype = shoptype;
	}

	public int getFoodtype() {
		return foodtype;
	}

	public void setFoodtype(int foodtype) {
		this.foodtype = foodtype;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getLimitmoney() {
		return limitmoney;
	}

	public void setLimitmoney(String limitmoney) {
		this.limitmoney = limitmoney;
	}

	public String getLimitsum() {
		return limitsum;
	}

	public void setLimitsum(String limitsum) {
		this.limitsum = limitsum;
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

	public String getShopimei() {
		return shopimei;
	}

	public void setShopimei(String shopimei) {
		this.shopimei = shopimei;
	}

	public String getShoplogo() {
		return shoplogo;
	}

	public void setShoplogo(String shoplogo) {
		this.shoplogo = shoplogo;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getAveragetime() {
		return averagetime;
	}

	public void setAveragetime(String averagetime) {
		this.averagetime = averagetime;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getMytype() {
		return mytype;
	}

	public void setMytype(String mytype) {
		this.mytype = mytype;
	}

	public boolean isIsonline() {
		return isonline;
	}

	public void setIsonline(boolean isonline) {
		this.isonline = isonline;
	}

	public boolean isIscharge() {
		return ischarge;
	}

	public void setIscharge(boolean ischarge) {
		this.ischarge = ischarge;
	}

	public String getStartcharge() {
		return startcharge;
	}

	public void setStartcharge(String startcharge) {
		this.startcharge = startcharge;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getChargedesc() {
		return chargedesc;
	}

	public void setChargedesc(String chargedesc) {
		this.chargedesc = chargedesc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMyscore() {
		return myscore;
	}

	public void setMyscore(String myscore) {
		this.myscore = myscore;
	}

}
