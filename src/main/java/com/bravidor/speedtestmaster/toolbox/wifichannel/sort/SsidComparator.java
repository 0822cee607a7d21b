/*
 * Orders results by SSID in four tiers. Names starting with an ordinary character come first,
 * sorted by a Chinese-locale Collator, followed by names starting with a digit, then names
 * starting with a special character, and finally blank names. Within the digit, special and blank
 * tiers, all names compare as equal.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel.sort;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * wifi名字排序
 */

public class SsidComparator implements Comparator<ChannelResult>{
    private String specialCharRegex = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]|\n|\r|\t";//特殊字符认定(PS：这里'-'有无转义都匹配到)
    /**
     * Because of the "?", this also matches the empty string, but it is only tested against
     * one-character strings, so in practice it matches a single digit.
     */
    private String digitRegex = "[0-9]?";//数字的处理（认为数字的优先级是小于特殊字符的）

    @Override
    public int compare(ChannelResult left, ChannelResult right) {
        String leftName = left.getSsid();
        String rightName = right.getSsid();
        // A null, empty or whitespace-only name sorts after any non-blank one, and two blank names
        // tie.
        if (TextUtils.isEmpty(leftName) || leftName.trim().isEmpty()) {
            return (TextUtils.isEmpty(rightName) || rightName.trim().isEmpty()) ? 0 : 1;
        } else if (TextUtils.isEmpty(rightName) || rightName.trim().isEmpty()) {
            return -1;
        }
        // Only the first character decides the special-character and digit tiers.
        String firstNameChar = String.valueOf(leftName.charAt(0));
        String secondNameChar = String.valueOf(rightName.charAt(0));
        if (firstNameChar.matches(specialCharRegex)) {
            return secondNameChar.matches(specialCharRegex) ? 0 : 1;
        } else if (secondNameChar.matches(specialCharRegex)) {
            return -1;
        }
        if (firstNameChar.matches(digitRegex)) {
            return secondNameChar.matches(digitRegex) ? 0 : 1;
        } else if (secondNameChar.matches(digitRegex)) {
            return -1;
        }
        // A Collator for Locale.CHINA orders Chinese names by that locale's collation rules rather
        // than by raw character codes.
        return Collator.getInstance(Locale.CHINA).compare(leftName, rightName);
    }
}
