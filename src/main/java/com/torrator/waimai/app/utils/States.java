/*
 * Integer codes for order status; the negative values mark orders that no shop took or that
 * customer service cancelled.
 */
package com.torrator.waimai.app.utils;

public class States {

	public static final int ORDER_SUBMIT_OK = 0;  //订单等待商家响应
	public static final int ORDER_SHOP_OK = 1;  // 商家抢单
	public static final int ORDER_DOING = 2; //配送中订单
	public static final int ORDER_FINISH = 3; //订单已完成
	public static final int ORDER_SHOP_NO = -1; // 没有商家可以接单
	public static final int KEFU_CANCEL = -5; // 客服取消订单	
	
}
