/*
 * Persists offline chat messages in the SQLite table useroffmsg and reads them back per
 * conversation, with every row scoped to Config.userId. write() flattens a TcpOffLineMsgBean, a
 * list of conversations each holding a list of messages, into one row per message. query(_from,
 * _to) returns one conversation in date order as TcpSayBean objects, and the two delete methods
 * clear one conversation or all of the user's messages. Each method opens the shared DBHelper
 * database and closes it again on both the normal and the exception path.
 */
package com.solvetra.o2o.users.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.users.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgsBean;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息operate类
 */
public class OffmsgManager {

	/**
	 * Used only to reach the DBHelper singleton in open() and close().
	 */
	Context mContext;
	final String TAG = "AdAreaManager";
	public OffmsgManager(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public SQLiteDatabase open() {
		return DBHelper.getInstance(mContext).openDatabase();
	}
	
	public void close() {
		DBHelper.getInstance(mContext).closeDatabase();
	}
	//写入离线消息
	public void write(TcpOffLineMsgBean ads){
		SQLiteDatabase db;
		try {
			db = open();
			// Each outer bean supplies from and to, and each inner bean supplies _id, date and
			// msg. For example, two conversations with 3 and 2 messages produce 5 statements.
			for (TcpOffMsgBean bean : ads.msgs) {
				for(TcpOffMsgsBean beans : bean.msgs){
					// INSERT OR REPLACE replaces any existing row that conflicts on a unique
					// constraint of useroffmsg, instead of failing the whole batch.
					db.execSQL("INSERT OR REPLACE INTO useroffmsg(_id,_from,_to,date,msg,userid) VALUES(?,?,?,?,?,?)", new Object[]{beans._id,bean.from,bean.to,beans.date,beans.msg,Config.userId});
				}
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
	
	//查询单个聊天对象的消息
	public List<TcpSayBean> query(String _from,String _to){
		List<TcpSayBean> result = new ArrayList<TcpSayBean>();
		SQLiteDatabase db;
		try {
			db = open();
			// Sorted by date ascending, so the oldest message comes first.
			Cursor c = db.rawQuery("SELECT * from useroffmsg where _from=? and _to=? and userid = ? order by date",new String[]{_from,_to,Config.userId});
			while (c.moveToNext()) {
				TcpSayBean bean = new TcpSayBean();
				bean.from = c.getString(c.getColumnIndex("_from"));
				bean.to = c.getString(c.getColumnIndex("_to"));
				bean.respDate = c.getLong(c.getColumnIndex("date"));
				bean.msg = c.getString(c.getColumnIndex("msg"));
				// msgId comes from the current clock, not from the stored _id, so messages read
				// within the same millisecond share a msgId.
				bean.msgId = DateTimeUtil.getCurrentMillis();
				bean.isComMeg = false;
				result.add(bean);
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			close();
		}
		return result;
	}
	//删除所有离线消息
	public void delete(){
		SQLiteDatabase db;
		try {
			db = open();
			db.execSQL("delete from useroffmsg where userid=?", new Object[]{Config.userId});
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
	}
	
	//删除单聊的离线消息
	public void delete(String _from,String _to){
		SQLiteDatabase db;
		try {
			db = open();
			// Matches only rows with exactly this _from and _to, so messages stored in the
			// opposite direction stay in the table.
			db.execSQL("delete from useroffmsg where _from=? and _to=? and userid=?", new Object[]{_from,_to,Config.userId});
			close();
		} catch (SQLiteException e) {
			e.printStackTrace();
			close();
		}
	}
	
	public void query(){
		List<TcpSayBean> result = new ArrayList<TcpSayBean>();
		SQLiteDatabase db;
		try {
			db = open();
			Cursor c = db.rawQuery("SELECT * from useroffmsg where userid = ?",new String[]{Config.userId});
			while (c.moveToNext()) {
				TcpSayBean bean = new TcpSayBean();
				bean.from = c.getString(c.getColumnIndex("_from"));
				bean.to = c.getString(c.getColumnIndex("_to"));
				bean.respDate = c.getLong(c.getColumnIndex("date"));
				bean.msg = c.getString(c.getColumnIndex("msg"));
				bean.msgId = DateTimeUtil.getCurrentMillis();
				bean.isComMeg = false;
			}
			c.close();
			close();
		} catch (SQLiteException e) {
			close();
		}
	}
	
}
