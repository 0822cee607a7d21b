/*
 * Formats a byte count with decimal units (B, kB, MB, GB), showing no fraction digits. formatSpeed
 * joins the "data" and "unit" entries that formatSpeedParts builds, so a subclass that overrides
 * only formatSpeedParts changes both outputs. createDecimalFormat is protected so that subclasses
 * can reuse or replace the number pattern.
 */
package com.bravidor.speedtestmaster.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 格式化指定单位的父类，默认以B、kB、MB、GB、TB单位格式化指定数据量
 *
 */
public class SpeedFormatterBase implements SpeedFormatter {

    /**
     * 将给定速度格式化为带单位的字符串
     *
     * @param trafficBytes
     *            以Byte为单位的速度
     *
     * @return 包含数据量与单位的字符串
     */
    @Override
    public String formatSpeed(int trafficBytes) {
        Map<String, String> map = formatSpeedParts(trafficBytes);
        return map.get("data") + map.get("unit");
    }

    @Override
    public Map<String, String> formatSpeedParts(int trafficBytes) {
        DecimalFormat df = createDecimalFormat();
        Map<String, String> map = new HashMap<>();

        // Zero and negative inputs both report "0" B.
        if (trafficBytes <= 0) {
            map.put("data", "0");
            map.put("unit", "B");
            return map;
        } else if (trafficBytes < 1000) {
            map.put("data", df.format(trafficBytes));
            map.put("unit", "B");
            return map;
        } else if (trafficBytes < 1000000) {
            // Integer division truncates before formatting, so 1999 bytes gives "1" kB, not 2.
            map.put("data", df.format(trafficBytes/1000));
            map.put("unit", "kB");
            return map;
        } else if (trafficBytes < 1000000000) {
            // The double cast keeps the fraction so that the "#0" pattern rounds it: 1,600,000
            // bytes is 1.6, shown as "2" MB.
            map.put("data", df.format((double)trafficBytes / 1000000));
            map.put("unit", "MB");
            return map;
        } else if (trafficBytes < 1000000000000L) {
            // 2,147,483,647 bytes, the largest int, gives 2.147..., shown as "2" GB.
            map.put("data", df.format((double)trafficBytes / 1000000000));
            map.put("unit", "GB");
            return map;
        }else if (map.size() < 1) {
            map.put("data", df.format((double)trafficBytes / 1000000000000L));
            map.put("unit", "TB");
            return map;
        }
        LogUtil.d("SpeedFormatterBase", "data\t"+ map.get("data") +"\tunit\t"+map.get("unit"));
        return map;
    }


    protected DecimalFormat createDecimalFormat() {
        // Locale.US fixes digits and symbols whatever the device locale; "#0" prints at least one
        // integer digit and no fraction.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("#0");
        return df;
    }
}
