/*
 * Caches ad entries in the local table imgad, keyed by the server-supplied _id, and downloads each
 * new entry's image to external storage. insert adds only ids that query does not find; find reads
 * rows back into DefaultImgad objects, whose img then holds the local file path rather than the
 * remote one.
 */
package com.dalnovik.mm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dalnovik.mm.entity.DefaultImgad;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.DownImg;

import java.util.ArrayList;
import java.util.List;

public class ImgadDao {
	SQLiteDatabase db;
	@SuppressWarnings("unused")
	private static final String TAG = "ImgadDao";

	public ImgadDao(Context context) {
		db = MyProductDatabase.getInstance(context).getReadableDatabase();
	}

	public void insert(List<DefaultImgad> headlist) {
		for (int i = 0; i < headlist.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("_id", headlist.get(i).mId);
			cv.put("adid", headlist.get(i).mAdId);
			cv.put("status", headlist.get(i).mStatus);
			cv.put("sort", headlist.get(i).mSort);
			cv.put("url", headlist.get(i).mUrl);
			cv.put("title", headlist.get(i).mTitle);
			String imgurl=headlist.get(i).mImg;
			// The stored img is the local path under /medi/dalnovik/ named by getPicName, while
			// the download below uses the original mImg URL with the same name.
			imgurl=Environment.getExternalStorageDirectory()+"/medi/dalnovik/"+Constant.getPicName(imgurl);
			cv.put("img", imgurl);
			// Known ids are skipped, so new values for them are not written here.
			if(!query(headlist.get(i).mId)){
				String img = headlist.get(i).mImg;
				String name = Constant.getPicName(img);
				new DownImg().downimg(img, name);
				db.insert("imgad", null, cv);
			}
		}
	}
	public List<DefaultImgad> find(final String selection){
		List<DefaultImgad> list=new ArrayList<DefaultImgad>();
		Cursor cs = null;
		try{
			cs=db.query("imgad", null, selection, null, null, null, null);
		}catch(Exception e){
			
		}
		if (cs != null) {
			while (cs.moveToNext()) {
				DefaultImgad def=new DefaultImgad();
				// Reads by column index in the order _id, adid, status, sort, url, title, img; a
				// failed query gives an empty list.
				def.mId=cs.getInt(0);
				def.mAdId=cs.getInt(1);
				def.mStatus=cs.getInt(2);
				def.mSort=cs.getInt(3);
				def.mUrl=cs.getString(4);
				def.mTitle=cs.getString(5);
				def.mImg=cs.getString(6);
				list.add(def);
			}
			cs.close();
		}
		return list;
	}
	public boolean query(final int id) {
		boolean flag = false;
		Cursor cs = null;
		try{
			cs=db.query("imgad", new String[]{"_id"}, "_id="+id, null, null, null, null);
		}catch(Exception e){
			
		}
		if(cs!=null){
			if (cs.moveToNext()) {
				Log.e("Imgad", "isfind");
				flag = true;
			}
			cs.close();
		}
		return flag;
	}
	public void delete(String whereClause, String[] whereArgs) {
		db.delete("imgad", whereClause, whereArgs);
	}
	public void update(ContentValues values, String whereClause, String[] whereArgs){
		db.update("imgad", values, whereClause, whereArgs);
	}
}
