/*
 * Stores and reads the current user's shopping cart in the usercart table, where each row holds a
 * product _id, a quantity and optional variant, shop and address details. Every query is scoped to
 * Config.userId, so changing that value changes whose cart is seen. Each method brackets its work
 * between open() and close(), which go through DBHelper's shared reference count, so the
 * connection stays open while any caller holds it. Because the table has no key, the
 * insert-or-update methods first count matching rows to choose between INSERT and UPDATE.
 * Exceptions are printed and swallowed, so callers get no error signal.
 */
package com.solvetra.o2o.users.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;

import java.util.ArrayList;
import java.util.List;

public class CartManager {
	final String TAG = "AdAreaManager";
	Context mContext;
	/**
	 * The context is passed on to DBHelper.getInstance, which keeps whichever context created the
	 * shared helper first.
	 */
	public CartManager(Context mContext) {
		super();
		this.mContext = mContext;
	}
	public SQLiteDatabase open(){
		return DBHelper.getInstance(mContext).openDatabase();
	}
	public void close(){
		DBHelper.getInstance(mContext).closeDatabase();
	}
	/**
	 * Replaces the stored quantity rather than adding to it. A row matching _id, parameter and
	 * user has its number set to scb.number; with no match, a row is inserted with only those four
	 * columns, so shop, address and location stay null.
	 */
	public void write(SqlCartBean scb){
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT count(*) FROM usercart where _id=? and parameter=? and userid = ?", new String[]{scb._id+"",scb.parameter,Config.userId});
			// count(*) without GROUP BY always yields exactly one row, so moveToNext needs no
			// check before getInt(0).
			c.moveToNext();
			int count = c.getInt(0);
			c.close();
			if(count == 0){
				db.execSQL("INSERT INTO usercart(_id,number,parameter,userid) VALUES( ?,?,?,?)",new Object[]{scb._id,scb.number,scb.parameter,Config.userId});
			}else{
				ContentValues cv = new ContentValues();
				cv.put("_id", scb._id);
				cv.put("number",scb.number);
				// The update matches the row the lookup counted: _id, parameter and user.
				db.update("usercart", cv, "_id=? and parameter=? and userId=?", new String[]{scb._id+"",scb.parameter,Config.userId});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			// close() runs on both the success and the catch path, so DBHelper's open count
			// returns to where it was before this call.
			close();
		}
	}
	/***
	 * 增加商品
	 * @param productId
	 */
	public void add(String productId){
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT count(*) FROM usercart where _id=? and userid = ?", new String[]{productId+"",Config.userId});
			c.moveToNext();
			int count = c.getInt(0);
			c.close();
			// A new product starts at quantity 1, and an existing one is raised by one, so 2
			// becomes 3. The match ignores parameter and address, so every row of that product for
			// this user is incremented.
			if(count == 0){
				db.execSQL("INSERT INTO usercart(_id,number,userid) VALUES(?, 1,?)",new Object[]{productId,Config.userId});
			}else{
				db.execSQL("UPDATE  usercart  set number = number +1 where _id = ? and userid=?", new Object[]{productId,Config.userId});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	/**
	 * Adds bean.number to the cart line identified by product, variant, user and delivery address,
	 * so a different address or variant gets its own row. For example, an existing number of 2
	 * with bean.number 3 ends at 5; with no match, a row is inserted with 3 and all location
	 * fields.
	 */
	public void add(SqlCartBean bean){
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT count(*) FROM usercart where _id=? and parameter=? and userid = ? and addr=?", new String[]{bean._id+"",bean.parameter,Config.userId,bean.addr});
			c.moveToNext();
			int count = c.getInt(0);
			c.close();
			System.out.println("count="+count+"number="+bean.number+"id="+bean._id+"parameter="+bean.parameter);
			if(count == 0){
				db.execSQL("INSERT INTO usercart(_id,number,shopid,loc,distance,lat,lng,addr,parameter, userid) VALUES(?,?,?,?,?,?,?,?,?,?)",
						new Object[] {bean._id,bean.number,bean.shopId,bean.loc,bean.distance,bean.lat,bean.lng,bean.addr,bean.parameter, Config.userId  });
			}else{
				db.execSQL("UPDATE  usercart  set number =number +? where _id = ? and parameter=? and userid=? and addr=?", 
						new Object[]{bean.number,bean._id,bean.parameter,Config.userId,bean.addr});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	/***
	 * 减少商品
	 * @param productId
	 */
	public void remove(String productId){
		try {
			SQLiteDatabase db = open();
			// rowid is selected first so column 0 holds it, which lets the change below target one
			// physical row in a table that has no key.
			Cursor c = db.rawQuery("SELECT rowid,* FROM usercart where _id=? and userid=?", new String[]{productId+"",Config.userId});
			// If no row matches, reading the cursor throws and the catch returns with nothing
			// changed. Only the first matching row is read, and the delete or update below applies
			// to that row alone; other variants of this _id stay.
			c.moveToNext();
			SqlCartBean scb = new SqlCartBean();
			scb._id = c.getInt(c.getColumnIndex("_id"));
			scb.number = c.getInt(c.getColumnIndex("number"));
			long rowid = c.getLong(0);
			c.close();
			// A quantity of 1 removes the row instead of leaving a line with quantity zero, so 3
			// becomes 2 but 1 deletes the row.
			if(scb.number == 1){
				db.execSQL("DELETE from usercart where rowid = ?", new Object[]{rowid});
			}else{
				db.execSQL("UPDATE  usercart  set number = number -1 where rowid = ?", new Object[]{rowid});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	/***
	 * 删除
	 * @param bean
	 */
	public void delete(SqlCartBean bean){
		try {
			SQLiteDatabase db = open();
			// Only _id and user are matched, so every variant and address of that product is
			// removed.
			db.execSQL("delete from usercart   where _id = ? and userid = ?",new Object[]{bean._id,Config.userId});
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	/**
	 * 删除
	 * @param skuId
	 * @param pid
	 */
	public void delete(int skuId,String pid){
		try {
			SQLiteDatabase db = open();
			System.out.println("delete="+skuId+"p="+pid);
			// Matches product, variant and user, so the variant is removed under every delivery
			// address.
			db.execSQL("delete from usercart   where _id = ? and parameter=? and userid=?",new Object[]{skuId,pid,Config.userId});
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	/**
	 * 删除该地址购物车中的商品
	 * @param skuId
	 * @param pid
	 * @param addr
	 */
	public void delete(int skuId,String pid,String addr){
		try {
			SQLiteDatabase db = open();
			// Also matches addr, so only the line for that one delivery address is removed.
			db.execSQL("delete from usercart   where _id = ? and parameter=? and userid=? and addr=?",new Object[]{skuId,pid,Config.userId,addr});
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	/***
	 * 删除
	 * @param productId
	 */
	public void delete(int productId){
		try {
			SQLiteDatabase db = open();
			db.execSQL("delete from usercart   where _id = ? and userid = ?",new Object[]{productId,Config.userId});
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	/**
	 * Builds one placeholder per id, so the ids are bound rather than spliced into the SQL. For
	 * example, ids ["3","7"] give "?,?" with arguments ["3","7",userId]. The list must hold at
	 * least one id: an empty list makes the trailing-comma trim throw before the try block, so no
	 * database work runs.
	 */
	public void delete(List<String> ids){
		String pIds = "";
		for (String s : ids) {
			pIds += "?,";
		}
		pIds = pIds.substring(0,pIds.length()-1);
		List<Object> args = new ArrayList<Object>(ids);
		args.add(Config.userId);
		try {
			SQLiteDatabase db = open();
			db.execSQL("delete from usercart   where _id in ("+pIds+") and userid = ?",args.toArray());
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	/***
	 * 查询当前用户的购物车
	 */
	public List<SqlCartBean> query(){
		List<SqlCartBean> scbLs = new ArrayList<SqlCartBean>();
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT * from usercart where userid = ?", new String[]{Config.userId});
			SqlCartBean scb;
			while (c.moveToNext()) {
				scb = new SqlCartBean();
				scb._id = c.getInt(c.getColumnIndex("_id"));
				scb.number = c.getInt(c.getColumnIndex("number"));
				
				scb.distance = c.getString(c.getColumnIndex("distance"));
				scb.loc = c.getInt(c.getColumnIndex("loc"));
				scb.shopId = c.getInt(c.getColumnIndex("shopid"));
				scb.lat =  c.getDouble(c.getColumnIndex("lat"));
				scb.lng =  c.getDouble(c.getColumnIndex("lng"));
				scb.addr = c.getString(c.getColumnIndex("addr"));
				scb.parameter = c.getString(c.getColumnIndex("parameter"));
				scbLs.add(scb);
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return scbLs;
	}
	
	
	/**
	 * Uses the same column mapping as query(), limited to rows whose addr equals address exactly,
	 * which gives the cart for one delivery address.
	 */
	public List<SqlCartBean> queryAddr(String address){
		List<SqlCartBean> scbLs = new ArrayList<SqlCartBean>();
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT * from usercart where userid = ? and addr=?", new String[]{Config.userId,address});
			SqlCartBean scb;
			while (c.moveToNext()) {
				scb = new SqlCartBean();
				scb._id = c.getInt(c.getColumnIndex("_id"));
				scb.number = c.getInt(c.getColumnIndex("number"));
				
				scb.distance = c.getString(c.getColumnIndex("distance"));
				scb.loc = c.getInt(c.getColumnIndex("loc"));
				scb.shopId = c.getInt(c.getColumnIndex("shopid"));
				scb.lat =  c.getDouble(c.getColumnIndex("lat"));
				scb.lng =  c.getDouble(c.getColumnIndex("lng"));
				scb.addr = c.getString(c.getColumnIndex("addr"));
				scb.parameter = c.getString(c.getColumnIndex("parameter"));
				scbLs.add(scb);
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		return scbLs;
	}
	
	
	/**
	 * Counts items rather than rows: rows with quantities 2 and 3 give 5.
	 */
	public int queryNumber(){
		int count = 0;
		try {
			SQLiteDatabase db = open();
			Cursor c = db.rawQuery("SELECT sum(number) from usercart where userid=?", new String[]{Config.userId});
			c.moveToNext();
			count =  c.getInt(0);
			c.close();
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
		System.out.println("count="+count);
		return count;
	}
	/***
	 * 设置商品数量,数量为0时删除
	 * @param scb
	 */
	public void setNumber(SqlCartBean scb){
		try {
			SQLiteDatabase db = open();
			// A value of zero deletes the product. Any other value overwrites number on every row
			// of that product for this user, whatever its variant or address.
			if(scb.number == 0){
				db.execSQL("DELETE from usercart where _id = ? and userid=?", new Object[]{scb._id,Config.userId});
			}else{
				db.execSQL("UPDATE  usercart  set number = ? where _id = ? and userid=?", new Object[]{scb.number,scb._id,Config.userId});
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
}
