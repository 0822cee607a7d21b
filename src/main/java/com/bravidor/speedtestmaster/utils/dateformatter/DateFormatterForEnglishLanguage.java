package com.bravidor.speedtestmaster.utils.dateformatter;

/**
 * 针对英文进行日期格式化的类
 *
 * <br>
 */

public class DateFormatterForEnglishLanguage extends DateFormatterBase {
	private static DateFormatterForEnglishLanguage instance;
	
	private DateFormatterForEnglishLanguage(){
	}
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static DateFormatterForEnglishLanguage getInstance(){
		
		if(instance == null){
			instance = new DateFormatterForEnglishLanguage();
		}
		
		return instance;
	}
	
	/**
	 * 返回表示给定日期的格式<br>
	 * 此类以MM-dd格式进行输出<br>
	 * 
	 * @param dateInMillis 整形表示的日期
	 * @return 表示该日期的字符串
	 */
	@Override
	public String formatDate(long dateInMillis) {
		// Leaves out the year that the base class prints.
		return formatWithPattern("MM-dd", dateInMillis);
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
