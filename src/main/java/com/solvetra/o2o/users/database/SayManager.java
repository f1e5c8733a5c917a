/*
 * Stores and reads chat messages in the usersay table of the database that DBHelper hands out, and
 * every insert, update and query is scoped to Config.userId. Each public method opens the
 * database, runs its statements and closes it again, both on success and after a caught failure,
 * so callers never hold the connection themselves. Writes take TcpSayBean objects. Reads map each
 * row back into a TcpSayBean, turning the stored iscommeg text into a boolean and the msgid and
 * respdate columns into longs.
 */
package com.solvetra.o2o.users.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.bean.TcpStatsBean;
import com.solvetra.o2o.users.core.Config;

import java.util.ArrayList;
import java.util.List;

public class SayManager {
    final String TAG = "SayManager";
    Context mContext;

    public SayManager(Context context){
        this.mContext = context;
    }
    /**
     * Used by every method here, and each call is matched by one close() in the same method, on
     * both the normal and the catch path.
     */
    public SQLiteDatabase open(){
        return DBHelper.getInstance(mContext).openDatabase();
    }
    public void close(){
        DBHelper.getInstance(mContext).closeDatabase();
    }
    /**
     * Inserts each bean with the current Config.userId. The statements run one by one with no
     * transaction, so if one throws, the rows before it stay written and the rest are skipped.
     */
    public void write(List<TcpSayBean> ads) {
        try {
            SQLiteDatabase db = open();
            for(TcpSayBean bean:ads){
                db.execSQL("INSERT INTO usersay(`from`,`to`,msg,usertypeid,onoffline,iscommeg,msgid,respdate,userid) VALUES(?,?,?,?,?,?,?,?,?)",
                        new Object[]{bean.from,bean.to,bean.msg,bean.userTypeId,bean.onOffLine,bean.isComMeg,bean.msgId,bean.respDate,Config.userId});
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }finally{
        }
    }

    /**
     * 发送消息存储数据库
     * @param bean
     */
    public void addTo(TcpSayBean bean){
        // The ""+ concatenation stores from and to as text, so a null value is written as the
        // string "null".
        try {
            SQLiteDatabase db = open();
            db.execSQL("INSERT INTO usersay (`from`,`to`,msg,usertypeid,onoffline,iscommeg,msgId,respdate,userid) VALUES(?,?,?,?,?,?,?,?,?)",
                               new Object[]{""+bean.from,""+bean.to,bean.msg,bean.userTypeId,bean.onOffLine,bean.isComMeg,bean.msgId,bean.respDate,Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }finally{
        }
    }
    /**
     * 接收消息存储数据库
     * @param bean
     */
    public void addFrom(TcpSayBean bean){
        // Swaps the ends: bean.to goes into the from column and bean.from into to. A received
        // message is therefore filed under the same from/to pair as a message sent the other way,
        // and that pair is what query and queryNumber filter on.
        try {
            SQLiteDatabase db = open();
            db.execSQL("INSERT INTO usersay (`from`,`to`,msg,usertypeid,onoffline,iscommeg,msgId,respdate, userid) VALUES(?,?,?,?,?,?,?,?,?)",
                               new Object[]{""+bean.to,""+bean.from,bean.msg,bean.userTypeId,bean.onOffLine,bean.isComMeg,bean.msgId,bean.respDate,Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }finally{
        }
    }

    /**
     * Returns one page of up to 20 messages for the from/to pair. The inner select skips the
     * newest number rows and takes the next 20 by descending id, and the outer select puts them
     * back in ascending id order. With number 0 the newest 20 come back oldest first; with number
     * 20 it returns the 21st to 40th newest.
     */
    public List<TcpSayBean> query(int number, String from,String to){
        List<TcpSayBean> ads = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from (SELECT * from usersay where (`from` = ? and `to`=? and userid=?)  order by id desc limit ?,20) order by id",
                    new String[]{from,to,Config.userId,number+""});
            while (c.moveToNext()) {
                TcpSayBean bean = new TcpSayBean();
                bean._id = c.getString(c.getColumnIndex("id"));
                bean.msg = c.getString(c.getColumnIndex("msg"));
                bean.from = c.getString(c.getColumnIndex("from"));
                bean.to = c.getString(c.getColumnIndex("to"));
                bean.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                String value =c.getString(c.getColumnIndex("iscommeg"));
                // isComMeg is true only when the stored text is exactly "1", and any other value,
                // including null, gives false.
                bean.isComMeg = Boolean.parseBoolean("1".equals(value)?"true":"false");
                bean.msgId = c.getLong(c.getColumnIndex("msgid"));
                bean.respDate = c.getLong(c.getColumnIndex("respdate"));
                ads.add(bean);
            }
            c.close();
            close();
        } catch (SQLiteException e) {
            close();
        }finally{
        }
        return ads;
    }

    // 更新时间
    public void updateTime(TcpStatsBean bean){
        try {
            SQLiteDatabase db = open();
            // Every row of this user whose msgid matches gets the new respdate. If no row matches,
            // the table is left unchanged.
            db.execSQL("update usersay set respdate=? where msgid=? and userid=? ",
                    new Object[]{bean.respDate,bean.msgId, Config.userId});
            close();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }finally{
        }
    }
    /**
     * 查询该消息之后的消息记录
     * @param msgid
     */
    public List<TcpSayBean> queryMsgId(String msgid){
        // Returns the messages stored after the one with the given msgid, judged by row id. If
        // none follow it, it falls back to a few rows near the end of the table.
        List<TcpSayBean> ads = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            int number=0;
            // A null, "0" or unknown msgid keeps the cutoff at 0, so every row of this user with a
            // positive id is returned.
            if(msgid!=null&&!"0".equals(msgid)){
                Cursor c = db.rawQuery("SELECT id from usersay where msgid = ? and userid=?",
                        new String[]{msgid, Config.userId});
                if(c.moveToNext()){
                    // The row id of the first match becomes the cutoff for the query below.
                    number= c.getInt(0);
                }
            }
            Cursor c = db.rawQuery("SELECT * from usersay where id > ? and userid=?",
                    new String[]{number+"", Config.userId});
            // Fallback when nothing follows the cutoff: the user's row count is taken as max, and
            // the rows with ids from max-2 to max are read. For example, a count of 10 selects ids
            // 8, 9 and 10.
            if(c.getCount()<=0){
                c=db.rawQuery("SELECT count(*) from usersay where userid=?",
                        new String[]{Config.userId});
                c.moveToNext();
                int max= c.getInt(0);
                c=db.rawQuery("select * from usersay where id>("+(max-3)+") and id< ("+(max+1)+") and userid=?",
                        new String[]{Config.userId});
            }
            while (c.moveToNext()) {
                TcpSayBean bean = new TcpSayBean();
                bean._id = c.getString(c.getColumnIndex("id"));
                bean.msg = c.getString(c.getColumnIndex("msg"));
                bean.from = c.getString(c.getColumnIndex("from"));
                bean.to = c.getString(c.getColumnIndex("to"));
                bean.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                String value =c.getString(c.getColumnIndex("iscommeg"));
                bean.isComMeg = Boolean.parseBoolean("1".equals(value)?"true":"false");
                bean.msgId = c.getLong(c.getColumnIndex("msgid"));
                bean.respDate = c.getLong(c.getColumnIndex("respdate"));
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
     * Returns the newest number messages of the pair, oldest first. For example, number 5 gives
     * the last five messages with the earliest of them at index 0.
     */
    public List<TcpSayBean> queryNumber(int number, String from,String to){
        List<TcpSayBean> ads = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from (SELECT  * from usersay where `from` = ? and `to`= ?  and userid=? order by id desc limit "+number+")  order by id",
                    new String[]{from,to,Config.userId});
            while (c.moveToNext()) {
                TcpSayBean bean = new TcpSayBean();
                bean._id = c.getString(c.getColumnIndex("id"));
                bean.msg = c.getString(c.getColumnIndex("msg"));
                bean.from = c.getString(c.getColumnIndex("from"));
                bean.to = c.getString(c.getColumnIndex("to"));
                bean.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                String value =c.getString(c.getColumnIndex("iscommeg"));
                bean.isComMeg = Boolean.parseBoolean("1".equals(value)?"true":"false");
                bean.msgId = c.getLong(c.getColumnIndex("msgid"));
                bean.respDate = c.getLong(c.getColumnIndex("respdate"));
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
     * Reads every message of the current user. No ORDER BY is given, so the rows come in whatever
     * order SQLite returns them.
     */
    public List<TcpSayBean> query(){
        List<TcpSayBean> ads = new ArrayList<TcpSayBean>();
        try {
            SQLiteDatabase db = open();
            Cursor c = db.rawQuery("SELECT * from usersay where userid=?",
                    new String[]{Config.userId});
            while (c.moveToNext()) {
                TcpSayBean bean = new TcpSayBean();
                bean._id = c.getString(c.getColumnIndex("id"));
                bean.msg = c.getString(c.getColumnIndex("msg"));
                bean.from = c.getString(c.getColumnIndex("from"));
                bean.to = c.getString(c.getColumnIndex("to"));
                bean.userTypeId = c.getString(c.getColumnIndex("usertypeid"));
                bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                String value =c.getString(c.getColumnIndex("iscommeg"));
                bean.isComMeg = Boolean.parseBoolean("1".equals(value)?"true":"false");
                bean.msgId = c.getLong(c.getColumnIndex("msgid"));
                bean.respDate = c.getLong(c.getColumnIndex("respdate"));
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

}
