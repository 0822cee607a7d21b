// Host stand-in: under Robolectric, a job that the app schedules for one of its own JobServices
// runs as the system would run it: once its minimum latency has passed, the service is created and
// onStartJob is called on the main thread; the job stays pending while it runs. Cancelling it, or
// scheduling its id again, calls onStopJob and destroys the service. The services given here read
// nothing from their JobParameters, so none is handed in. Each test's new Application is a new
// process: jobs of the previous one are stopped.
package stub.host;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobSchedulerHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<Integer, ServiceController<? extends JobService>> RUNNING = new HashMap<>();
    private static final Map<Integer, JobInfo> SCHEDULED = new HashMap<>();
    private static Application process;

    @Implementation
    @Override
    public int schedule(JobInfo job) {
        int result = super.schedule(job);
        if (result == JobScheduler.RESULT_SUCCESS && ownService(job)) {
            stop(job.getId());
            SCHEDULED.put(job.getId(), job);
            new Handler(Looper.getMainLooper()).postDelayed(() -> run(job), job.getMinLatencyMillis());
        }
        return result;
    }

    @Implementation
    @Override
    public void cancel(int jobId) {
        super.cancel(jobId);
        newProcessCheck();
        SCHEDULED.remove(jobId);
        stop(jobId);
    }

    private static boolean ownService(JobInfo job) {
        newProcessCheck();
        return process.getPackageName().equals(job.getService().getPackageName());
    }

    private static void newProcessCheck() {
        Application application = RuntimeEnvironment.getApplication();
        if (application != process) {
            RUNNING.values().forEach(ServiceController::destroy);
            RUNNING.clear();
            SCHEDULED.clear();
            process = application;
        }
    }

    @SuppressWarnings("unchecked")
    private static void run(JobInfo job) {
        if (SCHEDULED.get(job.getId()) != job || RuntimeEnvironment.getApplication() != process) {
            return;
        }
        try {
            Class<? extends JobService> serviceClass =
                    (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            ServiceController<? extends JobService> service = Robolectric.buildService(serviceClass).create();
            RUNNING.put(job.getId(), service);
            service.get().onStartJob(null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stop(int jobId) {
        ServiceController<? extends JobService> service = RUNNING.remove(jobId);
        if (service != null) {
            service.get().onStopJob(null);
            service.destroy();
        }
    }
}
