/*
 * Gives a TextView a two-entry ColorStateList: the pressed colour first, then an empty state set
 * as the fallback.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Text colours of dialog buttons: one colour normally, another while pressed.
 */
public class TextColorUtil {

    public static void setTextColorStates(TextView textView, int normalColor, int pressedColor) {
        // Order matters: ColorStateList uses the first state set that matches, and the empty array
        // matches every state. If it came first, the pressed colour would never show.
        textView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[0]},
                new int[]{pressedColor, normalColor}));
    }

    /**
     * Delegates with the same arguments.
     */
    public static void setTextColorSelector(TextView textView, int normalColor, int pressedColor) {
        setTextColorStates(textView, normalColor, pressedColor);
    }
}
