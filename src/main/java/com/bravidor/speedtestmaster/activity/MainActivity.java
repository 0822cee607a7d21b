/*
 * Hosts the app's main screen: a four-tab host driven by a bottom navigation bar, plus a separate
 * overlay container where speed test results and failure pages open on a back stack. At creation
 * it binds SpeedTestService and registers a test broadcast receiver. Once the service connects,
 * the test tab fragment is polled for, handed the service and subscribed to connection-state
 * changes, and from then on test broadcasts are forwarded to it. Results and errors arrive through
 * MessageDispatcher and UIRepository LiveData; passed results and retryable errors wait in fields
 * until the user next selects the speed test tab, while other results and errors open at once.
 * Startup also asks for permissions one at a time and sets up ads and billing, an optional upgrade
 * dialog, background jobs and intent actions.
 */
package com.bravidor.speedtestmaster.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdHelper;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseAdActivity;
import com.bravidor.speedtestmaster.base.Cheater;
import com.bravidor.speedtestmaster.base.Navigator;
import com.bravidor.speedtestmaster.base.TestStartSourceType;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.base.UrlCtrlUtil;
import com.bravidor.speedtestmaster.base.back.BackHandlerHelper;
import com.bravidor.speedtestmaster.base.broadcast.LocaleChangedReceiver;
import com.bravidor.speedtestmaster.bean.Rating;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.core.fastcom.FastComClient;
import com.bravidor.speedtestmaster.event.MessageDispatcher;
import com.bravidor.speedtestmaster.history.HistoryFragment;
import com.bravidor.speedtestmaster.home.SettingsFragment;
import com.bravidor.speedtestmaster.home.SpeedTestFragment;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.report2.ErrorReporter;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import app.purchase.PurchaseManager;
import app.purchase.user.UserIdManager;
import com.bravidor.speedtestmaster.premium.PurchaseGuideManager;
import com.bravidor.speedtestmaster.premium.PremiumStatus;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.trial.TrialManager;
import com.bravidor.speedtestmaster.ratedialog.RatingManager;
import com.bravidor.speedtestmaster.ratedialog.trigger.DialogTrigger;
import com.bravidor.speedtestmaster.ratedialog.trigger.RatingDialogTrigger;
import com.bravidor.speedtestmaster.resultui.NetFailFragment;
import com.bravidor.speedtestmaster.resultui.SpeedTestResultFragment;
import com.bravidor.speedtestmaster.result.base.SpeedTestErrorResult;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.result.base.TestResultSource;
import com.bravidor.speedtestmaster.service.PushJobService;
import com.bravidor.speedtestmaster.toolbox.ToolboxFragment;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.CommonUtils;
import com.bravidor.speedtestmaster.utils.FileOperationUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.PermissionUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.MyTabHost;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class MainActivity extends BaseAdActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Message 101 re-runs attachSpeedTestFragment, which posts 101 to itself with a 200 ms delay
     * until the test tab fragment exists; message 102 finishes the activity. Every message is
     * reported as handled, and onDestroy removes all queued ones so no retry runs after teardown.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case 101:
                attachSpeedTestFragment();
                break;
            case 102:
                finish();
                break;
            default:
        }
        return true;
    });
    /**
     * Time of the last back press that showed the exit toast; 0 means none, so the next press
     * always shows the toast because the current time minus 0 exceeds 5000.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set only in onServiceConnected; it is null until the bind completes, so isSpeedTestRunning
     * reports false before then.
     */
    private SpeedTestService speedTestService;
    private TestResultReceiver testResultReceiver;
    private LocaleChangedReceiver localeChangedReceiver;
    private ServiceConnection serviceConnection;
    /**
     * A passed result waiting for the user to pick the speed test tab; cleared once shown.
     */
    private SpeedTestResult pendingTestResult;
    /**
     * A retryable error waiting the same way; it is shown only if no passed result is waiting at
     * that moment.
     */
    private SpeedTestErrorResult pendingErrorResult;
    private AlertDialog upgradeDialog;
    /**
     * Queue of permissions still to be asked for with request code 1838. The head is always the
     * next one requested, and an entry leaves the queue once handled or once its rationale dialog
     * is shown, so each permission gets at most one rationale.
     */
    private final List<String> pendingPermissions = new ArrayList<>();
    private AlertDialog permissionDialog;
    private MyTabHost tabHost;
    private BottomNavigationView bottomNavigation;
    /**
     * State seen on the previous call to onConnectionStateChanged, used to detect a switch from
     * mobile data to Wi-Fi.
     */
    private NetworkState lastConnectionState;
    private DialogTrigger ratingDialogTrigger;
    /**
     * Fragment under the tab tag "test", found by attachSpeedTestFragment; until then it is null
     * and the callbacks that use it skip that work.
     */
    private SpeedTestFragment testFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Only non-domestic channels ask for phone state and location permissions here and show
        // the rating prompt at the end.
        if (!ChannelUtil.isDomestic()) {
            requestRequiredPermissions();
        }
        AppUtil.logEvent("launch");
        setContentView(R.layout.activity_main);
        // initBottomNavigation must run before initTabs, since it looks up tabHost, which initTabs
        // then sets up.
        initBottomNavigation();
        requestInstallFeedback();
        initTabs();
        // Binding is asynchronous: the service and test fragment are wired up later in
        // onServiceConnected, so the steps below cannot rely on testFragment or speedTestService
        // being set.
        bindSpeedTestService();
        initConfig();
        CommonUtils.showConsentInfoDialog(this);
        runStartupTasks();
        observeUiData();
        // An auto speed test requested by the launch intent is not blocked here, because no
        // service is bound yet and isSpeedTestRunning therefore returns false.
        handleIntent(getIntent());
        startBackgroundServices();
        if (!ChannelUtil.isDomestic()) {
            showRatingPrompt();
        }
    }

    /**
     * Handles intents delivered while the activity is already running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() is not replaced by this call, so later reads of getIntent still return the
        // launch intent.
        handleIntent(intent);
    }

    public boolean isSpeedTestRunning() {
        // True only while the bound service reports a test in progress; false before binding
        // completes.
        return speedTestService != null && speedTestService.isTesting();
    }

    @Override
    protected List<AdScene> getAdSceneTypes() {
        // Ad scenes this activity declares to its base class: the rewarded ad and the result
        // interstitial.
        List<AdScene> list = new ArrayList<>();
        list.add(AdScene.REWARD);
        list.add(AdScene.INTERSTITIAL_RESULT);
        return list;
    }

    @Override
    public void onBackPressed() {
        // Fragments get the back press first through BackHandlerHelper; the exit timing below runs
        // only when none of them consumes it.
        if (!BackHandlerHelper.handleBackPress(this)) {
            // A second back press within 5 seconds moves the app to the background
            if (System.currentTimeMillis() - lastBackPressTime > 5000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            } else {
                // With false, the task moves to the background only if this activity is its root;
                // the activity is not finished.
                moveTaskToBack(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting here means the first back press after returning always shows the toast again
        // instead of leaving.
        lastBackPressTime = 0;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, "======>onSaveInstanceState");
        // View visibility is not part of the saved view state, so it is stored as a flag; the key
        // is left out when the container is hidden.
        if (findViewById(R.id.test_result_fragment_container).getVisibility() == View.VISIBLE) {
            outState.putInt("test_result_visibility", 1);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.d(TAG, "======>onRestoreInstanceState");
        // A missing key reads as 0, so the container stays at its layout default unless it was
        // visible at save time.
        if (savedInstanceState.getInt("test_result_visibility") == 1) {
            findViewById(R.id.test_result_fragment_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorReporter.reportPendingError();
        updateRedDots();
        CommonUtils.showVerificationDialog(this);
        if (!ChannelUtil.isDomestic()) {
            d.a.a.a.a.p.i().l();
        }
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
        MessageDispatcher.getInstance().clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on to the fragment in the result container, whatever
        // its request code.
        Fragment resultFragment = getSupportFragmentManager().findFragmentById(R.id.test_result_fragment_container);
        if (resultFragment != null) {
            resultFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Results for 1542 are logged; on denial the settings dialog is offered at most once per
        // calendar day.
        if (requestCode == 1542) {
            if (SpeedTestUtils.isAllPermissionsGranted(grantResults)) {
                AppUtil.logEvent("permission_request_success");
            } else {
                AppUtil.logEvent("permission_request_fail");
                // The first denial ever only records its time. A later denial on the same day does
                // nothing; one on a different day stores the new time and shows the dialog. For
                // example, denials on Monday, again on Monday and then on Tuesday give no dialog,
                // no dialog, then a dialog.
                long lastShowPermissionTime = SharedPreferenceUtil.getLongParam(this, "last_show_permission_time");
                if (lastShowPermissionTime == 0) {
                    SharedPreferenceUtil.saveLongParam(this, "last_show_permission_time", System.currentTimeMillis());
                } else if (!SpeedTestUtils.isSameDay(lastShowPermissionTime, System.currentTimeMillis())) {
                    SharedPreferenceUtil.saveLongParam(this, "last_show_permission_time", System.currentTimeMillis());
                    showPermissionSettingsDialog();
                }
            }
        } else if (requestCode == 1838) {
            // Loops over the shorter array so mismatched lengths cannot index out of range;
            // requestPermission asks for one permission per request, so this normally runs once.
            for (int i = 0; i < Math.min(permissions.length, grantResults.length); i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionHandled(permission);
                } else if (pendingPermissions.contains(permission) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    pendingPermissions.remove(permission);
                    showPermissionRationale(permission);
                } else {
                    onPermissionHandled(permission);
                }
            }
        }
    }

    public void clearRedDot(int tabIndex, String key, boolean hasRedDot) {
        // The same index selects both the bottom menu item and the tab, so the menu order must
        // match the tab order set in initTabs: test, history, tools, settings.
        int menuId = bottomNavigation.getMenu().getItem(tabIndex).getItemId();
        Drawable drawable = bottomNavigation.getBadge(menuId);
        // Nothing happens unless a visible badge exists; with hasRedDot true, false is also stored
        // under the key so updateRedDots on resume does not show the badge again.
        if (drawable != null && drawable.isVisible()) {
            setTabBadgeVisible(tabIndex, false);
            if (hasRedDot) {
                SharedPreferenceUtil.saveBooleanParam("red_dot_file",
                    this,
                    key,
                    false);
            }
        }
    }

    public void initAds() {
        LogUtil.d(TAG, "initAd");
        // Lifecycle binding depends on the ad switch, but init below is attempted either way.
        if (AdHelper.isAdEnabled()) {
            AdHelper.bindLifecycle(this, getLifecycle());
        }
        // 加载广告
        adInvocation.init(new RequestCallback() {
            @Override
            public void onSuccess() {
                // The scenes load only after init succeeds. On failure nothing is loaded.
                adInvocation.loadAd(AdScene.INTERSTITIAL_RESULT);
                adInvocation.loadAd(AdScene.NATIVE_RESULT);
                adInvocation.loadAd(AdScene.REWARD);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void runStartupTasks() {
        initAds();
        initPremium();
        checkUpgradeDialog();
        FastComClient.getInstance().fetchServerUrls();
        // testFragment is normally still null during onCreate because the service binding has not
        // completed, so this refresh takes effect only on later calls, such as the one from the
        // rating observer.
        refreshTestFragment();
        if (FileOperationUtils.isClearCache()) {
            FileOperationUtils.clearCache();
        }
    }

    private void bindSpeedTestService() {
        testResultReceiver = new TestResultReceiver();
        // Registered here and unregistered in onDestroy; until attachSpeedTestFragment sets
        // testFragment, the receiver drops test broadcasts and stops any running test.
        registerReceiver(testResultReceiver, SpeedTestUtils.getIntentFilter());
        localeChangedReceiver = new LocaleChangedReceiver();
        registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                // The binder is cast to the service's LocalBinder, so this connection works only
                // with the in-process service bound below.
                speedTestService = ((SpeedTestService.LocalBinder) binder).getService();
                attachSpeedTestFragment();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Intent intent = new Intent(getApplicationContext(), SpeedTestService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // unbindService in onDestroy.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void attachSpeedTestFragment() {
        // Polls every 200 ms with no limit. For example, a fragment added 450 ms after the
        // connection is found on the third retry, at 600 ms.
        if (getSupportFragmentManager().findFragmentByTag("test") == null) {
            // The test tab fragment is not attached yet; retry shortly.
            handler.sendEmptyMessageDelayed(101, 200);
            return;
        }

        testFragment = (SpeedTestFragment) getSupportFragmentManager().findFragmentByTag("test");
        if (testFragment != null) {
            testFragment.setSpeedTestService(speedTestService);
            // The first view comes from the current network type; later changes arrive through
            // observeConnectionState.
            if (NetworkOperate.getNetworkType() == Constant.NO_NET) {
                testFragment.showNoNetworkView();
            } else {
                testFragment.showReadyState();
            }
        }
        // A new connection-state observer is registered on each successful attach.
        observeConnectionState();
    }

    private void requestInstallFeedback() {
        CommonUtils.requestInstallFB(this, getLifecycle());
    }

    private void initBottomNavigation() {
        tabHost = findViewById(R.id.tabHost);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Always show item labels
        bottomNavigation.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        // Maps each menu item to a tab index. Selecting history or tools also clears and stores
        // that tab's red dot, and selecting the speed test tab first shows any waiting result.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_history:
                    tabHost.setCurrentTab(1);
                    clearRedDot(1, "show_history_red_dot", true);
                    break;
                case R.id.navigation_speedtest:
                    showPendingResult();
                    tabHost.setCurrentTab(0);
                    break;
                case R.id.navigation_settings:
                    tabHost.setCurrentTab(3);
                    break;
                case R.id.navigation_tools:
                    tabHost.setCurrentTab(2);
                    clearRedDot(2, "show_tools_red_dot", true);
                    break;
                default:
            }
            // Returning true marks the item as selected in the bar.
            return true;
        });
    }

    private void initTabs() {
        // setup must come before addTab; each tab tag is later used to find its fragment, and
        // "test" is the one attachSpeedTestFragment looks for.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec("test").setIndicator("Test"),
            SpeedTestFragment.class,
            null);
        tabHost.addTab(tabHost.newTabSpec("history").setIndicator("History"),
            HistoryFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tools").setIndicator("Tools"),
            ToolboxFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("setting").setIndicator("Setting"),
            SettingsFragment.class,
            null);
        tabHost.setCurrentTab(0);
    }

    private void showRedDotIfEnabled(int tabIndex, String key) {
        // A badge is shown only for a tab that is not currently open and only when the stored flag
        // for its key is true; a missing key reads as false.
        if (tabHost.getCurrentTab() != tabIndex) {
            if (SharedPreferenceUtil.getBooleanParam("red_dot_file", this, key, false)) {
                setTabBadgeVisible(tabIndex, true);
            }
        }
    }

    private void setTabBadgeVisible(int tabIndex, boolean isVisible) {
        MenuItem menuItem = bottomNavigation.getMenu().getItem(tabIndex);
        // getOrCreateBadge creates the badge on first use, and its color is set again on every
        // call.
        BadgeDrawable badge = bottomNavigation.getOrCreateBadge(menuItem.getItemId());
        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        badge.setVisible(isVisible);
    }

    private void checkUpgradeDialog() {
        // Shown only when the online config value is exactly "YES" and the user counts as regular.
        // The stored flag defaults to true and is cleared before the dialog opens, so it appears
        // at most once.
        if (TextUtils.equals(OnlineConfig.getString("upgrade_feature_boot"), "YES") && BaseSharedPreferencesUtil.isRegularUser()) {
            boolean shouldShowUpgradeDialog = BaseSharedPreferencesUtil.getBoolean("upgrade_dialog", true);
            if (shouldShowUpgradeDialog) {
                BaseSharedPreferencesUtil.putBoolean("upgrade_dialog", false);
                showUpgradeDialog();
            }
        }
    }

    private void removeResultFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.test_result_fragment_container);
        if (currentFragment != null) {
            // commitAllowingStateLoss lets this run even after state has been saved, at the cost
            // of losing the change if the activity is recreated.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
    }

    private void refreshTestFragment() {
        // Has no effect until attachSpeedTestFragment has set testFragment.
        if (testFragment != null) {
            testFragment.refreshTestEntry();
        }
    }

    private void showPendingResult() {
        // A passed result wins over a waiting error. Only one of them is shown per call, and the
        // other stays waiting.
        if (pendingTestResult != null) {
            // Results opened from history never bring up the interstitial.
            if (!TestResultSource.HISTORY.equals(pendingTestResult.getSource())) {
                // Show result ad
                runOnUiThread(() -> {
                    if (Cheater.getInstance().isShowInterstitialResultAd()) {
                        adInvocation.showAd(AdScene.INTERSTITIAL_RESULT, null);
                    }
                });
            }
            // Passed results open without the slide animation, since showTestResult passes
            // isPassed as skipAnimation.
            showTestResult(pendingTestResult);
            pendingTestResult = null;
        } else if (pendingErrorResult != null) {
            showErrorResult(pendingErrorResult);
            pendingErrorResult = null;
        }
    }

    private void observeUiData() {
        // Monitor the speed test result
        MessageDispatcher.getInstance().register(EventType.SHOW_TEST_RESULT_PAGE,
            (observable, data) -> {
                // The payload is cast without a check, so any sender of this event type must post
                // a SpeedTestResult.
                SpeedTestResult testResult = (SpeedTestResult) data;
                // Passed results wait until the user selects the speed test tab; other results
                // open at once, with the slide animation.
                if (testResult.isPassed()) {
                    pendingTestResult = testResult;
                } else {
                    if (!TestResultSource.HISTORY.equals(testResult.getSource())) {
                        // Show result ad
                        runOnUiThread(() -> {
                            if (Cheater.getInstance().isShowInterstitialResultAd()) {
                                adInvocation.showAd(AdScene.INTERSTITIAL_RESULT, null);
                            }
                        });
                    }
                    if (testFragment != null && testFragment.isAdded()) {
                        // onResume is called directly on the fragment, and only while the fragment
                        // is added to the activity.
                        testFragment.onResume();
                    }
                    showTestResult(testResult);
                }
            });

        UIRepository.INSTANCE.getErrorResult().observe(this, new Observer<SpeedTestErrorResult>() {
            @Override
            public void onChanged(SpeedTestErrorResult errorResult) {
                if (errorResult != null) {
                    // Retryable errors wait for showPendingResult and open there without
                    // animation; other errors refresh the test fragment and open now, with the
                    // animation.
                    if (errorResult.isRetryable()) {
                        pendingErrorResult = errorResult;
                    } else {
                        if (testFragment != null && testFragment.isAdded()) {
                            testFragment.onResume();
                        }
                        showErrorResult(errorResult);
                    }
                    // Setting null uses up the event: LiveData sends its latest value again to
                    // observers that become active again, so without this the same error would
                    // reappear after recreation. The null check above ignores that reset.
                    UIRepository.INSTANCE.getErrorResult().postValue(null);
                }
            }
        });

        UIRepository.INSTANCE.getRating().observe(this, new Observer<Rating>() {
            @Override
            public void onChanged(Rating rating) {
                if (rating != null) {
                    // A free-premium rating runs trigger key "D" and refreshes the test entry;
                    // otherwise key "A" runs, but only if the user has not rated yet.
                    if (rating.isObtainFreePremium()) {
                        showRatingDialog("D");
                        refreshTestFragment();
                    } else if (!RatingManager.getInstance().hasRated()) {
                        showRatingDialog("A");
                    }
                    UIRepository.INSTANCE.getRating().postValue(null);
                }
            }
        });

        UIRepository.INSTANCE.getTestFinishFlag().observe(this, isFinished -> {
            if (isFinished) {
                // When a test finishes and the user has no premium access, the paywall opens with
                // the homepage source and the guide is marked shown; the flag is then reset to
                // false so this happens once per finish.
                if (!PremiumStatus.INSTANCE.hasAccess()) {
                    PremiumActivity.start(this, PremiumSource.HOMEPAGE.getValue());
                    PurchaseGuideManager.Companion.getInstance().markGuideShown(this);
                }
                UIRepository.INSTANCE.getTestFinishFlag().postValue(false);
            }
        });

        UIRepository.INSTANCE.getAutoSpeedTest().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String type) {
                // Empty or null types are ignored; a non-empty type starts the test, and the value
                // is cleared so it is not replayed.
                if (!TextUtils.isEmpty(type)) {
                    startAutoSpeedTest(type);
                    UIRepository.INSTANCE.getAutoSpeedTest().postValue(null);
                }
            }
        });

        UIRepository.INSTANCE.getNavigateTabTools().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isNaviTo) {
                if (isNaviTo) {
                    // performClick on the tools item goes through the same listener as a user tap,
                    // so the tools red dot is cleared as well.
                    bottomNavigation.findViewById(R.id.navigation_tools).performClick();
                    UIRepository.INSTANCE.getNavigateTabTools().postValue(false);
                }
            }
        });
    }

    /**
     * Observes connection state changes and updates the test tab while the service is bound.
     */
    private void observeConnectionState() {
        enableConnectionStateMonitor();
        UIRepository.INSTANCE.getConnectionState().observe(this, new Observer<ConnectionStateEvent>() {
            @Override
            public void onChanged(ConnectionStateEvent event) {
                NetworkState state = event.getState();
                // This method runs only from attachSpeedTestFragment, after onServiceConnected has
                // set the service, so events do get passed on.
                if (speedTestService != null) {
                    onConnectionStateChanged(state);
                }
            }
        });
    }

    private void showPermissionRationale(String permission) {
        // Nothing is shown while the activity is finishing, and any earlier rationale is dismissed
        // so only one is on screen.
        if (isFinishing())
            return;
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        // Only two permissions are ever queued: location gets the location texts, and the other,
        // phone state, gets the phone state texts.
        boolean isLocationPermission = permission.equals(Manifest.permission.ACCESS_FINE_LOCATION);
        int title = isLocationPermission ? R.string.title_require_location_permission : R.string.request_phone_state_title;
        int message = isLocationPermission ? R.string.message_require_location_permission : R.string.request_phone_state_message;
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user must choose close, which skips this permission, or go ahead,
        // which asks the system again.
        dialog.setCancelable(false);
        View dialogView = View.inflate(this, R.layout.dialog_permission_instruction, null);
        dialog.setView(dialogView);
        dialogView.findViewById(R.id.ivClose).setOnClickListener(v -> {
            dialog.dismiss();
            onPermissionHandled(permission);
        });
        TextView messageView = dialogView.findViewById(R.id.tv_message);
        messageView.setText(message);
        TextView titleView = dialogView.findViewById(R.id.tv_title);
        titleView.setText(title);
        dialogView.findViewById(R.id.btn_go_ahead).setOnClickListener(v -> {
            dialog.dismiss();
            if (isLocationPermission) {
                // The permission has already left the queue, so the result of this second request
                // moves the queue on whether it is granted or denied.
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
            }
        });
        permissionDialog = dialog;
        dialog.show();
    }

    private void requestPermission(String permission) {
        // An already granted permission moves straight to the next queue entry without a system
        // prompt.
        if (PermissionUtil.INSTANCE.isPermissionGranted(permission)) {
            onPermissionHandled(permission);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1838);
        }
    }

    private void onPermissionHandled(String permission) {
        // Removing a permission that is not in the queue has no effect. When the queue empties,
        // the "request_permissions" flag is stored as false; otherwise the new head is requested.
        pendingPermissions.remove(permission);
        if (pendingPermissions.isEmpty()) {
            BaseSharedPreferencesUtil.putBoolean("request_permissions", false);
        } else {
            requestPermission(pendingPermissions.get(0));
        }
    }

    private void requestRequiredPermissions() {
        // Builds the queue in a fixed order, phone state first and then location, with only the
        // permissions not yet granted; an empty queue stores the flag as false at once.
        if (PermissionActivity.shouldRequestPermissions()) {
            if (!PermissionUtil.INSTANCE.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!PermissionUtil.INSTANCE.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!pendingPermissions.isEmpty()) {
                requestPermission(pendingPermissions.get(0));
            } else {
                BaseSharedPreferencesUtil.putBoolean("request_permissions", false);
            }
        }
    }

    private void showPermissionSettingsDialog() {
        // Positive opens the app's details page in system settings; each button dismisses the
        // dialog only while the activity is not finishing.
        DialogInterface.OnClickListener buttonListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (!isFinishing()) {
                        dialog.dismiss();
                        Navigator.navigateAppDetailsSetting(this);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (!isFinishing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        };

        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.setting_need_permission))
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(getString(R.string.can_not_get_location_permission))
            .setPositiveButton(getString(R.string.setting), buttonListener)
            .setNegativeButton(getString(R.string.cancel), buttonListener)
            .show();
    }

    private void onConnectionStateChanged(NetworkState state) {
        if (testFragment == null) {
            return;
        }
        // Mobile and Wi-Fi both show the ready state; only a change from mobile to Wi-Fi also
        // calls onNetworkSwitched. For example, mobile then Wi-Fi calls it, while none then Wi-Fi,
        // or Wi-Fi then Wi-Fi, does not.
        switch (state) {
            case NETWORK_MOBILE:
                testFragment.showReadyState();
                break;
            case NETWORK_WIFI:
                testFragment.showReadyState();
                if (lastConnectionState == NetworkState.NETWORK_MOBILE) {
                    testFragment.onNetworkSwitched();
                }
                break;
            case NETWORK_NONE:
                testFragment.showNoNetworkView();
                break;
            default:
        }
        // Recorded for every state, including ones not matched above, so only the state right
        // before counts.
        lastConnectionState = state;
    }

    private void showFragment(Fragment fragment, boolean skipAnimation) {
        if (fragment == null) {
            return;
        }
        findViewById(R.id.test_result_fragment_container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!skipAnimation) {
            // The slide animations are applied unless skipAnimation is set.
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        }
        // Each page replaces the container content and joins the back stack under its class name,
        // so back returns to the previous page; commitAllowingStateLoss lets results arrive after
        // state is saved.
        transaction.replace(R.id.test_result_fragment_container,
            fragment).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorResult(SpeedTestErrorResult errorResult) {
        Fragment fragment = new NetFailFragment();
        Bundle params = new Bundle();
        // The error source travels as an enum ordinal, so NetFailFragment must read it against the
        // same enum order.
        params.putInt("test_error_type", errorResult.getSource().ordinal());
        fragment.setArguments(params);
        showFragment(fragment, errorResult.isRetryable());
    }

    private void showTestResult(SpeedTestResult testResult) {
        Fragment fragment = new SpeedTestResultFragment();
        Bundle params = new Bundle();
        params.putParcelable("record", testResult.getRecord());
        // The "history" key is present only for results opened from history; its value is that
        // source's ordinal.
        if (TestResultSource.HISTORY.equals(testResult.getSource())) {
            params.putInt("history", testResult.getSource().ordinal());
        }
        params.putBoolean("is_network_switched", testResult.isNetworkSwitched());
        fragment.setArguments(params);
        showFragment(fragment, testResult.isPassed());
    }

    private void showUpgradeDialog() {
        if (isFinishing())
            return;
        // An existing dialog is shown again instead of rebuilt, and the show event is logged only
        // when the dialog is first built.
        if (upgradeDialog != null) {
            if (!upgradeDialog.isShowing()) {
                upgradeDialog.show();
            }
            return;
        }
        AppUtil.logEvent("Show_Upgrade_Dialog");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_upgrade, null);
        upgradeDialog = new AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                AppUtil.logEvent("Upgrade_Dialog_Click");
                // OK hands the "tool_ping" action to UrlCtrlUtil; cancel only closes the dialog.
                UrlCtrlUtil.processAction(MainActivity.this, "tool_ping");
            })
            .setNegativeButton(R.string.cancel, null).show();
    }

    private void startBackgroundServices() {
        try {
            // JobScheduler exists from API 21. The job id 1004 is fixed, so scheduling again
            // replaces the earlier job with that id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler != null) {
                    scheduler.schedule(new JobInfo.Builder(1004,
                        new ComponentName(this, PushJobService.class)).setMinimumLatency(100).build());
                }
            }
            // Each monitor starts only when its stored switch is on; both switches default to off.
            if (BaseSharedPreferencesUtil.getBoolean("speed_monitor_enable", false)) {
                UrlCtrlUtil.startSpeedMonitorService(this);
            }
            if (BaseSharedPreferencesUtil.getBoolean("traffic_monitor_enable", false)) {
                UrlCtrlUtil.startTrafficMonitorService(this);
            }
        } catch (Exception e) {
            // Any failure here is printed and ignored, so the rest of onCreate continues.
            e.printStackTrace();
        }
    }

    private void startAutoSpeedTest(String type) {
        // Ignored while a test is running.
        if (isSpeedTestRunning()) {
            return;
        }
        // Clears the result overlay and switches to the speed test tab through its menu item, then
        // has the dispatcher deliver TEST_AGAIN with the source type 200 ms later.
        removeResultFragment();
        bottomNavigation.findViewById(R.id.navigation_speedtest).performClick();
        MessageDispatcher.getInstance().sendMessageDelayed(EventType.TEST_AGAIN,
            type,
            200);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("log_event")) {
            String logEvent = intent.getStringExtra("log_event");
            // The log_event extra is logged as an analytics event only when it is not empty.
            if (!TextUtils.isEmpty(logEvent)) {
                AppUtil.logEvent(logEvent);
            }
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String action = bundle.getString("click_action");
            // The auto_speed_test action starts a test tagged with the notification source; any
            // other non-empty action goes to UrlCtrlUtil.
            if (TextUtils.equals(action, "auto_speed_test")) {
                startAutoSpeedTest(TestStartSourceType.NOTIFICATION.getValue());
            } else if (!TextUtils.isEmpty(action)) {
                UrlCtrlUtil.processAction(this, action);
            }
        }
    }

    private void updateRedDots() {
        // Checked on every resume; indexes 1 to 3 are the history, tools and settings tabs, each
        // with its own stored flag.
        showRedDotIfEnabled(1, "show_history_red_dot");
        showRedDotIfEnabled(2, "show_tools_red_dot");
        showRedDotIfEnabled(3, "show_share_red_dot");
    }

    private void initConfig() {
        LogUtil.d(TAG, "initConfig");
        try {
            LogUtil.d(TAG, "setSpeedTestConfigJson from local");
            // Takes the test config held by the application and parses the test URLs from it; any
            // failure is printed and startup goes on.
            String config = SpeedTestApplication.getInstance().getRemoteTestConfig();
            SpeedTestApplication.getInstance().parseTestUrls(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPremium() {
        // Billing starts with the main screen, which every paywall entry and payment warning
        // opens from; whether the store answers decides if a paywall can open.
        UserIdManager userIdManager = new UserIdManager();
        // readUserId is converted with String.valueOf, so its result becomes a string id whatever
        // its type.
        userIdManager.setUserId(String.valueOf(BaseSharedPreferencesUtil.readUserId()));
        // The user id manager and the secret key are set before init, so init runs with both in
        // place.
        PurchaseManager.INSTANCE.setUserIdManager(userIdManager);
        PurchaseManager.INSTANCE.setEntitlementShareSecretKey(getString(R.string.entitlement_share_secret_key));
        PurchaseManager.INSTANCE.init(this);
        // Trial handling runs only on non-domestic channels and only while the activity is not
        // finishing.
        if (!ChannelUtil.isDomestic() && !isFinishing()) {
            TrialManager.getInstance().startActivity();
            TrialManager.getInstance().pushExpiryReminder(this);
        }
    }

    private void showRatingPrompt() {
        d.a.a.a.a.p.c(this);
    }

    private void showRatingDialog(String key) {
        // Created on first use and reused for later rating events.
        if (ratingDialogTrigger == null) {
            ratingDialogTrigger = new RatingDialogTrigger();
        }
        ratingDialogTrigger.showIfDue(this, key);
    }

    /************************************************** Inner class *********************************************************/

    public class TestResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no tag, or tagged with this class's name, are handled; any other tag
            // is ignored.
            String tag = intent.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag) && !TextUtils.equals(tag, TAG)) {
                return;
            }
            LogUtil.d(TAG, "=========>tag:" + tag);
            // With no test fragment to update, a running test is stopped and reported with code 1,
            // and the broadcast is dropped.
            if (testFragment == null) {
                if (isSpeedTestRunning()) {
                    speedTestService.stopTest();
                    ErrorReporter.reportError(1, "speedTestFragment is null");
                }
                return;
            }
            String action = intent.getAction();
            // The end of either the download or the upload phase sets the application's
            // reviewPrompted flag before the intent goes to the fragment.
            if ("detect_download_speed_done".equals(action) || "detect_upload_speed_done".equals(action)) {
                SpeedTestApplication.getInstance().reviewPrompted = true;
            }
            testFragment.onSpeedTestBroadcast(intent);
        }
    }
}
