/*
 * Holds shared string constants: four numeric-looking codes and IS_FIRST, which is a word rather
 * than a code.
 */
package com.torrator.waimai.app.entity;

public class ResponseMsg {
	
	/**
	 * 提交订单成功
	 */
	public static final String SUBMIT_SUCCESS = "200";
	
	/**
	 * 提交订单失败
	 */
	public static final String SUBMIT_FAIL = "222";
	
	/**
	 * 没有找到响应数据
	 */
	public static final String NO_DATA = "404";
	
	/**
	 * 订单加锁
	 */
	public static final String IS_LOCK = "900";
	
	/**
	 * 是否是第一次启动到该页面
	 */
	public static final String IS_FIRST = "isfirst";

}
