/*
 * Keeps system notices in the usersystem table, and each row holds a message, a createtime and the
 * Config.userId it belongs to. Each method opens the database through DBHelper, runs one statement
 * or a batch, and closes it on both the success path and the caught-failure path. Reads return
 * SystemBean objects ordered by createtime, newest first.
 */
package com.solvetra.o2o.users.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.core.Config;

import java.util.ArrayList;
import java.util.List;

public class SystemManager {
    final String TAG = "SystemManager";
    Context mContext;

    public SystemManager(Context context){
        this.mContext = context;
    }
    public SQLiteDatabase open(){
        return DBHelper.getInstance(mContext).openDatabase();
    }
    public void close(){
        DBHelper.getInstance(mContext).closeDatabase();
    }
    /**
     * Inserts each bean in turn without a transaction, so a failure partway leaves the earlier
     * rows in place and skips the rest.
     */
    public void write(List<SystemBean> ads) {
        try {
            SQLiteDatabase db = open();
            for(SystemBean bean:ads){
                db.execSQL("INSERT INTO usersystem(msg, createtime,userid) VALUES(?,?,?)",
                        new Object[]{bean.msg,bean.createTime, Config.userId});
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }finally{
        }
    }

    /**
     * Only SQLiteException is caught. In that case the list is returned with whatever rows were
     * read before the failure.
     */
    public List<SystemBean> query(){
        List<SystemBean> ads = new ArrayList<SystemBean>();
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from usersystem where userid=? order by createtime desc",
                    new String[]{Config.userId});
            while (c.moveToNext()) {
                SystemBean bean = new SystemBean();
                bean.createTime = c.getLong(c.getColumnIndex("createtime"));
                bean.msg = c.getString(c.getColumnIndex("msg"));
                ads.add(bean);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }finally{
        }
        return ads;
    }

    /**
     * Returns the single newest notice of this user. It returns null when the user has none, or
     * when a SQLiteException is caught before a row is read.
     */
    public SystemBean queryNew(){
        SystemBean bean =null;
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from usersystem where userid=? order by createtime desc limit 0,1 ",
                    new String[]{Config.userId});
            while (c.moveToNext()) {
                bean = new SystemBean();
                bean.createTime = c.getLong(c.getColumnIndex("createtime"));
                bean.msg = c.getString(c.getColumnIndex("msg"));
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            close();
        }finally{
        }
        return bean;
    }

    /**
     * Removes only the current user's notices, and rows under other user ids stay.
     */
    public void deleteAll(){
        try{
            SQLiteDatabase db = open();
            db.execSQL("delete from usersystem where userid=?", new Object[]{Config.userId});
            close();
        }catch(Exception e){
            e.printStackTrace();
            close();
        }finally{

        }
    }

    /**
     * Does the same insert as write, for one bean. The column list names createtime before msg,
     * and the bound values follow that order.
     */
    public void add(SystemBean bean){
        try{
            SQLiteDatabase db = open();
            db.execSQL("INSERT INTO usersystem(createtime, msg , userid) VALUES(?,?,?)",
                               new Object[]{bean.createTime,bean.msg, Config.userId});
            close();
        }catch(Exception e){
            e.printStackTrace();
            close();
        }finally{

        }
    }

}
