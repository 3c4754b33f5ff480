/*
 * Covers late-night ordering, where dishes of several shops share one cart. menu() opens
 * NightSnackActivity once a location is set, and pick() builds a row and clicks it so its unit
 * buttons can be pressed. search() runs a keyword search, and fill() types the contact form. Picks
 * are grouped by shop on the info screen, and submitting makes one order per shop, saved locally
 * and shown in MyOrderActivity.
 */
package com.torrator.waimai.app.nightsnack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.myorder.MyOrderActivity;
import com.torrator.waimai.app.nightsnackorderdetail.NightSnackOrderDetailActivity;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

public class NightSnackTest extends JobTest {
	@Test
	public void multiUnitDishOrderedOnePerShop() throws Exception {
		NightSnackActivity a = menu();
		ListView lv = (ListView) a.findViewById(R.id.lv_menu_menu);
		View row = pick(lv, 1);
		// The second unit button switches the pick to the 10-skewer unit, shown at once on the
		// same row.
		row.findViewById(R.id.btn_type_two_food).performClick();
		assertEquals("(已选择了10串)", ((TextView) row.findViewById(R.id.tv_choose_what_menu)).getText().toString());
		pick(lv, 2);
		pick(lv, 5);
		a.findViewById(R.id.layout_next).performClick();
		Activity info = next(a);
		ViewGroup shops = (ViewGroup) info.findViewById(R.id.nightsnackorderinforootlayout);
		// The info screen fills asynchronously with one child group per shop, here shops 51 and
		// 52.
		waitFor(() -> shops.getChildCount() == 2);
		String t = texts(info);
		for (String shown : new String[] { "餐厅：深夜烧烤", "烤羊肉串(10串) | ￥ 25", "烤鸡翅 | ￥ 8", "2份 | ￥34.0", "餐厅：老王粥铺", "皮蛋瘦肉粥 | ￥ 8", "￥8.5" })
			assertTrue(t, t.contains(shown));
		info.findViewById(R.id.layout_next_orderinfo).performClick();
		Activity d = next(info);
		fill(d, "李雷", "13700000017", "夜市路9号");
		tap(d.getWindow().getDecorView(), "提交订单");
		waitFor(d::isFinishing);
		assertEquals(MyOrderActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// Only unfinished orders are read back: two of them, one per shop.
		List<LocalOrder> orders = DBUtil.getDoingOrders(d);
		assertEquals(2, orders.size());
		int shopIds = 0;
		for (LocalOrder o : orders) {
			assertNotNull(o.getOrderid());
			String f = o.getOrderinfo();
			shopIds += o.getShopId();
			assertEquals(f, o.getShopId() == 51, f.contains("烤羊肉串(10串)") && f.contains("烤鸡翅") && !f.contains("粥"));
		}
		// The id sum shows both shops got an order, alongside the per-order dish check above.
		assertEquals(51 + 52, shopIds);
	}

	@Test
	public void loadMoreAndSearch() throws Exception {
		NightSnackActivity a = menu();
		ListView lv = (ListView) a.findViewById(R.id.lv_menu_menu);
		// Row 0 carries the search button, rows 1 to 15 are dishes, and row 16 is the disabled
		// "加载更多" row.
		assertEquals(17, lv.getAdapter().getCount());
		assertFalse(lv.getAdapter().isEnabled(16));
		tap(lv.getAdapter().getView(16, null, lv), "加载更多");
		// Once the next page arrives, position 16 holds a dish (id 5207) in place of the load-more
		// row, and the request asked for page "15".
		waitFor(() -> lv.getAdapter().getItem(16) instanceof Food);
		assertEquals(5207, ((Food) lv.getAdapter().getItem(16)).getId());
		assertEquals("15", last("/app/nightsnack.ld").get("page"));
		tap(lv.getAdapter().getView(0, null, lv), "搜索");
		Activity s = next(a);
		ListView found = search(s, "烤", "烤羊肉串");
		pick(found, 0).findViewById(R.id.btn_type_two_food).performClick();
		pick(found, 1);
		found = search(s, "粥", "皮蛋瘦肉粥");
		assertEquals("粥", last("/app/nightsnack/search.ld").get("key"));
		View row = pick(found, 0);
		assertEquals("皮蛋瘦肉粥", ((TextView) row.findViewById(R.id.tv_name_menu)).getText().toString());
		// A freshly built row still shows the check mark, so the pick survives a rebuild of the
		// row view.
		assertEquals(View.VISIBLE, found.getAdapter().getView(0, null, found).findViewById(R.id.iv_food_checked).getVisibility());
		// the picks of every search, on the same rows too, go on grouped by shop
		found = search(s, "米", "小米粥");
		// The second unit gives "小米粥(大碗)", and row 1 of this search, "烤玉米", joins the grill's
		// group.
		pick(found, 0).findViewById(R.id.btn_type_two_food).performClick();
		pick(found, 1);
		s.findViewById(R.id.layout_next).performClick();
		Activity info = next(s);
		ViewGroup shops = (ViewGroup) info.findViewById(R.id.nightsnackorderinforootlayout);
		waitFor(() -> shops.getChildCount() == 2);
		String t = texts(info);
		for (String shown : new String[] { "烤羊肉串(10串) | ￥ 25", "烤鸡翅 | ￥ 8", "烤玉米 | ￥ 6", "皮蛋瘦肉粥 | ￥ 8", "小米粥(大碗) | ￥ 6" })
			assertTrue(t, t.contains(shown));
		info.findViewById(R.id.layout_next_orderinfo).performClick();
		Activity d = next(info);
		fill(d, "韩梅梅", "13700000019", "夜市路10号");
		tap(d.getWindow().getDecorView(), "提交订单");
		waitFor(d::isFinishing);
		// Five picks over three searches still make just two orders, one per shop.
		assertEquals(2, DBUtil.getDoingOrders(d).size());
	}

	/** the third of four units can be picked; a shop whose details don't come keeps its lines */
	@Test
	public void fourUnitsAndAnUnknownShop() throws Exception {
		// The stub's static night-dish list is edited through reflection and restored in finally,
		// so later tests see it unchanged.
		List<ObjectNode> dishes = ReflectionHelpers.getStaticField(StubServers.class, "nightfoods");
		ObjectNode four = dishes.get(0).objectNode();
		four.putAll(dishes.get(0));
		four.put("id", 5999);
		four.put("shopid", 999);
		four.put("foodname", "四味拼盘");
		// Prices and units are '&'-joined per unit; the third button takes index 2, giving unit 丙
		// at 7.
		four.put("price", "5&6&7&8");
		four.put("danwei", "甲&乙&丙&丁");
		dishes.add(four);
		try {
			located();
			Activity s = open(SearchFoodActivity.class, new Intent());
			View row = pick(search(s, "四味", "四味拼盘"), 0);
			row.findViewById(R.id.btn_type_three_food).performClick();
			assertEquals("(已选择了丙)", ((TextView) row.findViewById(R.id.tv_choose_what_menu)).getText().toString());
			s.findViewById(R.id.layout_next).performClick();
			Activity info = next(s);
			ViewGroup shops = (ViewGroup) info.findViewById(R.id.nightsnackorderinforootlayout);
			waitFor(() -> shops.getChildCount() == 1);
			assertTrue(texts(info).contains("四味拼盘(丙) | ￥ 7"));
		} finally {
			dishes.remove(four);
		}
	}

	/** searches key and waits for the list that starts with first */
	private static ListView search(Activity s, String key, String first) throws Exception {
		((EditText) s.findViewById(R.id.et_key_search)).setText(key);
		tap(s.getWindow().getDecorView(), "搜索");
		ListView lv = (ListView) s.findViewById(R.id.lv_rs_search);
		// The list still holds the previous search's rows until the new reply comes, so a
		// non-empty list is not enough; the first dish name must match too.
		waitFor(() -> lv.getAdapter().getCount() > 0 && first.equals(((Food) lv.getAdapter().getItem(0)).getFoodname()));
		return lv;
	}

	@Test
	public void orderFormChecks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DBUtil.addAddress(app, "甲楼", 0);
		DBUtil.addAddress(app, "乙楼", 0);
		DBUtil.setDefaultAddress(app, 2);
		Activity d = open(NightSnackOrderDetailActivity.class, new Intent());
		// Address 2 was made the default, so its text is prefilled.
		assertEquals("乙楼", ((TextView) d.findViewById(R.id.et_addree_order_detail)).getText().toString());
		int sent = StubServers.requests().size();
		// Each case breaks one field: a 10-digit phone, an empty name, or an address of only a
		// space, which counts as empty.
		String[][] cases = { { "李雷", "1370000001", "乙楼", "请输入正确的手机号码" }, { "", "13700000018", "乙楼", "姓名不能为空" },
				{ "李雷", "13700000018", " ", "送餐地址不能为空" } };
		for (String[] c : cases) {
			fill(d, c[0], c[1], c[2]);
			tap(d.getWindow().getDecorView(), "提交订单");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// An unchanged request count shows none of the invalid forms reached the server.
		assertEquals(sent, StubServers.requests().size());
	}

	private static NightSnackActivity menu() throws Exception {
		located();
		NightSnackActivity a = open(NightSnackActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.lv_menu_menu);
		// A count above one means dish rows have arrived.
		waitFor(() -> lv.getAdapter().getCount() > 1);
		return a;
	}

	private static View pick(ListView lv, int pos) {
		// The row view is built from the adapter rather than taken from the laid-out list, and
		// returned so the caller can press its unit buttons after the click.
		View v = lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(v, pos, pos);
		return v;
	}

	private static void fill(Activity d, String name, String phone, String address) {
		((EditText) d.findViewById(R.id.et_name_order_detail)).setText(name);
		((EditText) d.findViewById(R.id.et_phone_order_detail)).setText(phone);
		((EditText) d.findViewById(R.id.et_addree_order_detail)).setText(address);
	}

	public static void tap(View v, String text) {
		// Unlike BeginOrderTest.find, this clicks every matching TextView in the tree and returns
		// nothing.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tap(((ViewGroup) v).getChildAt(i), text);
	}
}
