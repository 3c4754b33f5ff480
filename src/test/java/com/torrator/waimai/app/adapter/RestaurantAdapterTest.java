/*
 * Checks how RestaurantAdapter fills one row. Without a minimum-order text, the distance band goes
 * into the limit field; with one, the band moves to the distance field. Outside opening hours or
 * when offline, the row shows the closed badge, and its distance field gives the reason.
 */
package com.torrator.waimai.app.adapter;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.entity.Restaurant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RestaurantAdapterTest extends JobTest {
	@Test
	public void distanceBands() {
		// Each band includes its upper bound: 500 m is 500米内, 501 m is 1公里内, 1001 m is 1.5公里内 and
		// 1501 m is 2公里内.
		double[] d = { 500, 501, 1000, 1001, 1500, 1501 };
		String[] band = { "500米内", "1公里内", "1公里内", "1.5公里内", "1.5公里内", "2公里内" };
		for (int i = 0; i < d.length; i++)
			assertEquals("距离：" + band[i], text(row(d[i], null, "", true), R.id.tv_limit_item_lv_begin_order));
		// With a limit text, the limit fills its own field and the band moves to the distance
		// field.
		View limited = row(800, "满15元起送", "", true);
		assertEquals("满15元起送", text(limited, R.id.tv_limit_item_lv_begin_order));
		assertEquals("距离：1公里内", text(limited, R.id.tv_distance_item_lv_begin_order));
	}

	@Test
	public void closedAndOfflineBadges() {
		View open = row(100, "满15元起送", "00:00-23:59", true);
		assertEquals(View.GONE, open.findViewById(R.id.iv_no_time_item_lv_begin_order).getVisibility());
		// 23:59-00:00 counts as closed; 00:00-23:59 counts as open.
		View closed = row(100, "满15元起送", "23:59-00:00", true);
		assertEquals(View.VISIBLE, closed.findViewById(R.id.iv_no_time_item_lv_begin_order).getVisibility());
		assertEquals("不在送餐时间", text(closed, R.id.tv_distance_item_lv_begin_order));
		// Offline shows its own reason in place of the closed one.
		View offline = row(100, "满15元起送", "23:59-00:00", false);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.iv_no_time_item_lv_begin_order).getVisibility());
		assertEquals("餐厅不在线", text(offline, R.id.tv_distance_item_lv_begin_order));
	}

	/**
	 * Builds one restaurant, wraps it in a one-item adapter and makes row 0 with no recycled view
	 * and no parent.
	 */
	static View row(double distance, String limit, String opentime, boolean online) {
		Restaurant r = new Restaurant();
		r.setDistance(distance);
		r.setLimit(limit);
		r.setOpentime(opentime);
		r.setIsonline(online);
		List<Restaurant> l = new ArrayList<Restaurant>();
		l.add(r);
		return new RestaurantAdapter(RuntimeEnvironment.getApplication(), l).getView(0, null, null);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
