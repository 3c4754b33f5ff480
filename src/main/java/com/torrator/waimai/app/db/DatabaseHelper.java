/*
 * Defines the SQLite schema of waimai.db that DBUtil reads and writes. onCreate builds the five
 * base tables, and onUpgrade adds the oftenfood table and the charge column of orderinfo without
 * looking at the old or new version numbers. DB_VERSION is the base version; DBUtil opens the file
 * at DB_VERSION + 1 to apply the upgrade.
 */
package com.torrator.waimai.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "waimai.db";
	
	/**
	 * Opens DB_NAME with the default cursor factory at the given version.
	 */
	public DatabaseHelper(Context context, int version){
		this(context,DB_NAME,null, version);
	}
	
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// orderinfo is created without a charge column; onUpgrade adds it, and the order queries
		// in DBUtil read it.
		String createTable = "create table orderinfo(id integer not null primary key autoincrement, orderid varchar(6) null, "
				+ "username varchar(50) null, userphone varchar(20), address varchar(50), remark varchar(200),"
				+ "orderinfo text null, state int, starttime varchar(50) null, respontime varchar(50) null, "
				+ "doingtime varchar(50) null, successtime varchar(50) null, uniqueid varchar(50) null, shopid int, "
				+ "shopphone varchar(20), why varchar(200))";
		String createShop = "create table restaurant(id integer not null primary key autoincrement, shopid int,"
				+ "shopname varchar(50) null, shopaddress varchar(200) null)";
		String createFav = "create table fav(id integer not null primary key autoincrement, foodid int, "
				+ "foodname varchar(50), price varchar(20), sellsum int, foodtype int, "
				+ "shopid int, shopname varchar(20), state int, shopinfo varchar(100), "
				+ "addtime varchar(20) )";
		String createUser = "create table userinfo(id integer not null primary key autoincrement, "
				+ "username varchar(50), phone varchar(20), type int default(0) )";
		String createAddress = "create table address(id integer not null primary key autoincrement, "
				+ "address varchar(200),isdefault int default(0))";
		db.execSQL(createTable);
		db.execSQL(createShop);
		db.execSQL(createFav);
		db.execSQL(createUser);
		db.execSQL(createAddress);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String createOftenFood = "create table oftenfood(id integer not null primary key autoincrement, foodid int, "
				+ "foodname varchar(50), price varchar(20), sellsum int, foodtype int, "
				+ "shopid int, shopname varchar(20), state int, shopinfo varchar(100), "
				+ "addtime varchar(20), times int default(1))";
		String upateTable = "alter table orderinfo add charge varchar(50)";
		db.execSQL(createOftenFood);
		db.execSQL(upateTable);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
