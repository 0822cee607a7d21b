package com.bravidor.speedtestmaster.utils.dateformatter;

/**
 * 为日期格式化提供服务的接口
 * 
 * <br>
 */

public interface DateFormatter {
	
	/**
	 * 返回表示指定时间的时间格式，以HH:mm:ss或HH:mm为例
	 * 
	 * @param timeInMillis 整形表示的时间
	 * @return 表示时间的字符串
	 */
	String formatTime(long timeInMillis);
	
	/**
	 * 返回表示给定日期的格式，以yyyy年MM月dd日或MM-dd为例
	 * 
	 * @param dateInMillis 整形表示的日期
	 * @return 表示该日期的字符串
	 */
	String formatDate(long dateInMillis);
}
