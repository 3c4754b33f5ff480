/*
 * Holds one dish record. Name, price and unit are strings. It also carries a sales count, a type,
 * the owning shop's id and name, a state, a priority, owntype and ischarge. A copy constructor
 * makes an independent entry whose unit and price can be edited without touching the source.
 */
package com.torrator.waimai.app.entity;

public class Food {
	private int id;
	private String foodname;
	/**
	 * Price is kept as text as received, so any sum or comparison must parse it first, which fails
	 * on non-numeric values.
	 */
	private String price;
	private String danwei;
	private int sellsum;
	private int foodtype;
	private int shopid;
	private String shopname;
	private int state;
	private int priority;
	private String owntype;
	private int ischarge;

	/**
	 * Leaves strings null and numbers 0 for the setters to fill.
	 */
	public Food() {
	}

	// 复制一份，单位和价格可以单独修改
	public Food(Food f) {
		id = f.id;
		foodname = f.foodname;
		price = f.price;
		danwei = f.danwei;
		sellsum = f.sellsum;
		foodtype = f.foodtype;
		shopid = f.shopid;
		shopname = f.shopname;
		state = f.state;
		priority = f.priority;
		owntype = f.owntype;
		ischarge = f.ischarge;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFoodname() {
		return foodname;
	}

	public void setFoodname(String foodname) {
		this.foodname = foodname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public int getSellsum() {
		return sellsum;
	}

	public void setSellsum(int sellsum) {
		this.sellsum = sellsum;
	}

	public int getFoodtype() {
		return foodtype;
	}

	public void setFoodtype(int foodtype) {
		this.foodtype = foodtype;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getOwntype() {
		return owntype;
	}

	public void setOwntype(String owntype) {
		this.owntype = owntype;
	}

	public int getIscharge() {
		return ischarge;
	}

	public void setIscharge(int ischarge) {
		this.ischarge = ischarge;
	}
}
