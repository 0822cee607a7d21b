/*
 * Turns a byte rate into a megabit bandwidth label. Bytes are multiplied by 8; fewer than
 * 1,048,576 bits shows as "1M", and otherwise the bits are divided by 1024 twice and printed with
 * one decimal plus "M". formatSpeedParts always throws ClassCastException.
 */
package com.bravidor.speedtestmaster.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * 格式化带宽值的类，由创建工厂类创建，通常用于带宽显示<br>
 * 
 *
 */
public class SpeedFormatterForBand implements SpeedFormatter{

	/**
	 * 将给定速度格式化为以M(兆位)为单位的带宽，不足1M时显示为1M
	 * 
	 * @param trafficBytes
	 * 			以Bytes为单位的速度
	 * 
	 * @return 包含数据量与单位的字符串
	 */
	@Override
	public String formatSpeed(int trafficBytes) {
		
		float trafficBits = trafficBytes * 8;
		
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);

		String pattern = "#0.0";
		formatter.applyPattern(pattern);

		String text = "1M";

		if (trafficBits < 1048576) {
			text = "1M";
		} else {
			// Example: 262,144 bytes is 2,097,152 bits, which gives 2.0 and the label "2.0M".
			trafficBits = trafficBits / 1024 / 1024;
			text = formatter.format(trafficBits) + "M";
		}
		
		return text;
	}

	@Override
	public Map<String, String> formatSpeedParts(int trafficBytes) {
		throw new ClassCastException(
				this.toString()
						+" can't invoke formatTrafficForMap method.(Custom Exception)"
				);
	}

}
