/*
 * Runs a speed test inside a campaign flow and hands the outcome back to the caller as a
 * SnatchTicketSession. onCreate shows a SpeedTestFragment under the tag TAG, registers
 * TestResultReceiver and binds SpeedTestService. Once the service connects, attachFragment wires
 * the service to that fragment, and broadcasts whose tag extra equals TAG are forwarded to it.
 * Records posted on RxBus fill the session and its extra score, and a loss of network ends the
 * screen without a session. onDestroy stops any running test and then releases the binding,
 * receiver and subscriptions.
 */
package com.bravidor.speedtestmaster.snatch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.notification.RxBus;
import com.bravidor.speedtestmaster.report.ErrorReportTask;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class SnatchTicketActivity extends SwipeBackActivity {


    /**
     * Filters on the "tag" extra so that broadcasts carrying any other tag are ignored.
     */
    public class TestResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag) && TextUtils.equals(tag, TAG)) {
                LogUtil.d(TAG, "=========>tag:" + tag);
                // A broadcast can arrive before attachFragment has run; then any running test is
                // stopped, an error is reported and the intent is dropped.
                if (speedTestFragment == null) {
                    if (speedTestService != null && speedTestService.isTesting()) {
                        speedTestService.stopTest();
                        ErrorReportTask.reportError(1, "speedTestFragment is null", "");
                    }
                    return;
                }

                String action = intent.getAction();
                // Marks the application-wide speedTestDone flag when either download or upload
                // detection completes, before the fragment handles the intent.
                if ("detect_download_speed_done".equals(action) || "detect_upload_speed_done".equals(action)) {
                    SpeedTestApplication.getInstance().speedTestDone = true;
                }
                speedTestFragment.handleBroadcastIntent(intent);
            }
        }
    }

    public static final String TAG = SnatchTicketActivity.class.getSimpleName();

    private SpeedTestService speedTestService;
    private ServiceConnection serviceConnection;
    private TestResultReceiver testResultReceiver;
    /**
     * Set by attachFragment or onNetworkStateChanged; stays null until the service connects and
     * the fragment is found by TAG.
     */
    private SpeedTestFragment speedTestFragment;

    /**
     * Collects the Record and extra score from RxBus events and is returned to the caller by
     * finishWithSession.
     */
    private SnatchTicketSession session = new SnatchTicketSession();
    private CompositeDisposable disposables = new CompositeDisposable();

    private void subscribeEvents() {
        // observeOn the main thread so the session and the fragment are only touched on the UI
        // thread.
        Disposable subscription = RxBus.getInstance().asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof Record) {
                        getSession().setRecord((Record) o);
                        getSession().setExtraScore(calculateScore((Record) o));
                    }
                    if (o instanceof ConnectionStateEvent) {
                        onNetworkStateChanged(((ConnectionStateEvent) o).getState());
                    }
                });
        // onDestroy sets disposables to null, so a call after that adds nothing.
        if (disposables != null) {
            disposables.add(subscription);
        }
    }

    private void registerAndBindService() {
        testResultReceiver = new TestResultReceiver();
        // SpeedTestUtils.getIntentFilter decides which actions reach TestResultReceiver.
        registerReceiver(testResultReceiver, SpeedTestUtils.getIntentFilter());

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SpeedTestService.LocalBinder binder = (SpeedTestService.LocalBinder) service;
                speedTestService = binder.getService();
                // attachFragment needs speedTestService, so it runs here, when the service
                // connects, rather than in onCreate.
                attachFragment();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(getApplicationContext(), SpeedTestService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void attachFragment() {
        // Looks up the fragment placed by showFragment under TAG, and tags the service with TAG,
        // the value the receiver compares against each broadcast's tag extra.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof SpeedTestFragment) {
            speedTestFragment = (SpeedTestFragment) fragment;
            speedTestService.setTag(TAG);
            speedTestFragment.setSpeedTestService(speedTestService);
        }
    }

    /**
     * Recreates an empty session if the field is null, so callers never receive null.
     */
    public SnatchTicketSession getSession() {
        if (session == null) {
            session = new SnatchTicketSession();
        }
        return session;
    }

    /**
     * Returns RESULT_OK with no session extra; the web activity treats that as a failed attempt
     * and shows its failure page.
     */
    public void finishWithoutSession() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void finishWithSession() {
        Intent intent = new Intent();
        // The session is parcelled under SnatchTicketSession.TAG, the key the web activity checks
        // with hasExtra.
        intent.putExtra(SnatchTicketSession.TAG, getSession());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_ticket);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setSwipeBackEnable(false);

        // 显示测速页面
        showFragment(new SpeedTestFragment());

        // 注册广播和绑定服务
        registerAndBindService();

        findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.white));

        // Starts handling Record and ConnectionStateEvent posts from RxBus.
        subscribeEvents();
        enableConnectionStateMonitor();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A test still running when the screen goes away is stopped before the service is unbound.
        if (speedTestService != null && speedTestService.isTesting()) {
            speedTestService.stopTest();
        }
        // The service's broadcasts are no longer this screen's.
        if (speedTestService != null) {
            speedTestService.setTag(null);
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (testResultReceiver != null) {
            unregisterReceiver(testResultReceiver);
        }
        // Disposing stops RxBus callbacks after destruction; nulling the field makes any later
        // subscribeEvents add nothing.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }


    public void showFragment(Fragment fragment) {
        // Replacing under TAG keeps one fragment in the container and lets attachFragment and
        // onNetworkStateChanged find it; commitAllowingStateLoss avoids an exception if the state
        // was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
    }

    /**
     * Acts only once a SpeedTestFragment is present; NETWORK_NONE ends the screen without a
     * session, and every other state is ignored.
     */
    private void onNetworkStateChanged(NetworkState networkState) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof SpeedTestFragment) {
            speedTestFragment = (SpeedTestFragment) fragment;
            if (networkState == NetworkState.NETWORK_NONE) {
                finishWithoutSession();
            }
        }
    }


    /**
     * Turns a rank into a score by dividing by 1000, e.g. rank 250 gives 0.25; a rank of -1 is
     * first replaced by the service's rank for the record's download speed.
     */
    private double calculateScore(Record record) {
        int rank = record.getRank();
        double effectiveRank = 0;
        if (rank == -1) {
            long downloadSpeed = record.getDownloadSpeed();
            effectiveRank = speedTestService.getRankBySpeed(downloadSpeed);
        } else {
            effectiveRank = rank;
        }
        return effectiveRank * 1.0 / 1000;
    }


    /**
     * 捕获当前按钮，没有返回操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every other key returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }
}
