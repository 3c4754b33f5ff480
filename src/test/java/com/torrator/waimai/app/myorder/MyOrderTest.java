/*
 * Covers the order history. order() posts an order of shop 1 and saves it locally, and page()
 * reaches the in-progress or finished list in MyOrderActivity's pager. The tests move orders
 * through states with DBUtil.updateOrderState, then check the rows, the state-detail screen,
 * finishing, rating and both row adapters. INFO holds two of dish 101 at 15 and one of dish 104 at
 * 12, so every order is 3 portions worth 42, or 45 where a 3.0 delivery charge is saved.
 */
package com.torrator.waimai.app.myorder;

import static com.torrator.waimai.app.order.BeginOrderTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.adapter.DoingOrderAdapter;
import com.torrator.waimai.app.adapter.FinishOrderAdapter;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.URLs;
import com.torrator.waimai.app.utils.PhoneUtil;
import com.torrator.waimai.app.utils.TimeUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class MyOrderTest extends JobTest {
	/**
	 * Each entry holds a dish under "fond" and its count under "sum".
	 */
	static final String INFO = "[{\"fond\":{\"id\":101,\"foodname\":\"宫保鸡丁饭\",\"price\":\"15\",\"shopid\":1,\"shopname\":\"好味快餐\"},\"sum\":2},"
			+ "{\"fond\":{\"id\":104,\"foodname\":\"番茄鸡蛋饭\",\"price\":\"12\",\"shopid\":1,\"shopname\":\"好味快餐\"},\"sum\":1}]";

	/** posts an order of shop 1 to order.ld and saves it as OrderDetailActivity does */
	public static String order(Context c) throws Exception {
		// Text values and the JSON order list are URL-encoded, and uniqueid comes from
		// PhoneUtil.getUid so the order is tied to this device.
		String q = "username=" + URLEncoder.encode("张三", "UTF-8") + "&userphone=13800000000&address=" + URLEncoder.encode("测试路1号", "UTF-8")
				+ "&shopid=1&uniqueid=" + PhoneUtil.getUid(c) + "&orderinfo=" + URLEncoder.encode(INFO, "UTF-8");
		HttpURLConnection h = (HttpURLConnection) new URL(new URLs().getURLOrder()).openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(q.getBytes("UTF-8"));
		// The reply's first token is the new order id, which becomes the local row's key; start
		// and success times are both set to now.
		String id = new Scanner(h.getInputStream()).next(), now = TimeUtil.getNowTime();
		// Saved with state 0, shop 1, the shop phone later dialled from the detail screen, and a
		// delivery charge of "3.0".
		DBUtil.saveOrder(c, id, "张三", "13800000000", "测试路1号", "少辣", INFO, 0, now, now, "", 1, "010-62000001", "", "3.0");
		return id;
	}

	/** page i (0 in progress, 1 finished) of my orders */
	public static ListView page(Activity a, int i) {
		// Both pager pages must be children of the ViewPager: page 0 holds in-progress orders and
		// page 1 finished ones.
		return (ListView) ((ViewPager) a.findViewById(R.id.vp_content_myorder)).getChildAt(i).findViewById(R.id.lv_myorder);
	}

	static String row(ListView l, int i) {
		// Each row is built fresh from the adapter with no recycled view, so its text reflects the
		// current data.
		return texts(l.getAdapter().getView(i, null, l));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myOrders() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String doing = order(c), done = order(c);
		// State 3 moves this order to the finished page, while the other, still at state 0, stays
		// in progress.
		DBUtil.updateOrderState(c, done, 3, "订单完成");
		MyOrderActivity a = open(MyOrderActivity.class, new Intent());
		waitFor(() -> page(a, 0).getAdapter().getCount() == 1 && page(a, 1).getAdapter().getCount() == 1);
		String d = row(page(a, 0), 0), f = row(page(a, 1), 0);
		// 2×15 + 12 = 42, plus the 3.0 charge, gives "45.0元" for 3 portions.
		assertTrue(d, d.contains("餐馆:好味快餐") && d.contains("单号:" + doing) && d.contains("合计:3份  45.0元"));
		assertTrue(f, f.contains("单号:" + done) && f.contains("完成时间:" + DBUtil.queryByOrderId(c, done).getSuccesstime()));
	}

	@Test
	public void orderState() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String id = order(c);
		DBUtil.updateOrderState(c, id, 1, "餐厅确认");
		MyOrderActivity a = open(MyOrderActivity.class, new Intent());
		waitFor(() -> page(a, 0).getAdapter().getCount() == 1);
		page(a, 0).performItemClick(null, 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		Activity s = open(OrderStateDetail.class, it);
		assertTrue(texts(s).contains("外卖号 " + id));
		// At state 1 the shop-response step is drawn black and the later delivery step is not.
		assertEquals(Color.BLACK, ((TextView) s.findViewById(R.id.tv_order_state_shop_resp)).getCurrentTextColor());
		assertNotEquals(Color.BLACK, ((TextView) s.findViewById(R.id.tv_order_state_doing)).getCurrentTextColor());
		assertEquals(DBUtil.queryByOrderId(c, id).getStarttime().substring(10, 16), text(s.getWindow().getDecorView(), R.id.tv_submit_ok_time));
		s.findViewById(R.id.btn_cuidan_doing_state_detail).performClick();
		Intent call = shadowOf(s).getNextStartedActivity();
		// The hurry button opens the dialler on the shop phone saved with the order rather than
		// placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-62000001", call.getDataString());
		// out for delivery: back in the list and in again, the user confirms receipt
		DBUtil.updateOrderState(c, id, 2, "配送中");
		// opened with an order id and its state, the order is read from the database
		Activity p = open(OrderStateDetail.class, new Intent().putExtra("orderid", id).putExtra("state", 2));
		// Opened straight from an intent, the screen shows the finish button only once the order
		// has been read, hence the wait.
		waitFor(() -> p.findViewById(R.id.btn_finish_state_detail).getVisibility() == View.VISIBLE);
		// Handing the list a result for its first detail intent makes it reload from the database,
		// which brings in state 2.
		shadowOf(a).receiveResult(it, Activity.RESULT_CANCELED, null);
		waitFor(() -> ((LocalOrder) page(a, 0).getAdapter().getItem(0)).getState() == 2);
		page(a, 0).performItemClick(null, 0, 0);
		Activity s2 = next(a);
		View finish = s2.findViewById(R.id.btn_finish_state_detail);
		assertEquals(View.VISIBLE, finish.getVisibility());
		finish.performClick();
		// Finishing writes state 3 locally and sends the order id to finishOrder.ld.
		waitFor(() -> DBUtil.queryByOrderId(c, id).getState() == 3);
		assertEquals(id, last("/app/order/finishOrder.ld").get("orderid"));
		View review = s2.findViewById(R.id.btn_review_state_detail);
		assertEquals(View.VISIBLE, review.getVisibility());
		review.performClick();
		Activity d = next(s2);
		assertTrue(texts(d), texts(d).contains("单号:" + id));
		find(d.getWindow().getDecorView(), "提交评价").performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(id, last("/app/comment/submit.ld").get("orderid"));
		// After the review, another result moves the order from the in-progress page to the
		// finished one.
		shadowOf(a).receiveResult(it, Activity.RESULT_CANCELED, null);
		waitFor(() -> page(a, 1).getAdapter().getCount() == 1);
		assertEquals(0, page(a, 0).getAdapter().getCount());
	}

	@Test
	public void rate() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String id = order(c);
		DBUtil.updateOrderState(c, id, 3, "订单完成");
		MyOrderActivity a = open(MyOrderActivity.class, new Intent());
		waitFor(() -> page(a, 1).getAdapter().getCount() == 1);
		page(a, 1).performItemClick(null, 0, 0);
		Activity d = next(a);
		assertTrue(texts(d), texts(d).contains("单号:" + id) && texts(d).contains("合计:3份  45.0元"));
		((RatingBar) d.findViewById(R.id.rating_disc_taste)).setRating(4);
		ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		View submit = root.getChildAt(root.getChildCount() - 1);
		submit.performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> r = last("/app/comment/submit.ld");
		assertEquals(id + " 1 4.0", r.get("orderid") + " " + r.get("shopid") + " " + r.get("taste"));
		// A second submit for the same order is refused with a toast rather than sent again.
		submit.performClick();
		waitFor(() -> "您已经评论过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** the lists' time line by state and totals with and without a delivery charge */
	@Test
	public void orderListRows() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String now = TimeUtil.getNowTime();
		// Only "3.0" counts as a delivery charge: "0", null and the unparsable "abc" all give the
		// plain 42.0 and hide the charge line.
		String[] charge = { "3.0", "0", null, "abc" };
		for (int i = 0; i < 4; i++)
			DBUtil.saveOrder(c, "9" + i, "张三", "13800000000", "测试路1号", "", INFO, 0, now, now, "", 1, "010-62000001", "", charge[i]);
		// Orders with negative states stay on the in-progress list. Their text follows the state,
		// not the saved reason: "餐厅繁忙" shows as "餐厅取消" and "来点客服取消" as "客服取消".
		DBUtil.updateOrderState(c, "91", -1, "餐厅繁忙");
		DBUtil.updateOrderState(c, "92", -5, "来点客服取消");
		DBUtil.updateOrderState(c, "93", 1, "");
		// Order 93 passes through state 1 to state 2, so it alone fills the third time slot.
		DBUtil.updateOrderState(c, "93", 2, "");
		List<LocalOrder> doing = DBUtil.getDoingOrders(c);
		DoingOrderAdapter ad = new DoingOrderAdapter(c, doing);
		// Rows show this slice of the time in every filled slot.
		String hm = now.substring(5, 16);
		for (int i = 0; i < 4; i++) {
			View v = ad.getView(i, null, null);
			// Order 90 is the only one with a charge, hence 45.0 against 42.0.
			String id = doing.get(i).getOrderid(), total = id.equals("90") ? "45.0" : "42.0";
			assertTrue(texts(v), texts(v).contains("合计:3份  " + total + "元") && text(v, R.id.tv_order_all_price).equals("￥" + total));
			assertEquals(id.equals("90"), v.findViewById(R.id.ll_charge_info_detial).getVisibility() == View.VISIBLE);
			assertEquals(hm, text(v, R.id.doing_time_1));
			// Slot 2 stays empty only for order 90, still at state 0; slot 4 stays empty because
			// no order here has reached state 3.
			assertEquals(id.equals("90") ? "" : hm, text(v, R.id.doing_time_2));
			assertEquals(id.equals("93") ? hm : "", text(v, R.id.doing_time_3));
			assertEquals("", text(v, R.id.doing_time_4));
			if (!id.equals("90"))
				assertEquals(id.equals("91") ? "餐厅取消" : id.equals("92") ? "客服取消" : "餐厅确认", text(v, R.id.doing_desc_2));
		}
		DBUtil.updateOrderState(c, "90", 3, "");
		DBUtil.updateOrderState(c, "93", 3, "");
		List<LocalOrder> done = DBUtil.getFinishOrders(c);
		// Only orders 90 and 93 reach state 3, so the finished list holds two, and each keeps its
		// own total.
		assertEquals(2, done.size());
		FinishOrderAdapter fa = new FinishOrderAdapter(c, done);
		for (int i = 0; i < 2; i++)
			assertEquals(done.get(i).getOrderid().equals("90") ? "合计:3份  45.0元" : "合计:3份  42.0元", text(fa.getView(i, null, null), R.id.tv_my_finish_order_total));
	}
}
