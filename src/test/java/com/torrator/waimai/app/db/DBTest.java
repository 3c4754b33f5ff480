/*
 * Checks the local SQLite store through DBUtil. A database is created at version 1 with rows in
 * its order, favourite and address tables; DBUtil must open it at version 2 and keep those rows.
 * The remaining steps run in one sequence over the same file: favourites, often-ordered foods,
 * addresses with a single default, and saved orders as their state changes.
 */
package com.torrator.waimai.app.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.app.entity.Favorite;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.view.addresscontainer.AddressItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DBTest extends JobTest {
	/**
	 * One order line: food id, name 菜 plus the id, price 10, and sum as the count.
	 */
	static OrderInfo item(int id, int sum) {
		Food f = new Food();
		f.setId(id);
		f.setFoodname("菜" + id);
		f.setPrice("10");
		OrderInfo o = new OrderInfo();
		o.setFond(f);
		o.setSum(sum);
		return o;
	}

	/** a version-1 file keeps its orders, favourites and addresses; version 2 adds charges and often-ordered foods */
	@Test
	public void schemaVersions() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// DatabaseHelper at version 1 makes the old schema, and the inserts use only its columns.
		SQLiteDatabase v1 = new DatabaseHelper(c, 1).getWritableDatabase();
		v1.execSQL("insert into orderinfo(orderid, orderinfo, state, starttime, successtime) values('7', '[]', 1, '2024-01-01 12:00:00', '2024-01-01 12:00:00')");
		v1.execSQL("insert into fav(foodid, foodname, price, shopinfo, addtime) values(8, '旧菜', '9', '{\"id\":1}', '2024-01-01 12:00:00')");
		v1.execSQL("insert into address(address, isdefault) values('旧地址', 1)");
		v1.close();
		List<LocalOrder> doing = DBUtil.getDoingOrders(c);
		assertEquals("7", doing.get(0).getOrderid());
		// The old order row has no charge, so getTotalCharge is null.
		assertNull(doing.get(0).getTotalCharge());
		// Opened read-only to check the version stored in the file after DBUtil's first use.
		SQLiteDatabase f = SQLiteDatabase.openDatabase(c.getDatabasePath(DatabaseHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, f.getVersion());
		f.close();
		assertTrue(DBUtil.checkFav(c, 8));
		assertEquals(1, DBUtil.getFav(c).get(0).getRes().getId());
		DBUtil.delFavOrOftem(c, 8, "fav");
		assertFalse(DBUtil.checkFav(c, 8));

		Restaurant res = new Restaurant();
		res.setId(1);
		DBUtil.addOftenFoods(c, Arrays.asList(item(101, 3), item(104, 2)), res);
		// Adding food 104 again makes no second row: two foods remain, 104 first, each linked to
		// restaurant 1.
		DBUtil.addOftenFoods(c, Arrays.asList(item(104, 2)), res);
		List<Favorite> often = DBUtil.getOften(c);
		assertEquals(2, often.size());
		assertEquals(104, often.get(0).getFood().getId());
		assertEquals(1, often.get(1).getRes().getId());

		// An address already stored is refused; a new one is added after the old one, at index 1.
		assertFalse(DBUtil.addAddress(c, "旧地址", 0));
		assertTrue(DBUtil.addAddress(c, "新地址", 0));
		AddressItem added = DBUtil.getAddresses(c).get(1);
		// Making the new address the default clears the flag on the old one.
		DBUtil.setDefaultAddress(c, added.getId());
		assertEquals("新地址", DBUtil.getDefaultAddress(c).getAddress());
		assertFalse(DBUtil.getAddresses(c).get(0).isDefault());

		DBUtil.saveOrder(c, "9", "张三", "13800000000", "新地址", "", "[]", 0, "2024-01-02 12:00:00", "2024-01-02 12:00:00", "", 1, "010", "", "3.0");
		// The newest order's start time comes back exactly as stored.
		assertEquals("2024-01-02 12:00:00", DBUtil.getLastOrderStartTime(c));
		// State 2 with reason 配送中 sets a doing time but no response time.
		DBUtil.updateOrderState(c, "9", 2, "配送中");
		LocalOrder o = DBUtil.queryByOrderId(c, "9");
		assertEquals("3.0 配送中", o.getTotalCharge() + " " + o.getWhy());
		assertNotNull(o.getDoingtime());
		assertNull(o.getRespontime());
		// State 3 moves order 9 to the finished list, leaving only order 7 in progress.
		DBUtil.updateOrderState(c, "9", 3, "");
		assertEquals("9", DBUtil.getFinishOrders(c).get(0).getOrderid());
		assertEquals(1, DBUtil.getDoingOrders(c).size());
	}
}
