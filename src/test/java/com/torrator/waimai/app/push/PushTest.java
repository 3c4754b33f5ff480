/*
 * Exercises the push path from a message to the stored order, a notification and the open order
 * list. msg() sends the push receiver's RECV_MSG broadcast with a MESSAGE extra. The messages take
 * the forms id&state&reason, kefu&id and createuser&account&pwd&name. notes() returns every
 * notification posted so far. pushMovesOrder changes the state on the stub server instead and lets
 * a TorratorPush client deliver it.
 */
package com.torrator.waimai.app.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.myorder.MyOrderActivity;
import com.torrator.waimai.app.myorder.MyOrderTest;
import com.torrator.waimai.app.utils.PhoneUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends JobTest {
	static List<Notification> notes(Context c) {
		return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static void msg(Context c, String m) throws Exception {
		Intent it = new Intent("com.torrator.push.RECV_MSG");
		it.putExtra("MESSAGE", m);
		c.sendBroadcast(it);
		waitFor(() -> true);
	}

	@Test
	public void pushMovesOrder() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String id = MyOrderTest.order(c);
		// Sets the order to state 2 through the stub server's control endpoint, which must answer
		// 200, so the push client has a change to deliver.
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:8080/control/state").openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(("orderid=" + id + "&state=2").getBytes());
		assertEquals("200", new Scanner(h.getInputStream()).next());
		// It is built only for its side effect. Given the device uid, it must relay the change as
		// a RECV_MSG broadcast limited to this package, as checked below.
		new TorratorPush(c.getApplicationContext(), PhoneUtil.getUid(c.getApplicationContext()));
		waitFor(() -> DBUtil.queryByOrderId(c, id).getState() == 2);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.torrator.push.RECV_MSG".equals(i.getAction()) && c.getPackageName().equals(i.getPackage())));
		assertEquals("外卖号：【" + id + "】 配送中", notes(c).get(0).tickerText);
		MyOrderActivity a = open(MyOrderActivity.class, new Intent());
		ListView l = MyOrderTest.page(a, 0);
		waitFor(() -> l.getAdapter().getCount() == 1);
		LocalOrder o = DBUtil.queryByOrderId(c, id);
		TextView t = l.getAdapter().getView(0, null, l).findViewById(R.id.doing_time_3);
		// Characters 5 to 15 are shown, so a value in the yyyy-MM-dd HH:mm:ss form shows as MM-dd
		// HH:mm.
		assertEquals(o.getDoingtime().substring(5, 16), t.getText().toString());
	}

	/** order states and service cancels reach the DB, then the open list or a notification; new accounts are kept */
	@Test
	public void messageKinds() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String id = MyOrderTest.order(c);
		// The literal text "null" must pass without changing the order, ahead of the real cancel.
		msg(c, "null");
		// A cancel with a reason stores state -1 and the reason, sets a response time, and posts a
		// notification that opens the order list with state -1.
		msg(c, id + "&-1&餐厅繁忙");
		LocalOrder o = DBUtil.queryByOrderId(c, id);
		assertEquals(-1 + " 餐厅繁忙", o.getState() + " " + o.getWhy());
		assertNotNull(o.getRespontime());
		Notification n = notes(c).get(0);
		assertEquals("外卖号：【" + id + "】 被取消（餐厅繁忙)", n.tickerText);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MyOrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(-1, open.getIntExtra("state", 0));
		MyOrderActivity a = open(MyOrderActivity.class, new Intent());
		ListView l = MyOrderTest.page(a, 0);
		waitFor(() -> l.getAdapter().getCount() == 1);
		// While the list is open, a 0 and then a 2 leave the row at 2, the last state sent.
		msg(c, id + "&0&下单成功");
		msg(c, id + "&2&");
		waitFor(() -> ((LocalOrder) l.getAdapter().getItem(0)).getState() == 2);
		// A service cancel needs no reason and shows as state -5. The notification count stays at
		// the one from the first cancel, since the list was open for these changes.
		msg(c, "kefu&" + id);
		waitFor(() -> ((LocalOrder) l.getAdapter().getItem(0)).getState() == -5);
		TextView t = l.getAdapter().getView(0, null, l).findViewById(R.id.doing_desc_2);
		assertEquals("客服取消", t.getText().toString());
		assertEquals(1, notes(c).size());
		// A new account is kept in the user detail. Its notification opens with the account and
		// password as extras.
		msg(c, "createuser&13900000009&654321&李四");
		assertTrue(AppContext.getInstance().getUserDetailInfo(c, "").contains("13900000009"));
		open = shadowOf(notes(c).get(0).contentIntent).getSavedIntent();
		assertEquals("13900000009 654321", open.getStringExtra("account") + " " + open.getStringExtra("pwd"));
	}
}
