/*
 * Exposes a Restaurant and its OrderInfo list as public fields, without accessors.
 */
package com.torrator.waimai.app.entity;

import java.util.List;

/**
 * 宵夜类
 * 
 */
public class Snack {
	public Restaurant mRestaurant;

	public List<OrderInfo> mFoods;
}
