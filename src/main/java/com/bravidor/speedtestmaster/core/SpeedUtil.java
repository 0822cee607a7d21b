/*
 * Static helpers that reduce lists of samples to one number (plain mean, outlier-filtered mean,
 * top-five mean, trimmed mean, maximum), plus display formatting and a random pick of distinct
 * integers. The reducing helpers return -1 for a null or empty list. getSpeedAvgTop5 and
 * getTrimmedMean sort the caller's list in place and can fall back to getProcessedAvg.
 * formatKbSpeed records its decimal count in the shared static suffixNum.
 */
package com.bravidor.speedtestmaster.core;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.latency.PingResult;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SpeedUtil {

    public static int suffixNum;

    /**
     * Sums into a long and truncates the mean, so [1, 2] gives 1.
     */
    public static long getAvg(List<Long> in) {
        if (CollectionUtils.isEmpty(in)) {
            return -1;
        }
        int count = in.size();
        long avg = 0;
        long temp = 0;
        for (Long i : in) {
            temp += i;
        }
        avg = temp / count;
        return avg;
    }

    public static long getProcessedAvg(List<Long> inList) {
        if (CollectionUtils.isEmpty(inList)) {
            return -1;
        }
        long sum = 0;
        for (Long aLong : inList) {
            sum += aLong;
        }
        long preAvg = sum / inList.size();

        // 去除偏离均值过大的元素，然后重新计算平均值。
        List<Long> temp = new ArrayList<>();
        for (Long aLong : inList) {
            // Long division truncates, so this keeps values with |x - preAvg| < preAvg. Example: a
            // mean of 100 keeps 1 to 199. A preAvg of 0 keeps nothing.
            if (preAvg != 0 && Math.abs(aLong - preAvg) / preAvg < 0.5) {
                temp.add(aLong);
            }
        }
        long newSum = 0;
        for (Long aLong : temp) {
            newSum += aLong;
        }
        // temp can be empty, for example with [0, 0, 300], and then the first mean is returned.
        return temp.isEmpty() ? preAvg : newSum / temp.size();
    }

    /**
     * Sorts the caller's list in place. Above five samples it averages the top five. If max /
     * fifth-largest (long division) is 3 or more, it drops the max and averages the next four.
     * Example: top five [10, 12, 14, 15, 40] gives 51 / 4 = 12. A fifth-largest of 0 also drops the max.
     */
    public static long getSpeedAvgTop5(List<Long> speeds) {
        if (CollectionUtils.isEmpty(speeds)) {
            return -1;
        }
        Collections.sort(speeds);
        int size = speeds.size();
        LogUtil.d("SpeedTest", "SpeedUtil.getTop5SpeedAvg: size: " + size + " speeds: " + Arrays.toString(speeds.toArray()));

        if (size > 5) {
            // The == 0 test comes first, so the ratio is only computed with a non-zero divisor.
            boolean charge = speeds.get(size-5) == 0 || speeds.get(size-1)/speeds.get(size-5) > 2;
            long totalTemp5 = 0;
            // Starting at size-2 skips the max; the loop stops before index size-6, so count is 5
            // without the skip and 4 with it.
            int count = 0, i = !charge ? size - 1 : size - 2;
            for (; i > size - 5 - 1; i--) {
                totalTemp5 += speeds.get(i);
                ++count;
            }
            totalTemp5 /= count;
            return totalTemp5;
        } else {
            return getProcessedAvg(speeds);
        }
    }

    /**
     * head and tail are the fractions of the size cut from each end after sorting. Example: 10
     * samples with head 0.2 and tail 0.2 give indexes 2 and 8, so the six middle values are
     * averaged.
     */
    public static long getTrimmedMean(List<Long> data, float head, float tail) {
        try {
            if (CollectionUtils.isEmpty(data)) {
                return -1;
            }
            Collections.sort(data);
            LogUtil.d("SpeedTest", "sort list: " + Arrays.toString(data.toArray()) + " size: " + data.size());
            int headIndex = (int) (data.size() * head);
            int tailIndex = (int)(data.size() - data.size() * tail);
            // subList is a view into the sorted list. Crossed indexes throw, and equal indexes
            // leave it empty so the division throws ArithmeticException; both land in the catch
            // and fall back to getProcessedAvg.
            List<Long> subList = data.subList(headIndex, tailIndex);
            long totalTemp = 0;
            for (Long datum : subList) {
                totalTemp += datum;
            }
            LogUtil.d("SpeedTest", "sort subList: " + Arrays.toString(subList.toArray())+ " size: " + subList.size());
            totalTemp /= subList.size();
            return totalTemp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getProcessedAvg(data);
    }


    /**
     * The running max starts at 0, so a list holding only negative values returns 0.
     */
    public static float getMax(List<Long> in) {
        if (CollectionUtils.isEmpty(in)) {
            return -1;
        }
        long max = 0;
        for (Long i : in) {
            max = i > max ? i : max;
        }
        return max;
    }

    public static long speed(long speed) {
        // Math.random() * 20 - 10 lies in [-10, 10), and rounding turns it into a whole offset
        // from -10 to 10.
        return speed + Math.round(Math.random() * 20 - 10);
    }

    public static String getPing(PingResult pingResult) {
        return String.format(Locale.US, "%d", pingResult.getMinPing()) + "ms";
    }

    /**
     * The input is a whole number, so the decimals are zeros: 7 formats with three of them and
     * sets suffixNum to 3.
     */
    private static String formatKbSpeed(long speedKb) {
        String resultString = null;
        if (speedKb < 10) {
            resultString = new DecimalFormat("#0.000").format(speedKb);
            suffixNum = 3;
        } else if (speedKb < 100) {
            resultString = new DecimalFormat("#0.00").format(speedKb);
            suffixNum = 2;
        } else {
            resultString = new DecimalFormat("#0.0").format(speedKb);
            suffixNum = 1;
        }
        return resultString;
    }

    private static String formatMbSpeed(long speedKb) {
        long speedMb = speedKb / 1024;
        return new DecimalFormat("#0.000").format(speedMb);
    }

    public static String getPercentage(float speed) {
        // The percent format multiplies by 100 and uses the default locale, so 0.256 shows as 26
        // percent; with three integer digits at most, 12.34 loses its high digit and shows as 234
        // percent.
        NumberFormat nt = NumberFormat.getPercentInstance();
        nt.setMaximumIntegerDigits(3);
        nt.setMaximumFractionDigits(0);
        return nt.format(speed);
    }

    /**
     * Picks number distinct values from lower to upper inclusive, or returns null when the range
     * is reversed or holds fewer than number values.
     */
    public static int[] getRandomArray(int lower, int upper, int number) {
        if (upper < lower || upper - lower + 1 < number) {
            return null;
        }
        int[] dataArray = new int[upper - lower + 1];
        for (int i = lower; i < upper - lower + 1 + lower; ++i) {
            dataArray[i - lower] = i;
        }
        int[] address = new int[number];
        int rangeRemain = upper - lower + 1;
        Random detectRdm = new Random();
        // Each pick takes one of the rangeRemain unused slots, moves the last unused value into it
        // and shrinks the range, so no value repeats; the remainder's magnitude stays below
        // rangeRemain, so idx runs from 0 to rangeRemain-1.
        for (int i = 0; i < address.length; ++i) {
            int idx = Math.abs(detectRdm.nextInt() % rangeRemain);
            address[i] = dataArray[idx];
            dataArray[idx] = dataArray[rangeRemain - 1];
            --rangeRemain;
        }
        LogUtil.d("SpeedTest", "Random element: " + Arrays.toString(address));
        return address;
    }

    public static String getUploadTestFile() {
        return SpeedTestApplication.getInstance().getApplicationInfo().publicSourceDir;
    }

}
