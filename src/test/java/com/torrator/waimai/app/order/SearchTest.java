/*
 * Drives the shop search screen. Pressing search with an empty key must show a toast and send
 * nothing to the shop search path. The key 面 must be posted and fill the result list with two
 * shops. Tapping one must make it the current restaurant and open the food screen.
 */
package com.torrator.waimai.app.order;

import static com.torrator.waimai.app.order.BeginOrderTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.food.FoodActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends JobTest {
	@Test
	public void keyListsNearbyShopsAndEmptyKeyIsRefused() throws Exception {
		located();
		SearchActivity a = open(SearchActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.lv_rs_search);
		int before = sent("/app/shop/search.ld");
		find(a.getWindow().getDecorView(), "搜索").performClick();
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		// The request count is unchanged, so the empty key is refused before any call is made.
		assertEquals(before, sent("/app/shop/search.ld"));
		((EditText) a.findViewById(R.id.et_key_search)).setText("面");
		find(a.getWindow().getDecorView(), "搜索").performClick();
		waitFor(() -> lv.getCount() > 0);
		assertEquals("面", last("/app/shop/search.ld").get("key"));
		assertEquals(2, lv.getCount());
		row(lv, "兰州拉面");
		tap(lv, "重庆小面");
		assertEquals(FoodActivity.class.getName(), started(a));
		assertEquals("重庆小面", AppContext.getInstance().getRestaurant().getShopname());
	}
}
