/*
 * Covers the saved-address screens: adding the located address and a typed one, editing, choosing
 * the default and deleting. Each step is checked in both the list and DBUtil's store, and a last
 * case covers the refusal of an empty or repeated address. The activity is built through an
 * ActivityController so that pause then resume can reload the list after each child screen
 * finishes.
 */
package com.torrator.waimai.app.user;

import static com.torrator.waimai.app.nightsnack.NightSnackTest.tap;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.db.DBUtil;
import com.torrator.waimai.app.view.addresscontainer.AddressItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends JobTest {
	@Test
	public void addEditDefaultRemove() throws Exception {
		located();
		ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity a = c.get();
		// With no saved address yet, opening the screen shows a toast.
		waitFor(() -> "您未设置常用地址".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_add_new_address_address).performClick();
		Activity add = next(a);
		// The add screen starts with the located street, which is saved unchanged as the first
		// address.
		assertEquals("测试路1号", field(add).getText().toString());
		tap(add.getWindow().getDecorView(), "保存");
		a.findViewById(R.id.btn_add_new_address_address).performClick();
		add = next(a);
		field(add).setText("学院路6号");
		tap(add.getWindow().getDecorView(), "保存");
		assertTrue(add.isFinishing());
		// The list reloads only on resume, so the two new rows appear after this.
		c.pause().resume();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.address_container);
		waitFor(() -> list.getChildCount() == 2);
		// The first address saved carries the default label.
		assertTrue(texts(a).contains("测试路1号 | 默认地址 | 编辑 | 删除 | 学院路6号"));

		list.getChildAt(0).findViewById(R.id.btn_edite_address_item).performClick();
		add = next(a);
		assertEquals("测试路1号", field(add).getText().toString());
		field(add).setText("测试路2号");
		tap(add.getWindow().getDecorView(), "保存");
		// Checking the second row's radio button makes it the default in the database at once,
		// before any reload.
		item(list, 1).performClick();
		AddressItem def = DBUtil.getDefaultAddress(a);
		assertEquals("学院路6号", def.getAddress());
		c.pause().resume();
		waitFor(() -> texts(a).contains("测试路2号"));
		// After the reload, the edited first row shows its new text and the radio state follows
		// the new default.
		assertTrue(item(list, 1).isChecked() && !item(list, 0).isChecked());
		assertFalse(texts(a).contains("测试路1号"));

		list.getChildAt(0).findViewById(R.id.btn_del_address_item).performClick();
		// Deleting removes the row's view at once, with no resume, and leaves one address in the
		// list and the database.
		assertEquals(1, list.getChildCount());
		assertFalse(texts(a).contains("测试路2号"));
		assertEquals(1, DBUtil.getAddresses(a).size());
	}

	@Test
	public void emptyOrRepeatedAddressRefused() throws Exception {
		Activity add = open(AddAddressActivity.class, new Intent());
		tap(add.getWindow().getDecorView(), "保存");
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// The same address is stored directly, so the form's save meets a duplicate and must not
		// add a second row.
		DBUtil.addAddress(add, "学院路6号", 0);
		field(add).setText("学院路6号");
		tap(add.getWindow().getDecorView(), "保存");
		assertEquals("地址已经存在了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBUtil.getAddresses(add).size());
	}

	static EditText field(Activity add) {
		return (EditText) add.findViewById(R.id.et_address_add_address);
	}

	static RadioButton item(ViewGroup list, int i) {
		return (RadioButton) list.getChildAt(i).findViewById(R.id.is_default_address_item);
	}
}
