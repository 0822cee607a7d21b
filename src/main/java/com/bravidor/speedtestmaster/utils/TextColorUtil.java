package com.bravidor.speedtestmaster.utils;

import android.content.res.ColorStateList;
import android.widget.TextView;

public class TextColorUtil {

    /**
     * The text shows normalColor, and pressedColor while pressed.
     */
    public static void setTextColorSelector(TextView textView, int normalColor, int pressedColor) {
        textView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, normalColor}));
    }
}
