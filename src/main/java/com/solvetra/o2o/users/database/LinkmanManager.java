package com.solvetra.o2o.users.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgBean;
import com.solvetra.o2o.users.bean.TcpOffOnLineBean;
import com.solvetra.o2o.users.bean.TcpOnOffLineBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the userlinkman contact table. Every statement is scoped to Config.userId, so
 * each logged-in user sees only their own rows. Within a user, a row is identified by the pair
 * (_id, `to`).
 */
public class LinkmanManager {
	
	SQLiteDatabase db;
	final String TAG = "AdAreaManager";
	private boolean open = false;
	Context mContext;
	public LinkmanManager(Context c) {
		super();
		mContext = c;
	}
	/**
	 * Each public method calls open() once and calls close() on both the success path and the
	 * exception path. Keep that pairing when adding methods.
	 */
	public  SQLiteDatabase open(){
		return DBHelper.getInstance(mContext).openDatabase();
	}
    public  void close(){
    	DBHelper.getInstance(mContext).closeDatabase();
    }
    String[] types = { "", "", "已发货", "交易完成", "", "商家取消订单", "交易自动关闭", "", "", "" };

    /**
     * Inserts or updates each contact by (_id, `to`, userid). Existing rows keep their number and
     * offnumber counters, because those columns are not in the update set.
     */
    public void write(List<TcpUsersBean> ads){
    	try{
    		  SQLiteDatabase db = open();
             
              for(TcpUsersBean bean: ads){
            	  // The count decides between INSERT and update, so a contact is never duplicated
            	  // by this method.
            	  Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
            	  c.moveToNext();
            	  int count = c.getInt(0);
            	  c.close();
            	  if(count==0){
            		  db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,chatdate,shopid,page,userid) " +
        	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
        	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean.chatDate,bean._shopUserId._shopId,bean.page,Config.userId});
            	  }else{
            		  ContentValues values = new ContentValues();
            		  values.put("imgurl", bean._shopUserId.imgUrl);
            		  values.put("onoffline", bean._shopUserId.onOffLine);
            		  values.put("nick", bean._shopUserId.nick);
            		  values.put("isfollow", bean.isFollow);
            		  values.put("distance", bean.distance);
            		  values.put("chatdate", bean.chatDate);
            		  values.put("page", bean.page);
            		  values.put("shopid", bean._shopUserId._shopId);
            		  
            		  // An empty or null signature never overwrites a stored one, so the last
            		  // message text kept for an existing contact survives a refresh.
            		  if(bean._shopUserId.signature!=null&&!"".equals(bean._shopUserId.signature)){
            			  values.put("signature", bean._shopUserId.signature);
            		  }
            		  db.update("userlinkman", values, "_id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
            	  }
              }
              close();
    	}catch(Exception e){
    		e.printStackTrace();
    		close();
    	}
    }
    /**
     * Same as write(), except that chatdate is neither inserted nor updated. The existing recency
     * order is kept.
     */
    public void writeTcp(List<TcpUsersBean> ads){
    	try{
    		  SQLiteDatabase db = open();
              
              for(TcpUsersBean bean: ads){
            	  Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
            	  c.moveToNext();
            	  int count = c.getInt(0);
            	  c.close();
            	  if(count==0){
            		  db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,shopid,page,userid) " +
        	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?)", 
        	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean._shopUserId._shopId,bean.page,Config.userId});
            	  }else{
            		  ContentValues values = new ContentValues();
            		  values.put("imgurl", bean._shopUserId.imgUrl);
            		  values.put("onoffline", bean._shopUserId.onOffLine);
            		  values.put("nick", bean._shopUserId.nick);
            		  values.put("isfollow", bean.isFollow);
            		  values.put("distance", bean.distance);
            		
            		  values.put("page", bean.page);
            		  values.put("shopid", bean._shopUserId._shopId);
            		  if(bean._shopUserId.signature!=null&&!"".equals(bean._shopUserId.signature)){
            			  values.put("signature", bean._shopUserId.signature);
            		  }
            		  db.update("userlinkman", values, "_id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
            	  }
              }
              System.out.println("写入大量数据    用户名单");
              close();
    	}catch(Exception e){
    		e.printStackTrace();
    		close();
    	}
    }
    
    /**
     * Applies a batch of offline messages. Each entry's from/to selects the row to update.
     */
    public void writeOff(TcpOffLineMsgBean ads){
    	try{
  		  SQLiteDatabase db = open();
            
            for(TcpOffMsgBean bean: ads.msgs){
            	// offnumber is overwritten with this batch's message count, not added to the
            	// stored value. The signature becomes the last message in the batch. An empty msgs
            	// list makes get(-1) throw; the catch then logs, closes, and writes no later
            	// entries.
            	db.execSQL("update userlinkman set offnumber=?, signature=?,chatdate=?  where ( _id=?  and `to`= ? and userid=?)",
    	                  new Object[]{bean.msgs.size(),bean.msgs.get(bean.msgs.size()-1).msg,bean.lastSendDate,bean.from,bean.to,Config.userId});
            }
            close();
    	}catch(Exception e){
    		e.printStackTrace();
    		close();
    	}
    }

    /**
     * Returns every contact of the current user, newest chat first. On an SQLiteException the list
     * is returned with whatever rows were read before the error.
     */
    public List<TcpUsersBean> query(){
    	List<TcpUsersBean> result = new ArrayList<TcpUsersBean>();
        try {
        	
        	SQLiteDatabase db = open();
        	
			 Cursor c = db.rawQuery("SELECT * from userlinkman where userid=?  order by chatdate desc", new String[]{Config.userId});
        	
             while (c.moveToNext()) {
                 TcpUsersBean userBean = new TcpUsersBean();
                 TcpUserIdBean bean = new TcpUserIdBean();
                 
                 bean._id = c.getString(c.getColumnIndex("_id"));
                 bean.imgUrl = c.getString(c.getColumnIndex("imgurl"));
                 
                 bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                 bean.nick = c.getString(c.getColumnIndex("nick"));
                 bean.signature = c.getString(c.getColumnIndex("signature"));
                 
                 bean.to = c.getString(c.getColumnIndex("to"));
                 bean.number = c.getInt(c.getColumnIndex("number"));
                 bean.offnumber = c.getInt(c.getColumnIndex("offnumber"));
                 bean._shopId = c.getInt(c.getColumnIndex("shopid"));
                 userBean.isFollow = c.getString(c.getColumnIndex("isfollow"));
                 userBean.distance = c.getDouble(c.getColumnIndex("distance"));
                 userBean.chatDate = c.getLong(c.getColumnIndex("chatdate"));
                 userBean.page = c.getInt(c.getColumnIndex("page"));
                 userBean._shopUserId = bean;  
                 result.add(userBean);
                 
             }
             c.close();  
             close();
        } catch (SQLiteException e) {
        	close();
        }
    	return result;
    }
    
    /**
     * Like query(), but only for contacts that have message text.
     */
    public List<TcpUsersBean> queryMsg(){
    	List<TcpUsersBean> result = new ArrayList<TcpUsersBean>();
        try {
        	
        	SQLiteDatabase db = open();
        	
			 // In SQL, NULL != '' is not true, so rows with a NULL signature are excluded as well
			 // as rows with an empty one.
			 Cursor c = db.rawQuery("SELECT * from userlinkman where signature!='' and userid=?  order by chatdate desc", new String[]{Config.userId});
        	
             while (c.moveToNext()) {
                 TcpUsersBean userBean = new TcpUsersBean();
                 TcpUserIdBean bean = new TcpUserIdBean();
                 
                 bean._id = c.getString(c.getColumnIndex("_id"));
                 bean.imgUrl = c.getString(c.getColumnIndex("imgurl"));
                 
                 bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                 bean.nick = c.getString(c.getColumnIndex("nick"));
                 bean.signature = c.getString(c.getColumnIndex("signature"));
                 
                 bean.to = c.getString(c.getColumnIndex("to"));
                 bean.number = c.getInt(c.getColumnIndex("number"));
                 bean.offnumber = c.getInt(c.getColumnIndex("offnumber"));
                 bean._shopId = c.getInt(c.getColumnIndex("shopid"));
                 userBean.isFollow = c.getString(c.getColumnIndex("isfollow"));
                 userBean.distance = c.getDouble(c.getColumnIndex("distance"));
                 userBean.chatDate = c.getLong(c.getColumnIndex("chatdate"));
                 userBean.page = c.getInt(c.getColumnIndex("page"));
                 userBean._shopUserId = bean;  
                 result.add(userBean);
                 
             }
             c.close();
             close();
        } catch (SQLiteException e) {
        	close();
        }
    	return result;
    }

    /**
     * Returns null when no row matches. If several rows matched, the last one read would win.
     */
    public TcpUsersBean queryId(String from,String to){
    	TcpUsersBean userBean = null;
        try {
        	
        	SQLiteDatabase db = open();
        	
			 Cursor c = db.rawQuery("SELECT * from userlinkman where _id =? and `to` = ? and userid=?  order by chatdate desc", new String[]{from,to,Config.userId});
        	
             // The loop overwrites userBean on each row, so only the final row is returned.
             while (c.moveToNext()) {
                 userBean = new TcpUsersBean();
                 TcpUserIdBean bean = new TcpUserIdBean();
                 
                 bean._id = c.getString(c.getColumnIndex("_id"));
                 bean.imgUrl = c.getString(c.getColumnIndex("imgurl"));
                 
                 bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                 bean.nick = c.getString(c.getColumnIndex("nick"));
                 bean.signature = c.getString(c.getColumnIndex("signature"));
                 
                 bean.to = c.getString(c.getColumnIndex("to"));
                 bean.number = c.getInt(c.getColumnIndex("number"));
                 bean.offnumber = c.getInt(c.getColumnIndex("offnumber"));
                 bean._shopId = c.getInt(c.getColumnIndex("shopid"));
                 
                 userBean.isFollow = c.getString(c.getColumnIndex("isfollow"));
                 userBean.distance = c.getDouble(c.getColumnIndex("distance"));
                 userBean.chatDate = c.getLong(c.getColumnIndex("chatdate"));
                 userBean.page = c.getInt(c.getColumnIndex("page"));
                 userBean._shopUserId = bean;  
                 
                
             }
             c.close();
             close();
        } catch (SQLiteException e) {
        	close();
        }
    	return  userBean;
    }
    
    public List<TcpUsersBean> queryOnLine(){
    	List<TcpUsersBean> result = new ArrayList<TcpUsersBean>();
        try {
        	
        	SQLiteDatabase db = open();
        	
			 // onoffline is compared as text. In descending order "on" sorts before "off", so
			 // online contacts come first, then the most recent chat.
			 Cursor c = db.rawQuery("SELECT * from userlinkman where isfollow=? and userid=? order by  onoffline desc,chatdate desc", new String[]{"on",Config.userId});
        	
             while (c.moveToNext()) {
                 TcpUsersBean userBean = new TcpUsersBean();
                 TcpUserIdBean bean = new TcpUserIdBean();
                 
                 bean._id = c.getString(c.getColumnIndex("_id"));
                 bean.imgUrl = c.getString(c.getColumnIndex("imgurl"));
                 
                 bean.onOffLine = c.getString(c.getColumnIndex("onoffline"));
                 bean.nick = c.getString(c.getColumnIndex("nick"));
                 bean.signature = c.getString(c.getColumnIndex("signature"));
                 
                 bean.to = c.getString(c.getColumnIndex("to"));
                 bean.number = c.getInt(c.getColumnIndex("number"));
                 bean.offnumber = c.getInt(c.getColumnIndex("offnumber"));
                 bean._shopId = c.getInt(c.getColumnIndex("shopid"));
                 
                 userBean.isFollow = c.getString(c.getColumnIndex("isfollow"));
                 userBean.distance = c.getDouble(c.getColumnIndex("distance"));
                 userBean.chatDate = c.getLong(c.getColumnIndex("chatdate"));
                 userBean.page = c.getInt(c.getColumnIndex("page"));
                 userBean._shopUserId = bean;  
                 
                 result.add(userBean);
             }
             c.close();
             close();
        } catch (SQLiteException e) {
        	close();
        }
    	return result;
    }
    /**
     * status is written as given; the on-line query matches only the value "on".
     */
    public void updateIsfollow(String shopId,String to,String status){
    	try{
	  		  SQLiteDatabase db = open();
	            
	              db.execSQL("update userlinkman set isfollow = ? where  _id=?  and `to`= ? and userid=? ",
	            	                  new Object[]{status,shopId,to,Config.userId});
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    /**
     * Inserts the whole contact when it is unknown. Otherwise only isfollow changes, and every
     * other stored field stays as it is.
     */
    public void updateIsfollow(TcpUsersBean bean){
    	try{
	  		  SQLiteDatabase db = open();
	            Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
          	    c.moveToNext();
          	    int count = c.getInt(0);
          	    c.close();
          	  if(count==0){
          		System.out.println("Linkman=updateupdate");
      			db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,chatdate,shopid, page, userid) " +
                  	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
                  	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean.chatDate,bean._shopUserId._shopId,bean.page,Config.userId});
          	  }else{
          		System.out.println("Linkman=updateupdate11");
	              db.execSQL("update userlinkman set isfollow = ? where  _id=?  and `to`= ? and userid=? ",
		            	                  new Object[]{bean.isFollow,bean._shopUserId._id,bean._shopUserId.to,Config.userId});
          	  }
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    
    /**
     * Only inserts. An existing row is left exactly as stored.
     */
    public void updateAdvice(TcpUsersBean bean){
    	try{
	  		  SQLiteDatabase db = open();
	            Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid = ?", new String[]{bean._shopUserId._id,bean._shopUserId.to, Config.userId});
          	    c.moveToNext();
          	    int count = c.getInt(0);
          	    c.close();
          	  if(count==0){
      			db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,chatdate,shopid,page,userid) " +
                  	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
                  	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean.chatDate,bean._shopUserId._shopId,bean.page,Config.userId});
          	  }
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    /**
     * type "add" increments the unread number by one. Any other type resets both number and
     * offnumber to 0. Both branches set the signature and chatdate.
     */
    public void update(String from,String to,String type,String msg,long chatdate){
    	try{
	  		  SQLiteDatabase db = open();
	            
	              if("add".equals(type)){
	            	  db.execSQL("update userlinkman set signature = ?, number=number+1, chatdate=? where ( _id=?  and `to`= ? and userid=?)",
		            	                  new Object[]{msg,chatdate,from,to,Config.userId});
	              }else{
		              db.execSQL("update userlinkman set signature = ?, number = ? , offnumber =?,chatdate=? where  ( _id=?  and `to`= ? and userid = ?)",
		            	                  new Object[]{msg,0,0,chatdate,from,to,Config.userId});
	              }
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    /**
     * Matches on _id alone, so the counters are cleared for every `to` value of that contact.
     */
    public void updateNotice(String from){
    	try{
	  		  SQLiteDatabase db = open();
	            
		              db.execSQL("update userlinkman set number = 0 , offnumber =0 where  ( _id=? and userid = ?)",
		            	                  new Object[]{from, Config.userId});
	              
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    public void updateMsg(String from,String to,String msg){
    	try{
	  		  SQLiteDatabase db = open();
		              db.execSQL("update userlinkman set signature = ?  where  ( _id=?  and `to`= ? and userid=?)",
		            	                  new Object[]{msg,from,to,Config.userId});
	              
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    
    /**
     * Matches on _id alone, so the status changes for every `to` value of that contact.
     */
    public void updateOffLine(TcpOnOffLineBean bean){
    	try{
	  		  SQLiteDatabase db = open();
	              db.execSQL("update userlinkman set onoffline=? where _id=? and userid = ?",
	            	                  new Object[]{bean.status,bean.from,Config.userId});
	              
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    /**
     * Matches on _id alone, like updateOffLine.
     */
    public void updateOnLine(TcpOffOnLineBean bean){
    	try{
	  		  SQLiteDatabase db = open();
	              db.execSQL("update userlinkman set onoffline=? where _id=? and userid=? ",
	            	                  new Object[]{bean.status,bean.from,Config.userId});
	              
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    
    /**
     * Removes the user's contacts whose _id is absent from list; `to` is not compared. Rows with
     * Config.TcpNotice or "平台公告" as _id are never removed. An empty list removes all other
     * contacts.
     */
    public void delete(List<TcpUsersBean> list){
    	try{
    		
    		SQLiteDatabase db = open();
    		// query() opens and closes the database itself before the delete statements below run.
    		List<TcpUsersBean> uList = query();
    		for(TcpUsersBean ubean:uList){
    			if(!ubean._shopUserId._id.equals(Config.TcpNotice)&&!ubean._shopUserId._id.equals("平台公告")){
    				boolean boo = true;
    				for(TcpUsersBean bean:list){
    					if(ubean._shopUserId._id.equals(bean._shopUserId._id)){
    						boo = false;
    					}
    				}
    				if(boo){
    					 // Deletes by _id and userid, so all `to` rows of that contact go
    					 // together.
    					 db.execSQL("delete from userlinkman where _id = ? and userid=?", 
            	                  new Object[]{ubean._shopUserId._id, Config.userId});
    				}
    			}
    		}
            
            
            System.out.println("删除用户列表");
            close();
    	}catch(Exception e){
    		e.printStackTrace();
    		close();
    	}
    }
    /**
     * 查询是否存在，来决定插入或替换
     * @param bean
     */
    public void add(TcpUsersBean bean){
    	System.out.println("add+"+bean._shopUserId.nick+" date="+bean.chatDate);
    	try{
	  		  SQLiteDatabase db = open();
	            	  Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
	            	  c.moveToNext();
	            	  int count = c.getInt(0);
	            	  c.close();
	            	  if(count==0){
	            		  System.out.println("add+"+bean._shopUserId.nick);
	            		  db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,chatdate,shopid, page, userid) " +
		                  	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
		                  	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean.chatDate,bean._shopUserId._shopId,bean.page, Config.userId});
	    	                  
	            	  }else{
	            		  // Unlike write(), the number and offnumber counters are not touched, and
	            		  // _id is rewritten with the value it already matches.
	            		  ContentValues values = new ContentValues();
	            		  values.put("_id", bean._shopUserId._id);
	            		  values.put("imgurl", bean._shopUserId.imgUrl);
	            		  values.put("onoffline", bean._shopUserId.onOffLine);
	            		  values.put("nick", bean._shopUserId.nick);
	            		  values.put("isfollow", bean.isFollow);
	            		  values.put("distance", bean.distance);
	            		  values.put("chatdate", bean.chatDate);
	            		  values.put("page", bean.page);
	            		  // SQLite column names are case-insensitive, so "shopId" writes the
	            		  // shopid column.
	            		  values.put("shopId", bean._shopUserId._shopId);
	            		  if(bean._shopUserId.signature!=null&&!"".equals(bean._shopUserId.signature)){
	            			  values.put("signature", bean._shopUserId.signature);
	            		  }
	            		  db.update("userlinkman", values, "_id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
	            		  
	            	  }
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    public void addNotice(NoticeBean noticeBean){
    	addNotice( noticeBean,  1);
    }
    /**
     * Builds the fixed "订单提醒" row with page 2 and stores it through addSystem. A null notice
     * stores placeholder text with a count of 0.
     */
    public void addNotice(NoticeBean noticeBean,int number){
  
    	TcpUsersBean usersBean = new TcpUsersBean();
		TcpUserIdBean useridBean = new TcpUserIdBean();
		// noticeBean.data, its product and its status must be non-null here, or this throws
		// outside any catch.
		if (noticeBean != null) {
			usersBean.chatDate = noticeBean.data.createTime;
			// status._id indexes the ten-entry types table. An id outside 0..9 throws here, and
			// this method has no catch. An empty entry leaves the text as the product name only.
			useridBean.signature = "您购买的"+noticeBean.data.product.name
					+ types[noticeBean.data.status._id];
			useridBean.number = number;
		} else {
			useridBean.signature = "还没有通知哦！";
			useridBean.number = 0;

		}
		usersBean.isFollow = "off";
		usersBean.page = 2;
		useridBean.nick = "订单提醒";
		useridBean.onOffLine = "on";
		useridBean._id = "订单提醒";
		usersBean._shopUserId = useridBean;
		addSystem(usersBean);
    }
    /**
     * Insert-or-accumulate for system rows. This is the only writer here that inserts the number
     * column.
     */
    public void addSystem(TcpUsersBean bean){
    	System.out.println("add+"+bean._shopUserId.nick+" date="+bean.chatDate);
    	try{
	  		  SQLiteDatabase db = open();
	              
            	  Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
            	  c.moveToNext();
            	  int count = c.getInt(0);
            	  c.close();            	  
            	  if(count==0){
            		  System.out.println("add+"+bean._shopUserId.nick);
            		  db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,chatdate,shopid,number, page, userid) " +
	                  	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", 
	                  	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean.chatDate,bean._shopUserId._shopId,bean._shopUserId.number,bean.page,Config.userId});
    	                  
            	  }else{
            		  // The count is added to the stored value, not replaced. For example, a
            		  // stored 3 plus a number of 1 gives 4. A null notice passes 0, so the count
            		  // stays the same while the signature and chatdate are still replaced.
            		  db.execSQL("update userlinkman set  number=number+? , signature =?,chatdate=? where  ( _id=?  and `to`= ? and userid = ?)",
            				  new Object[]{bean._shopUserId.number, bean._shopUserId.signature,bean.chatDate,bean._shopUserId._id,bean._shopUserId.to, Config.userId});
            	  }
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    
    public void addSystem(SystemBean systemBean){
    	addSystem(systemBean, 1);
    }
    
    /**
     * Builds the fixed "平台公告" row with page 3. A null systemBean stores placeholder text and adds
     * 0 to the count.
     */
    public void addSystem(SystemBean systemBean,int number) {
		TcpUsersBean usersBean = new TcpUsersBean();
		TcpUserIdBean useridBean = new TcpUserIdBean();
		if (systemBean != null) {
			usersBean.chatDate = systemBean.createTime;
			useridBean.signature = systemBean.msg;
			useridBean.number = number;
		} else {
			useridBean.signature = "还没有通知哦！";
			useridBean.number = 0;

		}
		usersBean.isFollow = "off";
		usersBean.page = 3;
		useridBean.nick = "平台公告";
		useridBean.onOffLine = "on";
		useridBean._id = "平台公告";
		usersBean._shopUserId = useridBean;
		addSystem(usersBean);
	}
    
    /**
     * Upsert like add(), but a zero chatDate on the update path keeps the stored chatdate.
     */
    public void addNotice(TcpUsersBean bean){
    	System.out.println("add+"+bean._shopUserId.nick+" date="+bean.chatDate);
    	try{
	  		  SQLiteDatabase db = open();
	              
	            	  Cursor c = db.rawQuery("SELECT count(*) FROM userlinkman where _id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
	            	  c.moveToNext();
	            	  int count = c.getInt(0);
	            	  c.close();
	            	  if(count==0){
	            		  System.out.println("add+"+bean._shopUserId.nick);
	            		  db.execSQL("INSERT INTO userlinkman(_id,imgurl,onoffline,nick,signature,`to`,isfollow,distance,chatdate,shopid, page, userid) " +
		                  	                  "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
		                  	                  new Object[]{bean._shopUserId._id,bean._shopUserId.imgUrl,bean._shopUserId.onOffLine,bean._shopUserId.nick,bean._shopUserId.signature,bean._shopUserId.to,bean.isFollow,bean.distance,bean.chatDate,bean._shopUserId._shopId,bean.page,
		                  	                  Config.userId});
	    	                  
	            	  }else{
	            		  ContentValues values = new ContentValues();
	            		  values.put("_id", bean._shopUserId._id);
	            		  values.put("imgurl", bean._shopUserId.imgUrl);
	            		  values.put("onoffline", bean._shopUserId.onOffLine);
	            		  values.put("nick", bean._shopUserId.nick);
	            		  values.put("isfollow", bean.isFollow);
	            		  values.put("distance", bean.distance);
	            		  values.put("page", bean.page);
	            		  // A chatDate of 0 leaves the stored chatdate untouched, so the row keeps
	            		  // its place in the chatdate ordering.
	            		  if(bean.chatDate!=0){
		            		  values.put("chatdate", bean.chatDate);
	            		  }
	            		  
	            		  values.put("shopId", bean._shopUserId._shopId);
	            		  if(bean._shopUserId.signature!=null&&!"".equals(bean._shopUserId.signature)){
	            			  values.put("signature", bean._shopUserId.signature);
	            		  }
	            		  db.update("userlinkman", values, "_id=? and `to`=? and userid=?", new String[]{bean._shopUserId._id,bean._shopUserId.to,Config.userId});
	            		  
	            	  }
	              
	              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    
    /**
     * Removes the "平台公告" row of the current user; addSystem(SystemBean) recreates it.
     */
    public void removeNotice(){
    	try{
	  		  SQLiteDatabase db = open();
		              db.execSQL("delete from userlinkman where _id = ? and userid=?",new Object[]{"平台公告", Config.userId});
		              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
    /**
     * Removes the "订单提醒" row of the current user; addNotice(NoticeBean) recreates it.
     */
    public void removeOrder(){
    	try{
	  		  SQLiteDatabase db = open();
		              db.execSQL("delete from userlinkman where _id = ? and userid=?",new Object[]{"订单提醒", Config.userId});
		              System.out.println("\u8ba2\u5355\u63d0\u9192\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a");
		              close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		close();
	    	}
    }
}
