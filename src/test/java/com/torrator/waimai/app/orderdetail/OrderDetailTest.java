/*
 * Checks the order form that follows the order check. A valid name, phone and address posts the
 * order, keeps it among the doing orders with its dish text, adds the dish to the often-ordered
 * list and opens the order list. Bad fields only show a toast. CHECKED carries the totals the
 * check screen would hand on. submit fills the three fields and presses the submit button, and
 * OrderInfoTest reuses it. A second order soon after the first is held back by a confirm dialog.
 */
package com.torrator.waimai.app.orderdetail;

import static com.torrator.waimai.app.order.BeginOrderTest.*;
import static com.torrator.waimai.app.orderinfo.OrderInfoTest.order;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.myorder.MyOrderActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailTest extends JobTest {
	/**
	 * There is 15.0 of food and 2.0 of delivery fee, and the posted totalprice and charge must
	 * echo them as the strings "15.0" and "2.0".
	 */
	static final Intent CHECKED = new Intent().putExtra("totalmoney", 15.0).putExtra("totalcharge", 2.0)
			.putExtra("chargenumber", 1.0);

	@Test
	public void submitSavesTheOrderAndWarnsOnARepeat() throws Exception {
		order(1, "宫保鸡丁饭", 1);
		OrderDetailActivity a = open(OrderDetailActivity.class, CHECKED);
		submit(a, "李四", "13912340011", "北方大学1号楼");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MyOrderActivity.class.getName(), started(a));
		assertEquals("您是第一回下单", ShadowToast.getTextOfLatestToast());
		Map<String, String> q = last("/app/order.ld");
		assertEquals("1", q.get("shopid"));
		assertEquals("15.0", q.get("totalprice"));
		assertEquals("2.0", q.get("charge"));
		LocalOrder saved = DBUtil.getDoingOrders(a).get(0);
		assertEquals("13912340011", saved.getUserphone());
		assertEquals("北方大学1号楼", saved.getAddress());
		assertTrue(saved.getOrderinfo().contains("宫保鸡丁饭"));
		// This is polled rather than read at once, so the test does not rely on the often-ordered
		// row being written before the next screen starts.
		waitFor(() -> DBUtil.getOften(a).size() == 1);
		assertEquals("宫保鸡丁饭", DBUtil.getOften(a).get(0).getFood().getFoodname());

		// Reopening prefills the phone from the saved order. The first order was just made, so
		// submitting raises the repeat warning, and its negative button must leave the request
		// count as it was.
		OrderDetailActivity again = open(OrderDetailActivity.class, CHECKED);
		assertEquals("13912340011", text(again, R.id.et_phone_order_detail));
		int before = sent("/app/order.ld");
		find(again.getWindow().getDecorView(), "提交订单").performClick();
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现您在10分钟内下单两次了，是否要继续下单", shadowOf(warn).getMessage().toString());
		warn.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(before, sent("/app/order.ld"));
	}

	@Test
	public void formChecksBeforeSending() throws Exception {
		order(1, "宫保鸡丁饭", 1);
		OrderDetailActivity a = open(OrderDetailActivity.class, CHECKED);
		int before = sent("/app/order.ld");
		// Each row holds a name, phone, address and the expected toast. They cover a ten-digit
		// phone, an eleven-digit number starting with 12, an empty name and an address of one
		// space. None of them may reach the order path.
		String[][] cases = { { "李四", "1391234001", "北方大学", "请输入正确的手机号码" },
				{ "李四", "12912340011", "北方大学", "请输入正确的手机号码" }, { "", "13912340012", "北方大学", "姓名不能为空" },
				{ "李四", "13912340012", " ", "送餐地址不能为空" } };
		for (String[] c : cases) {
			submit(a, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, sent("/app/order.ld"));
	}

	public static void submit(OrderDetailActivity a, String name, String phone, String address) {
		((EditText) a.findViewById(R.id.et_name_order_detail)).setText(name);
		((EditText) a.findViewById(R.id.et_phone_order_detail)).setText(phone);
		((EditText) a.findViewById(R.id.et_addree_order_detail)).setText(address);
		find(a.getWindow().getDecorView(), "提交订单").performClick();
	}

	static String text(OrderDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
