/*
 * Runs a free-trial offer in which 15 speed tests completed within 7 days unlock premium. Progress
 * lives in shared preferences: the "unlock_test_times" counter, "activity_deadline", where -1
 * marks an ended trial, and "last_push_date" for reminders. The disabled flag lives only in
 * memory. Callers start the trial with startActivity, record each test with incrementTestCount and
 * call unlockIfTestsDone to grant premium, which also reports the unlock to the server;
 * pushExpiryReminder notifies the user during the final two days.
 */
package com.bravidor.speedtestmaster.premium.trial;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdHelper;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.service.NotificationHelper;
import com.bravidor.speedtestmaster.service.NotificationType;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrialManager {

    private static final String TAG = "a";
    static final long MAX_TEST_TIMES = 15;

    /**
     * In-memory only: set by unlockPremium and false again in a new process, it makes the trial
     * read as inactive.
     */
    private boolean disabled = false;

    public static TrialManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Adds seven calendar days to now, so a start at 09:00 on the 1st gives 09:00 on the 8th.
     */
    private long computeDeadline() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return calendar.getTimeInMillis();
    }

    private void unlockPremium() {
        AdHelper.clearAdCache();
        SpeedTestApplication.getInstance().setUserCategory(UserCategory.VIP);
        setDisabled(true);
        // Persisting the flag lets CategoryResolver.dispatchCategory answer VIP when the
        // application's category is UNKNOWN.
        BaseSharedPreferencesUtil.putBoolean("is_premium", true);
    }

    /**
     * Active means not disabled, not expired and counter key present; a missing deadline counts as
     * not expired.
     */
    private boolean isTestActive() {
        if (this.disabled) {
            return false;
        } else {
            return !this.isActivityExpired() && BaseSharedPreferencesUtil.contains("unlock_test_times");
        }
    }

    private boolean isActivityExpired() {
        if (!BaseSharedPreferencesUtil.contains("activity_deadline")) {
            return false;
        } else {
            long deadline = BaseSharedPreferencesUtil.getLong("activity_deadline", -1L);
            if (deadline == -1L) {
                return true;
            } else if (System.currentTimeMillis() >= deadline) {
                // Latches the expiry as -1 so later checks return true without comparing clocks.
                BaseSharedPreferencesUtil.putLong("activity_deadline", -1L);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Seeds the counter and deadline only when no trial is running, so repeated calls never
     * restart or extend an active one; an expired trial just logs an event.
     */
    public void startActivity() {
        if (!this.disabled) {
            if (this.isActivityExpired()) {
                AppUtil.logEvent("test10_expire");
            } else if (!this.isTestActive()) {
                BaseSharedPreferencesUtil.putLong("unlock_test_times", 0L);
                BaseSharedPreferencesUtil.putLong("activity_deadline", this.computeDeadline());
            }
        }
    }

    /**
     * Skipped for the domestic channel. Retrofit calls onResponse for any HTTP reply, error codes
     * included, so "post_activity_failed" turns true only on network or conversion failures.
     */
    public void postActivity() {
        if (!ChannelUtil.isDomestic()) {
            Callback callback = new Callback<Void>() {
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.d(TAG, "==========>activity onFailed");
                    BaseSharedPreferencesUtil.putBoolean("post_activity_failed", true);
                }

                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.d(TAG, "==========>activity onNext");
                    BaseSharedPreferencesUtil.putBoolean("post_activity_failed", false);
                }
            };
            ApiRepository.getInstance().unlockPremium(callback);
        }
    }

    public long getRemainingTests() {
        if (this.isTestActive()) {
            // For example, 12 recorded tests give 3 remaining; -1 signals that no trial is active.
            return MAX_TEST_TIMES - BaseSharedPreferencesUtil.getLong("unlock_test_times", -1L);
        } else {
            return -1L;
        }
    }

    public void incrementTestCount() {
        if (this.isTestActive()) {
            long testTimes = BaseSharedPreferencesUtil.getLong("unlock_test_times", -1L);
            // Nothing caps the counter here, so it keeps rising past MAX_TEST_TIMES if callers
            // keep counting.
            if (testTimes >= 0L) {
                BaseSharedPreferencesUtil.putLong("unlock_test_times", testTimes + 1L);
            }
        }
    }

    public boolean hasRemainingTests() {
        if (this.disabled) {
            return false;
        } else {
            // True for counts 0 to 14; at 15 the trial is finished.
            return this.isTestActive() && BaseSharedPreferencesUtil.getLong("unlock_test_times", -1L) < MAX_TEST_TIMES;
        }
    }

    public boolean unlockIfTestsDone() {
        if (this.disabled) {
            return false;
        } else if (this.isTestActive() && BaseSharedPreferencesUtil.getLong("unlock_test_times", -1L) >= MAX_TEST_TIMES) {
            // Clearing the deadline first makes isActivityExpired report true afterwards, so
            // startActivity cannot reseed a finished trial and this returns true at most once.
            BaseSharedPreferencesUtil.putLong("activity_deadline", -1L);
            this.unlockPremium();
            this.postActivity();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing without a context, without a deadline, or once the deadline has passed.
     */
    public void pushExpiryReminder(Context context) {
        if (context != null) {
            long deadline = BaseSharedPreferencesUtil.getLong("activity_deadline", -1L);
            if (deadline != -1L) {
                if (System.currentTimeMillis() >= deadline) {
                    return;
                }

                // Remind once on each of the two days before the deadline
                Calendar preCalendar = Calendar.getInstance();
                preCalendar.setTimeInMillis(deadline);
                preCalendar.add(Calendar.DAY_OF_MONTH, -2);
                Calendar preCalendar1 = Calendar.getInstance();
                preCalendar1.setTimeInMillis(deadline);
                preCalendar1.add(Calendar.DAY_OF_MONTH, -1);
                long lastPush = BaseSharedPreferencesUtil.getLong("last_push_date", -1L);
                // With a deadline on the 8th, the reminder fires on the 6th and the 7th; lastPush
                // stops a second one on the same day.
                boolean isPush2Days = SpeedTestUtils.isSameDay(preCalendar.getTimeInMillis(), System.currentTimeMillis()) && !SpeedTestUtils.isSameDay(preCalendar.getTimeInMillis(), lastPush);
                boolean isPush1Day = SpeedTestUtils.isSameDay(preCalendar1.getTimeInMillis(), System.currentTimeMillis()) && !SpeedTestUtils.isSameDay(preCalendar1.getTimeInMillis(), lastPush);
                if (isPush2Days || isPush1Day) {
                    AppUtil.logEvent("test10_push");
                    NotificationHelper.showNotification(context.getApplicationContext(), NotificationType.FREE_UNLOCK_PREMIUM, context.getString(R.string.internet_dropping_off), new Intent());
                    // Storing now is what the same-day checks above compare against.
                    BaseSharedPreferencesUtil.putLong("last_push_date", System.currentTimeMillis());
                }

            }
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * JVM class initialisation creates INSTANCE lazily and only once, without explicit locking.
     */
    private static class SingletonHolder {
        private static final TrialManager INSTANCE = new TrialManager();
    }
}
