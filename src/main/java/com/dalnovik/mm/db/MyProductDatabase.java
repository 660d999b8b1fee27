/*
 * Opens the local cache database mm.db at version 1 and creates its three tables on the first
 * open. Callers share one helper through getInstance.
 */
package com.dalnovik.mm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地缓存数据库：首页接口缓存 cache_default、分类商品 CatFlag、广告 imgad
 */
public class MyProductDatabase extends SQLiteOpenHelper {
	private static MyProductDatabase instance;

	public MyProductDatabase(Context context) {
		super(context, "mm.db", null, 1);
	}

	/**
	 * Synchronized so concurrent first calls build only one helper. It is built on the application
	 * context, so the static field keeps no activity alive.
	 */
	public static synchronized MyProductDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new MyProductDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is the order the DAOs read by position.
		db.execSQL("create table cache_default(_key text, _values text)");
		db.execSQL("create table CatFlag(classid integer, name text, itemid integer, picurl text, title text, price integer)");
		db.execSQL("create table imgad(_id integer primary key, adid integer, status integer, sort integer, url text, title text, img text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
