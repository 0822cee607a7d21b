/*
 * Drives a speed-test dial screen. Broadcast intents from a test run (latency, download, upload,
 * stop and errors) arrive through handleBroadcastIntent, and each stage becomes needle angles, arc
 * sweeps, curve points and result labels. A main-thread Handler runs the delayed UI steps in
 * order: it shows result pages, rolls the reading back to zero, and retries the network views
 * until initView has run. Tapping start first passes a user-category check and a reward-count
 * check, and only then does startTest call the SpeedTestService, which must be injected with
 * setSpeedTestService beforehand. Subclasses hook in through atStartTest, onShowResult and
 * showBoostResult, plus the optional download callbacks. The inflated view is kept and handed back
 * when the fragment's view is recreated.
 */
package com.bravidor.speedtestmaster.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.NetCheckActivity;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.ad.AdManage;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.ad.interfaces.IStatefulAd;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseFragment;
import com.bravidor.speedtestmaster.base.reward.RewardManager;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.core.TextViewHelper;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.premium.proxy.ProxyManager;
import com.bravidor.speedtestmaster.report2.ErrorReporter;
import com.bravidor.speedtestmaster.result.base.SpeedTestErrorResult;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.result.base.TestErrorSource;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.AnimationUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.TabletUtil;
import com.bravidor.speedtestmaster.view.ArcView;
import com.bravidor.speedtestmaster.view.CurvedView;
import com.bravidor.speedtestmaster.view.NeedleView;
import com.bravidor.speedtestmaster.view.dialscale.DialScaleView;

/**
 * Main frame contains ping,download speed, upload speed test
 *
 */
public abstract class BaseTestFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "BaseTestFragment";
    /**
     * Message codes dispatched by the switch in mHandler; they only need to differ from one
     * another.
     */
    private static final int MESSAGE_SHOW_TEST_RESULT = 100;
    private static final int MESSAGE_SHOW_BOOST_RESULT = 2;
    private static final int MESSAGE_SHOW_NET_VIEW = 101;
    private static final int MESSAGE_SHOW_NO_NET_VIEW = 102;
    private static final int MESSAGE_RESTORE_ZERO = 103;
    private static final int MESSAGE_RESTORE_ZERO_WHEN_DOWNLOADED = 104;
    private static final int MESSAGE_START_TEST_PROGRESS = 105;
    private static final int MESSAGE_PREPARE_LOADING_ANIM = 106;
    private static final int MESSAGE_SHOW_TEST_RESULT_ERROR = 107;

    /**
     * Large reading in the dial centre. It shows "PING" during the latency stage and then the
     * speed that TextViewHelper animates. Several methods parse its text back into a float to use
     * as the start value of the next animation.
     */
    private TextView currentTestResult;
    private TextView testButton;
    private TextView openWifiButton;
    private TextView pingUnit;
    private TextView downloadUnit;
    private TextView uploadUnit;
    private TextView uploadResult;
    private TextView pingResult;
    private TextView downloadResult;
    private ImageView downloadImg;
    private ImageView uploadImg;
    private ImageView sendImg;
    private ImageView receiveImg;
    private LinearLayout progressLayout;
    private CurvedView curvedView;
    private TextView unitTextView;

    /**
     * Sizes are in sp. normalTextSize styles live speed readings and initTextSize styles the idle
     * "0". adapterSmallHeightPhones lowers them to 36 and 50 on short screens.
     */
    private int normalTextSize = 51;
    private int smallTextSize = 46;
    private int initTextSize = 65;

    private ArcView arcView;
    private DialScaleView dialScaleView;
    private NeedleView needleView;
    private TextView tvNetAlert;
    /**
     * Set to true by showNetView and to false by showNoNetView.
     */
    private boolean networkFlag = true;
    private ImageView pingImg;
    private View containerView;
    private Context context;
    private RelativeLayout fragmentLayout;
    private TextView typeTextView;
    private TextView nameTextView;
    private ImageView dialFrame;
    private TextView throwTextView;
    /**
     * Becomes true at the end of initView. Until then showNetView and showNoNetView re-post
     * themselves every 200 ms instead of touching views that have not been found yet.
     */
    private boolean isInitView = false;
    private TextView title;
    private ImageView close;
    private ViewGroup testBtnArea;
    private ViewGroup bottomArea;
    private LinearLayout topArea;
    /**
     * Injected from outside. Most paths check it for null, but showTestResult and
     * showTestResultError call it directly, so it must be set before a result or error message
     * reaches the handler.
     */
    private SpeedTestService speedTestService;
    private NetworkOperate mNetworkOperate;
    /**
     * Unit state in which the numbers shown for download and upload are currently expressed.
     * setUnitImage converts from it when the unit setting has changed and then updates it.
     */
    private int preUnitState;
    /**
     * Created lazily and reused, so repeated prompts show the same dialog instance.
     */
    private RewardDialogFragment rewardDialogFragment;
    /**
     * The fragment keeps its view and can have onActivityCreated called again; this flag keeps the
     * TEST_AGAIN observer from being registered twice.
     */
    private boolean observerAdded;
    /**
     * Kept so that onDestroy can remove exactly the instance that was registered.
     */
    private java.util.Observer testAgainObserver;

    /**
     * Until this is called, startTest returns without starting anything.
     */
    public void setSpeedTestService(SpeedTestService speedTestService) {
        this.speedTestService = speedTestService;
    }

    /**
     * 点击开始测试时调用
     */
    public abstract void atStartTest();

    /**
     * 显示测试结果
     */
    public abstract void onShowResult();

    /**
     * show the boost result carried by the message
     */
    public abstract void showBoostResult(Message message);

    /**
     * 在下载测试完成时调用
     */
    protected void atTestDownloadDone() {

    }

    /**
     * 在下载测试开始时调用
     */
    protected void atDownloadStart() {

    }

    /**
     * All delayed UI steps go through this handler, which is created on the fragment's thread.
     * That lets onDestroy and testError cancel every pending step with one
     * removeCallbacksAndMessages(null) call.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_TEST_RESULT:
                    showTestResult();
                    break;
                case MESSAGE_RESTORE_ZERO:
                    restoreZero();
                    break;
                case MESSAGE_SHOW_BOOST_RESULT:
                    showBoostResult(msg);
                    break;
                case MESSAGE_SHOW_NET_VIEW:
                    showNetView();
                    break;
                case MESSAGE_SHOW_NO_NET_VIEW:
                    showNoNetView();
                    break;
                case MESSAGE_RESTORE_ZERO_WHEN_DOWNLOADED:
                    restoreZeroWhenDownload();
                    break;
                case MESSAGE_PREPARE_LOADING_ANIM:
                    break;
                case MESSAGE_SHOW_TEST_RESULT_ERROR: {
                    // testError stores the error source as its ordinal boxed in obj, and
                    // fromOrdinal maps it back to the enum here.
                    int errorSourceValue = (int)msg.obj;
                    TestErrorSource errorSource = TestErrorSource.fromOrdinal(errorSourceValue);
                    showTestResultError(errorSource);
                    break;
                }
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a host activity there is no context to inflate against, so the base
        // implementation's result is returned instead.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (context == null) {
            context = getActivity();
        }
        // On reuse, views and their tags still hold the test state, so only the unit labels and
        // the running stage's breathing animation need restoring.
        if (containerView != null) {
            setUnitImage();
            restoreBreathAnimation();
            return containerView;
        }
        if (mNetworkOperate == null) {
            mNetworkOperate = new NetworkOperate(context);
        }
        // With a null parent, the layout attributes on the root element are not applied by the
        // inflater here.
        containerView = inflater.inflate(R.layout.fragment_speed_test, null);
        initView();
        // Records the unit state at inflation so that setUnitImage can later detect a unit change
        // and convert the displayed values from it.
        UnitState unitState = UnitStateFactory.getUnitState(context);
        if (unitState != null) {
            preUnitState = unitState.getState();
        }
        return containerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rewarded ad is resumed every time this runs, before the one-time observer guard
        // below.
        String adId = getString(R.string.rewarded_ad_unit_id);
        onAdResume(adId);
        if (observerAdded) {
            return;
        }
        observerAdded = true;
        // A TEST_AGAIN event simulates a tap on the start button 100 ms later. The restart
        // therefore goes through the same user-category and reward checks as a real tap.
        NotificationCenter.getInstance().addObserver(EventType.TEST_AGAIN, testAgainObserver = (observable, o) -> {
            testButton.postDelayed(() -> {
                testButton.performClick();
            }, 100);
        });
    }

    /**
     * to draw the rotate animation
     */
    @Override
    public void onStart() {
        super.onStart();
        // A new thread runs the needle view each time the fragment starts; onStop calls
        // needleView.stop() to end it.
        new Thread(needleView).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreUI();
    }

    /**
     * When no test is running, the dial is reset. The start area is shown only when a network
     * exists and no test is in progress. With no network, the buttons stay as showNoNetView left
     * them.
     */
    private void restoreUI() {
        if (speedTestService != null && !speedTestService.isTesting()) {
            resetClockAnim();
        }
        setUnitImage();
        // mNetworkOperate is created in onCreateView, which runs before onResume, so it is
        // non-null here.
        if (mNetworkOperate.getNetworkType() != Constant.NO_NET) {
            if (speedTestService != null && speedTestService.isTesting()) {
                testBtnArea.setVisibility(View.INVISIBLE);
            } else {
                testBtnArea.setVisibility(View.VISIBLE);
            }
            openWifiButton.setVisibility(View.GONE);
        }
        setNetType();
    }

    @Override
    public void onStop() {
        super.onStop();
        needleView.stop();
    }

    @Override
    public void onDestroy() {
        // Drops every pending delayed step so that none of them touch the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        NotificationCenter.getInstance().removeObserver(EventType.TEST_AGAIN, testAgainObserver);
        super.onDestroy();
    }


    /**
     * Looks up every view once, wires the click listeners, and links the needle to the arc and the
     * dial scale. It then applies the small-screen sizes and schedules the progress-layout
     * positioning.
     */
    private void initView() {
        testBtnArea = containerView.findViewById(R.id.llTestBtnArea);
        testButton = containerView.findViewById(R.id.test_button);
        openWifiButton = containerView.findViewById(R.id.open_wifi);
        topArea = containerView.findViewById(R.id.llTopArea);
        pingUnit = containerView.findViewById(R.id.ping_unit);
        downloadUnit = containerView.findViewById(R.id.download_unit);
        uploadUnit = containerView.findViewById(R.id.upload_unit);

        pingImg = containerView.findViewById(R.id.ping_detail_img);
        // Each stage icon gets a Boolean tag meaning "breathing". restoreBreathAnimation unboxes
        // these tags, so every icon needs one before that method runs.
        pingImg.setTag(false);
        downloadImg = containerView.findViewById(R.id.download_detail_img);
        downloadImg.setTag(false);
        uploadImg = containerView.findViewById(R.id.upload_detail_img);
        uploadImg.setTag(false);

        pingResult = containerView.findViewById(R.id.ping_detail);
        downloadResult = containerView.findViewById(R.id.download_detail);
        uploadResult = containerView.findViewById(R.id.upload_detail);

        fragmentLayout = containerView.findViewById(R.id.fragment_layout);
        unitTextView = containerView.findViewById(R.id.unitTextView);

        typeTextView = containerView.findViewById(R.id.netType);
        nameTextView = containerView.findViewById(R.id.netName);

        progressLayout = containerView.findViewById(R.id.progress_layout);
        curvedView = containerView.findViewById(R.id.curvedView);

        needleView = containerView.findViewById(R.id.needleView);
        dialScaleView = containerView.findViewById(R.id.dialScaleView);
        arcView = containerView.findViewById(R.id.arcView);

        currentTestResult = containerView.findViewById(R.id.currentTestResult);
        dialFrame = containerView.findViewById(R.id.dialFrame);
        sendImg = containerView.findViewById(R.id.sendImg);
        receiveImg = containerView.findViewById(R.id.receiveImg);
        throwTextView = containerView.findViewById(R.id.throwTextView);
        tvNetAlert = containerView.findViewById(R.id.tvNetAlert);
        topArea = containerView.findViewById(R.id.llTopArea);
        bottomArea = containerView.findViewById(R.id.llBottomArea);
        close = containerView.findViewById(R.id.close);
        title = containerView.findViewById(R.id.title);

        testButton.setOnClickListener(this);
        openWifiButton.setOnClickListener(this);
        tvNetAlert.setOnClickListener(this);
        close.setOnClickListener(this);

        // the arc progress
        needleView.setRotateNeedleListener(new NeedleView.RotateNeedleListener() {
            @Override
            public void onRotate(int rotateAngle) {
                // Each rotation step of the needle sets the arc's sweep to the same angle, which
                // keeps the coloured arc in step with the needle.
                arcView.setSweepAngle(rotateAngle);
            }
        });
        //adjust the dial scale area
        needleView.setAdjustDialScaleListener(new NeedleView.AdjustDialScaleListener() {
            @Override
            public void onAdjust() {
                // postInvalidate is used because the needle's callbacks can come from the thread
                // started in onStart rather than the main thread.
                dialScaleView.postInvalidate();
            }
        });

        TabletUtil.isTablet(context);
        title.setText(getString(R.string.app_name) + " ");

        adapterSmallHeightPhones();
        isInitView = true;
        // Positioning reads the widths of sendImg and receiveImg, which stay 0 until layout has
        // run, so it waits one second.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressPosition();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_wifi:
                SpeedTestUtils.openWifi(context);
                break;
            case R.id.test_button:
                onAdvancedTestBtnClick();
                break;
            case R.id.close:
                // The close button only becomes visible when the upload stage starts (see
                // handleBroadcastIntent). Pressing it ends the upload, shows a dash placeholder
                // and jumps to the result page with whatever record the service holds.
                AppUtil.logEvent("Test_upload_clickStop");
                if (speedTestService != null && speedTestService.isTesting()) {
                    speedTestService.stopUploadTest();
                    setDefaultUploadValue();
                }
                mHandler.sendEmptyMessage(MESSAGE_SHOW_TEST_RESULT);
                break;
            case R.id.tvNetAlert:
                showNetCheckActivity();
                break;
        }
    }

    /**
     * Replaces the breathing upload icon with a placeholder text, used when the upload is stopped
     * by hand.
     */
    private void setDefaultUploadValue() {
        uploadImg.clearAnimation();
        uploadImg.setTag(false);
        uploadImg.setVisibility(View.INVISIBLE);
        uploadResult.setVisibility(View.VISIBLE);
        uploadImg.clearAnimation();
        uploadResult.setText("— —");
    }


    /**
     * Returns early when there is no service or a test is already running, so a second tap cannot
     * start a second run. Otherwise it puts the dial into ping mode, resets the result rows, hides
     * the start button, starts the service and makes the ping icon breathe.
     */
    private void startTest() {
        if (speedTestService == null || speedTestService.isTesting()) {
            return;
        }
        // The curve is reset to 50 points, the same count resetClockAnim restores.
        curvedView.setPointCount(50);
        currentTestResult.setText("PING");
        // The "PING" label is bold italic; speeds are bold.
        currentTestResult.setTypeface(null, Typeface.BOLD_ITALIC);
        currentTestResult.setTextColor(context.getResources().getColor(android.R.color.white));
        unitTextView.setVisibility(View.INVISIBLE);
        currentTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets TextViewHelper change the reading again; testError and stopTest switch this off.
        TextViewHelper.setCanChangeText(true);

        resetTestResult();
        testBtnArea.setVisibility(View.INVISIBLE);
        testButton.setVisibility(View.INVISIBLE);
        speedTestService.startTest();

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.breathed_ani);
        pingImg.startAnimation(animation);
        pingImg.setTag(true);
        currentTestResult.setVisibility(View.VISIBLE);
        Animation resultAnimation = AnimationUtils.loadAnimation(context, R.anim.breathed_ani);
        currentTestResult.startAnimation(resultAnimation);
        atStartTest();
    }

    /**
     * Users in the CLASSIC and VIP categories start at once. Any other category needs a positive
     * reward count: with a countLeft of 2 the test starts, and with 0 the reward dialog is shown
     * instead.
     */
    private void onAdvancedTestBtnClick() {
        ProxyManager.getInstance().proxyUser(userCategory -> {
            switch (userCategory) {
                case CLASSIC:
                case VIP:
                    Log.d(TAG, "times of usage is unlimited");
                    onStartTestBtnClick();
                    break;
                default:
                    int countLeft = RewardManager.getInstance().getCountLeft();
                    if (countLeft > 0) {
                        onStartTestBtnClick();
                    } else {
                        showRewardAlert();
                    }
                    break;
            }
        });
    }

    private void onStartTestBtnClick() {
        setupViewsForQuickTest();
        startTest();
    }

    /**
     * Pending transactions are executed first so that isAdded reflects a dialog whose show is
     * still queued, which stops a double tap from stacking two dialogs.
     */
    private void showRewardAlert() {
        FragmentManager fm = getChildFragmentManager();
        fm.executePendingTransactions();
        if (rewardDialogFragment != null && rewardDialogFragment.isAdded()) {
            return;
        }
        if (rewardDialogFragment == null) {
            rewardDialogFragment = new RewardDialogFragment();
        }
        rewardDialogFragment.showAllowingStateLoss(fm, "reward_alert_fragment");
    }

    private void testPingDone(Intent intent) {
        // If the view or context is gone there is no UI left to drive, so a running test is
        // stopped and reported instead of updating views.
        if (containerView == null || context == null) {
            if (speedTestService != null && speedTestService.isTesting()) {
                speedTestService.stopTest();
                ErrorReporter.reportError(1, "ping UI destroy");
            }
            return;
        }
        // Ends the ping stage: the icon stops breathing and is swapped for its value, and the
        // download icon starts breathing.
        currentTestResult.clearAnimation();
        pingImg.clearAnimation();
        pingImg.setTag(false);
        pingImg.setVisibility(View.INVISIBLE);
        pingResult.setVisibility(View.VISIBLE);
        Animation downloadAnimation = AnimationUtils.loadAnimation(context, R.anim.breathed_ani);
        downloadImg.startAnimation(downloadAnimation);
        downloadImg.setTag(true);
        String latency = intent.getIntExtra("latency_result_key",
                RandomUtil.getRandom(50, 500)) + "";
        pingUnit.setVisibility(View.VISIBLE);
        // The dial scale is prepared before any download speeds move the needle.
        dialScaleView.prepare();
        pingResult.setText(latency);
        // Moves the dial straight into download mode once the latency is shown.
        onDownloadingTestStart();
    }

    /**
     * Turns the centre reading into a green, bold "0" with the current unit label. After 500 ms it
     * fades the progress layout in over 500 ms. The atDownloadStart hook runs at once, before that
     * fade.
     */
    private void onDownloadingTestStart() {
        currentTestResult.setText("0");
        currentTestResult.setTextColor(context.getResources().getColor(R.color.main_green_color));
        currentTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalTextSize);
        currentTestResult.setTypeface(null, Typeface.BOLD);
        unitTextView.setVisibility(View.VISIBLE);
        UnitState unitState = UnitStateFactory.getUnitState(context);
        unitTextView.setText(unitState.getUnitName());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressLayout(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                progressLayout.startAnimation(alphaAnimation);
                mHandler.sendEmptyMessage(MESSAGE_START_TEST_PROGRESS);
            }
        }, 500);
        atDownloadStart();
    }

    /**
     * show the test result to activity
     */
    private void showTestResult() {
        // Builds a SpeedTestResult from the service's record and posts it as
        // SHOW_TEST_RESULT_PAGE, then calls the subclass hook. Nothing is posted when the service
        // holds no record.
        close.setVisibility(View.GONE);
        if (speedTestService.getTestRecord() != null) {
            SpeedTestResult record = new SpeedTestResult.Builder()
                    .setRecord(speedTestService.getTestRecord())
                    .setPassed(isDetached())
                    .build();
            NotificationCenter.getInstance().postNotification(EventType.SHOW_TEST_RESULT_PAGE, record);
            onShowResult();
        }
    }

    /**
     * show the error result
     */
    private void showTestResultError(TestErrorSource errorSource) {
        // Hides the close button; the error page is only posted when the service holds a record.
        close.setVisibility(View.GONE);
        if (speedTestService.getTestRecord() != null) {
            SpeedTestErrorResult errorResult = new SpeedTestErrorResult(errorSource, isDetached());
            NotificationCenter.getInstance().postNotification(EventType.SHOW_TEST_RESULT_ERROR_PAGE, errorResult);
        }
    }

    /**
     * restore zero value on the dial
     */
    private void restoreZero() {
        // Re-enables the start button, which resetClockAnim disables while the reading rolls down,
        // and restyles the reading in the idle size.
        testButton.setClickable(true);
        currentTestResult.setText("0");
        currentTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, initTextSize);
        currentTestResult.setTextColor(context.getResources().getColor(R.color.main_green_color));
        currentTestResult.setTypeface(null, Typeface.BOLD);
    }

    /**
     * reset the needle and the reading to zero after the download test
     */
    private void restoreZeroWhenDownload() {
        // Runs between download and upload. The needle and dial scale go back to zero, the reading
        // animates from its current value down to 0, and MESSAGE_START_TEST_PROGRESS is queued 700
        // ms later.
        needleView.setRotateAngle(0);
        dialScaleView.resetMaxScale();

        TextViewHelper.refreshTestResult(currentTestResult,
                SpeedTestUtils.parseFloat(currentTestResult.getText().toString()),
                0f,
                UnitStateFactory.getUnitState(context).getState());
        mHandler.sendEmptyMessageDelayed(MESSAGE_START_TEST_PROGRESS, 700);
    }

    /**
     * show the start button when the network is available
     */
    public void showNetView() {
        // Called from outside when a network is available. It retries every 200 ms until initView
        // has run, and leaves the buttons alone while a test is running.
        dismissDialog();
        if (!isInitView) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NET_VIEW, 200);
            return;
        }
        if (speedTestService != null && speedTestService.isTesting()) {
            return;
        }
        testBtnArea.setVisibility(View.VISIBLE);
        openWifiButton.setVisibility(View.GONE);
        testButton.setText(R.string.start);
        networkFlag = true;
        setNetType();
    }

    /**
     * The old main screen calls this when the network switched from one connection to another;
     * a running test is told to the user as interrupted.
     */
    public void onNetworkSwitched() {
        if (getContext() != null && speedTestService != null && speedTestService.isTesting()) {
            Toast.makeText(getContext(), R.string.test_interrupped, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On Wi-Fi it shows the Wi-Fi display name and the network type; on mobile data it shows the
     * type and the SIM operator.
     */
    private void setNetType() {
        if (getActivity() == null) {
            return;
        }
        // Both labels start empty, so with neither Wi-Fi nor mobile data they are cleared.
        String netName = "";
        String netType = "";
        boolean wifiConnected = SpeedTestUtils.isWifiConnected(getContext());
        if (wifiConnected) {
            netName = SpeedTestUtils.getDisplayWifi();
            netType = SpeedTestUtils.getNetType();
        } else {
            boolean mobileNet = mNetworkOperate.isMobileNet();
            if (mobileNet) {
                netType = SpeedTestUtils.getNetType();
                netName = SpeedTestUtils.getSimOperator();
            }
        }
        typeTextView.setText(netType);
        nameTextView.setText(netName);
    }

    /**
     * show the open wifi button; a running test is stopped
     * and an error is reported.
     */
    public void showNoNetView() {
        // Like showNetView, it waits in 200 ms steps until the views exist.
        if (!isInitView) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NO_NET_VIEW, 200);
            return;
        }
        LogUtil.d(TAG, "showNoNetView");
        testBtnArea.setVisibility(View.INVISIBLE);
        openWifiButton.setVisibility(View.VISIBLE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The label depends on the radio: with Wi-Fi switched off it asks to turn Wi-Fi on, and
        // with Wi-Fi on but no connection it shows the no-network text.
        if (!wifiManager.isWifiEnabled()) {
            openWifiButton.setText(context.getResources().getString(R.string.turn_on_wifi));
        } else {
            openWifiButton.setText(context.getResources().getString(R.string.no_net));
        }
        networkFlag = false;
        // Losing the network during a test stops the service, shows the network error dialog and
        // reports the error.
        if (speedTestService != null && speedTestService.isTesting()) {
            showNetworkErrorDialog();
            speedTestService.stopTest();
            ErrorReporter.reportError(2, "no network");
        }
        setNetType();
    }

    /**
     * the test failed, reset UI Component
     * and show the error result.
     */
    private void testError(TestErrorSource errorSource) {
        // Pending delayed steps from the failed run are cancelled first. Messages posted
        // afterwards, such as resetClockAnim's MESSAGE_RESTORE_ZERO, still run.
        mHandler.removeCallbacksAndMessages(null);
        Rect rect = new Rect();
        currentTestResult.getGlobalVisibleRect(rect);
        // Sets the throw label's translation to the screen-centre coordinates of the reading at
        // full scale, then hides it.
        throwTextView.animate().translationY(rect.exactCenterY())
                .translationX(rect.exactCenterX())
                .scaleX(1f)
                .scaleY(1f);

        throwTextView.setVisibility(View.INVISIBLE);
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextViewHelper.setCanChangeText(false);

        // With no network a dialog replaces the error page. Otherwise the error source travels as
        // its ordinal in a message posted 500 ms later: for example, DOWNLOAD leads to
        // showTestResultError(DOWNLOAD) once the handler decodes it.
        if (mNetworkOperate.getNetworkType() == Constant.NO_NET) {
            resetClockAnim();
            showNetworkErrorDialog();
        } else {
            resetTestResult();
            resetClockAnim();
            Message message = Message.obtain();
            message.what = MESSAGE_SHOW_TEST_RESULT_ERROR;
            message.obj = errorSource.ordinal();
            mHandler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * Puts every result row back to the "--" placeholder with its icon visible and its unit
     * hidden. setUnitImage skips unit conversion only for this exact text.
     */
    private void resetTestResult() {
        pingResult.setText("--");
        pingResult.setVisibility(View.INVISIBLE);
        pingImg.setVisibility(View.VISIBLE);
        pingUnit.setVisibility(View.INVISIBLE);
        downloadResult.setText("--");
        downloadResult.setVisibility(View.INVISIBLE);
        downloadImg.setVisibility(View.VISIBLE);
        downloadUnit.setVisibility(View.INVISIBLE);
        uploadResult.setText("--");
        uploadUnit.setVisibility(View.INVISIBLE);
        uploadResult.setVisibility(View.INVISIBLE);
        uploadImg.setVisibility(View.VISIBLE);
        adjustTestButton();
        unitTextView.setVisibility(View.INVISIBLE);
        setupViewsForQuickTest();
    }

    /**
     * reset the ping, download, upload and progress  animation status
     * render the view UI
     */
    private void resetClockAnim() {
        // Stops every breathing animation and clears its tag, hides the progress area, and resets
        // the curve, needle and dial scale. It also swaps the send and receive icons back to the
        // download direction, with the cloud sending and the phone receiving.
        close.setVisibility(View.GONE);
        pingImg.clearAnimation();
        pingImg.setTag(false);
        downloadImg.clearAnimation();
        downloadImg.setTag(false);
        uploadImg.clearAnimation();
        uploadImg.setTag(false);
        progressLayout.clearAnimation();
        showProgressLayout(false);
        curvedView.reset();
        curvedView.setPointCount(50);
        currentTestResult.clearAnimation();

        if (mNetworkOperate.getNetworkType() == Constant.NO_NET) {
            testBtnArea.setVisibility(View.GONE);
            openWifiButton.setVisibility(View.VISIBLE);
        } else {
            testBtnArea.setVisibility(View.VISIBLE);
            openWifiButton.setVisibility(View.GONE);
        }
        testButton.setVisibility(View.VISIBLE);
        needleView.setRotateAngle(0);
        needleView.resetAngle();
        needleView.invalidate();
        dialScaleView.reset();
        sendImg.setImageResource(R.mipmap.ic_cloud);
        receiveImg.setImageResource(R.mipmap.ic_phone);

        // A non-zero reading rolls down to 0, and "PING" counts as 0. For example, "45.2" animates
        // from 45.2 to 0 while the start button is unclickable, and MESSAGE_RESTORE_ZERO restores
        // it after 550 ms. If parsing throws, the restore happens at once.
        if (!currentTestResult.getText().toString().equals("0")) {
            try {
                float value = "PING".equalsIgnoreCase(currentTestResult.getText().toString())
                        ? 0f : SpeedTestUtils.parseFloat(currentTestResult.getText().toString());
                TextViewHelper.refreshTestResult(currentTestResult,
                        value,
                        0,
                        UnitStateFactory.getUnitState(context).getState());
                testButton.setClickable(false);
                mHandler.sendEmptyMessageDelayed(MESSAGE_RESTORE_ZERO, 550);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(MESSAGE_RESTORE_ZERO);
            }
        } else {
            mHandler.sendEmptyMessage(MESSAGE_RESTORE_ZERO);
        }
        adjustTestButton();
    }

    /**
     * With no network the start label is left as it is; otherwise it is reset to the start text.
     */
    private void adjustTestButton() {
        if (mNetworkOperate.getNetworkType() == Constant.NO_NET) {
            return;
        }
        testButton.setText(context.getResources().getString(R.string.start));
    }

    /**
     * when showProgress is true: show the progress layout, the curve and the send/receive icons;
     * <p>
     * when showProgress is false: hide them.
     */
    private void showProgressLayout(boolean showProgress) {
        // progressLayout is null until onCreateView has inflated the views.
        if (progressLayout == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the views' space, so the surrounding layout does not
        // shift when progress appears.
        final int visibility = showProgress ? View.VISIBLE : View.INVISIBLE;
        progressLayout.setVisibility(visibility);
        curvedView.setVisibility(visibility);
        sendImg.setVisibility(visibility);
        receiveImg.setVisibility(visibility);
    }

    /**
     * Showing the alert during a test stops the service. The error handling is posted to the
     * handler, so the UI reset runs after the current call has returned.
     */
    private void showNetAlertFlag(boolean flag) {
        if (flag) {
            tvNetAlert.setVisibility(View.VISIBLE);
            if (speedTestService != null && speedTestService.isTesting()) {
                speedTestService.stopTest();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        testError(TestErrorSource.UNKNOWN);
                        testBtnArea.setVisibility(View.VISIBLE);
                        showProgressLayout(false);
                    }
                });
            }
        } else {
            tvNetAlert.setVisibility(View.GONE);
        }
    }

    /**
     * restore the UI Component value before ping test
     */
    private void setupViewsForQuickTest() {
        pingResult.setVisibility(View.INVISIBLE);
        pingResult.setTextColor(SpeedTestUtils.getColor(R.color.main_green_color));
        pingImg.setVisibility(View.VISIBLE);
        pingUnit.setVisibility(View.INVISIBLE);
        uploadUnit.setVisibility(View.INVISIBLE);
        uploadResult.setVisibility(View.INVISIBLE);
        uploadResult.setTextColor(SpeedTestUtils.getColor(R.color.main_green_color));
        uploadImg.setVisibility(View.VISIBLE);
    }

    /**
     * Final stage. The screen-on flag is cleared and the needle, dial scale and reading move to
     * the final upload speed. After 500 ms the throw label flies to the upload value, after 1000
     * ms the upload row shows the value and unit, and after 1300 ms the result page opens.
     */
    private void testUploadDone(Intent intent) {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final String upSpeedValue = intent.getStringExtra("speed_value_key");
        final String upSpeedUnit = intent.getStringExtra("speed_unit_key");
        float angle = UnitStateFactory.getUnitState(context).getAngle().toAngle(SpeedTestUtils.parseFloat(upSpeedValue));
        needleView.setRotateAngle((int) angle);
        adjustDialScale(upSpeedValue);
        TextViewHelper.refreshTestResult(currentTestResult,
                SpeedTestUtils.parseFloat(currentTestResult.getText().toString()),
                SpeedTestUtils.parseFloat(upSpeedValue),
                UnitStateFactory.getUnitState(context).getState());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                uploadResult.getGlobalVisibleRect(rect);

                Rect throwRect = new Rect();
                throwTextView.getGlobalVisibleRect(throwRect);

                throwTextView.setText(upSpeedValue);
                // The offset is the difference between the two centres: a throw label centred at
                // (540, 900) and an upload value centred at (900, 1500) give a move of (360, 600).
                float translationX = rect.exactCenterX() - throwRect.exactCenterX();
                float translationY = rect.exactCenterY() - throwRect.exactCenterY();
                AnimationUtil.showThrowTextEffect(throwTextView, translationX, translationY);
            }
        }, 500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadImg.clearAnimation();
                uploadImg.setTag(false);
                uploadImg.setVisibility(View.INVISIBLE);
                uploadResult.setVisibility(View.VISIBLE);
                uploadImg.clearAnimation();
                uploadResult.setText(upSpeedValue);
                uploadUnit.setVisibility(View.VISIBLE);
                uploadUnit.setText(upSpeedUnit);
            }
        }, 1000);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_TEST_RESULT, 1300);
    }

    /**
     * Runs on the stop broadcast. It blocks further reading changes, zeroes the needle and resets
     * both the dial and the result rows.
     */
    private void stopTest() {
        TextViewHelper.setCanChangeText(false);
        needleView.setRotateAngle(0);
        resetClockAnim();
        resetTestResult();
    }

    /**
     * when the maximum is reached, draw the inner arc scale
     */
    private void adjustDialScale(String baseScaleValue) {
        // The scale widens only when the speed exceeds the unit's maximum. If the maximum were
        // 100, a value of 250.7 would set the scale to 250, since the int cast truncates, while 80
        // would restore the default scale.
        float value = SpeedTestUtils.parseFloat(baseScaleValue);
        if (value > UnitStateFactory.getUnitState(context).getMaxScale()) {
            dialScaleView.setMaxScale((int) value);
        } else {
            dialScaleView.resetMaxScale();
        }
    }

    /**
     * Handles each download progress tick. It adds a curve point, maps the speed to a needle angle
     * through the current unit state, adjusts the dial scale and animates the reading from its
     * shown value to the new one.
     */
    private void refreshDownloadProgress(Intent intent) {
        final String speedValue = intent.getStringExtra("speed_value_key");
        final String downSpeedUnit = intent.getStringExtra("speed_unit_key");

        downloadUnit.setVisibility(View.VISIBLE);
        downloadUnit.setText(downSpeedUnit);
        curvedView.addValue(SpeedTestUtils.parseFloat(speedValue));
        float angle = UnitStateFactory
                .getUnitState(context)
                .getAngle()
                .toAngle(SpeedTestUtils.parseFloat(speedValue));
        needleView.setRotateAngle((int) angle);

        adjustDialScale(speedValue);
        String baseResult = currentTestResult.getText().toString();
        // "PING" cannot be parsed as a number, so it is treated as a start value of 0.
        if (baseResult.equalsIgnoreCase("PING")) {
            baseResult = "0";
        }
        TextViewHelper.refreshTestResult(currentTestResult, SpeedTestUtils.parseFloat(baseResult),
                SpeedTestUtils.parseFloat(speedValue), UnitStateFactory.getUnitState(context).getState());
        currentTestResult.setTextColor(context.getResources().getColor(R.color.main_green_color));
    }


    /**
     * shrink the dial and the text sizes on screens no taller than 800 pixels
     */
    private void adapterSmallHeightPhones() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.heightPixels > 800) {
            return;
        }
        normalTextSize = 36;
        initTextSize = 50;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 275), DensityUtil.dip2px(context, 275));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialFrame.setLayoutParams(layoutParams);
        currentTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalTextSize);
        dialFrame.setPadding(DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5),
                DensityUtil.dip2px(context, 5));

        RelativeLayout.LayoutParams arcLayoutParams = (RelativeLayout.LayoutParams) arcView.getLayoutParams();
        arcLayoutParams.setMargins(DensityUtil.dip2px(context, 39),
                DensityUtil.dip2px(context, 39),
                DensityUtil.dip2px(context, 39),
                DensityUtil.dip2px(context, 39));

        RelativeLayout.LayoutParams needleLayoutParams = (RelativeLayout.LayoutParams) needleView.getLayoutParams();
        needleLayoutParams.setMargins(DensityUtil.dip2px(context, 39),
                DensityUtil.dip2px(context, 39),
                DensityUtil.dip2px(context, 39),
                DensityUtil.dip2px(context, 39));

        // TextViewHelper also receives the smaller sizes, so the readings it animates later match
        // the shrunken dial.
        TextViewHelper.setNormalTextSize(normalTextSize);
        TextViewHelper.setSmallTextSize(31);
        currentTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, initTextSize);
    }

    /**
     * Re-labels the download and upload rows when the unit setting no longer matches their unit
     * text. Values are converted from preUnitState to the current state unless they still show
     * "--".
     */
    private void setUnitImage() {
        String downloadResultUnit = downloadUnit.getText().toString();
        String uploadResultUnit = uploadUnit.getText().toString();
        String downloadSpeedResultText = downloadResult.getText().toString();
        String uploadSpeedResultText = uploadResult.getText().toString();
        UnitState unitState = UnitStateFactory.getUnitState(context);
        unitTextView.setText(unitState.getUnitName());
        if (!unitState.getUnitName().equalsIgnoreCase(downloadResultUnit)) {
            downloadUnit.setText(unitState.getUnitName());
            if (!"--".equals(downloadSpeedResultText)) {
                downloadSpeedResultText = unitState.conversion(preUnitState, downloadSpeedResultText);
                downloadResult.setText(downloadSpeedResultText);
            }
        }
        if (!unitState.getUnitName().equalsIgnoreCase(uploadResultUnit)) {
            uploadUnit.setText(unitState.getUnitName());
            if (!"--".equals(uploadSpeedResultText)) {
                uploadSpeedResultText = unitState.conversion(preUnitState, uploadSpeedResultText);
                uploadResult.setText(uploadSpeedResultText);
            }
        }
        // Updating preUnitState last means a second call with an unchanged setting converts
        // nothing.
        preUnitState = unitState.getState();
    }

    /**
     * Only the latest stage breathes. Tags are checked from upload back to ping, so the first true
     * tag wins, and ping also restarts the breathing of the centre reading.
     */
    private void restoreBreathAnimation() {
        if ((boolean) uploadImg.getTag()) {
            uploadImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathed_ani));
        } else if ((boolean) downloadImg.getTag()) {
            downloadImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathed_ani));
        } else if ((boolean) pingImg.getTag()) {
            pingImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathed_ani));
            currentTestResult.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathed_ani));
        }
    }

    /**
     * Centres the send icon a sixth of the screen width from the left edge and the receive icon a
     * sixth from the right. On a 1080-pixel-wide screen sideCenterX is 180, so a 96-pixel icon
     * gets a 132-pixel margin. It returns if the view or context is gone by the time the delayed
     * call runs.
     */
    private void setProgressPosition() {
        if (containerView == null || context == null) {
            return;
        }
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(metric);
        int sideCenterX = metric.widthPixels / 6;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        layoutParams.setMargins(
                sideCenterX - sendImg.getWidth() / 2,
                0,
                sideCenterX - receiveImg.getWidth() / 2,
                DensityUtil.dip2px(context, 32));
        progressLayout.setLayoutParams(layoutParams);
        needleView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 matches the one used in showNetCheckActivity. Only action 3 acts: it
        // hides the network alert and runs the start-button flow again.
        if (requestCode == 1000 && data != null && data.hasExtra("extra_action")) {
            final int action = data.getIntExtra("extra_action", 0);
            if (action != 0) {
                if (action == 3) {
                    showNetAlertFlag(false);
                    onAdvancedTestBtnClick();
                }
            }
        }
    }


    private void resetForAdbTests() {
        // After 1100 ms it clears the animations of the upload icon, progress area and reading,
        // and empties the curve.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadImg.clearAnimation();
                curvedView.reset();
                progressLayout.clearAnimation();
                currentTestResult.clearAnimation();
            }
        }, 1100);
    }

    /**
     * Dispatches test broadcasts to the stage handlers. An empty or unknown action is ignored, as
     * is the latency start action.
     */
    public void handleBroadcastIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "detect_latency_test_start":
                break;
            case "detect_latency_done":
                testPingDone(intent);
                break;
            case "detect_latency_error":
                testError(TestErrorSource.PING);
                break;
            case "detect_download_speed_test_start":
                onDownloadingTestStart();
                break;
            case "detect_download_speed_processing":
                refreshDownloadProgress(intent);
                break;
            case "detect_download_speed_error":
                testError(TestErrorSource.DOWNLOAD);
                break;
            case "detect_download_speed_done":
                testDownloadDone(intent);
                break;
            case "detect_upload_speed_test_start":
                // The close button appears only for the upload stage, letting onClick stop an
                // upload early.
                close.setVisibility(View.VISIBLE);
                break;
            case "detect_upload_speed_processing":
                refreshUploadProgress(intent);
                break;
            case "detect_upload_speed_error":
                testError(TestErrorSource.UPLOAD);
                break;
            case "detect_upload_speed_done":
                testUploadDone(intent);
                break;
            case "detect_speed_stop":
                stopTest();
                break;
        }
    }

    /**
     * The reading animates to the final download speed at once, and the atTestDownloadDone hook
     * runs before the delayed steps. After 500 ms the throw label moves vertically onto the
     * download value; after 1000 ms the download row is filled, the upload icon starts breathing
     * and the dial is rolled back to zero.
     */
    private void testDownloadDone(Intent intent) {
        final String speedValue = intent.getStringExtra("speed_value_key");
        final String downSpeedUnit = intent.getStringExtra("speed_unit_key");
        TextViewHelper.refreshTestResult(currentTestResult,
                SpeedTestUtils.parseFloat(currentTestResult.getText().toString()),
                SpeedTestUtils.parseFloat(speedValue),
                UnitStateFactory.getUnitState(context).getState());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                throwTextView.setText(speedValue);
                Rect rect = new Rect();
                downloadResult.getGlobalVisibleRect(rect);

                Rect throwRect = new Rect();
                throwTextView.getGlobalVisibleRect(throwRect);

                float translationY = rect.exactCenterY() - throwRect.exactCenterY();
                AnimationUtil.showThrowTextEffect(throwTextView, 0, translationY);
            }
        }, 500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadImg.clearAnimation();
                downloadImg.setTag(false);
                downloadImg.setVisibility(View.INVISIBLE);
                downloadUnit.setVisibility(View.VISIBLE);
                downloadUnit.setText(downSpeedUnit);
                downloadResult.setText(speedValue);
                downloadResult.setVisibility(View.VISIBLE);
                uploadImg.setTag(true);
                uploadImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.breathed_ani));
                curvedView.reset();
                // The icons swap so that the phone sends and the cloud receives for the upload
                // direction; resetClockAnim swaps them back.
                sendImg.setImageResource(R.mipmap.ic_phone);
                receiveImg.setImageResource(R.mipmap.ic_cloud);
                mHandler.sendEmptyMessage(MESSAGE_RESTORE_ZERO_WHEN_DOWNLOADED);
            }
        }, 1000);
        atTestDownloadDone();
    }

    /**
     * Handles each upload progress tick, the same way as the download one, but also refreshes the
     * upload unit label on every tick and leaves the reading's colour unchanged.
     */
    private void refreshUploadProgress(Intent intent) {
        final String speedValue = intent.getStringExtra("speed_value_key");
        final String upSpeedUnit = intent.getStringExtra("speed_unit_key");
        curvedView.addValue(SpeedTestUtils.parseFloat(speedValue));
        uploadUnit.setVisibility(View.VISIBLE);
        uploadUnit.setText(upSpeedUnit);
        float angle = UnitStateFactory
                .getUnitState(context)
                .getAngle()
                .toAngle(SpeedTestUtils.parseFloat(speedValue));
        needleView.setRotateAngle((int) angle);
        adjustDialScale(speedValue);

        String baseResult = currentTestResult.getText().toString();
        if (baseResult.equalsIgnoreCase("PING")) {
            baseResult = "0";
        }
        TextViewHelper.refreshTestResult(currentTestResult,
                SpeedTestUtils.parseFloat(baseResult),
                SpeedTestUtils.parseFloat(speedValue),
                UnitStateFactory.getUnitState(context).getState());
    }

    private void showNetCheckActivity() {
        ((SpeedTestActivity) context).setShowAdReturnFromResultPage(true);
        Intent intent = new Intent(getActivity(), NetCheckActivity.class);
        // The request code 1000 is what onActivityResult checks before acting on the returned
        // action.
        startActivityForResult(intent, 1000);
        getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
    }

    // The old ad helpers (as in base/BaseAdSwipeBackFragment; buildAd is BaseAdFragment's): ads
    // are looked up in ad/AdManage by their unit id; nothing happens for an id that has no ad.

    protected void prepare(String pid) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        if (ad != null) {
            ad.prepare();
        }
    }

    private void onAdResume(String pid) {
        IBaseAd ad = AdManage.getInstance().getAD(pid);
        // Only ads that implement IStatefulAd get the resume call; other ad types are left alone.
        if (ad instanceof IStatefulAd) {
            ((IStatefulAd) ad).onResume();
        }
    }
}
