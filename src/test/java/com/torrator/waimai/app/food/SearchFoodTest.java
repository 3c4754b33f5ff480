/*
 * Drives a dish search within one shop. Restaurant 1 is set in AppContext and passed as "shopid",
 * then two keyword searches run. Dishes are picked from each result list; multi-unit dishes are
 * picked by tapping a unit such as "大杯(￥5)" inside the returned row. The next step must then open
 * OrderInfoActivity carrying all four picks.
 */
package com.torrator.waimai.app.food;

import static com.torrator.waimai.app.order.BeginOrderTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;

import org.junit.Test;

public class SearchFoodTest extends JobTest {
	@Test
	public void keyListsDishesOfTheShopToChoose() throws Exception {
		Restaurant shop = new Restaurant();
		shop.setId(1);
		AppContext.getInstance().setRestaurant(shop);
		SearchFoodActivity a = open(SearchFoodActivity.class, new Intent().putExtra("shopid", "1"));
		ListView lv = a.findViewById(R.id.lv_rs_search);
		((EditText) a.findViewById(R.id.et_key_search)).setText("汤");
		find(a.getWindow().getDecorView(), "搜索").performClick();
		// The search reply arrives asynchronously, so the list is polled until rows appear before
		// the request's shopid and the two hits are checked.
		waitFor(() -> lv.getCount() > 0);
		assertEquals("1", last("/app/food/search.ld").get("shopid"));
		assertEquals(2, lv.getCount());
		tap(lv, "紫菜蛋花汤");
		find(tap(lv, "酸梅汤"), "大杯(￥5)").performClick();
		// a second search: its picks on the same rows add to the first ones
		((EditText) a.findViewById(R.id.et_key_search)).setText("饭");
		find(a.getWindow().getDecorView(), "搜索").performClick();
		// The first search left two rows, so a count above two is what shows the "饭" results have
		// replaced them.
		waitFor(() -> lv.getCount() > 2);
		tap(lv, "宫保鸡丁饭");
		find(tap(lv, "鱼香肉丝饭"), "大份(￥18)").performClick();
		a.findViewById(R.id.layout_next).performClick();
		assertEquals(OrderInfoActivity.class.getName(), started(a));
		assertEquals("[宫保鸡丁饭 15, 紫菜蛋花汤 5, 酸梅汤(大杯) 5, 鱼香肉丝饭(大份) 18]", FoodTest.picked());
	}
}
