/*
 * Maps an action string to a tool screen and starts or cancels the two monitor jobs through the
 * system JobScheduler. Each monitor has a fixed job id, and the start and stop methods pair up
 * through it: schedule registers that id, and cancel removes the same id. When the scheduler
 * service is unavailable, both calls do nothing. openSubscription opens the store's subscription
 * page in a new task.
 */
package com.bravidor.speedtestmaster.base;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.bravidor.speedtestmaster.service.SpeedMonitorJobService;
import com.bravidor.speedtestmaster.service.TrafficMonitorJobService;
import com.bravidor.speedtestmaster.toolbox.ToolBoxActivity;
import com.bravidor.speedtestmaster.toolbox.ToolType;

/**
 * Runs the actions that notifications and dialogs name (a tool key such as "tool_ping" opens that
 * tool) and starts or stops the speed and traffic monitor jobs.
 */
public class UrlCtrlUtil {

    /**
     * The fixed ids tie each start call to its stop call; scheduling an id that is already pending
     * replaces that job rather than adding a second one.
     */
    private static final int SPEED_MONITOR_JOB_ID = 1005;
    private static final int TRAFFIC_MONITOR_JOB_ID = 1006;

    public static void processAction(Activity activity, String action) {
        // Ad entries are skipped. The first remaining tool whose key equals the action opens, and
        // its ordinal serves as the tool index. An action that matches nothing does nothing.
        for (ToolType toolType : ToolType.values()) {
            if (!toolType.isAd() && toolType.getKey().equals(action)) {
                ToolBoxActivity.start(activity, toolType.ordinal());
                return;
            }
        }
    }

    public static boolean checkNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void startSpeedMonitorService(Context context) {
        schedule(context, SPEED_MONITOR_JOB_ID, SpeedMonitorJobService.class);
    }

    public static void stopSpeedMonitorService(Context context) {
        cancel(context, SPEED_MONITOR_JOB_ID);
    }

    public static void startTrafficMonitorService(Context context) {
        schedule(context, TRAFFIC_MONITOR_JOB_ID, TrafficMonitorJobService.class);
    }

    public static void stopTrafficMonitorService(Context context) {
        cancel(context, TRAFFIC_MONITOR_JOB_ID);
    }

    private static void schedule(Context context, int jobId, Class<?> service) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            // A zero override deadline makes the job run as soon as possible, without waiting on
            // any constraint.
            scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, service))
                    .setOverrideDeadline(0).build());
        }
    }

    private static void cancel(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(jobId);
        }
    }

    /** Opens the store's page where the user manages this app's subscription to the product. */
    public static void openSubscription(Context context, String sku) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                + sku + "&package=" + context.getPackageName()));
        // Needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start the page, such as no app handling the link, is only printed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
