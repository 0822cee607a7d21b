/*
 * Runs the app's main screen: a four-tab host (test, history, tools, settings) with a splash
 * overlay and a result/error overlay stacked on top. onCreate builds the tabs, binds
 * SpeedTestService and registers broadcast receivers and NotificationCenter observers. Once the
 * service connects, attachTestFragment hands the service to the test tab's fragment and only then
 * subscribes to network-type changes. Test progress broadcasts go through TestResultReceiver to
 * that fragment. Result and error events either open an overlay at once or wait in
 * pendingResult/pendingErrorResult until the test tab is clicked, and onDestroy undoes each
 * registration.
 */
package com.bravidor.speedtestmaster.activity;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseAdActivity;
import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.base.MainMenu;
import com.bravidor.speedtestmaster.base.TestStartSourceType;
import com.bravidor.speedtestmaster.base.UrlCtrlUtil;
import com.bravidor.speedtestmaster.base.back.BackHandlerHelper;
import com.bravidor.speedtestmaster.base.broadcast.LocaleChangedReceiver;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.core.fastcom.SpeedTestState;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.history.HistoryFragment;
import com.bravidor.speedtestmaster.fragment.SettingFragment;
import com.bravidor.speedtestmaster.fragment.SpeedTestFragment;
import com.bravidor.speedtestmaster.fragment.SplashFragment;
import com.bravidor.speedtestmaster.observer.SystemBroadcastReceiver;
import com.bravidor.speedtestmaster.premium.PremiumStatus;
import com.bravidor.speedtestmaster.premium.PurchaseGuideManager;
import com.bravidor.speedtestmaster.privacy.PrivacyConsentManager;
import com.bravidor.speedtestmaster.result.base.SpeedTestErrorResult;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.result.base.TestResultSource;
import com.bravidor.speedtestmaster.result.SpeedTestErrorFragment;
import com.bravidor.speedtestmaster.result.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.report2.ErrorReporter;
import com.bravidor.speedtestmaster.service.PushJobService;
import com.bravidor.speedtestmaster.toolbox.ToolboxFragment;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.CommonUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.MarketUtils;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.MyTabHost;
import com.bravidor.speedtestmaster.view.UpgradeDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.grantland.widget.AutofitTextView;

public class SpeedTestActivity extends BaseAdActivity implements View.OnClickListener {
    /**
     * Serves as the log tag and also as the broadcast "tag" value that TestResultReceiver accepts.
     */
    private static final String TAG = SpeedTestActivity.class.getSimpleName();

    private MyTabHost tabHost;
    private TextView testTabView;
    private TextView historyTabView;
    private TextView toolsTabView;
    private TextView settingTabView;
    private RelativeLayout historyTabLayout;
    private RelativeLayout toolsTabLayout;
    private RelativeLayout settingTabLayout;
    private ImageView historyRedDot;
    private ImageView toolsRedDot;
    private ImageView shareRedDot;
    private FrameLayout splashLayout;
    /**
     * Created lazily by showSplash and removed by removeSplashFragment; while it is visible,
     * onBackPressed swallows the back key.
     */
    private SplashFragment splashFragment;
    /**
     * Stays null until attachTestFragment finds the "test" tab's fragment; TestResultReceiver
     * stops a running test while it is still null.
     */
    private SpeedTestFragment testFragment;
    private AlertDialog alertDialog;
    /**
     * Holds a result whose isPassed() was true; showPendingResult shows it and clears it when the
     * test tab is clicked.
     */
    private SpeedTestResult pendingResult;
    /**
     * Holds a retryable error result; showPendingResult only uses it when pendingResult is null.
     */
    private SpeedTestErrorResult pendingErrorResult;
    /**
     * Reused across calls so that showPremiumDialog can check isAdded() and avoid showing the same
     * dialog twice.
     */
    private UpgradeDialogFragment premiumDialog;

    protected NetworkOperate networkOperate;

    /**
     * Id of the last clicked tab view; onSaveInstanceState stores it and onCreate replays a click
     * on it after recreation.
     */
    private int menuId;

    private TestResultReceiver testResultReceiver;
    private SystemBroadcastReceiver systemBroadcastReceiver;
    private NetworkChangeObserver networkObserver;
    private LocaleChangedReceiver localeChangedReceiver;
    private ServiceConnection serviceConnection;
    /**
     * Set in onServiceConnected and null until then, so every caller checks it before use.
     */
    private SpeedTestService speedTestService;

    // 记录上一次的测速网络
    private int lastNetworkType;

    private boolean showAdReturnFromResultPage;
    /**
     * Set by showResultFragment for results not opened from history; the history list reads it
     * through isHistoryChange and clears it with resetHistoryChange.
     */
    private boolean historyChange;

    /**
     * Created during field initialisation on the main thread, so its messages run there: 101
     * retries attachTestFragment and 102 finishes the activity.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 101:
                attachTestFragment();
                break;
            case 102:
                finish();
                break;
        }
        return true;
    });

    /**
     * Each observer runs whenever its event is posted to NotificationCenter; onDestroy clears them
     * all together.
     */
    private void registerEventObservers() {
        // 显示测速结果页面
        NotificationCenter.getInstance().addObserver(EventType.SHOW_TEST_RESULT_PAGE, (o, arg) -> {
            SpeedTestResult result = (SpeedTestResult) arg;
            // Passed results are only parked here; they appear once the user taps the test tab.
            // Failed results open the overlay immediately.
            if (result.isPassed()) {
                pendingResult = result;
            } else {
                // Results reopened from the history list never trigger the interstitial ad; the ad
                // call itself is posted to the UI thread.
                if (!TestResultSource.HISTORY.equals(result.getSource())) {
                    runOnUiThread(() -> adInvocation.showAd(AdScene.INTERSTITIAL_RESULT, null));
                }
                if (testFragment != null && testFragment.isAdded()) {
                    // Re-runs the test fragment's onResume logic before the result overlay is
                    // added over it.
                    testFragment.onResume();
                }
                showResultFragment(result);
            }
        });

        // 显示异常结果页面
        NotificationCenter.getInstance().addObserver(EventType.SHOW_TEST_RESULT_ERROR_PAGE, (o, arg) -> {
            SpeedTestErrorResult result = (SpeedTestErrorResult) arg;
            // Same split as for results: retryable errors wait for a test tab click, all others
            // show at once without an ad.
            if (result.isRetryable()) {
                pendingErrorResult = result;
            } else {
                if (testFragment != null && testFragment.isAdded()) {
                    testFragment.onResume();
                }
                showErrorFragment(result);
            }
        });

        // Event 100003 shows the privacy consent dialog unless one is already showing, then
        // refreshes the tab red dots on the UI thread.
        NotificationCenter.getInstance().addObserver(100003, (o, arg) -> {
            if (!PrivacyConsentManager.getInstance().isShowing()) {
                runOnUiThread(() -> {
                    PrivacyConsentManager.getInstance().show(SpeedTestActivity.this);
                    updateRedDots();
                });
            }
        });

        NotificationCenter.getInstance().addObserver(EventType.BUILD_INTERSTITIAL, (o, arg) -> {
            LogUtil.d(TAG, "buildInterstitialAd");
            adInvocation.loadAd(AdScene.INTERSTITIAL_RESULT);
        });

        // Event 100018 carries the start-source string for an automatic test; any argument that is
        // not a String is ignored.
        NotificationCenter.getInstance().addObserver(100018, (o, arg) -> {
            if (arg instanceof String) {
                startAutoTest((String) arg);
            }
        });
    }

    /**
     * Binding with BIND_AUTO_CREATE starts the service if needed; the connection callback is what
     * first calls attachTestFragment.
     */
    private void registerReceivers() {
        testResultReceiver = new TestResultReceiver();
        registerReceiver(testResultReceiver, SpeedTestUtils.getIntentFilter());

        localeChangedReceiver = new LocaleChangedReceiver();
        IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangedReceiver, localeFilter);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast assumes the service returns its LocalBinder, which only works for an
                // in-process bind.
                speedTestService = ((SpeedTestService.LocalBinder) iBinder).getService();
                attachTestFragment();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        bindService(new Intent(getApplicationContext(), SpeedTestService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The tab host may not have created the "test" fragment yet, so the method re-queues itself
     * through handler message 101 every 200 ms until the fragment exists.
     */
    private void attachTestFragment() {
        if (getSupportFragmentManager().findFragmentByTag("test") == null) {
            handler.sendEmptyMessageDelayed(101, 200);
            return;
        }
        testFragment = (SpeedTestFragment) getSupportFragmentManager().findFragmentByTag("test");
        // The network view is chosen from the current type so the fragment starts in the right
        // state before any change event arrives.
        if (testFragment != null) {
            testFragment.setSpeedTestService(speedTestService);
            // A network type of 0 is treated as disconnected, the same value
            // handleNetworkTypeChange uses for case 0.
            if (networkOperate.getNetworkType() == Constant.NO_NET) {
                testFragment.showNoNetView();
            } else {
                testFragment.showNetView();
            }
        }
        // The network observer is registered only after testFragment is resolved, so
        // handleNetworkTypeChange can call it directly.
        networkObserver = new NetworkChangeObserver();
        SystemBroadcastReceiver.getSubject().addObserver(networkObserver);
    }

    /**
     * Tab order fixes the indices test=0, history=1, tools=2, setting=3; onClick passes MainMenu
     * values to setCurrentTab and updateRedDots passes 1 to 3, so all three must stay aligned.
     */
    private void initViews() {
        tabHost = findViewById(R.id.tab_host);
        testTabView = findViewById(R.id.test_tab_text);
        historyTabView = findViewById(R.id.history_tab_text);
        toolsTabView = findViewById(R.id.tools_tab_text);
        settingTabView = findViewById(R.id.setting_tab_text);
        historyTabLayout = findViewById(R.id.history_tab);
        toolsTabLayout = findViewById(R.id.tools_tab);
        settingTabLayout = findViewById(R.id.setting_tab);
        historyRedDot = findViewById(R.id.history_red_dot);
        toolsRedDot = findViewById(R.id.tools_red_dot);
        shareRedDot = findViewById(R.id.share_red_dot);
        splashLayout = findViewById(R.id.fl_splash);

        testTabView.setOnClickListener(this);
        historyTabLayout.setOnClickListener(this);
        toolsTabLayout.setOnClickListener(this);
        settingTabLayout.setOnClickListener(this);

        tabHost.setup(this, getSupportFragmentManager(), R.id.content_layout);
        tabHost.addTab(tabHost.newTabSpec("test").setIndicator("Test"), SpeedTestFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("history").setIndicator("History"), HistoryFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tools").setIndicator("Tools"), ToolboxFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("setting").setIndicator("Setting"), SettingFragment.class, null);
        tabHost.setCurrentTab(0);
        // The test tab starts selected, so its text is made unclickable just as updateMenuItem
        // does for any selected tab.
        testTabView.setClickable(false);
    }

    /**
     * Removes whatever fragment sits in result_group. commitAllowingStateLoss lets this run after
     * state is saved, and any exception is only printed; the group's visibility is left unchanged.
     */
    private void removeResultFragment() {
        Fragment resultFragment = getSupportFragmentManager().findFragmentById(R.id.result_group);
        if (resultFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(resultFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets all four tabs to their normal look and clickable state; onClick then highlights only
     * the tapped one.
     */
    private void updateMenuTabs() {
        updateMenuItem(testTabView, null, MainMenu.TEST, false);
        updateMenuItem(historyTabView, historyTabLayout, MainMenu.HISTORY, false);
        updateMenuItem(toolsTabView, toolsTabLayout, MainMenu.TOOLS, false);
        updateMenuItem(settingTabView, settingTabLayout, MainMenu.SETTING, false);
    }

    /**
     * Only ever makes dots visible; hiding is done by hideRedDot when the tab is opened. The share
     * dot is checked against tab index 3.
     */
    private void updateRedDots() {
        showRedDotIfNeeded(1, historyRedDot, "show_history_red_dot");
        showRedDotIfNeeded(2, toolsRedDot, "show_tools_red_dot");
        showRedDotIfNeeded(3, shareRedDot, "show_share_red_dot");
    }

    /**
     * Schedules a one-shot job (id 1004, minimum latency 100 ms) for PushJobService, then starts
     * each monitor service only if its preference flag is true, with both defaulting to false. A
     * single try block covers all three, so an exception while scheduling skips the monitor
     * starts.
     */
    private void startBackgroundServices() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.schedule(new JobInfo.Builder(1004, new ComponentName(this, PushJobService.class)).setMinimumLatency(100).build());
                }
            }

            if (BaseSharedPreferencesUtil.getBoolean("speed_monitor_enable", false)) {
                UrlCtrlUtil.startSpeedMonitorService(this);
            }

            if (BaseSharedPreferencesUtil.getBoolean("traffic_monitor_enable", false)) {
                UrlCtrlUtil.startTrafficMonitorService(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The upgrade branch needs online config "upgrade_feature_boot" equal to "YES", a regular user
     * and the "upgrade_dialog" flag (default true). The flag is cleared before showing, so on a
     * second launch with the same config the else branch runs and the premium dialog is offered
     * instead.
     */
    private void checkUpgradeDialog() {
        if (TextUtils.equals(OnlineConfig.getString("upgrade_feature_boot"), "YES")
                && BaseSharedPreferencesUtil.isRegularUser() && BaseSharedPreferencesUtil.getBoolean("upgrade_dialog", true)) {
            BaseSharedPreferencesUtil.putBoolean("upgrade_dialog", false);
            showUpgradePrompt();
        } else {
            showPremiumDialog();
        }
    }

    private void showUpgradePrompt() {
    }

    /**
     * Shows only when the user lacks premium access, the activity is not finishing and the
     * purchase guide agrees for the stored success count (-1 when none is stored).
     */
    private void showPremiumDialog() {
        if (!PremiumStatus.INSTANCE.hasAccess() && !isFinishing() && PurchaseGuideManager.Companion.getInstance().shouldShowGuide(this, BaseSharedPreferencesUtil.getLong("test_succeed_count", -1))) {
            if (premiumDialog == null) {
                premiumDialog = new UpgradeDialogFragment();
            }
            if (premiumDialog.isAdded()) {
                return;
            }
            // DialogFragment.show can throw once state has been saved; the exception is printed
            // and the dialog is skipped.
            try {
                premiumDialog.show(getSupportFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A parked passed result wins over a parked error; each is cleared after being shown, so it
     * appears only once.
     */
    private void showPendingResult() {
        if (pendingResult != null) {
            if (!TestResultSource.HISTORY.equals(pendingResult.getSource())) {
                runOnUiThread(() -> adInvocation.showAd(AdScene.INTERSTITIAL_RESULT, null));
            }
            showResultFragment(pendingResult);
            pendingResult = null;
        } else if (pendingErrorResult != null) {
            showErrorFragment(pendingErrorResult);
            pendingErrorResult = null;
        }
    }

    /**
     * lastNetworkType is updated after the switch, so case 2 compares against the previous type.
     * Only a change from 1 to 2 counts as a network switch.
     */
    private void handleNetworkTypeChange(int networkType) {
        switch (networkType) {
            case 0:
                // Type 0 also clears the Wi-Fi test flag before the fragment is told the network
                // is gone.
                SpeedTestApplication.isWifiTest = false;
                testFragment.showNoNetView();
                break;
            case 1:
                testFragment.showNetView();
                break;
            case 2:
                testFragment.showNetView();
                if (lastNetworkType == 1) {
                    testFragment.onNetworkSwitched();
                }
                break;
        }
        // Every value, including ones with no case, becomes the new lastNetworkType; for example
        // the sequence 1, 5, 2 never calls onNetworkSwitched because 5 replaced the 1.
        lastNetworkType = networkType;
    }

    /**
     * The positive button opens this app's system details page through a "package:" URI. Both
     * buttons dismiss only while the activity is not finishing.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_settings_dialog_title));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(getString(R.string.permission_settings_dialog_message));

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (!isFinishing()) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        };
        builder.setPositiveButton(getString(R.string.permission_settings_dialog_positive), listener);
        builder.setNegativeButton(getString(R.string.permission_settings_dialog_negative), listener);
        builder.create().show();
    }

    @Override
    protected List<AdScene> getAdSceneTypes() {
        List<AdScene> adSceneTypes = new ArrayList<>();
        adSceneTypes.add(AdScene.REWARD);
        adSceneTypes.add(AdScene.SPLASH);
        adSceneTypes.add(AdScene.INTERSTITIAL_RESULT);
        return adSceneTypes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        AppUtil.logEvent("launch");

        setContentView(R.layout.activity_speed_test);
        networkOperate = new NetworkOperate(this);
        initViews();
        registerReceivers();
        if (PremiumStatus.INSTANCE.hasAccess()) {
            CommonUtils.showConsentInfoDialog(this);
        }

        Intent startIntent = getIntent();
        // The splash and ad init are skipped only when the intent carries "switch_language" true;
        // a missing intent counts as a normal launch.
        boolean needShowAd = startIntent != null ? !startIntent.getBooleanExtra("switch_language", false) : true;
        if (needShowAd) {
            adInvocation.init(null);
            showSplash(false);
        }

        // Connectivity broadcasts feed SystemBroadcastReceiver's shared subject, which
        // NetworkChangeObserver watches once attachTestFragment has run.
        systemBroadcastReceiver = new SystemBroadcastReceiver();
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(systemBroadcastReceiver, connectivityFilter);

        // Posted to the view's queue so that reading and parsing the stored test config runs after
        // the current main-thread work; parse errors are only printed.
        splashLayout.post(() -> {
            try {
                LogUtil.d(TAG, "setSpeedTestConfigJson from local");
                String json = SpeedTestApplication.getInstance().getRemoteTestConfig();
                SpeedTestApplication.getInstance().parseTestUrls(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        registerEventObservers();
        handleIntent(getIntent());
        startBackgroundServices();

        // Restores the selected tab by replaying a click on the saved view, so onClick redoes both
        // the highlighting and the tab switch.
        if (savedInstanceState != null && savedInstanceState.containsKey("menu_id")) {
            int menuId = savedInstanceState.getInt("menu_id");
            if (findViewById(menuId) != null) {
                findViewById(menuId).performClick();
            }
        }

        Cheater.getInstance().autoConfig(this);
    }

    @Override
    public void onDestroy() {
        tabHost.clearAllTabs();
        handler.removeCallbacksAndMessages(null);
        if (testResultReceiver != null) {
            unregisterReceiver(testResultReceiver);
        }
        if (localeChangedReceiver != null) {
            unregisterReceiver(localeChangedReceiver);
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (systemBroadcastReceiver != null) {
            // The network observer is detached from the shared subject before its broadcast
            // receiver is unregistered.
            SystemBroadcastReceiver.getSubject().deleteObserver(networkObserver);
            unregisterReceiver(systemBroadcastReceiver);
        }
        NotificationCenter.getInstance().clearObservers();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (splashFragment != null && splashFragment.isVisible()) {
            return;
        }
        if (!BackHandlerHelper.handleBackPress(this)) {
            moveTaskToBack(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            if (SpeedTestUtils.isAllPermissionsGranted(grantResults)) {
                AppUtil.logEvent("permission_request_success");
                adInvocation.loadAd(AdScene.INTERSTITIAL_RESULT);
                adInvocation.loadAd(AdScene.REWARD);
            } else {
                long lastShowPermissionTime = SharedPreferenceUtil.getLongParam(this, "last_show_permission_time");
                if (lastShowPermissionTime == 0) {
                    SharedPreferenceUtil.saveLongParam(this, "last_show_permission_time", System.currentTimeMillis());
                } else {
                    if (!SpeedTestUtils.isSameDay(lastShowPermissionTime, System.currentTimeMillis())) {
                        SharedPreferenceUtil.saveLongParam(this, "last_show_permission_time", System.currentTimeMillis());
                        showPermissionSettingsDialog();
                    }
                }
                AppUtil.logEvent("permission_request_fail");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "=========>onResume");
        ErrorReporter.reportPendingError();

        updateRedDots();

        if (SpeedTestApplication.getInstance().startupReady) {
            // Compares the SHA-1 of the signing certificate with a fixed Base64-encoded value,
            // ignoring case; a null signature skips the check.
            String currentCertFingerPrint = AppUtil.getSHA1Signature(this);
            String decryptedSHA1 = new String(Base64.decode("OUU6Mzc6MjU6RDc6RTQ6OEM6Nzc6NEU6NTI6Njg6NDE6MkQ6NzQ6ODA6NDc6QTQ6Rjc6OTk6QzI6NDI=".getBytes(), Base64.NO_WRAP));
            if (currentCertFingerPrint != null && !decryptedSHA1.equalsIgnoreCase(currentCertFingerPrint)) {
                AppUtil.logEvent("alert_piracy_show");
                View rootView = getLayoutInflater().inflate(R.layout.dialog_piracy_alert, null);
                AutofitTextView visit = (AutofitTextView) rootView.findViewById(R.id.piracy_alert_visit);
                visit.setOnClickListener(view -> {
                    MarketUtils.gotoMarket(SpeedTestActivity.this, "com.bravidor.speedtestmaster");
                    AppUtil.logEvent("alert_piracy_click");
                });
                // On a mismatch, a dialog that cannot be cancelled is shown, and its button opens
                // the app's store listing.
                Dialog piracyAlertDialog = new AlertDialog.Builder(this).setView(rootView).show();
                piracyAlertDialog.setCanceledOnTouchOutside(false);
                piracyAlertDialog.setCancelable(false);
            }
            SpeedTestApplication.getInstance().startupReady = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("menu_id", menuId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        menuId = v.getId();
        updateMenuTabs();
        switch (v.getId()) {
            case R.id.test_tab_text:
                updateMenuItem(testTabView, null, MainMenu.TEST, true);
                // The test tab also flushes any parked result or error before switching, so the
                // overlay appears over the test tab.
                showPendingResult();
                tabHost.setCurrentTab(MainMenu.TEST.getValue());
                break;
            case R.id.history_tab:
                updateMenuItem(historyTabView, historyTabLayout, MainMenu.HISTORY, true);
                tabHost.setCurrentTab(MainMenu.HISTORY.getValue());
                hideRedDot(historyRedDot, "show_history_red_dot");
                break;
            case R.id.tools_tab:
                updateMenuItem(toolsTabView, toolsTabLayout, MainMenu.TOOLS, true);
                tabHost.setCurrentTab(MainMenu.TOOLS.getValue());
                hideRedDot(toolsRedDot, "show_tools_red_dot");
                break;
            case R.id.setting_tab:
                updateMenuItem(settingTabView, settingTabLayout, MainMenu.SETTING, true);
                tabHost.setCurrentTab(MainMenu.SETTING.getValue());
                break;
        }
    }

    /**
     * On successful ad init, preloads the interstitial and native result ads; a failed init is
     * ignored.
     */
    public void lazyBuildAd() {
        LogUtil.d(TAG, "lazy build ad");
        adInvocation.init(new RequestCallback() {
            @Override
            public void onSuccess() {
                adInvocation.loadAd(AdScene.INTERSTITIAL_RESULT);
                adInvocation.loadAd(AdScene.NATIVE_RESULT);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /** Set by the test tab before it opens the network check; nothing reads it in this build. */
    public void setShowAdReturnFromResultPage(boolean showAdReturnFromResultPage) {
        this.showAdReturnFromResultPage = showAdReturnFromResultPage;
    }

    public SpeedTestService getSpeedTestService() {
        return speedTestService;
    }

    /** True once a new result was shown since the history list last read it. */
    public boolean isHistoryChange() {
        return historyChange;
    }

    public void resetHistoryChange() {
        historyChange = false;
    }

    /**
     * False both before the service connects and while it is idle.
     */
    public boolean isSpeedTestRunning() {
        return speedTestService != null && speedTestService.isTesting();
    }

    /**
     * Both extras are checked independently, so one intent can log an event and also trigger an
     * action.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("log_event")) {
            String event = intent.getStringExtra("log_event");
            if (!TextUtils.isEmpty(event)) {
                AppUtil.logEvent(event);
            }
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String action = bundle.getString("click_action");
            // "auto_speed_test" starts a test tagged with the NOTIFICATION source; any other
            // non-empty action is routed through UrlCtrlUtil.
            if (TextUtils.equals(action, "auto_speed_test")) {
                startAutoTest(TestStartSourceType.NOTIFICATION.getValue());
            } else if (!TextUtils.isEmpty(action)) {
                UrlCtrlUtil.processAction(this, action);
            }
        }
    }

    /**
     * Runs when the splash ends: starts ad loading, hides the overlay, offers the upgrade or
     * premium dialog, then sets the test mode to BANDWIDTH.
     */
    public void hideSplashLayout() {
        LogUtil.d(TAG, "hideSplashLayout");
        lazyBuildAd();
        if (splashLayout != null) {
            splashLayout.setVisibility(View.GONE);
        }
        checkUpgradeDialog();
        SpeedTestState.getInstance().setMode(TestModeRouter.BANDWIDTH);
    }

    /**
     * Skipped while finishing; commitAllowingStateLoss and the catch keep a late call from
     * throwing.
     */
    public void removeSplashFragment() {
        LogUtil.d(TAG, "removeSplashFragment");
        if (!isFinishing()) {
            try {
                getSupportFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores which button was pressed and always routes the "tool_ping" action.
     */
    public void onUpgradeDialogClick(DialogInterface dialog, int which) {
        AppUtil.logEvent("Upgrade_Dialog_Click");
        UrlCtrlUtil.processAction(this, "tool_ping");
    }

    /**
     * Does nothing while a test is running. Otherwise it clears the overlay, switches to the test
     * tab through its click handler, and posts TEST_AGAIN with the source 200 ms later, after the
     * tab switch has been queued.
     */
    private void startAutoTest(String startSource) {
        if (speedTestService != null && speedTestService.isTesting()) {
            return;
        }

        // 将之前的结果隐藏
        removeResultFragment();
        testTabView.performClick();
        NotificationCenter.getInstance().postNotificationDelayed(EventType.TEST_AGAIN, startSource, 200);
    }

    /**
     * The "history" argument, holding the source ordinal, is added only for history results, so
     * its absence marks a new test. The animation is skipped for passed results and played for
     * failed ones.
     */
    private void showResultFragment(SpeedTestResult result) {
        if (!TestResultSource.HISTORY.equals(result.getSource())) {
            historyChange = true;
        }
        removeResultFragment();
        findViewById(R.id.result_group).setVisibility(View.VISIBLE);
        Fragment fragment = new SpeedTestResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("record", result.getRecord());
        if (TestResultSource.HISTORY.equals(result.getSource())) {
            bundle.putInt("history", result.getSource().ordinal());
        }
        bundle.putBoolean("is_network_switched", result.isNetworkSwitched());
        fragment.setArguments(bundle);

        showFragment(fragment, result.isPassed());
    }

    /**
     * The fragment receives only the error source's ordinal as "test_error_type"; retryable errors
     * appear without the slide animation.
     */
    private void showErrorFragment(SpeedTestErrorResult result) {
        removeResultFragment();
        findViewById(R.id.result_group).setVisibility(View.VISIBLE);
        Fragment errorFragment = new SpeedTestErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("test_error_type", result.getSource().ordinal());
        errorFragment.setArguments(bundle);
        showFragment(errorFragment, result.isRetryable());
    }

    /**
     * New fragments are added to result_group and pushed on the back stack under their class name,
     * so the back key pops the overlay; an already added fragment is just shown.
     */
    private void showFragment(Fragment fragment, boolean skipAnimation) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!skipAnimation) {
            ft.setCustomAnimations(R.anim.slide_up_in, R.anim.slide_down_out, R.anim.slide_up_in,
                    R.anim.slide_down_out);
        }
        if (fragment.isAdded()) {
            ft.show(fragment).commitAllowingStateLoss();
        } else {
            ft.add(R.id.result_group, fragment).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * A dot shows only when its tab is not the current one and its flag in "red_dot_file" is true;
     * e.g. while on history (tab 1) the history dot is left as it is.
     */
    private void showRedDotIfNeeded(int menuValue, View redDot, String redDotKey) {
        if (tabHost.getCurrentTab() != menuValue
                && SharedPreferenceUtil.getBooleanParam("red_dot_file", this, redDotKey, false)) {
            redDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on a visible dot; it also stores false so the dot does not come back on the next
     * updateRedDots.
     */
    public void hideRedDot(View redDot, String redDotKey) {
        if (redDot.getVisibility() == View.VISIBLE) {
            redDot.setVisibility(View.INVISIBLE);
            SharedPreferenceUtil.saveBooleanParam("red_dot_file", SpeedTestActivity.this, redDotKey, false);
        }
    }

    /**
     * Hides the share dot only when it is visible and the flag read through the overload without a
     * file name is false; it never writes preferences.
     */
    public void hideShareRedDot() {
        if (shareRedDot != null && shareRedDot.getVisibility() == View.VISIBLE
                && !SharedPreferenceUtil.getBooleanParam(this, "show_share_red_dot", false)) {
            shareRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selected tabs get the pressed drawable and colour and become unclickable, so repeat taps are
     * ignored; tabs wrapped in a layout toggle that layout, and the test tab toggles its own text
     * view.
     */
    private void updateMenuItem(TextView selectedView, View unSelectedView, MainMenu menuItem, boolean currentSelected) {
        if (selectedView == null || menuItem == null) {
            return;
        }

        Drawable drawable = getResources().getDrawable(currentSelected ? menuItem.getPressedDrawableResId()
                : menuItem.getNormalDrawableResId());
        int color = currentSelected ? menuItem.getPressedTextColorId() : menuItem.getNormalTextColorId();
        // setCompoundDrawables uses the drawable's current bounds, so they are set to its
        // intrinsic size first, or the icon would not be drawn at its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置边界
        selectedView.setCompoundDrawables(null, drawable, null, null);// 画在上边
        selectedView.setTextColor(getResources().getColor(color));
        if (unSelectedView != null) {
            unSelectedView.setClickable(!currentSelected);
        } else {
            selectedView.setClickable(!currentSelected);
        }
    }

    /**
     * The overseas flag reaches the fragment only when it already exists; on first creation the
     * fragment is added without a showView call. An existing fragment is re-added if the container
     * is empty.
     */
    public void showSplash(boolean overseas) {
        if (splashLayout == null) {
            splashLayout = findViewById(R.id.fl_splash);
        }
        splashLayout.setVisibility(View.VISIBLE);
        if (splashFragment == null) {
            splashFragment = new SplashFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_splash, splashFragment).commitAllowingStateLoss();
        } else {
            if (getSupportFragmentManager().findFragmentById(R.id.fl_splash) == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_splash, splashFragment).commitAllowingStateLoss();
            }
            splashFragment.showView(overseas);
        }
    }

    /**
     * Accepts broadcasts with no tag or with this activity's tag and drops all others. If the test
     * fragment is not ready, a running test is stopped and reported as error 1. The download and
     * upload done actions set speedTestDone before the intent is forwarded.
     */
    public class TestResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("tag");
            if (TextUtils.isEmpty(tag) || TextUtils.equals(tag, TAG)) {
                LogUtil.d(TAG, "=========>tag:" + tag);
            } else {
                return;
            }

            if (testFragment == null) {
                if (speedTestService != null && speedTestService.isTesting()) {
                    speedTestService.stopTest();
                    ErrorReporter.reportError(1, "speedTestFragment is null");
                }
                return;
            }
            String action = intent.getAction();
            if ("detect_download_speed_done".equals(action) || "detect_upload_speed_done".equals(action)) {
                SpeedTestApplication.getInstance().speedTestDone = true;
            }
            testFragment.handleBroadcastIntent(intent);
        }
    }

    /**
     * Converts the subject's data through toString and parseLong to an int, e.g. "2" becomes 2.
     * Updates are ignored until the service connects.
     */
    private class NetworkChangeObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (data == null || speedTestService == null) {
                return;
            }
            final int networkType = (int) SpeedTestUtils.parseLong(data.toString());
            // The update is posted to the main-thread handler because handleNetworkTypeChange
            // touches the fragment's views.
            handler.post(() -> handleNetworkTypeChange(networkType));
        }
    }
}
