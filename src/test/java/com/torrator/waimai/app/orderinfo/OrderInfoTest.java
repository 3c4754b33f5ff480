/*
 * Tests the order check screen that sits between the menu and the order form. order() loads a shop
 * and a basket from the stub server into AppContext, as the menu would, so each case starts from a
 * known basket. The screen then lists the lines, delivery fee and total, and keeps the shop's
 * minimum and add-on rules. It shows the ordering ways that suit the shop and passes food and fee
 * totals on to the detail screen. next() sums up one attempt as either the class of the screen
 * started or the latest toast.
 */
package com.torrator.waimai.app.orderinfo;

import static com.torrator.waimai.app.order.BeginOrderTest.*;
import static com.torrator.waimai.app.orderdetail.OrderDetailTest.submit;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.orderdetail.OrderDetailActivity;
import com.torrator.waimai.app.utils.JsonUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderInfoTest extends JobTest {
	@Test
	public void countsChangeTotalsAndGoOnToDetails() throws Exception {
		order(1, "宫保鸡丁饭", 1, "加米饭", 1);
		OrderInfoActivity a = open(OrderInfoActivity.class, new Intent());
		ListView lv = a.findViewById(R.id.lv_myorder);
		assertTrue(texts(a).contains("起送条件：满15元起送"));
		// one chargeable dish: the fee is raised to the shop's least charge
		assertTrue(shown(lv).contains("配送费 | ￥2.0 | *每份加收1元配送费 | 合计 | 2份 | ￥18.0"));
		row(lv, "宫保鸡丁饭").findViewById(R.id.btn_add).performClick();
		row(lv, "宫保鸡丁饭").findViewById(R.id.btn_add).performClick();
		row(lv, "加米饭").findViewById(R.id.btn_reduce).performClick();
		// After two adds and removing the add-on, food is 3 × 15 = 45. The fee is 3 × 1 = 3, now
		// above the least charge of 2, so the total is 48.0.
		assertTrue(shown(lv).contains("宫保鸡丁饭 | ￥ 15 | - | 3 | + | 配送费 | ￥3.0 | *每份加收1元配送费 | 合计 | 3份 | ￥48.0"));
		a.findViewById(R.id.layout_next_orderinfo).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), it.getComponent().getClassName());
		// totalmoney is the food alone, 45.0, and the fee goes separately as totalcharge.
		assertEquals(45.0, it.getDoubleExtra("totalmoney", 0), 0);
		assertEquals(3.0, it.getDoubleExtra("totalcharge", 0), 0);
		// the removed line is neither posted, saved nor counted as often ordered
		OrderDetailActivity d = open(OrderDetailActivity.class, it);
		submit(d, "王五", "13912340021", "北方大学2号楼");
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		String posted = last("/app/order.ld").get("orderinfo");
		assertTrue(posted, posted.contains("宫保鸡丁饭") && !posted.contains("加米饭"));
		assertEquals(posted, DBUtil.getDoingOrders(d).get(0).getOrderinfo());
		waitFor(() -> DBUtil.getOften(d).size() > 0);
		assertEquals(1, DBUtil.getOften(d).size());
	}

	@Test
	public void minimumAndAddOnChecks() throws Exception {
		// Shop 1 needs 15 yuan. One 可乐 at 3 falls short, while five make exactly 15 and pass.
		// Fifteen add-on lines are refused whatever they cost, because the check is on the kind of
		// dish.
		assertEquals("未达到起送条件", next(1, R.id.layout_next_orderinfo, "可乐", 1));
		assertEquals(OrderDetailActivity.class.getName(), next(1, R.id.layout_next_orderinfo, "可乐", 5));
		assertEquals("所有内容都为加菜类，不能生成订单", next(1, R.id.layout_next_orderinfo, "加米饭", 15));
		// shop 4: 20 yuan or 3 items
		assertEquals("未达到起送条件", next(4, R.id.btn_call_online_orderinfo, "可乐", 2));
		assertEquals(OrderDetailActivity.class.getName(), next(4, R.id.btn_call_online_orderinfo, "可乐", 3));
		assertEquals("餐厅不在线", next(17, R.id.layout_next_orderinfo, "烤肉饭", 1));
	}

	@Test
	public void waysByShopTypeAndNoDeliveryFee() throws Exception {
		order(6, "西瓜汁", 2);
		OrderInfoActivity a = open(OrderInfoActivity.class, new Intent());
		// This shop's list has no fee line, only the dish and the total, 2 × 10 = 20.0.
		assertTrue(shown(a.findViewById(R.id.lv_myorder)).endsWith("西瓜汁 | ￥ 10 | - | 2 | + | 合计 | 2份 | ￥20.0 | "));
		// The next button is hidden here, so ordering goes through the call way, which must dial
		// the shop's number.
		assertFalse(a.findViewById(R.id.layout_next_orderinfo).isShown());
		a.findViewById(R.id.btn_call_way_orderinfo).performClick();
		assertEquals("tel:010-62000006", shadowOf(a).getNextStartedActivity().getDataString());
		order(8, "重庆小面", 1);
		a = open(OrderInfoActivity.class, new Intent());
		// Shop 8 hides the two-way layout and offers only the phone row.
		assertFalse(a.findViewById(R.id.layout_twoway_orderinfo).isShown());
		a.findViewById(R.id.layout_phone_only_orderinfo).performClick();
		assertEquals("tel:010-62000008", shadowOf(a).getNextStartedActivity().getDataString());
		// staff delivery only: no fee, not even the least charge
		order(1, "可乐", 5);
		// The flag is changed on the only basket line before the screen opens, so the fee is
		// computed from it. Five cokes total 15.0 with a fee of 0, not the least charge of 2.
		AppContext.getInstance().getMyOrder().values().iterator().next().getFond().setIscharge(2);
		a = open(OrderInfoActivity.class, new Intent());
		assertTrue(shown(a.findViewById(R.id.lv_myorder)).endsWith("合计 | 5份 | ￥15.0 | "));
		a.findViewById(R.id.layout_next_orderinfo).performClick();
		assertEquals(0.0, shadowOf(a).getNextStartedActivity().getDoubleExtra("totalcharge", -1), 0);
	}

	/** opens the check for this order, presses the way and tells the screen started or the message */
	static String next(int shop, int way, String dish, int count) throws Exception {
		order(shop, dish, count);
		OrderInfoActivity a = open(OrderInfoActivity.class, new Intent());
		// Clears toasts left by earlier calls. Without this, a click that starts no screen and
		// shows no toast would return a stale message.
		ShadowToast.reset();
		a.findViewById(way).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		return it != null ? it.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
	}

	public static String shown(ListView lv) {
		// Runs pending main-looper work so the list reflects the latest button clicks before its
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		row(lv, "合计");
		return texts(lv);
	}

	public static String get(String path) throws Exception {
		// Reads the whole response body from the stub host as UTF-8 text.
		return new String(new URL(URLs.HOST + path).openStream().readAllBytes(), "UTF-8");
	}

	/** the shop and the order as the menu hands them on: dish names and counts */
	public static void order(int shop, Object... dishes) throws Exception {
		// dishes alternate a food name and an Integer count. Any other type for a count fails the
		// cast on 245.
		AppContext.getInstance().setRestaurant(JsonUtil.getResFromJson(get("/shop/getResInfoById.ld?shopid=" + shop)));
		Map<String, OrderInfo> m = new HashMap<String, OrderInfo>();
		// Each name is searched URL-encoded, and only foods whose name matches exactly are kept.
		// The map key is the pair's index as text (0, 2, 4…), so two exact matches for one name
		// collapse to the last one. A name with no match adds no line.
		for (int i = 0; i < dishes.length; i += 2)
			for (Food f : JsonUtil.getFoodFromJson(get("/food/search.ld?key=" + URLEncoder.encode((String) dishes[i], "UTF-8"))))
				if (f.getFoodname().equals(dishes[i])) {
					OrderInfo o = new OrderInfo();
					o.setFond(f);
					o.setSum((Integer) dishes[i + 1]);
					m.put(i + "", o);
				}
		AppContext.getInstance().setMyOrder(m);
	}
}
