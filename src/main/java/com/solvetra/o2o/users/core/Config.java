/*
 * Process-wide settings and state held in public static fields, with no methods: server addresses
 * read from system properties, thumbnail suffixes, login and location values, cart totals, action
 * names and shared lists. Any class can read these fields, and all but TcpSystem can be
 * reassigned.
 */
package com.solvetra.o2o.users.core;

import android.app.Activity;
import android.graphics.Bitmap;

import com.solvetra.o2o.users.bean.ShopCartokFailBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Config {
	public static Bitmap infoBitmap;
	/**
	 * Reads the o2o.server system property and falls back to the built-in address when it is
	 * unset; ImgServer follows the same pattern with o2o.img.
	 */
	public static String ApiServer = System.getProperty("o2o.server", "https://api.shop-app.example");

	public static String ImgServer = System.getProperty("o2o.img", "https://cdn.shop-app.example/");
	/** The key that signs authorized requests; the build gives it (o2o.hmac), the code holds none. */
	public static String SignKey = System.getProperty("o2o.hmac");
	/**
	 * These are query-string suffixes, each starting with '?', that ask for square thumbnails of
	 * 100, 300, 500, 1000 and 610 pixels.
	 */
	public static String ImgLast = "?imageMogr2/thumbnail/100x100";
	public static String ImgLast3 = "?imageMogr2/thumbnail/300x300";
	public static String ImgLast5 = "?imageMogr2/thumbnail/500x500";
	public static String ImgLast10 = "?imageMogr2/thumbnail/1000x1000";
	public static String ImgLast_Two = "?imageMogr2/thumbnail/610x610";
	public static String intent = "0";
	public static int firstShop = 1;

	public static double LNG = 0;
	public static double LAT = 0;

	public static String ADDR = "正在定位...";
	public static int number = 20;
	/**
	 * ADDRID, DISTANCE, SHOPID and versionCode start at -1 rather than at the Java default of 0.
	 */
	public static int ADDRID = -1;
	public static double DISTANCE = -1.0;
	public static List<ShopCartokFailBean> FAIL = new ArrayList<ShopCartokFailBean>();
	public static String SUCC = "";

	/**
	 * These start as the fixed strings "2" and "3", and TcpUserIdBean copies userId into each new
	 * instance.
	 */
	public static String userId = "2";
	public static String userTypeId = "3";
	public static boolean LOGIN = false;
	public static BigDecimal PRICE = new BigDecimal(0);// 购物车总价格
	public static int SHOPID = -1;
	public static boolean CART = false;

	public static BigDecimal NUMBER = new BigDecimal(0);// 购物车总数量

	/**
	 * This must stay declared above the action names, because static fields initialize in textual
	 * order. Each name is this prefix plus a suffix, so ONLINE becomes
	 * com.solvetra.o2o.users.USER_ONLINE, and editing the prefix renames all of them.
	 */
	public static String StrPage = "com.solvetra.o2o.users.";

	public static String ONLINE = StrPage + "USER_ONLINE";
	public static String LINKMAN = StrPage + "USER_LINKMAN";
	public static String SAY = StrPage + "USER_SAY";
	public static String OFFLINE = StrPage + "USER_OFFLINE";
	public static String SAY_STATS = StrPage + "USER_SAY_STATS";
	public static String OFFLINEMSG = StrPage + "USER_OFFLINEMSG";
	public static String LINKMAN_ADD = StrPage + "USER_LINKMAN_ADD";
	public static String USER_INFO = StrPage + "USER_INFO";
	public static String ORDER_NOTICE = StrPage + "ORDER_NOTICE";

	public static String ANNOUNCE_NOTIFY = StrPage + "ANNOUNCE_NOTIFY";

	public static String ATTENTION_NEW = StrPage + "ATTENTION_NEW";
	public static String SMS_NUMBER = StrPage + "SMS_NUMBER";

	public static String NOTICE_OFFORDERMSG = StrPage + "NOTICE_OFFORDERMSG";
	public static String NOTICE_OFFANNOUNCEMSG = StrPage
			+ "NOTICE_OFFANNOUNCEMSG";

	public static String ORDER_NOTICE_NEW = StrPage + "ORDER_NOTICE_NEW";
	public static String CART_MAIN = StrPage + "CART_MAIN";
	public static String NOTICE_NOTIFYORDERCONFIRM = StrPage
			+ "NOTICE_NOTIFYORDERCONFIRM";

	public static String ACTIVITY_EXIT = StrPage + "ACTIVITY_EXIT";
	public static List<Activity> ACTIVITIS = new ArrayList<Activity>();

	public static String PUT = "PUT";
	public static String GET = "GET";
	public static String POST = "POST";
	public static String DELETE = "DELETE";
	public static boolean CARTOK = false;
	public static int CARTPAGE = 1;
	public static String TOU = "";

	public static String NIKE = "帐号中心";
	public static int demin = 0;
	public static int page = 0;

	public static String USER_PHONE = "USER_PHONE";
	public static int fragmentId = 1;
	public static int adviceNum = 0;
	public static int orderNum = 0;
	public static boolean MI = true;
	public static int versionCode = -1;

	/**
	 * Valid indexes run from 0 to 6. Indexes 0, 1 and 4 give an empty string, and any other index
	 * outside that range throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] Types = new String[] { "", "", "已发货", "交易完成", "",
			"已被商家取消订单", "交易自动关闭" };

	/**
	 * As a final String constant, it is inlined into the classes that use it at compile time, so
	 * changing it requires rebuilding them; TcpNotice is not final.
	 */
	public static final String TcpSystem = "平台公告";
	public static String TcpNotice = "订单提醒";

	public static boolean CLASS_ACTIVITY = false;

	public static boolean StartBoo = false;
	public static boolean adviceOrderBoo = false;
	public static int ShopId = 0;
	public static boolean FirstOrder = false;
}
