/*
 * Orders channel results by SSID in four buckets, judged only by the first character. Names
 * starting with any other character come first, then names starting with a digit, then names
 * starting with a listed punctuation mark, and empty or blank SSIDs come last. Names in the same
 * bucket are compared with a Chinese-locale Collator.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.sort;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SsidComparatorImpl implements Comparator<ChannelResult> {

    /**
     * Matches one character from the listed ASCII and full-width punctuation set, or a newline,
     * carriage return or tab.
     */
    private String specialCharRegex = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？-]|\n|\r|\t";
    private String digitalRegex = "[0-9]?";

    @Override
    public int compare(ChannelResult t1, ChannelResult t2) {
        String ssid1 = t1.getSsid();
        String ssid2 = t2.getSsid();

        // Two blank SSIDs tie, and a blank SSID sorts after any named one.
        if (TextUtils.isEmpty(ssid1) || (ssid1.trim().isEmpty()))
            return (TextUtils.isEmpty(ssid2) || ssid2.trim().isEmpty()) ? 0 : 1;

        if (TextUtils.isEmpty(ssid2) || (ssid2.trim().isEmpty()))
            return -1;

        String word1 = String.valueOf(ssid1.charAt(0));
        String word2 = String.valueOf(ssid2.charAt(0));

        // Punctuation is checked before digits, so a name is never placed in both buckets.
        if (word1.matches(specialCharRegex)) {
            return word2.matches(specialCharRegex) ? Collator.getInstance(Locale.CHINA).compare(ssid1, ssid2) : 1;
        }

        if (word2.matches(specialCharRegex)) {
            return -1;
        }

        if (word1.matches(digitalRegex))
            return word2.matches(digitalRegex) ? Collator.getInstance(Locale.CHINA).compare(ssid1, ssid2) : 1;

        if (word2.matches(digitalRegex))
            return -1;

        Collator collator = Collator.getInstance(Locale.CHINA);

        return collator.compare(ssid1, ssid2);
    }
}
