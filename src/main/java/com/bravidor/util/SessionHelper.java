package com.bravidor.util;

import android.content.Context;

import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

/**
 * When to ask the user to rate the app: after COMPLETED_BEFORE_ASKING finished tests the state is
 * STATE_ASK, until the user answers.
 */
public class SessionHelper {
    public static final int STATE_COUNTING = 0;
    public static final int STATE_ASK = 2;
    public static final int STATE_ANSWERED = 3;
    static final int COMPLETED_BEFORE_ASKING = 3;
    private static final String KEY_STATE = "score_state";
    private static final String KEY_COMPLETED = "score_completed_tests";

    public static int getState(Context context) {
        return SharedPreferenceUtil.getIntParam(context, KEY_STATE, STATE_COUNTING);
    }

    public static void setState(Context context, int state) {
        SharedPreferenceUtil.saveIntParam(context, KEY_STATE, state);
        SharedPreferenceUtil.saveIntParam(context, KEY_COMPLETED, 0);
    }

    /**
     * Counts a finished test while the state is still counting.
     */
    public static void markCompleted(Context context) {
        if (getState(context) != STATE_COUNTING) {
            return;
        }
        int completed = SharedPreferenceUtil.getIntParam(context, KEY_COMPLETED, 0) + 1;
        SharedPreferenceUtil.saveIntParam(context, KEY_COMPLETED, completed);
        if (completed >= COMPLETED_BEFORE_ASKING) {
            SharedPreferenceUtil.saveIntParam(context, KEY_STATE, STATE_ASK);
        }
    }
}
