/*
 * Pairs a Food, held in the fond field, with an int sum; neither is checked.
 */
package com.torrator.waimai.app.entity;

public class OrderInfo {
	
	private Food fond;
	private int sum;
	public Food getFond() {
		return fond;
	}
	public void setFond(Food fond) {
		this.fond = fond;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}

}
