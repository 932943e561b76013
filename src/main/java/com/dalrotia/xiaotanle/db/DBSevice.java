package com.dalrotia.xiaotanle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.util.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every method is synchronized on this instance, so calls through one service object never
 * overlap.
 */
public class DBSevice {
	private DBOpenHelper dbOpenHelper;
	public DBSevice(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}
	/**
	 * Stores only articles whose ArticleId is not already in acticle. Matching rows are left as
	 * they are, and duplicates within the list are kept out the same way. An empty list writes
	 * nothing.
	 */
	public synchronized void save(ArrayList<Acticle> list){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for(Acticle person:list){
			// findId locks the same monitor. Java monitors are reentrant, so this call does not
			// block.
			if (null == findId(person.ArticleId)) {
				ContentValues values = new ContentValues();
				values.put("Title", person.Title);
				values.put("SubjectPic", person.SubjectPic);
				values.put("Comments", person.Comments);
				values.put("ArticleId", person.ArticleId);
				// This rewrites the caller's object, so Pubtime on the passed Acticle changes
				// after save.
				person.Pubtime=Util.parseDateYHD(person.Pubtime);
				values.put("Pubtime", person.Pubtime);	
				values.put("GifUrl", person.GifUrl);
				values.put("Goods", person.Goods);
				values.put("Shares", person.Shares);
				values.put("Hits", person.Hits);
				values.put("ModifiDate", person.ModifiDate);
				values.put("UserName", person.UserName);
				values.put("ConmenDetails", person.ConmenDetails);
				values.put("CommenTime", person.CommenTime);
				values.put("UserImage", person.UserImage);
				values.put("UserId", person.UserId);
				values.put("GifWidth", person.GifWidth);
				values.put("GifHeight", person.GifHeight);
				values.put("Point", person.Point);
				// Recording is stored in the column named file.
				values.put("file", person.Recording);
				values.put("Time", person.Time);
				db.insert("acticle", null, values);
			}
		}
	}
	/*滑动加载更多*/
	public synchronized ArrayList<Acticle> getScrollData(int offset, int maxResult){
		ArrayList<Acticle> persons = new ArrayList<Acticle>();		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		
		Cursor cursor = db
				.query("acticle", null, null, null, null, null, "Pubtime desc ",offset + "," + maxResult);
		while (cursor.moveToNext()) {
			Acticle person = new Acticle();
			person.Title =cursor.getString(cursor.getColumnIndex("Title"));
			person.ArticleId = cursor.getString(cursor.getColumnIndex("ArticleId"));
			person.SubjectPic = cursor.getString(cursor.getColumnIndex("SubjectPic"));
			person.Pubtime = cursor.getLong(cursor.getColumnIndex("Pubtime"));
			person.GifUrl = cursor.getString(cursor.getColumnIndex("GifUrl"));
			person.Goods = cursor.getString(cursor.getColumnIndex("Goods"));
			person.Shares = cursor.getString(cursor.getColumnIndex("Shares"));
			person.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
			person.Hits = cursor.getString(cursor.getColumnIndex("Hits"));
			person.ModifiDate = cursor.getString(cursor.getColumnIndex("ModifiDate"));
			person.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
			person.ConmenDetails = cursor.getString(cursor.getColumnIndex("ConmenDetails"));
			person.CommenTime = cursor.getString(cursor.getColumnIndex("CommenTime"));
			person.UserImage = cursor.getString(cursor.getColumnIndex("UserImage"));
			person.UserId = cursor.getString(cursor.getColumnIndex("UserId"));
			person.GifHeight = cursor.getInt(cursor.getColumnIndex("GifHeight"));
			person.GifWidth = cursor.getInt(cursor.getColumnIndex("GifWidth"));
			person.Point=cursor.getInt(cursor.getColumnIndex("Point"));
			person.Recording=cursor.getString(cursor.getColumnIndex("file"));
			person.Time= cursor.getLong(cursor.getColumnIndex("Time"));
			persons.add(person);
			}
		cursor.close();
		return persons;
	}
	/* 获得数据总数 */
	public synchronized long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("acticle", new String[] { "count(*)" }, null, null, null,null, null);
		// count(*) always returns one row, so moveToFirst succeeds even on an empty table and
		// gives 0.
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}
	/*通过ID查询*/
	public synchronized Acticle findId(String articleId){
		Acticle persons=null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("acticle", null, "ArticleId=?",
						new String[] { articleId }, null, null, null);
		
		if (cursor.moveToNext()) {
			
			persons = new Acticle();			
			
		}
		cursor.close();
		return persons;
	}
	
	/*通过日期查询*/
	public synchronized ArrayList<Acticle> find(Long pubtime){
		ArrayList<Acticle> persons = new ArrayList<Acticle>();		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("acticle", null, "Pubtime=?",
						new String[] { pubtime.toString() }, null, null, null);
		while (cursor.moveToNext()) {
			Acticle person = new Acticle();
			person.Title =cursor.getString(cursor.getColumnIndex("Title"));
			person.ArticleId = cursor.getString(cursor.getColumnIndex("ArticleId"));
			person.SubjectPic = cursor.getString(cursor.getColumnIndex("SubjectPic"));
			person.Pubtime = cursor.getLong(cursor.getColumnIndex("Pubtime"));
			person.GifUrl = cursor.getString(cursor.getColumnIndex("GifUrl"));
			person.Goods = cursor.getString(cursor.getColumnIndex("Goods"));
			person.Shares = cursor.getString(cursor.getColumnIndex("Shares"));
			person.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
			person.Hits = cursor.getString(cursor.getColumnIndex("Hits"));
			person.ModifiDate = cursor.getString(cursor.getColumnIndex("ModifiDate"));
			person.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
			person.ConmenDetails = cursor.getString(cursor.getColumnIndex("ConmenDetails"));
			person.CommenTime = cursor.getString(cursor.getColumnIndex("CommenTime"));
			person.UserImage = cursor.getString(cursor.getColumnIndex("UserImage"));
			person.UserId = cursor.getString(cursor.getColumnIndex("UserId"));
			person.GifWidth = cursor.getInt(cursor.getColumnIndex("GifWidth"));
			person.GifHeight = cursor.getInt(cursor.getColumnIndex("GifHeight"));
			person.Point=cursor.getInt(cursor.getColumnIndex("Point"));
			person.Recording=cursor.getString(cursor.getColumnIndex("file"));
			person.Time= cursor.getLong(cursor.getColumnIndex("Time"));
			persons.add(person);
		}
		cursor.close();
		return persons;
	}
	/*修改*/
	public synchronized void update(Acticle person){	
	
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Title", person.Title);
		values.put("SubjectPic", person.SubjectPic);
		values.put("Comments", person.Comments);
		values.put("ArticleId", person.ArticleId);
		person.Pubtime=Util.parseDateYHD(person.Pubtime);
		values.put("Pubtime", person.Pubtime);	
		values.put("GifUrl", person.GifUrl);
		values.put("Goods", person.Goods);
		values.put("Shares", person.Shares);
		values.put("Hits", person.Hits);
		values.put("ModifiDate", person.ModifiDate);
		values.put("UserName", person.UserName);
		values.put("ConmenDetails", person.ConmenDetails);
		values.put("CommenTime", person.CommenTime);
		values.put("UserImage", person.UserImage);
		values.put("UserId", person.UserId);
		values.put("GifWidth", person.GifWidth);
		values.put("GifHeight", person.GifHeight);
		values.put("Point", person.Point);
		values.put("file", person.Recording);
		values.put("Time", person.Time);
		db.update("acticle", values, "ArticleId=?", new String[] { person.ArticleId.toString() });
	}
	
	/*收藏*/
	public synchronized void saveFavorite(String articleId){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ArticleId", articleId);		
		db.insert("Favorite", null, values);
	}
	/*赞*/
	public synchronized void saveGood(String articleId){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ArticleId", articleId);		
		db.insert("Goods", null, values);
	}
	
	/**
	 * Puts each favorite id into the given map with the value true and returns that same map.
	 * Entries already in it stay, and nothing is set to false.
	 */
	public synchronized Map<String,Boolean> getFavoriteCount(Map<String,Boolean> map) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("Favorite", null, null, null, null,null, null,null);
		
		while (cursor.moveToNext()) {
			map.put(cursor.getString(cursor.getColumnIndex("ArticleId")), true);
		}
		cursor.close();
		return map;
	}
	
	/**
	 * Same as getFavoriteCount, but reads the Goods table.
	 */
	public synchronized Map<String,Boolean> getFavoriteGoodsCount(Map<String,Boolean> map) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("Goods", null, null, null, null,null, null,null);
		
		while (cursor.moveToNext()) {
			map.put(cursor.getString(cursor.getColumnIndex("ArticleId")), true);
		}
		cursor.close();
		return map;
	}
	
	/**
	 * Deletes every row but keeps the table.
	 */
	public synchronized void DeleteGoods() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();	
		db.delete("Goods", null, null);
	}
	public synchronized void DeleteFavorite() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();	
		db.delete("Favorite", null, null);
	}
	/**
	 * Deletes every favorite row with this id, duplicates included.
	 */
	public synchronized void DeleteFavoriteId(String articleId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();	
		db.delete("Favorite", "ArticleId=?",
		new String[] { articleId });//where 个数必须与？对应
		
	}

	public synchronized void close() {
		dbOpenHelper.close();
	}

}
