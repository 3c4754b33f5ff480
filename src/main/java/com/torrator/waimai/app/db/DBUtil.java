/*
 * Keeps the app's local data in SQLite: placed orders and their state changes, favourite and often
 * ordered foods, and delivery addresses. Every public method opens its own database through
 * getWritableDB or getReadableDB, runs one statement or a short sequence, closes what it opened
 * and returns plain entity objects or lists. Order rows are mapped by initLocalOrder, which the
 * single-order and list queries share. The fav and oftenfood tables share one column layout, both
 * map to Favorite objects, and both keep the restaurant as a JSON string through JsonUtil.
 */
package com.torrator.waimai.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrator.waimai.app.entity.Favorite;
import com.torrator.waimai.app.entity.Food;
import com.torrator.waimai.app.entity.LocalOrder;
import com.torrator.waimai.app.entity.OrderInfo;
import com.torrator.waimai.app.entity.Restaurant;
import com.torrator.waimai.app.utils.JsonUtil;
import com.torrator.waimai.app.utils.States;
import com.torrator.waimai.app.utils.TimeUtil;
import com.torrator.waimai.app.view.addresscontainer.AddressItem;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	/**
	 * Reads the start time of the row with the highest id, which under the autoincrement key is
	 * the order inserted last. On an empty table the subquery yields null, no row matches, and
	 * null is returned.
	 */
	public static String getLastOrderStartTime(Context context) {
		SQLiteDatabase db = getReadableDB(context);
		String sql = "select starttime from orderinfo where id = (select max(id) from orderinfo)";
		Cursor c = db.rawQuery(sql, null);
		String lastOrderStartTime = null;
		if (c.moveToNext()) {
			lastOrderStartTime = c.getString(c.getColumnIndex("starttime"));
			System.out.println(lastOrderStartTime);
		}
		c.close();
		db.close();
		return lastOrderStartTime;
	}

	/**
	 * Reads one time column of an order; if several rows share the orderid, only the first row
	 * returned is read.
	 */
	public static String getTimeByOrderId(Context context, String orderid,
			String timeColumn) {
		SQLiteDatabase db = getReadableDB(context);
		// timeColumn is a column name and cannot be bound as a parameter
		String sql = "select " + timeColumn + " from orderinfo where orderid = ?";
		Cursor c = db.rawQuery(sql, new String[] { orderid });
		String time = null;
		if (c.moveToNext()) {
			// The result column is read back by the same name, so timeColumn has to be a plain
			// column such as starttime. Returns null when no row matches.
			time = c.getString(c.getColumnIndex(timeColumn));
		}
		c.close();
		db.close();
		return time;
	}

	/**
	 * Inserts one order row with every value bound, in the same order as the column list;
	 * respontime and doingtime stay null until updateOrderState fills them. totalCharge goes into
	 * the charge column, which onUpgrade adds when getWritableDB reopens the database at the
	 * higher version.
	 */
	public static void saveOrder(Context context, String orderid,
			String username, String userphone, String address, String remark,
			String orderinfo, int state, String starttime,
			String successtime, String uniqueid,int shopid,String shopphone,String why,String totalCharge) {
		String sql = "insert into orderinfo(orderid, username, userphone, address, "
				+ "remark, orderinfo,  state, starttime, " 
				+ "successtime, uniqueid, shopid, shopphone, why, charge) values("
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		SQLiteDatabase db = getWritableDB(context);
		db.execSQL(sql, new Object[] { orderid, username, userphone, address,
				remark, orderinfo, state, starttime, successtime, uniqueid,
				shopid, shopphone, why, totalCharge });
		db.close();
	}

	/**
	 * Sets the new state and reason on every row with this orderid. The current time is written
	 * into the SQL text as a quoted literal, while why and orderid are bound, so the array passed
	 * to execSQL must hold exactly those two values in that order.
	 */
	public static void updateOrderState(Context context, String orderid,
			int state,String why) {
		String sql = "";
		// Each state stamps its own time column: 1, -1 and -5 set respontime, 2 sets doingtime,
		// and 3 sets successtime; 0 (placed) keeps the start time. Only these six states build an
		// update.
		switch (state) {
		case States.ORDER_SUBMIT_OK:// 下单成功
			sql = "update orderinfo set state = 0, why=? where orderid = ?";
			break;
		case States.ORDER_FINISH:// 完成
			sql = "update orderinfo set state = " + state + ", successtime = '"
					+ TimeUtil.getNowTime() + "',why=? where orderid = ?";
			break;
		case States.ORDER_SHOP_OK:
			sql = "update orderinfo set state = " + state + ", respontime = '"
					+ TimeUtil.getNowTime() + "',why=? where orderid = ?";
			break;
		case States.ORDER_DOING:// 做好了送餐
			sql = "update orderinfo set state = " + state + ", doingtime = '"
					+ TimeUtil.getNowTime() + "',why=? where orderid = ?";
			break;

		case States.ORDER_SHOP_NO:
			sql = "update orderinfo set state = " + state + ", respontime = '"
					+ TimeUtil.getNowTime() + "',why=? where orderid = ?";
			break;
		case States.KEFU_CANCEL:
			sql = "update orderinfo set state = " + state + ", respontime = '"
					+ TimeUtil.getNowTime() + "',why=? where orderid = ?";
			break;
		default:
			break;
		}
		SQLiteDatabase db = getWritableDB(context);
		db.execSQL(sql, new Object[] { why, orderid });
		db.close();
	}
	/**
	 * Returns the first row matching orderId, mapped through initLocalOrder, or null when there is
	 * none.
	 */
	public static LocalOrder queryByOrderId(Context context,String orderId){
		LocalOrder theOrder=null;
		SQLiteDatabase db = getReadableDB(context);
		Cursor cursor = db.query("orderinfo", null, "orderid = ?",
				new String[] { orderId }, null, null, null);

		if (cursor.moveToFirst()) {
			theOrder = initLocalOrder(cursor);
		}
		cursor.close();
		db.close();
		return theOrder;
	}
	/**
	 * Lists every order whose state is not 3, the value getFinishOrders treats as finished. state
	 * has integer affinity, so SQLite compares the bound text "3" as a number. In descending
	 * order, rows whose successtime is still null sort after the rest, in no set order among
	 * themselves.
	 */
	public static List<LocalOrder> getDoingOrders(Context context) {
		List<LocalOrder> datas = new ArrayList<LocalOrder>();

		SQLiteDatabase db = getReadableDB(context);

		Cursor cursor = db.query("orderinfo", null, "state != ?",
				new String[] { "3" }, null, null, "successtime desc");
		while (cursor.moveToNext()) {

			datas.add(initLocalOrder(cursor));
		}
		cursor.close();
		db.close();
		return datas;
	}
	/**
	 * Lists orders in state 3, latest completion first. successtime holds the text from
	 * TimeUtil.getNowTime, so rows are ordered by string comparison of that text.
	 */
	public static List<LocalOrder> getFinishOrders(Context context) {
		List<LocalOrder> datas = new ArrayList<LocalOrder>();

		SQLiteDatabase db = getReadableDB(context);

		Cursor cursor = db.query("orderinfo", null, "state = ?",
				new String[] { "3" }, null, null, "successtime desc");
		while (cursor.moveToNext()) {
			datas.add(initLocalOrder(cursor));
		}
		cursor.close();
		db.close();
		return datas;
	}
	/**
	 * Copies the row at the cursor's current position into a new LocalOrder by column name, so it
	 * depends on which columns orderinfo has and not on their order; the caller positions and
	 * closes the cursor. The charge column is read as well, so the upgraded schema is needed.
	 */
	private static LocalOrder initLocalOrder(Cursor cursor){
		LocalOrder theOrder=new LocalOrder();
		theOrder.setId(cursor.getInt(cursor.getColumnIndex("id")));
		theOrder.setOrderid(cursor.getString(cursor
				.getColumnIndex("orderid")));
		theOrder.setUsername(cursor.getString(cursor
				.getColumnIndex("username")));
		theOrder.setUserphone(cursor
				.getString(cursor.getColumnIndex("userphone")));
		theOrder.setAddress(cursor
				.getString(cursor.getColumnIndex("address")));
		theOrder.setRemark(cursor
				.getString(cursor.getColumnIndex("remark")));
		theOrder.setOrderinfo(cursor.getString(cursor
				.getColumnIndex("orderinfo")));
		theOrder.setState(cursor.getInt(cursor.getColumnIndex("state")));
		theOrder.setStarttime(cursor.getString(cursor
				.getColumnIndex("starttime")));
		theOrder.setRespontime(cursor.getString(cursor
				.getColumnIndex("respontime")));
		theOrder.setDoingtime(cursor.getString(cursor
				.getColumnIndex("doingtime")));
		theOrder.setSuccesstime(cursor.getString(cursor
				.getColumnIndex("successtime")));
		theOrder.setUniqueid(cursor.getString(cursor
				.getColumnIndex("uniqueid")));
		theOrder.setShopId(cursor.getInt(cursor.getColumnIndex("shopid")));
		theOrder.setShopphone(cursor.getString(cursor
				.getColumnIndex("shopphone")));
		theOrder.setWhy(cursor.getString(cursor.getColumnIndex("why")));
		theOrder.setTotalCharge(cursor.getString(cursor.getColumnIndex("charge")));
		return theOrder;
	}
	// add Fav
	public static void addFav(Context context, Food food, Restaurant res) {
		SQLiteDatabase db = getWritableDB(context);
		// The restaurant is stored as JSON text in shopinfo, and getFav and getOften parse it
		// back.
		String resinfo = JsonUtil.getJsonFromRes(res);
		String sql = "insert into fav(foodid, foodname, price, sellsum, foodtype, shopid, "
				+ "shopname, state, addtime, shopinfo) values(" + food.getId()
				+ ", ?, ?, "
				+ food.getSellsum() + ", " + food.getFoodtype() + ", "
				+ food.getShopid() + ", ?, "
				+ food.getState() + ", '" + TimeUtil.getNowTime() + "', ?)";
		db.execSQL(sql, new Object[] { food.getFoodname(), food.getPrice(),
				food.getShopname(), resinfo });
		db.close();
	}

	// delFav or del oftenfood
	public static void delFavOrOftem(Context context, int foodid,
			String tableName) {
		String sql = "delete from " + tableName + " where foodid = " + foodid;
		System.out.println(sql);
		SQLiteDatabase db = getWritableDB(context);
		db.execSQL(sql);
		db.close();
	}

	// add OftenFood
	public static void addOftenFoods(Context context,
			List<OrderInfo> foods, Restaurant res) {
		SQLiteDatabase db = getWritableDB(context);
		String resinfo = JsonUtil.getJsonFromRes(res);
		for (OrderInfo info : foods) {
			Food food = info.getFond();
			int sum = info.getSum();
			String querySql = "select times from oftenfood where foodid = "
					+ food.getId();
			Cursor cursor = db.rawQuery(querySql, null);
			if (cursor.moveToNext()) {
				int times = cursor.getInt(cursor.getColumnIndex("times")) + sum;
				String sql = "update oftenfood set times = " + times
						+ " where foodid = " + food.getId();
				db.execSQL(sql);
			} else {
				// Bound values follow the placeholder order: name, price, shop name, then the
				// restaurant JSON. times is written as the literal sum, so the column default of 1
				// is never used here.
				String sql = "insert into oftenfood(foodid, foodname, price, sellsum, foodtype, "
						+ "shopid, shopname, state, addtime, shopinfo, times) values("
						+ food.getId()
						+ ", ?, ?, "
						+ food.getSellsum()
						+ ", "
						+ food.getFoodtype()
						+ ", "
						+ food.getShopid()
						+ ", ?, "
						+ food.getState()
						+ ", '"
						+ TimeUtil.getNowTime()
						+ "', ?, " + sum + ")";
				db.execSQL(sql, new Object[] { food.getFoodname(),
						food.getPrice(), food.getShopname(), resinfo });
			}
			// Each item's cursor is closed inside the loop before the next query runs on the same
			// database.
			cursor.close();
		}
		db.close();
	}

	/**
	 * Rebuilds every favourite, newest addtime first, into a Food plus its add time and the
	 * Restaurant parsed from the stored JSON.
	 */
	public static List<Favorite> getFav(Context context) {
		List<Favorite> datas = new ArrayList<Favorite>();
		SQLiteDatabase db = getReadableDB(context);
		Cursor cursor = db.query("fav", null, null, null, null, null,
				"addtime desc");
		while (cursor.moveToNext()) {
			Food food = new Food();
			food.setId(cursor.getInt(cursor.getColumnIndex("foodid")));
			food.setFoodname(cursor.getString(cursor.getColumnIndex("foodname")));
			food.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			food.setSellsum(cursor.getInt(cursor.getColumnIndex("sellsum")));
			food.setFoodtype(cursor.getInt(cursor.getColumnIndex("foodtype")));
			food.setShopid(cursor.getInt(cursor.getColumnIndex("shopid")));
			food.setShopname(cursor.getString(cursor.getColumnIndex("shopname")));
			food.setState(cursor.getInt(cursor.getColumnIndex("state")));
			String addTime = cursor.getString(cursor.getColumnIndex("addtime"));
			String resinfo = cursor.getString(cursor.getColumnIndex("shopinfo"));
			Restaurant res = JsonUtil.getResFromJson(resinfo);
			Favorite fav = new Favorite();
			fav.setFood(food);
			fav.setAddtime(addTime);
			fav.setRes(res);
			datas.add(fav);
		}
		cursor.close();
		db.close();
		return datas;
	}

	// get often
	public static List<Favorite> getOften(Context context) {
		List<Favorite> datas = new ArrayList<Favorite>();
		SQLiteDatabase db = getReadableDB(context);
		Cursor cursor = db.query("oftenfood", null, null, null, null, null,
				"times desc");
		while (cursor.moveToNext()) {
			Food food = new Food();
			food.setId(cursor.getInt(cursor.getColumnIndex("foodid")));
			food.setFoodname(cursor.getString(cursor.getColumnIndex("foodname")));
			food.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			food.setSellsum(cursor.getInt(cursor.getColumnIndex("sellsum")));
			food.setFoodtype(cursor.getInt(cursor.getColumnIndex("foodtype")));
			food.setShopid(cursor.getInt(cursor.getColumnIndex("shopid")));
			food.setShopname(cursor.getString(cursor.getColumnIndex("shopname")));
			food.setState(cursor.getInt(cursor.getColumnIndex("state")));
			String addTime = cursor.getString(cursor.getColumnIndex("addtime"));
			String resinfo = cursor.getString(cursor.getColumnIndex("shopinfo"));
			Restaurant res = JsonUtil.getResFromJson(resinfo);
			Favorite fav = new Favorite();
			fav.setFood(food);
			fav.setAddtime(addTime);
			fav.setRes(res);
			datas.add(fav);
		}
		cursor.close();
		db.close();
		return datas;
	}

	// check fav
	public static boolean checkFav(Context context, int foodId) {
		SQLiteDatabase db = getReadableDB(context);
		Cursor cursor = db.query("fav", null, "foodid = ?",
				new String[] { foodId + "" }, null, null, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			db.close();
			return true;
		} else {
			cursor.close();
			db.close();
			return false;
		}
	}

	//get All address
	public static List<AddressItem> getAddresses(Context context){
		SQLiteDatabase db = getReadableDB(context);
		Cursor cursor = db.query("address", null, null, null, null, null, null);
		List<AddressItem> datas = new ArrayList<AddressItem>();
		while(cursor.moveToNext()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			int intDefault = cursor.getInt(cursor.getColumnIndex("isdefault"));
			boolean isDefault = false;
			if (intDefault != 0) {
				isDefault = true;
			}
			datas.add(new AddressItem(id,address,isDefault));
		}
		cursor.close();
		db.close();
		return datas;
	}
	
	//update address
	public static void updateAddress(Context context,String address,int id){
		String sql = "update address set address = ? where id = "+ id;
		SQLiteDatabase db = getWritableDB(context);
		db.execSQL(sql, new Object[] { address });
		db.close();
	}
	//add address 
	public static boolean addAddress(Context context, String address, int intDefault){
		SQLiteDatabase db = getWritableDB(context);
		Cursor cursor = db.query("address", null, "address = ?",
				new String[] { address }, null, null, null);
		
		if(cursor.moveToFirst()){
			cursor.close();
			db.close();
			return false;
		}else{
			String sql = "insert into address(address, isdefault) values(?, "+ intDefault+")";
			db.execSQL(sql, new Object[] { address });
			cursor.close();
			db.close();
			return true;
		}
	}
	//delete address
	public static void delAddress(Context context, int id){
		SQLiteDatabase db = getWritableDB(context);
		db.execSQL("delete from address where id = ?", new Object[] { id });
		db.close();
	}
	//set default address
	public static void setDefaultAddress(Context context,int id){
		SQLiteDatabase db = getWritableDB(context);
		String sqlBefore = "update address set isdefault = 0";
		String sqlUpdate = "update address set isdefault = 1 where id = " + id;
		db.execSQL(sqlBefore);
		db.execSQL(sqlUpdate);
		db.close();
	}
	//get default address 
	public static AddressItem getDefaultAddress(Context context){
		AddressItem item; 
		
		SQLiteDatabase db = getReadableDB(context);
		Cursor cursor = db.query("address", null, "isdefault = ?", new String[]{"1"}, null, null, null);
		if(cursor.moveToFirst()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			int intDefault = cursor.getInt(cursor.getColumnIndex("isdefault"));
			boolean isDefault = false;
			if (intDefault != 0) {
				isDefault = true;
			}
			item = new AddressItem(id, address, isDefault);
			cursor.close();
			db.close();
			return item;
		}else{
			cursor.close();
			db.close();
			return null;
		}
	}
	
	// Opens the database at version 1 first, then reopens it at version 2 so that onUpgrade runs
	private static SQLiteDatabase getWritableDB(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context, DatabaseHelper.DB_VERSION);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// On a fresh install, the version-1 open runs onCreate, this check sees 1, and the
			// open at version 2 then runs onUpgrade.
			if (db.getVersion() == DatabaseHelper.DB_VERSION) {
				db.close();
				helper = new DatabaseHelper(context, DatabaseHelper.DB_NAME,null, DatabaseHelper.DB_VERSION + 1);
			}
		} catch (Exception e) {
			helper = new DatabaseHelper(context, DatabaseHelper.DB_NAME, null,
					DatabaseHelper.DB_VERSION + 1);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * Performs the same version steps as getWritableDB but ends in getReadableDatabase, so even a
	 * read can create or upgrade the schema.
	 */
	private static SQLiteDatabase getReadableDB(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context, DatabaseHelper.DB_VERSION);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db.getVersion() == DatabaseHelper.DB_VERSION) {
				db.close();
				helper = new DatabaseHelper(context, DatabaseHelper.DB_NAME,
						null, DatabaseHelper.DB_VERSION + 1);
			}
		} catch (Exception e) {
			helper = new DatabaseHelper(context, DatabaseHelper.DB_NAME, null,
					DatabaseHelper.DB_VERSION + 1);
		}
		return helper.getReadableDatabase();
	}
}
