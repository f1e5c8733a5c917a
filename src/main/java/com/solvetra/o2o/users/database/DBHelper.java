/*
 * Creates the app's SQLite database and hands out one shared connection. getInstance keeps a
 * single helper, and openDatabase and closeDatabase count open callers. The first caller opens the
 * static connection and the last one closes it, which is the pairing CartManager relies on. A
 * fresh install and a version upgrade use the same schema setup: every table is dropped and
 * recreated, so raising the version clears all stored rows.
 */
package com.solvetra.o2o.users.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvetra.o2o.users.core.MyApplication;

public class DBHelper extends SQLiteOpenHelper {
	final String TAG = "DBHelper";
	// 数据库名
	private static final String DATABASE_NAME = "data.db";
	// 数据库版本号,当升级时需增加此参数
	private static final int DATABASE_VERSION = 21;
	/**
	 * Process-wide helper, created once by getInstance from the first context passed in.
	 */
	private static DBHelper instance;
	/**
	 * Connection shared by all openDatabase callers; it is meant to be used only while num is
	 * above zero.
	 */
	private static SQLiteDatabase db;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase.
	 */
	private int num = 0;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The method is synchronized, so concurrent first calls still create only one helper.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * oldVersion and newVersion are not read, so any version change drops and recreates every
	 * table, including the cart.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTable(db);
	}

	void createTable(SQLiteDatabase db) {
		Log.e(TAG, "初始化数据库!");
		db.execSQL("DROP TABLE IF EXISTS userlinkman");
		db.execSQL("CREATE TABLE userlinkman"
				+ "("
				+ "_id VARCHAR(50), "//聊天ID
				+ "imgurl VARCHAR(100), "//头像
				+ "onoffline VARCHAR(10), " //在线离线
				+ "nick VARCHAR(100), "//昵称
				+ "signature VARCHAR(100), "//签名
				+ "`to` VARCHAR(50), "//发送给谁
				+ "number Int DEFAULT 0, "//离线向多少人发了多少信
				+ "offnumber Int DEFAULT 0, "//离线多少人给他发了多少信
				+ "isfollow VARCHAR(5), "//是否关注
				+ "distance DOUBLE(100), "//距离
				+ "chatdate LONG," //聊天的时间
				+ "shopid Int,"
				+ "page Int,"
				+ "userid VARCHAR(30)" //用户名
				+ ")");

		db.execSQL("DROP TABLE IF EXISTS usersay");
		db.execSQL("CREATE TABLE usersay"
				+ "("
				+ "`id` INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "`from`  VARCHAR(50), "//发件人
				+ "`to` VARCHAR(50), "//收件人
				+ "msg VARCHAR(500), "//消息
				+ "usertypeid VARCHAR(50),"//用户/聊天室ID
				+ "onoffline VARCHAR(50), "//离线在线
				+ "iscommeg VARCHAR(5), "//是否是评论
				+ "msgid LONG,"
				+ "respdate LONG," //回复时间
				+ "userid VARCHAR(30)" //用户名
				+ ")");
	
		db.execSQL("DROP TABLE IF EXISTS useroffmsg");
		db.execSQL("CREATE TABLE useroffmsg" +
				"("
				+ "_id VARCHAR(20) PRIMARY KEY, "
				+ "_from VARCHAR(50), "//对象userid
				+ "_to VARCHAR(50), "//想某人发信
				+ "date LONG, " //日期
				+ "msg VARCHAR(500), " //消息
				+ "userid VARCHAR(30)" //用户名
				+ ")");
		// usercart has no primary key or unique constraint, so CartManager counts rows before
		// inserting and uses SQLite's implicit rowid to address a single row.
		db.execSQL("DROP TABLE IF EXISTS usercart");
		db.execSQL("CREATE TABLE usercart"
				+ "("
				+ "_id INTEGER, "
				+ "number INTEGER, "
				+ "shopid INTEGER, "
				+ "loc INTEGER," 
				+ " distance  VARCHAR(10),"
				+ " lng VARCHAR(10),"
				+ " lat VARCHAR(10),"
				+ " addr VARCHAR(30),"
				+ "parameter VARCHAR(30), " 
				+ " userid VARCHAR(30)" 
				+ ")");
		
		db.execSQL("DROP TABLE IF EXISTS usernotice");
		db.execSQL("CREATE TABLE usernotice"
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type INTEGER, "
				+ "orderid LONG, "
				+ "createtime long,"
				+ "statusid INTEGER, "
				+ "reason VARCHAR(100), "
				+ "shopname VARCHAR(100),"
				+ "shoplogo VARCHAR(100),"
				+ "productname VARCHAR(100),"
				+ "productimg VARCHAR(100),"
				+ "num INTEGER,"
				+ "notifyid LONG,"
				+ "userid VARCHAR(30) " 
				+ ")");
		
		db.execSQL("DROP TABLE IF EXISTS usersystem");
		db.execSQL("CREATE TABLE usersystem"
				+ "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "createtime LONG, "
				+ "msg VARCHAR(4000),"
				+ "userid VARCHAR(30) " 
				+ ")");
	}

	/**
	 * Returns the writable database directly, outside the open/close count.
	 */
	public SQLiteDatabase getDb() {
		return this.getWritableDatabase();
	}

	/**
	 * For example, the calls open, open, close, close take num to 1, 2, 1, 0. Only the first call
	 * opens the writable database, and later callers receive the same object.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		num++;
		if (num == 1) {
			db = DBHelper.getInstance(MyApplication.getInstance()).getWritableDatabase();
		}
		return db;
	}

	/**
	 * Only the call that brings num back to zero closes the shared connection, so each
	 * openDatabase must be matched by exactly one closeDatabase.
	 */
	public synchronized void closeDatabase() {
		num--;
		if (num == 0) {
			db.close();
		}
	}

}
