/*
 * Follows a menu opened from the restaurant list. FoodActivity loads shop 1's food in pages of 15
 * and reloads by category through a broadcast or its type list. It stores a favourite on long
 * press and lets the user pick dishes and sizes, which land in AppContext's order on going on.
 * picked reads them back as a sorted set of name and price, so tapping order does not matter.
 * Helpers such as rows, row, tap and find are static imports from BeginOrderTest.
 */
package com.torrator.waimai.app.food;

import static com.torrator.waimai.app.order.BeginOrderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.Favorite;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.order.BeginOrderActivity;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;

import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FoodTest extends JobTest {
	@Test
	public void menuPicksUnitsFavouritesAndGoesOn() throws Exception {
		located();
		BeginOrderActivity b = open(BeginOrderActivity.class, new Intent().putExtra("stype", "快餐"));
		ListView shops = b.findViewById(R.id.lv_res_begin_order);
		waitFor(() -> rows(shops) > 0);
		tap(shops, "好味快餐");
		FoodActivity a = (FoodActivity) next(b);
		ListView lv = a.findViewById(R.id.lv_menu_menu);
		// The first page gives 15 rows for shop 1; load more asks from startpos 15 and brings the
		// count to 17.
		waitFor(() -> rows(lv) == 15);
		assertEquals("1", last("/app/food.ld").get("shopid"));
		row(lv, "加载更多").performClick();
		waitFor(() -> rows(lv) == 17);
		assertEquals("15", last("/app/food.ld").get("startpos"));
		// a reload after load more starts the row marks afresh
		a.sendBroadcast(new Intent("com.torrator.waimai.popopmenu").putExtra("type", "全部"));
		waitFor(() -> rows(lv) == 15);
		assertEquals(15, FoodActivity.mSelTags.size());

		View r = row(lv, "宫保鸡丁饭");
		// A long press on a row saves that food, with its shop, as a favourite.
		lv.getOnItemLongClickListener().onItemLongClick(lv, r, lv.getPositionForView(r), 0);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		Favorite fav = DBUtil.getFav(a).get(0);
		assertEquals("宫保鸡丁饭", fav.getFood().getFoodname());
		assertEquals("好味快餐", fav.getRes().getShopname());

		// A plain dish is picked by one tap. A dish with sizes shows its choices, and picking
		// 大份(￥18) marks the row and sets its price to 18.
		tap(lv, "宫保鸡丁饭");
		View fish = tap(lv, "鱼香肉丝饭");
		find(fish, "大份(￥18)").performClick();
		assertEquals("(已选择了大份)", ((TextView) fish.findViewById(R.id.tv_choose_what_menu)).getText().toString());
		a.findViewById(R.id.layout_next).performClick();
		assertEquals(OrderInfoActivity.class.getName(), started(a));
		assertEquals("[宫保鸡丁饭 15, 鱼香肉丝饭(大份) 18]", picked());

		// The search row opens the search screen for this shop.
		row(lv, "搜索").performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchFoodActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("1", search.getStringExtra("shopid"));

		// The right title button shows the type list. Choosing 汤饮 hides the list, reloads 3 rows
		// of that type and adds the type to the title.
		a.findViewById(R.id.btn_title_right_food).performClick();
		ListView types = a.findViewById(R.id.type_choose);
		assertTrue(types.isShown());
		tap(types, "汤饮");
		assertFalse(types.isShown());
		waitFor(() -> rows(lv) == 3);
		assertEquals("汤饮", last("/app/food.ld").get("type"));
		assertEquals("好味快餐 · 汤饮", ((TextView) a.findViewById(R.id.tv_title_food)).getText().toString());
		// back from another screen, the list goes on in its category
		ReflectionHelpers.callInstanceMethod(a, "onPause");
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		a.btnLoadMore(null);
		waitFor(() -> "3".equals(last("/app/food.ld").get("startpos")));
		assertEquals("汤饮", last("/app/food.ld").get("type"));
		assertFalse(row(lv, "紫菜蛋花汤").findViewById(R.id.iv_food_checked).isShown());
		// picks in the new category, on the rows that earlier picks had, add to those
		tap(lv, "紫菜蛋花汤");
		View plum = tap(lv, "酸梅汤");
		find(plum, "大杯(￥5)").performClick();
		assertEquals("(已选择了大杯)", ((TextView) plum.findViewById(R.id.tv_choose_what_menu)).getText().toString());
		a.findViewById(R.id.layout_next).performClick();
		assertEquals("[宫保鸡丁饭 15, 紫菜蛋花汤 5, 酸梅汤(大杯) 5, 鱼香肉丝饭(大份) 18]", picked());
	}

	@Test
	public void unknownShopClosesTheMenu() throws Exception {
		// Shop 999 is unknown to the server: the menu finishes and its progress dialog is closed.
		FoodActivity a = open(FoodActivity.class, new Intent().putExtra("shopidfrommain", 999));
		waitFor(a::isFinishing);
		assertFalse(a.progressDialog.isShowing());
	}

	/** the dishes the menu hands on to the order check, with their prices */
	static String picked() {
		// A TreeSet sorts the entries, so the string is the same whatever the order of the map.
		TreeSet<String> picked = new TreeSet<String>();
		for (OrderInfo o : AppContext.getInstance().getMyOrder().values())
			picked.add(o.getFond().getFoodname() + " " + o.getFond().getPrice());
		return picked.toString();
	}
}
