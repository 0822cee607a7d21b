/*
 * Animates or sets a speed value in a TextView, choosing between two static text sizes by the
 * length of the shown string. One static flag gates every animation: ticks and the finish step do
 * nothing while it is false, so clearing it freezes the text where it stands. The sizes and the
 * flag are shared by all views and calls, and each animateText call starts its own timer.
 */
package com.bravidor.speedtestmaster.core;

import android.os.CountDownTimer;
import android.util.TypedValue;
import android.widget.TextView;

import com.bravidor.speedtestmaster.utils.FormatterUtils;

import java.util.Locale;

public class SpeedTextAnimator {
    private static int largeTextSize = 51;
    private static int smallTextSize = 46;
    private static Boolean animating = false;

    private static void setAdaptiveTextSize(TextView textView, String quota) {
        // Five characters or more takes the small size: 1234.5 gets 46 sp by default, 12.3 gets 51
        // sp.
        if (quota.length() >= 5) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
        }
    }

    private static synchronized boolean isAnimating() {
        return animating;
    }

    public static void animateText(TextView textView, float start, float end, int textType) {
        int frameCount = 10;
        // The timer runs 450 ms at 45 ms ticks, about ten frames, each one step further; from 0 to
        // 50 the ticks show 5, 10, 15 and so on.
        float stepValue = (end - start) / frameCount;

        new CountDownTimer(450, 45) {
            int drawCounter = 1;

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isAnimating()) {
                    return;
                }
                if (textType == 1) {
                    String tempText = (int) (start + (stepValue * drawCounter)) + "";
                    setAdaptiveTextSize(textView, tempText);
                    textView.setText(FormatterUtils.formatFloat(tempText));
                } else {
                    float tempText = (start + (stepValue * drawCounter));
                    String tempShow;
                    // Zero goes through the #0.0 pattern, other values through a one-decimal
                    // format in the default locale.
                    if (tempText == 0) {
                        tempShow = FormatterUtils.getDecimalFormatByPattern("#0.0").format(tempText);
                    } else {
                        tempShow = String.format(Locale.getDefault(), "%.1f", tempText);
                    }
                    setAdaptiveTextSize(textView, tempShow);
                    textView.setText(tempShow);
                }
                drawCounter++;
            }

            @Override
            public void onFinish() {
                if (!isAnimating()) {
                    return;
                }
                // The size is picked from the unformatted end value, while the text comes from
                // FormatterUtils.formatFloat.
                if (textType == 1) {
                    String finishText = (int) end + "";
                    setAdaptiveTextSize(textView, finishText);
                } else {
                    String finishText = end + "";
                    setAdaptiveTextSize(textView, finishText);
                }
                textView.setText(FormatterUtils.formatFloat(end));
            }
        }.start();
    }

    public static void setAnimating(boolean isAnimate) {
        synchronized (animating) {
            animating = isAnimate;
        }
    }

    public static void setLargeTextSize(int largeTextSize) {
        SpeedTextAnimator.largeTextSize = largeTextSize;
    }

    public static void setSmallTextSize(int smallTextSize) {
        SpeedTextAnimator.smallTextSize = smallTextSize;
    }

    /**
     * Shows an integer at once, with no timer, and ignores the animating flag.
     */
    public static void showValue(TextView textView, int value) {
        String quota = value + "";
        setAdaptiveTextSize(textView, quota);
        textView.setText(value + "");
    }
}
