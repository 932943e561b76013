/*
 * Opens the app's SQLite database at schema version 4. On first use it creates an article cache
 * table plus Favorite and Goods tables of article ids, and it adds columns step by step when it
 * finds an older file.
 */
package com.dalrotia.xiaotanle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "Zbxiaotanle.db", null, 4);
	}

	/* 自动调用，创建数据库 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets the full version 4 column set here, so onUpgrade never runs for it.
		db.execSQL("CREATE TABLE acticle(personid integer primary key autoincrement, Title varchar(30), ArticleId varchar(30),SubjectPic varchar(20),Pubtime timestamp, GifUrl varchar(20),Goods varchar(20),Shares varchar(20),Comments varchar(20),Hits varchar(20),ModifiDate varchar(20),UserName varchar(20),Time varchar(20),file varchar(20),ConmenDetails varchar(20),CommenTime varchar(20),UserImage varchar(20) ,UserId varchar(20),GifWidth varchar(20),GifHeight varchar(20),Point varchar(20))");
		db.execSQL("CREATE TABLE Favorite(personid integer primary key autoincrement , ArticleId varchar(30))");
		db.execSQL("CREATE TABLE Goods(personid integer primary key autoincrement , ArticleId varchar(30))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps run cumulatively and in order: a version 2 file passes through both blocks,
		// first gaining Point and Goods, then Time and file.
		if (oldVersion < 3) {
			upgradeToVersion3(db);
		}
		if (oldVersion < 4) {
			upgradeToVersion4(db);
		}
	}

	private void upgradeToVersion4(SQLiteDatabase db) {
		// Both statements share one try block, so if the first ALTER fails the second is skipped
		// and the error is only printed. onUpgrade still returns normally and the stored version
		// becomes 4.
		try {
			  db.execSQL("ALTER TABLE acticle ADD Time varchar(20) NULL;");
			  db.execSQL("ALTER TABLE acticle ADD file varchar(20) NULL;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void upgradeToVersion3(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE acticle ADD Point varchar(20) NULL;");
			db.execSQL("CREATE TABLE Goods(personid integer primary key autoincrement , ArticleId varchar(30))");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String Tile;
	public String ArticleId;
	public String SubjectPic;
	public String Pubtime;
	public String GifUrl;
	public String Goods;
	public String Shares;
	public String Comments;
	public String Hits;
	public String ModifiDate;
	public String UserName;
	public String ConmenDetails;
	public String CommenTime;
	public String UserImage;
	public String UserId;

}
