/*
 * Couples one Restaurant with one Food as a mutable pair; both default to null.
 */
package com.torrator.waimai.app.entity;

public class Shake {
	private Restaurant res;
	private Food food;

	public Food getFood() {
		return food;
	}

	public void setFood(Food food) {
		this.food = food;
	}

	public Restaurant getRes() {
		return res;
	}

	public void setRes(Restaurant res) {
		this.res = res;
	}
}
