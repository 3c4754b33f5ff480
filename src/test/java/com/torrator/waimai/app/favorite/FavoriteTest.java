/*
 * Fills the favourite and often-ordered tables with data fetched from the stub server, then checks
 * the favourites screen. Both lists show one row, and a favourite row opens the order check with
 * that food. A long press on the often-ordered food, once confirmed, removes it from the list and
 * the database, while the favourite stays.
 */
package com.torrator.waimai.app.favorite;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;
import com.torrator.waimai.app.utils.JsonUtil;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoriteTest extends JobTest {
	static String get(String path) throws Exception {
		// Reads the whole response as one UTF-8 string: the \A delimiter matches only at the start
		// of input, so next() returns everything.
		return new Scanner(new URL(URLs.HOST + path).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void favouritesAndOften() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Restaurant res = JsonUtil.getResFromJson(get("/shop/getResInfoById.ld?shopid=1"));
		List<Food> foods = JsonUtil.getFoodFromJson(get("/food.ld?shopid=1&startpos=0"));
		// The first two foods of shop 1's menu: one becomes a favourite, the other is ordered
		// twice.
		Food f = foods.get(0), o = foods.get(1);
		DBUtil.addFav(c, f, res);
		OrderInfo info = new OrderInfo();
		info.setFond(o);
		info.setSum(2);
		DBUtil.addOftenFoods(c, Collections.singletonList(info), res);
		FavoriteActivity a = open(FavoriteActivity.class, new Intent());
		ViewPager p = a.findViewById(R.id.vp_content_fav);
		// Page 0 of the pager holds the often list and page 1 the favourites.
		ListView often = p.getChildAt(0).findViewById(R.id.lv_often), fav = p.getChildAt(1).findViewById(R.id.lv_fav);
		// Both counts are awaited because the lists may fill after the screen opens.
		waitFor(() -> often.getAdapter().getCount() == 1 && fav.getAdapter().getCount() == 1);
		String row = texts(fav.getAdapter().getView(0, null, fav));
		// A favourite row shows the food name, the shop name and the price, joined by the texts
		// separator.
		assertTrue(row, row.contains(f.getFoodname() + " | 餐厅：好味快餐 | ￥" + f.getPrice()));
		assertTrue(texts(often.getAdapter().getView(0, null, often)).contains(o.getFoodname()));
		fav.performItemClick(null, 0, 0);
		Activity check = next(a);
		assertTrue(check instanceof OrderInfoActivity);
		assertTrue(texts(check), texts(check).contains(f.getFoodname()));
		// The long-press listener is called directly for row 0, then the dialog's positive button
		// confirms.
		often.getOnItemLongClickListener().onItemLongClick(often, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> often.getAdapter().getCount() == 0);
		assertTrue(DBUtil.getOften(c).isEmpty());
		assertEquals(1, DBUtil.getFav(c).size());
	}
}
