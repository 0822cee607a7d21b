package com.bravidor.speedtestmaster.core;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Simple statistic information of collection of speed.
 */
public class SpeedStatistics {

    /**
     * Returns -1 for a null or empty list. Otherwise it averages only the samples whose distance
     * from the first mean passes the ratio test, or returns the first mean if none pass.
     */
    public static long getFilteredAverage(List<Long> list) {
        if (CollectionUtils.isEmpty(list)) {
            return -1L;
        }

        // First time average
        long firstSum = 0L;
        for (Long speed : list) {
            firstSum += speed;
        }
        long firstAvg = firstSum / list.size();
        // Filter
        List<Long> sampleList = new ArrayList<>();
        for (Long speed : list) {
            long offset = Math.abs(speed - firstAvg);
            // Long division, as in SpeedUtil.getProcessedAvg: keeps offsets below firstAvg. A
            // firstAvg of 0 keeps nothing.
            double ratio = firstAvg == 0 ? 1 : offset / firstAvg;
            if (ratio < 0.5) {
                sampleList.add(speed);
            }
        }
        // Second time average
        long secondSum = 0L;
        for (Long speed : sampleList) {
            secondSum += speed;
        }
        return sampleList.isEmpty() ? firstAvg : secondSum / sampleList.size();
    }

    /**
     * Random sample certain count element array.
     * @param start inclusive
     * @param end inclusive
     * @param count count sample
     * @return sampled values, or null if the range is invalid
     */
    public static int[] randomSample(int start, int end, int count) {
        // Returns count distinct values from start to end, in random order, or null when the range
        // is inverted or too small. For example, start 3 and end 7 give a range of 5, so count may
        // be at most 5.
        int rangeNum = end - start + 1;
        if (end < start || count > rangeNum) return null;

        // 生成从start到end的数
        int[] source = new int[rangeNum];
        for (int i = start; i < start + rangeNum; i++) {
            source[i - start] = i;
        }

        int[] result = new int[count];
        Random rd = new Random();
        // 数组source中还剩几个数
        int lastRange = rangeNum;
        int index = 0;
        for (int i = 0; i < result.length; i++) {
            // Math.abs of the remainder keeps index within 0 to lastRange-1. The picked slot is
            // then overwritten with the last unused value, so no value can be drawn twice.
            int temp = rd.nextInt();
            // 产生的这个随机数会在lastRange,这个范围内产生，例如从0到0，或着从0到1
            index = Math.abs(temp % lastRange);
            // 把产生的这个数对应的值放进结果中
            result[i] = source[index];
            // 把最后一个数字缓存到数组中被拿走的数位置，更新这个数组
            source[index] = source[lastRange - 1];
            lastRange--;
        }
        LogUtil.d("SpeedTest", "Random element: " + Arrays.toString(result));
        return result;
    }

    /**
     * Sorts the caller's list in place. It then averages the elements from size*low up to
     * size-size*high. For example, size 10 with low 0.1 and high 0.2 averages indices 1 to 7,
     * which is 7 elements.
     */
    public static long trimmedMean(List<Long> list, float low, float high){
        try {
            if (CollectionUtils.isEmpty(list)) {
                return -1L;
            }

            // 1. Sort element
            Collections.sort(list);
            LogUtil.d("SpeedTest", "sort list: " + Arrays.toString(list.toArray()) + " size: " + list.size());
            // 2. Get the middle element list
            List<Long> subList = list.subList((int)(list.size() * low), (int)(list.size() - list.size() * high));
            long sum = 0L;
            // 3. 计算平均值
            for (Long speed : subList) {
                sum += speed;
            }
            LogUtil.d("SpeedTest", "sort subList: " + Arrays.toString(subList.toArray()) + " size: " + subList.size());
            return sum / subList.size();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, including an empty slice or bad indices, falls back to the
            // filtered average of the now-sorted list.
            return SpeedStatistics.getFilteredAverage(list);
        }
    }
}
