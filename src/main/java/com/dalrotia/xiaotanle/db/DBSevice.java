/*
 * Wraps DBOpenHelper with read and write calls for the acticle cache and for the Favorite and
 * Goods id tables. Every public method is synchronized on the instance, so calls from several
 * threads on one DBSevice run one at a time. save and update run the article's Pubtime through
 * Util.parseDateYHD before storing it, and getScrollData and find read Pubtime back as a long. The
 * favorite and good readers fill a caller-supplied map keyed by article id.
 */
package com.dalrotia.xiaotanle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrotia.xiaotanle.enty.Acticle;
import com.dalrotia.xiaotanle.util.Util;

import java.util.ArrayList;
import java.util.Map;

public class DBSevice {
	private DBOpenHelper dbOpenHelper;
	public DBSevice(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}
	/**
	 * Each insert runs on its own, with no transaction. findId takes the same monitor again, which
	 * Java allows for a thread already holding it.
	 */
	public synchronized void save(ArrayList<Acticle> list){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		for(Acticle acticle:list){
			// The existence check hits the database after each earlier insert. A list holding
			// ArticleId "7" twice therefore stores only the first copy, and rows already cached
			// are left untouched rather than refreshed.
			if (null == findId(acticle.ArticleId)) {
				ContentValues values = new ContentValues();
				values.put("Title", acticle.Title);
				values.put("SubjectPic", acticle.SubjectPic);
				values.put("Comments", acticle.Comments);
				values.put("ArticleId", acticle.ArticleId);
				// The caller's object is changed too: its Pubtime is replaced by the parseDateYHD
				// result before the value is stored.
				acticle.Pubtime=Util.parseDateYHD(acticle.Pubtime);
				values.put("Pubtime", acticle.Pubtime);	
				values.put("GifUrl", acticle.GifUrl);
				values.put("Goods", acticle.Goods);
				values.put("Shares", acticle.Shares);
				values.put("Hits", acticle.Hits);
				values.put("ModifiDate", acticle.ModifiDate);
				values.put("UserName", acticle.UserName);
				values.put("ConmenDetails", acticle.ConmenDetails);
				values.put("CommenTime", acticle.CommenTime);
				values.put("UserImage", acticle.UserImage);
				values.put("UserId", acticle.UserId);
				values.put("GifWidth", acticle.GifWidth);
				values.put("GifHeight", acticle.GifHeight);
				values.put("Point", acticle.Point);
				// The Recording field is kept in the column named file, which the readers map back
				// to Recording.
				values.put("file", acticle.Recording);
				values.put("Time", acticle.Time);
				db.insert("acticle", null, values);
			}
		}
	}
	/*滑动加载更多*/
	public synchronized ArrayList<Acticle> getScrollData(int offset, int maxResult){
		ArrayList<Acticle> acticles = new ArrayList<Acticle>();		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		
		Cursor cursor = db
				.query("acticle", null, null, null, null, null, "Pubtime desc ",offset + "," + maxResult);
		while (cursor.moveToNext()) {
			Acticle acticle = new Acticle();
			acticle.Title =cursor.getString(cursor.getColumnIndex("Title"));
			acticle.ArticleId = cursor.getString(cursor.getColumnIndex("ArticleId"));
			acticle.SubjectPic = cursor.getString(cursor.getColumnIndex("SubjectPic"));
			acticle.Pubtime = cursor.getLong(cursor.getColumnIndex("Pubtime"));
			acticle.GifUrl = cursor.getString(cursor.getColumnIndex("GifUrl"));
			acticle.Goods = cursor.getString(cursor.getColumnIndex("Goods"));
			acticle.Shares = cursor.getString(cursor.getColumnIndex("Shares"));
			acticle.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
			acticle.Hits = cursor.getString(cursor.getColumnIndex("Hits"));
			acticle.ModifiDate = cursor.getString(cursor.getColumnIndex("ModifiDate"));
			acticle.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
			acticle.ConmenDetails = cursor.getString(cursor.getColumnIndex("ConmenDetails"));
			acticle.CommenTime = cursor.getString(cursor.getColumnIndex("CommenTime"));
			acticle.UserImage = cursor.getString(cursor.getColumnIndex("UserImage"));
			acticle.UserId = cursor.getString(cursor.getColumnIndex("UserId"));
			// GifWidth, GifHeight and Point are declared varchar but are read with getInt, which
			// relies on SQLite converting the stored text.
			acticle.GifHeight = cursor.getInt(cursor.getColumnIndex("GifHeight"));
			acticle.GifWidth = cursor.getInt(cursor.getColumnIndex("GifWidth"));
			acticle.Point=cursor.getInt(cursor.getColumnIndex("Point"));
			acticle.Recording=cursor.getString(cursor.getColumnIndex("file"));
			acticle.Time= cursor.getLong(cursor.getColumnIndex("Time"));
			acticles.add(acticle);
			}
		cursor.close();
		return acticles;
	}
	/* 获得数据总数 */
	public synchronized long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("acticle", new String[] { "count(*)" }, null, null, null,null, null);
		// count(*) with no grouping always yields exactly one row, so moveToFirst succeeds even on
		// an empty table and the result is 0.
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}
	/*通过ID查询*/
	public synchronized Acticle findId(String articleId){
		Acticle acticle=null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db
				.query("acticle", null, "ArticleId=?",
						new String[] { articleId }, null, null, null);
		
		if (cursor.moveToNext()) {
			
			acticle = new Acticle();			
			
		}
		cursor.close();
		return acticle;
	}
	
	/*通过日期查询*/
	public synchronized ArrayList<Acticle> find(Long pubtime){
		ArrayList<Acticle> acticles = new ArrayList<Acticle>();		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Matches Pubtime exactly, so only rows holding that precise stored value return. A null
		// pubtime throws at toString before any query runs.
		Cursor cursor = db
				.query("acticle", null, "Pubtime=?",
						new String[] { pubtime.toString() }, null, null, null);
		while (cursor.moveToNext()) {
			Acticle acticle = new Acticle();
			acticle.Title =cursor.getString(cursor.getColumnIndex("Title"));
			acticle.ArticleId = cursor.getString(cursor.getColumnIndex("ArticleId"));
			acticle.SubjectPic = cursor.getString(cursor.getColumnIndex("SubjectPic"));
			acticle.Pubtime = cursor.getLong(cursor.getColumnIndex("Pubtime"));
			acticle.GifUrl = cursor.getString(cursor.getColumnIndex("GifUrl"));
			acticle.Goods = cursor.getString(cursor.getColumnIndex("Goods"));
			acticle.Shares = cursor.getString(cursor.getColumnIndex("Shares"));
			acticle.Comments = cursor.getString(cursor.getColumnIndex("Comments"));
			acticle.Hits = cursor.getString(cursor.getColumnIndex("Hits"));
			acticle.ModifiDate = cursor.getString(cursor.getColumnIndex("ModifiDate"));
			acticle.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
			acticle.ConmenDetails = cursor.getString(cursor.getColumnIndex("ConmenDetails"));
			acticle.CommenTime = cursor.getString(cursor.getColumnIndex("CommenTime"));
			acticle.UserImage = cursor.getString(cursor.getColumnIndex("UserImage"));
			acticle.UserId = cursor.getString(cursor.getColumnIndex("UserId"));
			acticle.GifWidth = cursor.getInt(cursor.getColumnIndex("GifWidth"));
			acticle.GifHeight = cursor.getInt(cursor.getColumnIndex("GifHeight"));
			acticle.Point=cursor.getInt(cursor.getColumnIndex("Point"));
			acticle.Recording=cursor.getString(cursor.getColumnIndex("file"));
			acticle.Time= cursor.getLong(cursor.getColumnIndex("Time"));
			acticles.add(acticle);
		}
		cursor.close();
		return acticles;
	}
	/*修改*/
	public synchronized void update(Acticle acticle){	
	
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Title", acticle.Title);
		values.put("SubjectPic", acticle.SubjectPic);
		values.put("Comments", acticle.Comments);
		values.put("ArticleId", acticle.ArticleId);
		// The conversion applies to whatever Pubtime the object holds each time update is called,
		// and the caller's object is changed.
		acticle.Pubtime=Util.parseDateYHD(acticle.Pubtime);
		values.put("Pubtime", acticle.Pubtime);	
		values.put("GifUrl", acticle.GifUrl);
		values.put("Goods", acticle.Goods);
		values.put("Shares", acticle.Shares);
		values.put("Hits", acticle.Hits);
		values.put("ModifiDate", acticle.ModifiDate);
		values.put("UserName", acticle.UserName);
		values.put("ConmenDetails", acticle.ConmenDetails);
		values.put("CommenTime", acticle.CommenTime);
		values.put("UserImage", acticle.UserImage);
		values.put("UserId", acticle.UserId);
		values.put("GifWidth", acticle.GifWidth);
		values.put("GifHeight", acticle.GifHeight);
		values.put("Point", acticle.Point);
		values.put("file", acticle.Recording);
		values.put("Time", acticle.Time);
		db.update("acticle", values, "ArticleId=?", new String[] { acticle.ArticleId.toString() });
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
	 * Adds to the caller's map without clearing it and returns that same map. Keys are only ever
	 * set to true here, so ids already present with false are overwritten and other entries stay.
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
	 * Removes every row of the Goods table, leaving the table itself in place.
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
	 * Deletes every Favorite row carrying this id, including any duplicates that saveFavorite
	 * added.
	 */
	public synchronized void DeleteFavoriteId(String articleId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();	
		db.delete("Favorite", "ArticleId=?",
		new String[] { articleId });//where 个数必须与？对应
		
	}

	/**
	 * Closes the helper's open database. A later call here asks the helper for a database again,
	 * which reopens it.
	 */
	public synchronized void close() {
		dbOpenHelper.close();
	}

}
