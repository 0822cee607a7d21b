package com.bravidor.speedtestmaster.utils.dateformatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间与日期格式化父类
 * 
 * <br>
 */

public class DateFormatterBase implements DateFormatter{
	
	/**
	 * 返回表示给定日期的格式<br>
	 * 默认为yyyy年MM月dd日格式<br>
	 * 
	 * @param dateInMillis 整形表示的日期
	 * @return 表示该日期的字符串
	 */
	@Override
	public String formatDate(long dateInMillis) {
		return formatWithPattern("yyyy年MM月dd日", dateInMillis);
	}
	
	/**
	 * 返回表示给定时间的格式<br>
	 * 默认以HH:mm:ss的格式<br>
	 * 
	 * @param timeInMillis 整形表示的时间
	 * @return 表示时间的字符串
	 */
	@Override
	public String formatTime(long timeInMillis) {
		return formatWithPattern("HH:mm:ss", timeInMillis);
	}
	
	/**
	 * 以指定格式返回时间信息
	 * @param pattern
	 * 			表示时间格式的字符串信息	
	 * 
	 * @param timeInMillis 
	 * 			整形表示的时间
	 * 
	 * @return 表示时间的字符串
	 */
	protected String formatWithPattern(String pattern,long timeInMillis) {
		// A new SimpleDateFormat is built on each call, so no instance is shared; output follows
		// the default locale and time zone.
		return new SimpleDateFormat(pattern,Locale.getDefault()).format(timeInMillis);
	}

}
