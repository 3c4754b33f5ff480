/*
 * Plain bean pairing a Food with a Restaurant and an addtime string; nothing is validated, so any
 * field may be null.
 */
package com.torrator.waimai.app.entity;

public class Favorite {
	
	private Food food;
	private Restaurant res;
	private String addtime;
	public Food getFood() {
		return food;
	}
	public void setFood(Food food) {
		this.food = food;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public Restaurant getRes() {
		return res;
	}
	public void setRes(Restaurant res) {
		this.res = res;
	}

}
