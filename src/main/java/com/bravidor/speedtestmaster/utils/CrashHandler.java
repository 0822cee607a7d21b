/*
 * Installs itself as the process-wide default uncaught-exception handler and decides, crash by
 * crash, whether to swallow the exception. init must run before any crash: it saves the current
 * default handler and puts this singleton in its place. uncaughtException asks shouldIntercept,
 * which checks the top stack frame and the exception's type or message against fixed patterns. A
 * match is logged to Crashlytics with a tag added to its message and goes no further; anything
 * else goes to the saved handler.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one handler.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();  //单例模式

    private CrashHandler()
    {

    }

    public static CrashHandler getInstance()
    {
        return INSTANCE;
    }

    private Context context;

    /**
     * Whatever handler was the default before init; it receives every crash that shouldIntercept
     * rejects.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void init(Context ctx)
    {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);  // 设置该CrashHandler为程序的默认处理器
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // When shouldIntercept returns true nothing else runs, so the previous default handler
        // never sees that exception.
        if (!shouldIntercept(thread, ex)) {
            // 如果用户不处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean shouldIntercept(Thread thread, Throwable ex) {
        if (thread.getId() == 1) { //主线程异常，不拦截
            return false;
        }

        if (ex == null) {
            return false;
        }

        String stackBottom = null; //异常抛出处的栈帧
        // Frame 0 is where the exception was thrown, and its text holds the fully qualified class
        // name, so the package checks below match on it.
        if (ex.getStackTrace() != null && ex.getStackTrace().length > 0) {
            stackBottom = ex.getStackTrace()[0].toString();
        }
        if (stackBottom == null) {
            return false;
        }

        // May be null; each rule that reads the message tests for null first.
        String message = ex.getMessage();

        if (message != null && message.contains("Results have already been set") && stackBottom.contains("com.google.android.gms")) {
            Crashlytics.logException(CrashHandler.appendMessage(ex, " inner intercept crash: gms Results have already been set exception."));
            return true;
        }

        // NullPointerException and IllegalStateException are subclasses of RuntimeException, so
        // the later RuntimeException rule would also match them for a gms frame; these earlier
        // rules only choose which tag is added.
        if (stackBottom.contains("com.google.android.gms") && ex instanceof NullPointerException) {
            Crashlytics.logException(CrashHandler.appendMessage(ex, "inner intercept crash: google NullPointerException"));
            return true;
        }

        if (stackBottom.contains("com.google.android.gms") && ex instanceof IllegalStateException) {
            Crashlytics.logException(CrashHandler.appendMessage(ex, "inner intercept crash: google IllegalStateException"));
            return true;
        }

        if (stackBottom.contains("com.google.android.gms") && ex instanceof RuntimeException) {
            Crashlytics.logException(CrashHandler.appendMessage(ex, "inner intercept crash: google RuntimeException"));
            return true;
        }

        if (stackBottom.contains("com.google.firebase") && ex instanceof SecurityException) {
            Crashlytics.logException(CrashHandler.appendMessage(ex, "inner intercept crash: firebase SecurityException"));
            return true;
        }

        // Matches on the message alone, whichever package threw the exception.
        if (ex instanceof NullPointerException && message != null && message.contains("ssl_session == null")) {
            Crashlytics.logException(CrashHandler.appendMessage(ex, "inner intercept crash: ssl_session NullPointerException"));
            return true;
        }


        return false;
    }


    //在异常信息后追加说明
    public static Throwable appendMessage(Throwable throwable, String msg) {
        try {
            // The field is looked up on Throwable, the class that declares it. If the lookup
            // fails, the exception is caught and logged, and the throwable is returned
            // unchanged.
            Field detailMessage = Throwable.class.getDeclaredField("detailMessage");
            if (detailMessage == null) {
                return throwable;
            }

            detailMessage.setAccessible(true);
            // If the message was null, string concatenation turns it into the text null followed
            // by the tag.
            detailMessage.set(throwable, (String) detailMessage.get(throwable) + msg);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return throwable;
    }
}
