/*
 * Pages prebuilt views exactly as MyOrderPagerAdapter does, under its own type.
 */
package com.torrator.waimai.app.adapter;

import android.view.View;

import java.util.List;

/**
 * 订单状态页与商家详情页
 */
public class StatesViewAdapter extends MyOrderPagerAdapter {

	public StatesViewAdapter(List<View> views) {
		super(views);
	}
}
