/*
 * Overrides only the parts method of the base formatter, so the inherited formatSpeed also yields
 * Mbps text such as "1.0Mbps". The value is bytes times 8 divided by 1,048,576, printed with one
 * decimal.
 */
package com.bravidor.speedtestmaster.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 格式化以Mbps单位的速度的类，由创建工厂类创建
 *
 */
public class SpeedFormatterForMbps extends SpeedFormatterBase implements SpeedFormatter {

    /**
     * 将给定速度格式化为Mbps单位<br>
     * <br>
     * 输入速度以Byte为单位，乘8后除以1024*1024<br>
     * 输出速度为Mbps<br>
     * 精度限制到小数点后一位<br>
     *
     * @param trafficBytes
     *            以Byte为单位的速度
     */
    @Override
    public Map<String, String> formatSpeedParts(int trafficBytes) {
        DecimalFormat df = createOneDecimalFormat();
        Map<String, String> map = new HashMap<>();
        // Non-positive input gives the literal "0" rather than "0.0".
        if (trafficBytes <= 0) {
            map.put("data", "0");
            map.put("unit", "Mbps");
        } else {
            // The double cast comes before the multiplication, so large byte counts do not
            // overflow int. Example: 131,072 bytes is 1,048,576 bits, giving "1.0".
            map.put("data", df.format(((double) trafficBytes * 8) / 1048576));
            map.put("unit", "Mbps");
        }

        return map;
    }

    /**
     * Same Locale.US setup as the base format, but with one fraction digit.
     */
    private DecimalFormat createOneDecimalFormat() {
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("#0.0");
        return df;
    }
}
