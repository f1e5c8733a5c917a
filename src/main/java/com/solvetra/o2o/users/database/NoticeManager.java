/*
 * Stores and reads order notices in the SQLite table usernotice, with every row tied to the
 * current Config.userId so that several accounts can share one database. Each public method opens
 * the shared database through the DBHelper singleton, runs its statements, and calls close() on
 * both the success path and the exception path. Incoming notices arrive as NoticeBean lists,
 * NoticeOrderBean lists, a TcpNoticeBean batch or a single NoticeBean. Some methods always insert;
 * others update the row that already exists for the same orderid and user. Reads rebuild the
 * nested bean graph (status, shop, product) from the flat columns, newest createtime first.
 */
package com.solvetra.o2o.users.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.NoticeOrderBean;
import com.solvetra.o2o.users.bean.NoticeProductBean;
import com.solvetra.o2o.users.bean.NoticeShopBean;
import com.solvetra.o2o.users.bean.NoticeStatusBean;
import com.solvetra.o2o.users.bean.NotifyOrderConfirmBean;
import com.solvetra.o2o.users.bean.TcpNoticeBean;
import com.solvetra.o2o.users.core.Config;

import java.util.ArrayList;
import java.util.List;

public class NoticeManager {
	/**
	 * Used only to reach the DBHelper singleton in open() and close().
	 */
	Context mContext;
	final String TAG = "NoticeManager";
    public NoticeManager(Context context) {
    	this.mContext = context;
	}
	
	/**
	 * Callers must pair every open() with close(); each method here closes once after its
	 * statements or once in its catch block.
	 */
	public SQLiteDatabase open() {
		return DBHelper.getInstance(mContext).openDatabase();
	}
	
	public void close() {
		DBHelper.getInstance(mContext).closeDatabase();
	}
	
	/**
	 * Inserts one row per notice without checking for an existing orderid, so writing the same
	 * list twice produces duplicate rows. Every bean needs non-null data, status, shop and
	 * product. Otherwise the NullPointerException is caught, rows inserted before it stay, and the
	 * rest are skipped.
	 */
	public void write(List<NoticeBean> ads){
		SQLiteDatabase db;
		try {
			db = open();
			for (NoticeBean noticeBean : ads) {
				db.execSQL("INSERT INTO usernotice(type,orderid,createtime,statusid,reason,shopname,shoplogo,productname,productimg,num,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{noticeBean.type,noticeBean.data.orderId,noticeBean.data.createTime,noticeBean.data.status._id,noticeBean.data.status.reason,noticeBean.data.shop.name,noticeBean.data.shop.logo,noticeBean.data.product.name,noticeBean.data.product.imgUrl,noticeBean.data.product.num,Config.userId});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	
	/**
	 * The type column receives status._id, so type and statusid hold the same value for rows
	 * written here.
	 */
	public void writeOrder(List<NoticeOrderBean> ads){
		SQLiteDatabase db;
		try {
			db = open();
			for (NoticeOrderBean noticeBean : ads) {
				db.execSQL("INSERT INTO usernotice(type,orderid,createtime,statusid,reason,shopname,shoplogo,productname,productimg,num,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{noticeBean.status._id,noticeBean.orderId,noticeBean.createTime,noticeBean.status._id,noticeBean.status.reason,noticeBean.shop.name,noticeBean.shop.logo,noticeBean.product.name,noticeBean.product.imgUrl,noticeBean.product.num,Config.userId});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	
	/**
	 * Upserts each message by orderid plus userid. For example, if order 42 has no row, a full row
	 * including notifyid is inserted. If it already has a row, that row is overwritten in place
	 * and no second row appears.
	 */
	public void write(TcpNoticeBean ads){
		SQLiteDatabase db;
		try {
			db = open();
			for (NoticeOrderBean noticeBean : ads.msgs) {
				// The order id is concatenated with "" because rawQuery binds only String
				// arguments.
				Cursor c = db.rawQuery("SELECT count(*) FROM usernotice where orderid=? and userid=?",new String[]{noticeBean.orderId+"",Config.userId});
				// count(*) always yields exactly one row, so moveToNext() positions the cursor on
				// it even when the count is zero.
				c.moveToNext();
				int count = c.getInt(0);
				c.close();
				if(count==0){
					db.execSQL("INSERT INTO usernotice(notifyid,type,orderid,createtime,statusid,reason,shopname,shoplogo,productname,productimg,num,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{noticeBean.notifyId,noticeBean.status._id,noticeBean.orderId,noticeBean.createTime,noticeBean.status._id,noticeBean.status.reason,noticeBean.shop.name,noticeBean.shop.logo,noticeBean.product.name,noticeBean.product.imgUrl,noticeBean.product.num,Config.userId});
				}else{
					ContentValues cv=new ContentValues();
					cv.put("type", noticeBean.status._id);
					cv.put("createtime", noticeBean.createTime);
					cv.put("statusid", noticeBean.status._id);
					cv.put("reason", noticeBean.status.reason);
					cv.put("shopname", noticeBean.shop.name);
					cv.put("shoplogo", noticeBean.shop.logo);
					cv.put("productname", noticeBean.product.name);
					cv.put("productimg", noticeBean.product.imgUrl);
					cv.put("num", noticeBean.product.num);
					db.update("usernotice", cv, "orderid=? and userid=?", new String[]{noticeBean.orderId+"",Config.userId});
				}
			
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	/**
	 * 更新即可要支付订单信息
	 * @return true if a notice for the order existed and was updated
	 */
	public  boolean updateNotice(NotifyOrderConfirmBean data){
		SQLiteDatabase db;
		boolean result = false;
		try {
			db = open();
			// Checking the count first lets the method report whether anything matched, since
			// update() is never attempted when no row exists.
			Cursor c = db.rawQuery("SELECT count(*) FROM usernotice where orderid=? and userid=?",new String[]{data._orderId+"",Config.userId});
			c.moveToNext();
			int count = c.getInt(0);
			c.close();
			// With no matching row nothing is written and the method returns false.
			if(count==0){
			}else{
				ContentValues cv=new ContentValues();
				cv.put("createtime", data.createTime);
				// Writes the literal status 3 together with the new createtime. For example,
				// confirming order 42 with createTime 1000 leaves its row with statusid 3 and
				// createtime 1000, and the method returns true.
				cv.put("statusid", 3);
				db.update("usernotice", cv, "orderid=? and userid=?", new String[]{data._orderId+"",Config.userId});
				result = true;
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		return result;
	}
	
	/**
	 * Returns the user's notices ordered by createtime descending. The list is empty when there
	 * are no rows or when a SQLiteException occurs. Only SQLiteException is caught here, so other
	 * runtime exceptions reach the caller.
	 */
	public List<NoticeBean> query(){
		List<NoticeBean> result = new ArrayList<NoticeBean>();
		SQLiteDatabase db;
		try {
			db = open();
			Cursor c = db.rawQuery("SELECT * from usernotice where userid=?  order by createtime desc ",new String[]{Config.userId});
			while (c.moveToNext()) {
				NoticeBean bean = new NoticeBean();
				NoticeOrderBean dataBean = new NoticeOrderBean();
				NoticeStatusBean statusBean = new NoticeStatusBean();
				NoticeShopBean shopBean = new NoticeShopBean();
				NoticeProductBean productBean = new NoticeProductBean();
				// Columns are looked up by name on every row, so the read does not depend on the
				// column order of SELECT *.
				statusBean._id = c.getInt(c.getColumnIndex("statusid"));
				statusBean.reason = c.getString(c.getColumnIndex("reason"));
				dataBean.status = statusBean;
				shopBean.logo = c.getString(c.getColumnIndex("shoplogo"));
				shopBean.name  = c.getString(c.getColumnIndex("shopname"));
				dataBean.shop = shopBean;
				productBean.imgUrl = c.getString(c.getColumnIndex("productimg"));
				productBean.name = c.getString(c.getColumnIndex("productname"));
				productBean.num = c.getInt(c.getColumnIndex("num"));
				dataBean.product = productBean;
				dataBean.orderId = c.getLong(c.getColumnIndex("orderid"));
				dataBean.createTime = c.getLong(c.getColumnIndex("createtime"));
				bean.data = dataBean;
				// type is read back separately from statusid, so rows from writeOrder or
				// write(TcpNoticeBean) return the same number in both.
				bean.type = c.getInt(c.getColumnIndex("type"));
				result.add(bean);
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return result;
	}
	
	/**
	 * limit 0,1 returns at most the single newest notice, so the loop body runs at most once. The
	 * result is null when the user has no notices or the query fails.
	 */
	public NoticeBean queryNew(){
		NoticeBean bean = null;
		SQLiteDatabase db;
		try {
			db = open();
			Cursor c = db.rawQuery("SELECT * from usernotice where userid=?  order by createtime desc limit 0,1 ",new String[]{Config.userId});
			while (c.moveToNext()) {
				System.out.println("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
				bean = new NoticeBean();
				NoticeOrderBean dataBean = new NoticeOrderBean();
				NoticeStatusBean statusBean = new NoticeStatusBean();
				NoticeShopBean shopBean = new NoticeShopBean();
				NoticeProductBean productBean = new NoticeProductBean();
				statusBean._id = c.getInt(c.getColumnIndex("statusid"));
				statusBean.reason = c.getString(c.getColumnIndex("reason"));
				dataBean.status = statusBean;
				shopBean.logo = c.getString(c.getColumnIndex("shoplogo"));
				shopBean.name  = c.getString(c.getColumnIndex("shopname"));
				dataBean.shop = shopBean;
				productBean.imgUrl = c.getString(c.getColumnIndex("productimg"));
				productBean.name = c.getString(c.getColumnIndex("productname"));
				productBean.num = c.getInt(c.getColumnIndex("num"));
				dataBean.product = productBean;
				dataBean.orderId = c.getLong(c.getColumnIndex("orderid"));
				dataBean.createTime = c.getLong(c.getColumnIndex("createtime"));
				bean.data = dataBean;
				bean.type = c.getInt(c.getColumnIndex("type"));
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return bean;
	}
	
	/**
	 * A row is removed only when orderid, type and userid all match. A notice for the same order
	 * whose type has since changed is left in place.
	 */
	public void delete(List<NoticeBean> list){
		SQLiteDatabase db;
		try {
			db = open();
			for (NoticeBean bean : list) {
				db.execSQL("delete from usernotice where orderid = ? and type = ?and userid=?", new Object[]{bean.data.orderId,bean.type,Config.userId});	
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	/**
	 * Same matching rule as the list variant, applied to one orderid and type pair.
	 */
	public void delete(long orderid,int type){
		SQLiteDatabase db;
		try {
			db = open();
			db.execSQL("delete from usernotice where orderid = ? and type = ?and userid=?", new Object[]{orderid,type,Config.userId});	
					
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	/**
	 * Clears only the current user's notices; rows stored under other user ids remain.
	 */
	public void deleteAll(){
		SQLiteDatabase db;
		try {
			db = open();
			db.execSQL("delete from usernotice where userid=?", new Object[]{Config.userId});	
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	/**
	 * Upserts the same way as write(TcpNoticeBean), keyed on orderid plus userid. The difference
	 * is that type comes from noticeBean.type rather than the status id, and notifyid is never
	 * written.
	 */
	public void add(NoticeBean noticeBean){
		SQLiteDatabase db;
		try {
			db = open();
			Cursor c = db.rawQuery("SELECT count(*) FROM usernotice where orderid=? and userid=?",new String[]{noticeBean.data.orderId+"",Config.userId});
			c.moveToNext();
			int count = c.getInt(0);
			c.close();
			if(count==0){
				db.execSQL("INSERT INTO usernotice(type,orderid,createtime,statusid,reason,shopname,shoplogo,productname,productimg,num,userid) VALUES(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{noticeBean.type,noticeBean.data.orderId,noticeBean.data.createTime,noticeBean.data.status._id,noticeBean.data.status.reason,noticeBean.data.shop.name,noticeBean.data.shop.logo,noticeBean.data.product.name,noticeBean.data.product.imgUrl,noticeBean.data.product.num, Config.userId});
			}else{
				ContentValues cv=new ContentValues();
				cv.put("type", noticeBean.type);
				cv.put("createtime", noticeBean.data.createTime);
				cv.put("statusid", noticeBean.data.status._id);
				cv.put("reason", noticeBean.data.status.reason);
				cv.put("shopname", noticeBean.data.shop.name);
				cv.put("shoplogo", noticeBean.data.shop.logo);
				cv.put("productname", noticeBean.data.product.name);
				cv.put("productimg", noticeBean.data.product.imgUrl);
				cv.put("num", noticeBean.data.product.num);
				db.update("usernotice", cv, "orderid=? and userid=?", new String[]{noticeBean.data.orderId+"",Config.userId});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
}
