/*
 * Picks the title and body text for a rating dialog from fixed string resources. A single index
 * read from remote config chooses both, so the title and the message are selected in step.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;

import com.bravidor.speedtestmaster.R;

public class RateDialogTextProvider {

    private static final String KEY_ANDROID_STAR_DIALOG_TEXT = "android_star_dialog_text";

    /**
     * Both arrays hold four entries, so one index selects a matching title and content pair.
     */
    private static final int[] CONTENT_IDS = new int[]{R.string.rate_dialog_content_1, R.string.rate_dialog_content_2, R.string.rate_dialog_content_3,
            R.string.rate_dialog_content_4};
    private static final int[] TITLE_IDS = new int[]{R.string.rate_title_1, R.string.rate_title_2, R.string.rate_title_3, R.string.rate_title_4};

    public static String getMessage(Context context) { return getTextByIndex(context, CONTENT_IDS); }

    /**
     * A null context gives an empty string. The config key defaults to 0, and any index outside
     * the array, such as 4 or −1, falls back to the first entry.
     */
    private static String getTextByIndex(Context context, int[] ids) {
        if (context == null) {
            return "";
        }
        int index = OnlineConfig.getInt(KEY_ANDROID_STAR_DIALOG_TEXT, 0);
        LogUtil.d("SpeedTest", "RateDialogTextProvider get index from remote config=" + index);
        if (index < 0 || index >= ids.length) {
            return context.getString(ids[0]);
        } else {
            return context.getString(ids[index]);
        }
    }

    public static String getTitle(Context context) {return getTextByIndex(context, TITLE_IDS); }
}
