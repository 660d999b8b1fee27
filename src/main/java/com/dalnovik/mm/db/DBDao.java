/*
 * Keeps named cached strings in the key-value table cache_default, with the key in _key and the
 * text in _values. Each insertX method looks up its fixed key through the matching queryX, deletes
 * the old row when a non-empty value is found, then inserts the new one. queryX and deleteX wrap
 * the generic query and delete with a literal WHERE clause for that key. Every call works on the
 * handle opened in the constructor from the shared MyProductDatabase instance.
 */
package com.dalnovik.mm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public class DBDao {
	/**
	 * Shared handle from MyProductDatabase, used for both reads and writes.
	 */
	SQLiteDatabase db;

	public DBDao(Context context) {
		db = MyProductDatabase.getInstance(context).getReadableDatabase();
	}

	/**
	 * An existing non-empty value is replaced by delete-then-insert. A stored empty value reads as
	 * absent, so no delete runs first and a second row with the same key is added; reads skip the
	 * empty row.
	 */
	public void insertheader(String result) {
		final String cached = queryheader();
		// The insert runs in both branches; the check only decides whether the old row is removed
		// first.
		if (!TextUtils.isEmpty(cached)) {
			Log.d("DBDao", "insertheader--isfind");
			deleteheader();
			insert("cache_default_header", result);
		} else {
			insert("cache_default_header", result);
		}
	}
	/**
	 * Same replace-then-insert rule as insertheader, for the key cache_default_business; the
	 * insert methods below follow it for their own keys.
	 */
	public void insertbusiness(String result) {
		String cached = querybusiness();
		if (!TextUtils.isEmpty(cached)) {
			Log.d("DBDao", "insertheader--isfind");
			deletebusiness();
			insert("cache_default_business", result);
		} else {
			insert("cache_default_business", result);
		}
	}
	public void insertglobal(String result) {
		String cached = queryglobal();
		if (!TextUtils.isEmpty(cached)) {
			Log.d("DBDao", "insertheader--isfind");
			deleteglobal();
			insert("cache_default_global", result);
		} else {
			insert("cache_default_global", result);
		}
	}
	public void insertmood(String result) {
		String cached = querymood();
		if (!TextUtils.isEmpty(cached)) {
			Log.d("DBDao", "insertheader--isfind");
			deletemood();
			insert("cache_default_mood", result);
		} else {
			insert("cache_default_mood", result);
		}
	}
	public void insertmore(String result) {
		String cached = querymore();
		if (!TextUtils.isEmpty(cached)) {
			Log.d("DBDao", "insertheader--isfind");
			deletemore();
			insert("cache_default_more", result);
		} else {
			insert("cache_default_more", result);
		}
	}
	/**
	 * Same pattern for the poster key and the four moods keys, without the debug log.
	 */
	public void insertposter(String result) {
		String cached = queryposter();
		if (!TextUtils.isEmpty(cached)) {
			deleteposter();
			insert("cache_default_poster", result);
		} else {
			insert("cache_default_poster", result);
		}
	}
	public void insertmoods_1(String result) {
		String cached = querymoods_1();
		if (!TextUtils.isEmpty(cached)) {
			deletemoods_1();
			insert("cache_default_moods_1", result);
		} else {
			insert("cache_default_moods_1", result);
		}
	}
	public void insertmoods_2(String result) {
		String cached = querymoods_2();
		if (!TextUtils.isEmpty(cached)) {
			deletemoods_2();
			insert("cache_default_moods_2", result);
		} else {
			insert("cache_default_moods_2", result);
		}
	}
	public void insertmoods_3(String result) {
		String cached = querymoods_3();
		if (!TextUtils.isEmpty(cached)) {
			deletemoods_3();
			insert("cache_default_moods_3", result);
		} else {
			insert("cache_default_moods_3", result);
		}
	}
	public void insertmoods_4(String result) {
		String cached = querymoods_4();
		if (!TextUtils.isEmpty(cached)) {
			deletemoods_4();
			insert("cache_default_moods_4", result);
		} else {
			insert("cache_default_moods_4", result);
		}
	}
	//添加数据到数据库中
	public void insert(String key,String value){
		// Adds a row without checking for an existing key, so a call outside the insertX methods
		// can leave several rows under one key; query then returns the first non-empty one.
		ContentValues cv = new ContentValues();
	     cv.put("_key", key);
	     cv.put("_values", value);
	     db.insert("cache_default", null, cv);
	}
	//删除相应数据
	public void deleteheader(){
		// The key is a literal inside the clause, so whereArgs stays null.
		String whereClause = "_key='cache_default_header'";
		delete(whereClause, null);
	}
	public void deletebusiness(){
		String whereClause = "_key='cache_default_business'";
		delete(whereClause, null);
	}
	public void deleteglobal(){
		String whereClause = "_key='cache_default_global'";
		delete(whereClause, null);
	}
	public void deletemood(){
		String whereClause = "_key='cache_default_mood'";
		delete(whereClause, null);
	}
	public void deletemore(){
		String whereClause = "_key='cache_default_more'";
		delete(whereClause, null);
	}
	public void deleteposter(){
		String whereClause = "_key='cache_default_poster'";
		delete(whereClause, null);
	}
	public void deletemoods_1(){
		String whereClause = "_key='cache_default_moods_1'";
		delete(whereClause, null);
	}
	public void deletemoods_2(){
		String whereClause = "_key='cache_default_moods_2'";
		delete(whereClause, null);
	}
	public void deletemoods_3(){
		String whereClause = "_key='cache_default_moods_3'";
		delete(whereClause, null);
	}
	public void deletemoods_4(){
		String whereClause = "_key='cache_default_moods_4'";
		delete(whereClause, null);
	}
	//查询数据库中相应数据
	public String queryheader(){
		// Each queryX passes its literal key clause to query and returns null when nothing usable
		// is stored.
		String whereClause = "_key='cache_default_header'";
		return query(whereClause);
	}
	public String querybusiness(){
		String whereClause = "_key='cache_default_business'";
		return query(whereClause);
	}
	public String queryglobal(){
		String whereClause = "_key='cache_default_global'";
		return query(whereClause);
	}
	public String querymood(){
		String whereClause = "_key='cache_default_mood'";
		return query(whereClause);
	}
	public String querymore(){
		String whereClause = "_key='cache_default_more'";
		return query(whereClause);
	}
	public String queryposter(){
		String whereClause = "_key='cache_default_poster'";
		return query(whereClause);
	}
	public String querymoods_1(){
		String whereClause = "_key='cache_default_moods_1'";
		return query(whereClause);
	}
	public String querymoods_2(){
		String whereClause = "_key='cache_default_moods_2'";
		return query(whereClause);
	}
	public String querymoods_3(){
		String whereClause = "_key='cache_default_moods_3'";
		return query(whereClause);
	}
	public String querymoods_4(){
		String whereClause = "_key='cache_default_moods_4'";
		return query(whereClause);
	}
	// 按条件查询缓存值，只取第一条非空记录
	public String query(final String whereClause) {
		// A failed query, such as on a missing table, is swallowed and leaves cs null, so the
		// method returns null.
		Cursor cs = null;
		try {
			cs = db.query("cache_default", null, whereClause, null, null, null, null);// 尝试去查询
		} catch (Exception e) {
		}
		// Null is also returned when no row matches or every matching row holds an empty value.
		if (cs != null) {
			while (cs.moveToNext()) {
				Log.d("dbPP", "query-"+whereClause+"-isfind");
				// Column index 1 is taken as _values, which relies on it being the table's second
				// column.
				String value = cs.getString(1);
				if (!TextUtils.isEmpty(value)) {
					cs.close();
					return value;
				}
			}
			cs.close();// 关闭游标
		}
		return null;
	}
	/**
	 * Returns how many rows matched whereClause; a null clause removes every row.
	 */
	public int delete(String whereClause, String[] whereArgs) {
		//从SQLiteDatabase中删除数据
		int i=db.delete("cache_default", whereClause, whereArgs);
		Log.d("DBDao", i + "delete" + whereClause);
		return i;
	}
	public void deleteall(){
		Log.d("DBDao", "删除全部数据");
		// Clears every key at once, unlike the per-key delete methods.
		db.execSQL("delete from cache_default");  
	}
}
