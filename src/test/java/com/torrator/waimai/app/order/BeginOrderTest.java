/*
 * Covers the nearby-shop list in BeginOrderActivity: loading, more pages, opening a shop, search,
 * changing location, and the side menu's type filter, sort and recommended dishes. The static
 * helpers are shared with other tests. rows() counts shops without header and footer, and row()
 * lays the list out so every row exists, then finds one by text. tap() clicks a row as a list
 * item, find() searches a view tree for a text, and sent() counts stub requests on a path.
 */
package com.torrator.waimai.app.order;

import static com.torrator.waimai.app.orderinfo.OrderInfoTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.food.FoodActivity;
import com.torrator.waimai.app.orderdetail.OfficeActivity;
import com.torrator.waimai.app.orderinfo.OrderInfoActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import stubserver.StubServers;

public class BeginOrderTest extends JobTest {
	@Test
	public void nearbyListLoadsMoreAndOpensShop() throws Exception {
		located();
		BeginOrderActivity a = open(BeginOrderActivity.class, new Intent().putExtra("stype", "全部"));
		ListView lv = a.findViewById(R.id.lv_res_begin_order);
		waitFor(() -> rows(lv) == 15);
		// The "全部" type is sent as "0".
		assertEquals("0", last("/app/shop.ld").get("type"));
		ImageView logo = row(lv, "好味快餐").findViewById(R.id.iv_logo_item_lv_begin_order);
		waitFor(() -> logo.getDrawable() instanceof RoundedDrawable); // the server's logo, not the stub picture
		last("/shop/logo/shop.png");
		row(lv, "加载更多").performClick();
		waitFor(() -> rows(lv) == 17);
		// The second page starts after the 15 rows already shown, and with no more shops the
		// load-more footer is removed.
		assertEquals("15", last("/app/shop.ld").get("startpos"));
		assertEquals(0, lv.getFooterViewsCount());
		tap(lv, "好味快餐");
		assertEquals(FoodActivity.class.getName(), started(a));
		assertEquals("好味快餐", AppContext.getInstance().getRestaurant().getShopname());
		row(lv, "搜索").performClick();
		assertEquals(SearchActivity.class.getName(), started(a));
		find(a.getWindow().getDecorView(), "切换").performClick();
		Intent office = shadowOf(a).getNextStartedActivity();
		assertEquals(OfficeActivity.class.getName(), office.getComponent().getClassName());
		// The office screen returns the new place and the list reloads with it; "39.9050" is sent
		// as "39.905".
		shadowOf(a).receiveResult(office, Activity.RESULT_OK, new Intent().putExtra("longitude", "116.2990")
				.putExtra("latitude", "39.9050").putExtra("address", "北方大学"));
		waitFor(() -> "39.905".equals(last("/app/shop.ld").get("latitude")) && rows(lv) > 0);
		assertTrue(texts(a).contains("北方大学"));
	}

	@Test
	public void sideMenuFiltersTypesSortsAndRecommends() throws Exception {
		located();
		BeginOrderActivity a = open(BeginOrderActivity.class, new Intent().putExtra("itype", 1));
		ListView lv = a.findViewById(R.id.lv_res_begin_order), types = a.findViewById(R.id.type_choose),
				rec = a.findViewById(R.id.shop_recommend);
		waitFor(() -> types.getCount() == 4 && rec.getCount() == 5 && rows(lv) == 7);
		// Opened with itype 1, the first load asks for type "1".
		assertEquals("1", last("/app/shop.ld").get("type"));
		a.findViewById(R.id.view_title_right_btn).performClick();
		assertTrue(types.isShown());
		tap(types, "粉面");
		tap((ListView) a.findViewById(R.id.type_sort), "销量");
		find(rec.getRootView(), "确定").performClick();
		assertFalse(types.isShown());
		waitFor(() -> rows(lv) == 12);
		// The chosen 粉面 is joined to the starting type as "1#3" and sent to the v2 endpoint with
		// sort "1" for 销量; the title lists both types.
		assertEquals("1#3", last("/app/shop/v2.ld").get("type"));
		assertEquals("1", last("/app/shop/v2.ld").get("sort"));
		assertEquals("附近餐厅 · 快餐 · 粉面", ((TextView) a.findViewById(R.id.view_title_title_tv)).getText().toString());
		// all types by sales, then more of that list: a sort chosen without 确定 waits for it
		a.findViewById(R.id.view_title_right_btn).performClick();
		tap(types, "全部");
		find(rec.getRootView(), "确定").performClick();
		waitFor(() -> rows(lv) == 15);
		tap((ListView) a.findViewById(R.id.type_sort), "星级");
		row(lv, "加载更多").performClick();
		waitFor(() -> rows(lv) == 17);
		Map<String, String> more = last("/app/shop/v2.ld");
		// Load more keeps the sort from the last 确定 ("1") rather than 星级, which was only tapped,
		// and starts at 15.
		assertEquals("0 15 1", more.get("type") + " " + more.get("startpos") + " " + more.get("sort"));
		Set<Integer> shops = new HashSet<Integer>();
		for (int i = 0; i < 17; i++)
			shops.add(((Restaurant) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i)).getId());
		// 17 distinct ids show the second page repeats no shop from the first.
		assertEquals(17, shops.size());
		// each recommended dish is ordered at its one price
		for (int i = 2; i < 5; i++) {
			rec.performItemClick(null, i, i);
			OrderInfoActivity check = (OrderInfoActivity) next(a);
			// The recommended dish becomes the order's entry under key "0", shown with quantity 1.
			Food f = AppContext.getInstance().getMyOrder().get("0").getFond();
			assertTrue(shown(check.findViewById(R.id.lv_myorder)).contains(f.getFoodname() + " | ￥ " + f.getPrice() + " | - | 1 | + | "));
		}
		// a new visit shows the sort it sends: distance
		ListView sorts = open(BeginOrderActivity.class, new Intent()).findViewById(R.id.type_sort);
		for (int i = 0; i < 4; i++)
			assertEquals(i == 2, sorts.getAdapter().getView(i, null, sorts).findViewById(R.id.icon_checked).getVisibility() == View.VISIBLE);
	}

	public static int rows(ListView lv) {
		// The list's adapter wraps header and footer views, so the inner adapter gives just the
		// shops.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	public static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	public static View find(View v, String text) {
		// Depth-first search: the view itself is checked before its children, and null is returned
		// when nothing matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** lays the list out tall enough for every row and gives the row that shows text */
	public static View row(ListView lv, String text) {
		// A ListView makes child views only for rows that fit, so an exact 9000-pixel height makes
		// every row a child, header and footer included.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 9000);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text) != null)
				return lv.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	public static View tap(ListView lv, String text) {
		View r = row(lv, text);
		// The position comes from the laid-out child, so header rows are counted in it.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		return r;
	}

	/** how many requests the server received on path */
	public static int sent(String path) {
		int n = 0;
		// The request list is locked while it is counted, since the stub server shares it.
		synchronized (StubServers.requests()) {
			for (Map<String, String> q : StubServers.requests())
				n += path.equals(q.get("path")) ? 1 : 0;
		}
		return n;
	}

}
