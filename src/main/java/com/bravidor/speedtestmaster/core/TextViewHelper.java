/*
 * Writes numeric test results into a TextView, either at once or as a short stepped animation, and
 * shrinks the text once the string reaches five characters. All methods are static and share
 * state: the canChangeText gate read on each animation tick, and the two text sizes that the
 * setters change.
 */
package com.bravidor.speedtestmaster.core;

import android.os.CountDownTimer;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

public class TextViewHelper {

    public static final int MODE_KBS = 0;
    public static final int MODE_MBPS = 1;

    /**
     * Guarded by the class lock, since setCanChangeText and the synchronized static getter both
     * lock TextViewHelper.class; when false, ticks and the final write do nothing.
     */
    private static Boolean canChangeText = false;
    private static float lastDownload = 0, lastUpload = 0;
    private static int lastPing = 0;
    private static int normalTextSize = 51;
    private static int smallTextSize = 46;
    private static boolean hasUpdatedData;

    public static void setCanChangeText(boolean canChange) {
        synchronized (TextViewHelper.class) {
            TextViewHelper.canChangeText = canChange;
        }
    }

    public static void setNormalTextSize(int size) {
        normalTextSize = size;
    }

    public static void setSmallTextSize(int size) {
        smallTextSize = size;
    }

    private static synchronized boolean isCanChangeText() {
        return canChangeText;
    }

    public static void refreshTestResult(final TextView testResult, float beginVal, final float endValue, final int mode) {

        // 从test开始的值改变到最终值的动画
        // 需要时间： timeLast
        int timeLast = 45 * 10;
        lastDownload = beginVal;
        // The animation runs 450 ms with 45 ms ticks in ten equal steps. Example: 0 to 50 gives a
        // step of 5, so ticks show 5, 10, 15 and so on, and onFinish writes the exact end value
        // however many ticks ran.
        final float stepVal = (endValue - beginVal) / 10;

        CountDownTimer countDownTimer = new CountDownTimer(timeLast, 45) {
            int i = 1;

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isCanChangeText()) {
                    return;
                }
                String speedDesc = null;
                // MODE_MBPS casts each value to int, dropping the fraction; other modes show one
                // decimal with Locale.US.
                if (mode == MODE_MBPS) {
                    speedDesc = "" + (int) (beginVal + stepVal * i);
                    adjustTextSize(testResult, speedDesc);
                    testResult.setText(speedDesc);
                } else {
                    speedDesc = String.format(Locale.US, "%.1f", (beginVal + stepVal * i));
                    adjustTextSize(testResult, speedDesc);
                    testResult.setText(speedDesc);
                }
                i++;
            }

            @Override
            public void onFinish() {
                if (!isCanChangeText()) {
                    return;
                }
                if (mode == MODE_MBPS) {
                    adjustTextSize(testResult, "" + (int) endValue);
                    testResult.setText("" + (int) endValue);
                } else {
                    // Float.toString is used here, so the final text can show more or fewer
                    // decimals than the ticks did, such as 12.0 or 3.25.
                    adjustTextSize(testResult, "" + endValue);
                    testResult.setText("" + endValue);
                }
            }
        };
        countDownTimer.start();
    }

    public static void showResult(final TextView testResult, float result) {
        adjustTextSize(testResult, String.valueOf(result));
        // Zero shows as 0 rather than 0.0, though the size check above still measured the float
        // string.
        if (result == 0) {
            testResult.setText("0");
        } else {
            testResult.setText(String.valueOf(result));
        }
    }

    public static void showResult(TextView testResult, int result) {
        adjustTextSize(testResult, String.valueOf(result));
        testResult.setText(String.valueOf(result));
    }

    private static void adjustTextSize(TextView testResult, String val) {
        // Five characters is the cutoff: 99.9 keeps the normal size and 100.5 gets the small one.
        if (val.length() >= 5) {
            testResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        } else {
            testResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalTextSize);
        }
    }
}
