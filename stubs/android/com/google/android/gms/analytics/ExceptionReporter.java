// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.ExceptionReporter): an uncaught
// exception is recorded as a hit on its tracker, then handed on to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(thread.getName() + ": " + throwable).setFatal(true).build());
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
