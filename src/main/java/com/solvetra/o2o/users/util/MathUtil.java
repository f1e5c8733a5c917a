/*
 * Turns distances, timestamps, chat text and prices into display strings and memoizes every result
 * in one shared static map. Each method keys the map by its own prefix plus the input and returns
 * the stored value on a hit; on a miss it first empties the whole map if it holds more than 300
 * entries (500 for shop distance and price), then computes and stores. The date methods format the
 * timestamp and now as yyyy-MM-dd HH:mm, compare the first ten characters for today, and otherwise
 * let getDateDays choose yesterday, a weekday or a date. A cached date label stays as first
 * computed, even after the day changes, until the map is cleared.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.solvetra.o2o.users.library.emoji.EmojiParser;
import com.solvetra.o2o.users.library.emoji.ParseMsgUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class  MathUtil {
	/**
	 * Values are Strings except under the S prefix, where getMsg stores SpannableStringBuilder
	 * objects, so each getter's cast depends on its prefix.
	 */
	private static Map<String, Object>map  =  new HashMap<String, Object>();
	/**
	 * Index 0 is empty so Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday,
	 * indexes the names directly.
	 */
	static String[] week = { "","星期日", "星期一", "星期二", "星期三", "星期四","星期五", "星期六" };
	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 74.80 prints as 74.8 and 8.00 as 8.
	 */
	static DecimalFormat df = new DecimalFormat("#####0.##");
	/**
	 * distance is in kilometres: 0 gives an empty string (still cached), under 1 it is shown in
	 * metres with anything below 100 m as 100米以内, e.g. 0.5 gives 500米, and 1 or more shows one
	 * decimal with 公里, e.g. 3 gives 3公里.
	 */
	public static String getDistance(Double distance){
		String result = "";
		if (!map.containsKey("D"+distance)) {
			if (map.size() > 300) {
				map.clear();
			}
			if (distance != 0) {
				if (distance < 1) {
					// US symbols keep the decimal point a period, so new Double can parse the text
					// whatever the device locale.
					DecimalFormat d = new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(Locale.US));
					String  boo = d.format(new BigDecimal(distance* 1000)).toString();
					if (new Double(boo) < 100) {
						result = "100米以内";
					}else {
						result = new DecimalFormat("0").format(new BigDecimal(
								distance * 1000)).toString()
								 + "米";
					}
				} else {
					result = new DecimalFormat("#0.#").format(new BigDecimal(distance)).toString()+ "公里";
				}
			}
			map.put("D"+distance, result);
		} else {
			result =  (String) map.get("D"+distance);
		}
		return result;
	}
	
	public static String getDate(long chatDate){
		String result = "";
		if (!map.containsKey("L"+chatDate)) {
			if (map.size() > 300) {
				map.clear();
			}
			Date start = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start,"yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			// substring(10) starts at the space before the hour, so labels read like 今天 09:05.
			String endtime = startstr.substring(10);
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				result = "今天" + endtime;
			} else {
				// 判断时间相差
				int day = getDateDays(endstr.substring(0, 10),startstr.substring(0, 10));
				if (day < 7) {
					if (day == 1) {
						result = "昨天" + endtime;
					} else {
						// 判断星期
						Calendar c = Calendar.getInstance();
						c.setTime(start);// 要计算你想要的日期
						int mWay = c.get(Calendar.DAY_OF_WEEK);
						result = week[mWay] + endtime;
					}
				} else {
					// 判断年份
					if (startstr.substring(0, 4).equals( endstr.subSequence(0, 4))) {
						result = startstr.substring(5, 10);
					} else {
						result = startstr.substring(0, 10);
					}
				}
			}
			map.put("L"+chatDate, result);
		} else {
			result =  (String) map.get("L"+chatDate);
		}
		return result;
	}
	
	/**
	 * Runs the signature through ParseMsgUtil.convertToMsg, emoji parsing and convetToHtml; a hit
	 * returns the same cached SpannableStringBuilder object, so edits by one caller show up in
	 * later calls.
	 */
	public static SpannableStringBuilder getMsg(String signature  , Context context){
		SpannableStringBuilder result = new SpannableStringBuilder();
		if (!map.containsKey("S"+signature)) {
			if (map.size() > 300) {
				map.clear();
			}
			String senStr = ParseMsgUtil.convertToMsg(signature, context);
			System.out.println("啊="+senStr);
			String emojiStr = EmojiParser.getInstance(context).parseEmoji(senStr);
			result =  ParseMsgUtil.convetToHtml(emojiStr,context);
			map.put("S"+signature, result);
		} else {
			result = (SpannableStringBuilder) map.get("S"+signature);
		}
		return result ;
	}
	
	/**
	 * Drops every cached entry of every prefix, so date labels are recomputed against the current
	 * day on their next call.
	 */
	public static void clreas(){
		map.clear();
	}
	
	/**
	 * Parses both yyyy-MM-dd strings to midnight in the default time zone and divides the
	 * millisecond gap by one day, truncating toward zero: date1 three days after date2 gives 3,
	 * the reverse gives -3. A parse failure is printed and returns 0.
	 */
	public static int getDateDays(String date1 , String date2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int days = 0;
	    try {
	    	Date date = sdf.parse(date1);
	    	Date dateBegin = sdf.parse(date2);
	    	days = (int) ((date.getTime() - dateBegin.getTime()) / (1000 * 60 * 60 * 24));
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	    return days;
	}
	/**
	 * 系统消息时间日期格式转换
	 */
	
	public static String getSystemDate(long chatDate){
		String result = "";
		if (!map.containsKey("System"+chatDate)) {
			if (map.size() > 300) {
				map.clear();
			}
			Date start  = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start,"yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			String endtime = "";
			// Index 11 is the hour's first digit, so 09:05 becomes 9:05 while 14:30 is kept whole.
			if (startstr.substring(11, 12).equals("0")) {
				endtime = startstr.substring(12);
			}else {
				endtime = startstr.substring(11);
			}
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				result = "今天\n" + endtime;
			} else {
				// 判断时间相差
				int day = getDateDays(endstr.substring(0, 10),startstr.substring(0, 10));
				if (day < 7) {
					if (day == 1) {
						result = "昨天\n" + endtime;
					} else {
						// 判断星期
						Calendar c = Calendar.getInstance();
						c.setTime(start);// 要计算你想要的日期
						int mWay = c.get(Calendar.DAY_OF_WEEK);
						result = week[mWay] + "\n" + endtime;
					}
				} else {
					result = endtime;
				}
			}
			map.put("System"+chatDate, result);
		} else {
			result = (String) map.get("System"+chatDate);
		}
		return result;
	}
	
	/**
	 * 订单消息时间日期格式转换
	 */
	public static String getOrderDate(long chatDate){
		String result = "";
		if (!map.containsKey("Order"+chatDate)) {
			if (map.size() > 300) {
				map.clear();
			}
			Date start  = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start,"yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			String endtime = startstr.substring(11);
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				result = "今天 " + endtime;
			} else {
				// 判断时间相差
				int day = getDateDays(endstr.substring(0, 10),startstr.substring(0, 10));
				if (day < 7) {
					if (day == 1) {
						result = "昨天 " + endtime;
					} else {
						// 判断星期
						Calendar c = Calendar.getInstance();
						c.setTime(start);// 要计算你想要的日期
						int mWay = c.get(Calendar.DAY_OF_WEEK);
						result = week[mWay] + " " + endtime;
					}
				} else {
					result = startstr;
				}
			}
			map.put("Order"+chatDate, result);
		} else {
			result = (String) map.get("Order"+chatDate);
		}
		return result;
	}
	
	/**
	 * 获取订单跟踪时间  不带时分
	 */
	
	public static String getDay(long chatDate){
		String result = "";
		if (!map.containsKey("DAY"+chatDate)) {
			if (map.size() > 300) {
				map.clear();
			}
			Date start  = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start,"yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				result = "今天";
			} else {
				// 判断时间相差
				int day = getDateDays(endstr.substring(0, 10),startstr.substring(0, 10));
				if (day < 7) {
					if (day == 1) {
						result = "昨天";
					} else {
						// 判断星期
						Calendar c = Calendar.getInstance();
						c.setTime(start);// 要计算你想要的日期
						int mWay = c.get(Calendar.DAY_OF_WEEK);
						result = week[mWay] ;
					}
				} else {
					// 判断年份
					if (startstr.substring(0, 4).equals( endstr.subSequence(0, 4))) {
						result = startstr.substring(5, 10);
					} else {
						result = startstr.substring(0, 10);
					}
				}
			}
			map.put("DAY"+chatDate, result);
		} else {
			result =  (String) map.get("DAY"+chatDate);
		}
		return result;
	}
	
	/**
	 * 获取订单跟踪时间  带时分
	 */
	public static String getOrderTrackDate(long chatDate){
		String result = "";
		if (!map.containsKey("OrderTrack"+chatDate)) {
			if (map.size() > 300) {
				map.clear();
			}
			Date start  = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start,"yyyy-MM-dd HH:mm");
			String endstr = DateTimeUtil.dateFormat(new Date(),
					"yyyy-MM-dd HH:mm");
			String endtime = startstr.substring(11);
			if (startstr.subSequence(0, 10).equals(endstr.substring(0, 10))) {
				result = "今天 " + endtime;
			} else {
				// 判断时间相差
				int day = getDateDays(endstr.substring(0, 10),startstr.substring(0, 10));
				if (day < 7) {
					// getDateDays subtracts the timestamp's date from today's, so -1 means
					// tomorrow; days further ahead fall through to a weekday name.
					if(day == -1){
						result = "明天 " + endtime;
					}else if (day == 1) {
						result = "昨天 " + endtime;
					} else {
						// 判断星期
						Calendar c = Calendar.getInstance();
						c.setTime(start);// 要计算你想要的日期
						int mWay = c.get(Calendar.DAY_OF_WEEK);
						result = week[mWay] + " " + endtime;
					}
				} else {
					// 判断年份
					if (startstr.substring(0, 4).equals( endstr.subSequence(0, 4))) {
						// Index 5 to 16 keeps MM-dd HH:mm, and 0 to 16 the full yyyy-MM-dd HH:mm.
						result = startstr.substring(5, 16);
					} else {
						result = startstr.substring(0, 16);
					}
				}
			}
			map.put("OrderTrack"+chatDate, result);
		} else {
			result = (String) map.get("OrderTrack"+chatDate);
		}
		return result;
	}
	/**
	 * 获取小时分钟
	 */
	public static String getOrderHourDate(long chatDate){
		String result = "";
		if (!map.containsKey("OrderHourTrack"+chatDate)) {
			if (map.size() > 300) {
				map.clear();
			}
			Date start  = new Date(chatDate);
			String startstr = DateTimeUtil.dateFormat(start,"yyyy-MM-dd HH:mm");
			result = startstr.substring(11);
			map.put("OrderHourTrack"+chatDate, result);
		} else {
			result = (String) map.get("OrderHourTrack"+chatDate);
		}
		return result;
	}

	/**
	 * 获取到商家的距离
	 */
	public static String getShopDistance(double distance){
		String result = "";
		if (!map.containsKey("ShopDistance"+distance)) {
			if (map.size() > 500) {
				map.clear();
			}
			if (distance < 1) {
				if (distance * 1000 < 100) {
					result = "100米以内";
				} else {
					result = new DecimalFormat("0").format(new BigDecimal(distance * 1000)).toString()
							 + "米";
				}
			} else {
				result = new DecimalFormat("#0.##").format(new BigDecimal(distance)).toString()
						 + "公里";
			}
			map.put("ShopDistance"+distance, result);
		} else {
			result = (String) map.get("ShopDistance"+distance);
		}
		return result;
	}
	/**
	 * 获取产品促销价
	 */
	public static String getProductRatePrice(double price, double rate) {
		String result = "";
		if (!map.containsKey("ratePrice" + price + ":" + rate)) {
			if (map.size() > 500) {
				map.clear();
			}
			result = df.format(
					(new BigDecimal(price)).multiply((new BigDecimal(rate)))
							.divide(new BigDecimal(10))).toString();
			map.put("ratePrice" + price + ":" + rate, result);
		} else {
			result = (String) map.get("ratePrice" + price + ":" + rate);
		}
		return result;
	}
	
}
