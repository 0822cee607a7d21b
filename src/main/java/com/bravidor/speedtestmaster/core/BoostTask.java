/*
 * Runnable that frees memory by asking ActivityManager to kill the background processes of other
 * running apps, then reports the result to a listener. It reads available memory before and after
 * the kill loop. It reports three things: a formatted "used/total" string, a process count, and a
 * released-memory size. If the work took under three seconds it sleeps 1.5 seconds first. It then
 * stores the current time under "last_boost_time" in shared preferences. The listener is called on
 * whatever thread runs this task.
 */
package com.bravidor.speedtestmaster.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.view.FloatWindowManager;

import java.util.List;

public class BoostTask implements Runnable {
    private Context context;
    /**
     * Total RAM in bytes, either passed in or read from MemoryInfo.totalMem. It is used for the
     * used/total string.
     */
    private long totalMemory;

    public interface BoostCompleteListener {
        void boostComplete(String memoryAfterBooster,int mNumProcesses, String mReleasedMem);
    }

    private BoostCompleteListener listener;

    public BoostTask(Context context, long totalMemory, BoostCompleteListener listener) {
        this.context = context;
        this.totalMemory = totalMemory;
        this.listener = listener;
    }

    public BoostTask(Context context, BoostCompleteListener listener) {
        // Total memory is read once, here at construction, not on each run.
        this(context, getTotalMemory(context), listener);
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        long beforeMemory;
        beforeMemory = getAvailableMemory(context);

        int killedCount = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        // The loop visits one entry per running process, so a package with several processes is
        // killed and counted more than once.
        for (AndroidAppProcess process : processes) {
            // Entries whose package name contains "com.android.system" are skipped. This app's own package
            // is skipped by the test below.
            if(process.getPackageName().contains("com.android.system")){
                continue;
            }

            if(!process.getPackageName().equals(context.getPackageName())){
                // Failures are swallowed; killedCount only grows for calls that returned normally.
                try {
                    am.killBackgroundProcesses(process.getPackageName());
                    killedCount += 1;
                } catch (Exception e) {

                }
            }
        }
        long afterMemory  = getAvailableMemory(context);
        // Used equals total minus available after the kill loop. For example, 4 GB total with 1.5
        // GB available is reported as about "2.5 GB/4 GB".
        String usedMemoryAfterBooster = FloatWindowManager.formatBytes(totalMemory - afterMemory);
        String totalMemoryAfterBooster = FloatWindowManager.formatBytes(totalMemory);
        long releasedMemory = afterMemory - beforeMemory;
        // Only a negative difference is replaced, with 10485760 bytes; a difference of exactly
        // zero is reported as zero.
        if(releasedMemory < 0){
            // report 10 MB when available memory did not grow
            releasedMemory = 10 * 1024 * 1024;
        }
        String mReleasedMem = Formatter.formatFileSize(context, releasedMemory);
        String memoryAfterBooster = usedMemoryAfterBooster + "/" + totalMemoryAfterBooster;

        long endTime = System.currentTimeMillis();
        long spendTime = endTime - startTime;
        // The sleep is a fixed pad, not a top-up to three seconds. Work taking 800 ms returns
        // after about 2.3 s, while work taking 3.2 s gets no sleep.
        if(spendTime < 3000) {
            SystemClock.sleep(1500);
        }


        // Written after the sleep. ToolsFragment measures its 60-second cooldown from this value.
        SharedPreferenceUtil.saveLongParam(context, "last_boost_time", System.currentTimeMillis());

        if(listener != null) {
            // The count passed on is one more than the number of kill calls that succeeded.
            listener.boostComplete(memoryAfterBooster, killedCount + 1, mReleasedMem);
        }
    }

    /**
     * 获取可用内存大小
     * @param context 上下文
     * @return 可用内存，单位为字节
     */
    private long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // mi.availMem; 当前系统的可用内存
        return mi.availMem;
    }

    /**
     * Static so the delegating constructor can call it inside this(...), before the instance
     * exists.
     */
    private static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }
}
