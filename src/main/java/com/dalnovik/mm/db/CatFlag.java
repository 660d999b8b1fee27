/*
 * Caches catalog items in the local SQLite table CatFlag, one row per item tagged with its class
 * id and name, and downloads each new item's picture to external storage. insert parses the server
 * JSON and adds only items whose id find does not see yet; query reads rows back into
 * DefaultFlagdb objects.
 */
package com.dalnovik.mm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.DefaultFlagdb;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.DownImg;
import com.dalnovik.mm.utils.Fromjson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatFlag {
	SQLiteDatabase db;

	public CatFlag(Context context) {
        db=MyProductDatabase.getInstance(context).getReadableDatabase();
    }
	
	public void insert(String json) {
		Fromjson fromjson=new Fromjson();
		BackGsons gson=fromjson.jsonstr(json);
		// A JSONException drops the rest of that class's items, since the catch sits outside the
		// inner loop; later classes still run.
		for(int i=0;i<gson.data.length();i++){
			try {
				ProductData prodata=fromjson.profromjson(gson.data.getJSONObject(i));
				String name=prodata.mName;
				int classid=prodata.mClassId;
				JSONArray arr=prodata.mItemsList;
				for(int k=0;k<arr.length();k++){
					JSONObject obj=arr.getJSONObject(k);
					int itemid=obj.getInt("ItemId");
					String picurl=obj.getString("PicUrl");
					String title=obj.getString("Title");
					int price=obj.getInt("SalePrice");
					ContentValues values=new ContentValues();
					values.put("classid", classid);
					values.put("name", name);
					values.put("itemid", itemid);
					// Stores the local file path that the download below writes to, built from the
					// same getPicName value.
					String localurl=Environment.getExternalStorageDirectory()+"/medi/dalnovik/"+Constant.getPicName(picurl);
					values.put("picurl", localurl);
					values.put("title", title);
					values.put("price", price);
					// Existing item ids are skipped, not updated, so a changed title or price on
					// the server does not reach the cache.
					if(!find(itemid)){
						String imgurl=Constant.BindImgurl(picurl,null);
				    	String imgname=Constant.getPicName(picurl);
				    	DownImg imgdown=new DownImg();
				    	imgdown.downimg(imgurl, imgname);
						db.insert("CatFlag", null, values);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * selection is passed raw as the WHERE clause, and null returns every row; a missing table is
	 * logged and gives an empty list.
	 */
	public List<DefaultFlagdb> query(final String selection){
		List<DefaultFlagdb> list=new ArrayList<DefaultFlagdb>();
		Cursor cs = null;
		try{
			cs=db.query("CatFlag", null, selection, null, null, null, null);
		}catch(Exception e){
			Log.e("db", "表CatFlag不存在");
		}
		if (cs != null) {
			while (cs.moveToNext()) {
				DefaultFlagdb flag=new DefaultFlagdb();
				// Reads by column index, so this relies on the table order classid, name, itemid,
				// picurl, title, price.
				flag.classid=cs.getInt(0);
				flag.name=cs.getString(1);
				flag.itemid=cs.getInt(2);
				flag.picurl=cs.getString(3);
				flag.title=cs.getString(4);
				flag.price=cs.getInt(5);
				list.add(flag);
			}
			cs.close();
		}
		return list;
	}
	public boolean find(final int itemid) {
		boolean flag = false;
		Cursor cs = null;
		try{
			cs=db.query("CatFlag", new String[]{"itemid"}, "itemid="+itemid, null, null, null, null);
		}catch(Exception e){
			Log.e("db", "表CatFlag不存在");
		}
		if(cs!=null){
			if (cs.moveToNext()) {
				flag = true;
			}
			cs.close();
		}
		return flag;
	}
	public void delete(String whereClause, String[] whereArgs) {
		db.delete("CatFlag", whereClause, whereArgs);
	}
}
