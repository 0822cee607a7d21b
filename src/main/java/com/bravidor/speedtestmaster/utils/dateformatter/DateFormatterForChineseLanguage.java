package com.bravidor.speedtestmaster.utils.dateformatter;

/**
 * 针对中文进行日期格式化的类
 *
 * <br>
 */

public class DateFormatterForChineseLanguage extends DateFormatterBase {
	private static DateFormatterForChineseLanguage instance;
	
	private DateFormatterForChineseLanguage(){
	}
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static DateFormatterForChineseLanguage getInstance(){
		
		if(instance == null){
			instance = new DateFormatterForChineseLanguage();
		}
		
		return instance;
	}
	
	/**
	 * 返回表示给定日期的格式<br>
	 * 此类以MM月dd日格式进行输出<br>
	 * 
	 * @param dateInMillis 整形表示的日期
	 * @return 表示该日期的字符串
	 */
	@Override
	public String formatDate(long dateInMillis) {
		// Leaves out the year that the base class prints.
		return formatWithPattern("MM月dd日", dateInMillis);
	}
	
	/**
	 * 返回表示给定时间的格式<br>
	 * <br>
	 * 此类以HH:mm的格式<br>
	 * 
	 * @param timeInMillis 整形表示的时间
	 * @return 表示时间的字符串
	 */
	@Override
	public String formatTime(long timeInMillis) {
		// Leaves out the seconds that the base class prints.
		return formatWithPattern("HH:mm", timeInMillis);
	}
}
