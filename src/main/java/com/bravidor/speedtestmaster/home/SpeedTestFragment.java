/*
 * Drives the main speed-test screen: a needle dial, a live speed chart and result rows for ping,
 * jitter, loss, download and upload. The host activity passes each test-service broadcast to
 * onSpeedTestBroadcast, which runs the latency, download and upload phases in order. Each phase
 * updates the dial, animates the big speed number and throws the final value into its result row.
 * Delayed work runs through uiHandler's numbered messages, so a phase's end, a success or a
 * failure can be scheduled and also cancelled together. Starting a test first checks the location
 * prompt and then the user's category or remaining count.
 */
package com.bravidor.speedtestmaster.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseFragment;
import com.bravidor.speedtestmaster.base.SimOperator;
import com.bravidor.speedtestmaster.base.TestStartSourceType;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.base.reward.RewardManager;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.core.SpeedTextAnimator;
import com.bravidor.speedtestmaster.event.MessageDispatcher;
import com.bravidor.speedtestmaster.locationdialog.PermissionDialogManager;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.report2.ErrorReporter;
import com.bravidor.speedtestmaster.popup.RewardDialog;
import com.bravidor.speedtestmaster.popup.UnitInfoPopup;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.category.CategoryResolver;
import com.bravidor.speedtestmaster.premium.trial.TrialManager;
import com.bravidor.speedtestmaster.result.base.SpeedTestErrorResult;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.result.base.TestErrorSource;
import com.bravidor.speedtestmaster.utils.AnimationUtil;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.FormatterUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.ArcView;
import com.bravidor.speedtestmaster.view.NeedleView;
import com.bravidor.speedtestmaster.view.SpeedTestingView;
import com.bravidor.speedtestmaster.view.TestModeDialog;
import com.bravidor.speedtestmaster.view.VipProgressView;
import com.bravidor.speedtestmaster.view.dialscale.DialScaleView;
import com.bravidor.speedtestmaster.view.dialscale.mapper.DialScaleMapper;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;
import app.purchase.PurchaseManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Screen fragment that also handles its own clicks; its views are inflated once and the same
 * rootView is returned when the view is rebuilt.
 */
public class SpeedTestFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SpeedTestFragment";
    /**
     * Inflated once in onCreateView and kept across view rebuilds; a null value tells the
     * broadcast and latency handlers the UI is not usable.
     */
    private View rootView;
    //result layout
    private ViewGroup resultContainer;
    private TextView startButton;
    private SpeedTestingView speedTestingView;
    private VipProgressView vipProgressView;
    private TextView vipCountText;
    private ImageView headerIcon;
    private View vipContainer;
    private ImageView networkIcon;
    private TextView noNetworkText;
    private TextView pingRow;
    private TextView downloadRow;
    private TextView downloadUnitLabel;
    private TextView uploadUnitLabel;
    private ImageView pingIcon;
    private ImageView downloadIcon;
    private TextView pingValueText;
    private TextView jitterValueText;
    private TextView lossValueText;
    private TextView downloadValueText;
    private TextView uploadValueText;
    private TextView unitText;

    private TextView networkTypeText;
    private TextView networkNameText;

    //speed layout
    private ConstraintLayout speedCardLayout;
    private NeedleView needleView;

    private DialScaleView dialScaleView;
    private ArcView arcView;
    private TextView speedValueText;
    private ImageView speedRingImage;
    private ImageView speedIconLeft;
    private ImageView speedIconRight;
    private TextView floatingSpeedText;
    private ImageView stopButton;

    //anchor layout
    private View downloadUploadAnchor;
    private View latencyRateAnchor;

    /**
     * Set at the end of onCreateView; showReadyState and showNoNetworkView retry every 200 ms
     * until it is true.
     */
    private boolean viewReady;

    /**
     * Created on first need and reused, so a second limit hit only re-shows the same dialog.
     */
    private RewardDialog rewardDialog;

    /**
     * Taken from getActivity() in onCreateView and cast to Activity wherever the keep-screen-on
     * window flag is changed.
     */
    private Context hostContext;
    /**
     * Text size in sp given to the big speed number in startTestingUi, once latency is done;
     * adaptSmallScreen lowers it to 36 on short screens.
     */
    private int largeTextSize = 51;
    /**
     * Text size in sp used by resetSpeedText for the resting "0"; adaptSmallScreen lowers it to
     * 50.
     */
    private int smallTextSize = 65;
    /**
     * Mode chosen in the test mode dialog; NETFLIX switches icons and colours to the color_nf
     * palette.
     */
    private TestModeRouter testMode;
    /**
     * Unit code that the result labels were last drawn in; formatSpeedText reads it to turn shown
     * numbers back to bytes before they are redrawn in the current unit.
     */
    private int unitStateCode;
    /**
     * Created on the first tap on the network icon and kept, so its router callback is set only
     * once.
     */
    private TestModeDialog testModeDialog;
    /**
     * Set from outside through setSpeedTestService; every use checks for null, and until it is set
     * no test can start.
     */
    private SpeedTestService speedTestService;
    /**
     * Created on first tap on a result label and dismissed in onStop and when a test ends.
     */
    private UnitInfoPopup rateViewPopup;

    //for network switching when test speed
    private boolean networkSwitched;

    /**
     * Listens for TEST_AGAIN events. After 100 ms it stores a String payload as the start button's
     * tag, which startSpeedTest reads as the start source, then clicks the button so the usual
     * permission and limit checks run.
     */
    private Observer resultObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object o) {
            startButton.postDelayed(() -> {
                if (o instanceof String) {
                    startButton.setTag((String) o);
                }
                startButton.performClick();
            }, 100);
        }
    };

    /**
     * Runs the numbered steps that other methods post: 107 failure (obj holds the TestErrorSource
     * ordinal), 100 success, 101 and 102 retried ready or no-network views, 103 resting speed
     * text, 104 end of the download phase. The callback returns true so the message counts as
     * handled.
     */
    private final Handler uiHandler = new Handler(msg -> {
        switch (msg.what) {
            case 107: {
                // sendErrorMessage stores the ordinal as a boxed int, so this cast relies on that
                // single sender.
                int ordinal = (int) msg.obj;
                TestErrorSource errorSource = TestErrorSource.fromOrdinal(ordinal);
                onTestFailed(errorSource);
                break;
            }
            case 100: {
                onTestSucceeded();
                break;
            }
            case 101: {
                showReadyState();
                break;
            }
            case 102: {
                showNoNetworkView();
                break;
            }
            case 103: {
                resetSpeedText();
                break;
            }
            case 104: {
                finishSpeedTest();
                break;
            }
        }
        return true;
    });

    /**
     * Decides whether a test may start. VIP users start at once. Anyone else needs a RewardManager
     * count above zero, otherwise the reward dialog opens. For example, a count of 0 opens the
     * dialog and does not start the test.
     */
    private void startTestIfAllowed() {
        CategoryResolver.getInstance().resolveCategory(userCategory -> {
            if (userCategory == UserCategory.VIP) {
                Log.d(TAG, "times of usage is unlimited");
                startSpeedTest();
                return;
            }
            int countLeft = RewardManager.getInstance().getCountLeft();
            if (countLeft > 0) {
                startSpeedTest();
            } else {
                showUsageLimitDialog();
            }
        });
    }

    /**
     * Turns the "PING " label into a "0" speed readout in the large bold size with the current
     * unit, then fades the speed card in over 500 ms after a 500 ms pause. It runs after latency
     * and again when download starts.
     */
    private void startTestingUi() {
        speedValueText.setText(FormatterUtils.formatInt(0));
        speedValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
        speedValueText.setTypeface(null, Typeface.BOLD);
        applyModeTextColor();
        unitText.setVisibility(View.VISIBLE);
        UnitState unitState = UnitStateFactory.getUnitState();
        String unitName = unitState.getUnitName(getContext());
        unitText.setText(unitName);
        uiHandler.postDelayed(() -> {
            setContentVisible(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            speedCardLayout.startAnimation(alphaAnimation);
            uiHandler.sendEmptyMessage(105);
        }, 500);
    }

    /**
     * Shared by the success and failure paths: hides the stop button, counts one more trial test
     * whatever the outcome, and closes any open info popup.
     */
    private void hideStopAndPopup() {
        stopButton.setVisibility(View.GONE);
        TrialManager.getInstance().incrementTestCount();
        if (rateViewPopup != null) {
            rateViewPopup.dismiss();
        }
    }

    /**
     * Each download sample goes to the chart, the needle angle from DialScaleMapper and the dial
     * range. The big number is animated from the value on screen to the new one. If the label
     * still reads "PING " (compared ignoring case), the animation starts from 0, because that text
     * is not a number.
     */
    private void onDownloadProgress(Intent intent) {
        String speedValue = intent.getStringExtra("speed_value_key");
        speedTestingView.addSpeedValue(SpeedTestUtils.parseFloat(speedValue));
        float needle = DialScaleMapper.getInstance().speedToAngle(SpeedTestUtils.parseFloat(speedValue));
        needleView.setRotateAngle((int) needle);
        updateDialScale(speedValue);
        String lastSpeed = speedValueText.getText().toString();
        if ("PING ".equalsIgnoreCase(lastSpeed)) {
            lastSpeed = FormatterUtils.formatInt(0);
        }
        LogUtil.d(TAG, "===========>lastRecord.result: " + speedValueText.getText().toString()
                + " parseFloat: " + FormatterUtils.parseFloat(lastSpeed));
        SpeedTextAnimator.animateText(speedValueText, FormatterUtils.parseFloat(lastSpeed),
                SpeedTestUtils.parseFloat(speedValue), UnitStateFactory.getUnitState().getState());
    }

    /**
     * Same steps as onDownloadProgress for upload samples, so the chart, needle, dial range and
     * number follow the upload speed.
     */
    private void onUploadProgress(Intent intent) {
        String speedValue = intent.getStringExtra("speed_value_key");
        speedTestingView.addSpeedValue(SpeedTestUtils.parseFloat(speedValue));

        float needle = DialScaleMapper.getInstance().speedToAngle(SpeedTestUtils.parseFloat(speedValue));
        needleView.setRotateAngle((int) needle);
        updateDialScale(speedValue);
        String lastSpeed = speedValueText.getText().toString();
        if ("PING ".equalsIgnoreCase(lastSpeed)) {
            lastSpeed = FormatterUtils.formatInt(0);
        }
        LogUtil.d(TAG, "===========>lastRecord.result: " + lastSpeed + " parseFloat: "
                + FormatterUtils.parseFloat(lastSpeed));
        SpeedTextAnimator.animateText(speedValueText, FormatterUtils.parseFloat(lastSpeed),
                SpeedTestUtils.parseFloat(speedValue), UnitStateFactory.getUnitState().getState());
    }

    /**
     * Puts the dial back at rest: clears every running animation and hides the speed card. The
     * result area or the no-network hint shows, depending on the current network. The needle and
     * dial go to zero and the left and right icons go back to download and upload. If the number
     * is not yet "0", it is animated down and the start button is blocked for 550 ms until message
     * 103 restores it. A parse failure skips the animation and posts 103 at once.
     */
    private void resetTestUi() {
        stopButton.setVisibility(View.GONE);
        pingIcon.clearAnimation();
        // The icon tags keep a Boolean "phase finished" flag that restoreIconAnimations reads when
        // the view is reused.
        pingIcon.setTag(false);
        downloadIcon.clearAnimation();
        downloadIcon.setTag(false);
        speedCardLayout.clearAnimation();
        setContentVisible(false);
        speedTestingView.clearSpeedValues();
        speedValueText.clearAnimation();
        if (NetworkOperate.getNetworkType() == Constant.NO_NET) {
            resultContainer.setVisibility(View.GONE);
            noNetworkText.setVisibility(View.VISIBLE);
        } else {
            resultContainer.setVisibility(View.VISIBLE);
            noNetworkText.setVisibility(View.GONE);
        }
        startButton.setVisibility(View.VISIBLE);
        needleView.setRotateAngle(0);
        needleView.resetAngle();
        needleView.invalidate();
        dialScaleView.reset();
        speedIconLeft.setImageResource(R.drawable.result_download_blue);
        speedIconRight.setImageResource((R.drawable.result_upload_green));

        if (!speedValueText.getText().toString().equals(FormatterUtils.formatInt(0))) {
            try {
                float from = 0;
                if (!"PING ".equalsIgnoreCase(speedValueText.getText().toString())) {
                    from = FormatterUtils.parseFloat(speedValueText.getText().toString());
                }
                LogUtil.d(TAG, "===========>lastRecord.result: " + speedValueText.getText().toString()
                        + " parseFloat: " + from);
                SpeedTextAnimator.animateText(speedValueText, from, 0, UnitStateFactory.getUnitState().getState());
                startButton.setClickable(false);
                uiHandler.sendEmptyMessageDelayed(103, 550);
            } catch (Exception e) {
                uiHandler.sendEmptyMessage(103);
            }
        } else {
            uiHandler.sendEmptyMessage(103);
        }
        updateStartButtonText();
    }

    /**
     * Used only when SpeedTestUtils.isAdbTest() is true: 1100 ms later it clears the download
     * icon, the chart and the card and text animations.
     */
    private void scheduleAdbCleanup() {
        uiHandler.postDelayed(() -> {
            downloadIcon.clearAnimation();
            downloadRow.setEnabled(false);
            speedTestingView.clearSpeedValues();
            speedCardLayout.clearAnimation();
            speedValueText.clearAnimation();
        }, 1100);
    }

    /**
     * Blanks every result value: formatted ping, jitter and loss labels with empty values, not
     * activated, and empty download and upload values. It also hides the unit label until the next
     * phase shows it again.
     */
    private void resetResultLabels() {
        pingValueText.setText(String.format(getString(R.string.ping_num), ""));
        jitterValueText.setText(String.format(getString(R.string.jitter_num), ""));
        lossValueText.setText(String.format(getString(R.string.loss_num), ""));
        pingValueText.setActivated(false);
        jitterValueText.setActivated(false);
        lossValueText.setActivated(false);

        downloadValueText.setText(null);
        pingIcon.setVisibility(View.VISIBLE);
        pingRow.setEnabled(false);
        uploadValueText.setText(null);
        downloadIcon.setVisibility(View.VISIBLE);
        downloadRow.setEnabled(false);
        updateStartButtonText();
        unitText.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when onCreateView hands back the cached view. It replays the entry animation only for
     * the newest finished phase, with download before ping, because view rebuilding drops running
     * animations. The tags are set to false in bindViews, so the casts always find a Boolean.
     */
    private void restoreIconAnimations() {
        if ((boolean) downloadIcon.getTag()) {
            downloadIcon.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.result_icon_in));
            downloadRow.setEnabled(true);
        } else if ((boolean) pingIcon.getTag()) {
            pingIcon.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.result_icon_in));
            pingRow.setEnabled(true);
        }
    }

    /**
     * On resume the UI is reset only when the service exists and is idle. Units are redrawn in
     * case the setting changed elsewhere. The result area stays hidden while a test runs. Then the
     * network labels, icon and trial entry are refreshed.
     */
    private void refreshOnResume() {
        if (speedTestService != null && !speedTestService.isTesting()) {
            resetTestUi();
        }
        updateUnitLabels();
        if (NetworkOperate.getNetworkType() != Constant.NO_NET) {
            if (speedTestService != null && speedTestService.isTesting()) {
                resultContainer.setVisibility(View.INVISIBLE);
            } else {
                resultContainer.setVisibility(View.VISIBLE);
            }
            noNetworkText.setVisibility(View.GONE);
        }
        updateNetworkInfo();
        updateNetworkIcon();
        refreshTestEntry();
    }

    /**
     * Target of message 103: unlocks the start button that resetTestUi blocked and shows a bold
     * "0" in the resting size with the mode colour.
     */
    private void resetSpeedText() {
        startButton.setClickable(true);
        speedValueText.setText(FormatterUtils.formatInt(0));
        speedValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        applyModeTextColor();
        speedValueText.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Target of message 104, posted one second after download finishes: parks the needle, restores
     * the dial range and animates the number back to 0 so upload starts from zero.
     */
    private void finishSpeedTest() {
        needleView.setRotateAngle(0);
        dialScaleView.resetMaxScale();
        float fromValue = FormatterUtils.parseFloat(speedValueText.getText().toString());
        LogUtil.d(TAG, "===========>lastRecord.result: " + speedValueText.getText().toString() + " parseFloat: " + fromValue);
        SpeedTextAnimator.animateText(speedValueText, fromValue, 0, UnitStateFactory.getUnitState().getState());
        uiHandler.sendEmptyMessageDelayed(105, 700);
    }

    /**
     * Read, add one and write back the stored count of successful tests, starting from 0 when the
     * key is missing.
     */
    private void incrementSucceedCount() {
        BaseSharedPreferencesUtil.putLong("test_succeed_count",
                BaseSharedPreferencesUtil.getLong("test_succeed_count", 0) + 1);
    }

    /**
     * Only the big speed number takes the mode colour here; applyTestModeTheme colours the other
     * views.
     */
    private void applyModeTextColor() {
        if (testMode == TestModeRouter.NETFLIX) {
            speedValueText.setTextColor(SpeedTestUtils.getColor(R.color.color_nf));
        } else {
            speedValueText.setTextColor(SpeedTestUtils.getColor(R.color.theme));
        }
    }

    /**
     * Used when the stop button cuts upload short: clears the download row's finished state and
     * shows "— —" as the upload value, because no final upload speed exists.
     */
    private void resetDownloadRow() {
        downloadIcon.clearAnimation();
        downloadRow.setEnabled(false);
        downloadIcon.setTag(false);
        downloadIcon.setVisibility(View.INVISIBLE);
        downloadIcon.clearAnimation();
        uploadValueText.setText("— —");
    }

    /**
     * Fills the network labels. On Wi-Fi they get the shown SSID and net type, on mobile data the
     * net type and the SIM operator name. With neither, both labels are cleared with empty
     * strings. Nothing happens once the fragment has lost its activity.
     */
    private void updateNetworkInfo() {
        if (getActivity() == null) {
            return;
        }
        String networkType = "";
        String networkName = "";
        if (SpeedTestUtils.isWifiConnected(getContext())) {
            networkName = SpeedTestUtils.getDisplayWifi();
            networkType = SpeedTestUtils.getNetType();
        } else if (NetworkOperate.isMobileNet()) {
            networkType = SpeedTestUtils.getNetType();
            networkName = SimOperator.getInstance().getNetOperatorName();
        }
        networkTypeText.setText(networkType);
        networkNameText.setText(networkName);

    }

    /**
     * Netflix mode wins over the connection type. When the network is neither Wi-Fi nor mobile,
     * the cellular icon is still used.
     */
    private void updateNetworkIcon() {
        if (testMode == TestModeRouter.NETFLIX) {
            networkIcon.setImageResource(R.drawable.icon_netflix);
        } else if (SpeedTestUtils.isWifiConnected(getContext())) {
            networkIcon.setImageResource(R.drawable.ic_connection_wifi);
        } else if (NetworkOperate.isMobileNet()) {
            networkIcon.setImageResource(R.drawable.ic_connection_cellular);
        } else {
            networkIcon.setImageResource(R.drawable.ic_connection_cellular);
        }
    }

    /**
     * Redraws unit labels and the stored result values when the chosen unit differs from the one
     * on screen. Download values are converted through formatSpeedText. Upload prefers the raw
     * byte count kept in its tag when it is above zero, which avoids rounding twice. "— —" and
     * empty values are left unchanged. unitStateCode must be updated last, since formatSpeedText
     * reads the old unit from it.
     */
    private void updateUnitLabels() {
        String oldDownloadUnit = downloadUnitLabel.getText().toString();
        String oldUploadUnit = uploadUnitLabel.getText().toString();
        String oldDownloadValue = downloadValueText.getText().toString();
        String oldUploadValue = uploadValueText.getText().toString();
        UnitState unitState = UnitStateFactory.getUnitState();
        unitText.setText(unitState.getUnitName(getContext()));
        if (!unitState.getUnitName(getContext()).equalsIgnoreCase(oldDownloadUnit)) {
            downloadUnitLabel.setText(unitState.getUnitName(getContext()));
            if (!TextUtils.isEmpty(oldDownloadValue) && !"— —".equals(oldDownloadValue)) {
                downloadValueText.setText(formatSpeedText(oldDownloadValue));
            }
        }
        if (!unitState.getUnitName(getContext()).equalsIgnoreCase(oldUploadUnit)) {
            uploadUnitLabel.setText(unitState.getUnitName(getContext()));
            if (!TextUtils.isEmpty(oldUploadValue) && !"— —".equals(oldUploadValue)) {
                String valueText = formatSpeedText(oldUploadValue);
                if (uploadValueText.getTag() != null) {
                    long bytes = SpeedTestUtils.parseLong(uploadValueText.getTag().toString());
                    if (bytes > 0) {
                        Map<String, String> speedMap = UnitStateFactory.getUnitState().getSpeedFormatter().formatTrafficForMap(bytes);
                        valueText = speedMap.get("data");
                    }
                }
                uploadValueText.setText(valueText);
            }
        }
        unitStateCode = unitState.getState();
    }

    /**
     * Maps a count from 1 to 15 onto the bar, whose max is 150 (set in bindViews). Up to 4 gives
     * (count+2)*10, so 1 gives 30 and 4 gives 60. Counts 5 to 7 step by 5 (65, 70, 75). From 8 on
     * it is count*10, so 15 fills the bar at 150.
     */
    private void updateVipProgress(int count) {
        if (count <= 4) {
            vipProgressView.setProgress((count + 2) * 10);
        } else if (count == 5) {
            vipProgressView.setProgress(65);
        } else if (count == 6) {
            vipProgressView.setProgress(70);
        } else if (count == 7) {
            vipProgressView.setProgress(75);
        } else {
            vipProgressView.setProgress(count * 10);
        }
    }

    /**
     * The speed card, the two phase icons and the chart are shown or hidden together. INVISIBLE
     * keeps their layout space, so the dial does not jump. The null check covers calls made before
     * bindViews.
     */
    private void setContentVisible(boolean isVisible) {
        if (speedCardLayout == null) return;
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        speedCardLayout.setVisibility(visibility);
        speedIconLeft.setVisibility(visibility);
        speedIconRight.setVisibility(visibility);
        speedTestingView.setVisibility(visibility);
    }

    /**
     * Opens the reward dialog when the free count is used up, making it once and showing it again
     * only when it is not already visible.
     */
    private void showUsageLimitDialog() {
        if (getActivity() == null) return;
        if (rewardDialog == null) {
            rewardDialog = new RewardDialog(getActivity());
            rewardDialog.show();
        } else if (!rewardDialog.isShowing()) {
            rewardDialog.show();
        }
    }

    /**
     * Opens the test mode picker unless the activity is gone or finishing. isAdded blocks a second
     * copy on quick repeated taps. show can throw, for example after the state is saved, so
     * failures are only printed.
     */
    private void showTestModeDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (testModeDialog == null) {
            testModeDialog = new TestModeDialog();
            // The chosen router is stored first, so the theme and icon updates below read the new
            // mode.
            testModeDialog.setRouterCallback(router -> {
                testMode = router;
                applyTestModeTheme(router);
            });
        }
        if (testModeDialog.isAdded()) {
            return;
        }
        try {
            testModeDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Target of message 100. Only when the service holds a record does it build a result with the
     * record, whether the fragment is detached and whether the network changed during the run. It
     * then sends that result as SHOW_TEST_RESULT_PAGE and counts the success.
     */
    private void onTestSucceeded() {
        hideStopAndPopup();
        if (speedTestService.getTestRecord() != null) {
            SpeedTestResult.Builder builder = new SpeedTestResult.Builder();
            builder.setRecord(speedTestService.getTestRecord());
            builder.setPassed(isDetached());
            builder.setNetworkSwitched(networkSwitched);
            SpeedTestResult testResult = builder.build();
            MessageDispatcher.getInstance().sendMessage(EventType.SHOW_TEST_RESULT_PAGE, testResult);
            incrementSucceedCount();
        }
    }

    /**
     * Target of message 107: posts an error result with its phase and detached flag to the shared
     * repository. postValue makes the result arrive on the main thread for whoever observes it.
     * Nothing is posted without a record.
     */
    private void onTestFailed(TestErrorSource errorSource) {
        hideStopAndPopup();

        if (speedTestService.getTestRecord() != null) {
            SpeedTestErrorResult result = new SpeedTestErrorResult(errorSource, isDetached());
            UIRepository.INSTANCE.getErrorResult().postValue(result);
        }
    }

    /**
     * On displays 800 px tall or less, makes the dial smaller. The speed text sizes drop, the ring
     * becomes a 275 dp square centred under the ping label, the arc and needle get 39 dp margins,
     * and the animator's sizes are lowered to match. It must run after bindViews because it
     * changes bound views.
     */
    private void adaptSmallScreen() {
        WindowManager manager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) return;
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        if (heightPixels > 800) {
            return;
        } else {
            Log.d(TAG, "==========>adapterSmallHeightPhones");
        }
        largeTextSize = 36;
        smallTextSize = 50;
        // New layout params replace the XML ones, so the constraints have to be set again here or
        // the ring would lose its position.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                DensityUtil.dip2px(hostContext, 275),
                DensityUtil.dip2px(hostContext, 275));
        lp.startToStart = ConstraintSet.PARENT_ID;
        lp.endToEnd = ConstraintSet.PARENT_ID;
        lp.topToBottom = pingValueText.getId();
        speedRingImage.setLayoutParams(lp);
        int dip = DensityUtil.dip2px(hostContext, 5);
        speedRingImage.setPadding(dip, dip, dip, dip);

        int dp39 = DensityUtil.dip2px(hostContext, 39);
        ((ConstraintLayout.LayoutParams) arcView.getLayoutParams()).setMargins(dp39, dp39, dp39, dp39);
        ((ConstraintLayout.LayoutParams) needleView.getLayoutParams()).setMargins(dp39, dp39, dp39, dp39);
        SpeedTextAnimator.setLargeTextSize(largeTextSize);
        SpeedTextAnimator.setSmallTextSize(31);

        headerIcon.setPadding(0, 0, DensityUtil.dip2px(hostContext, 16), 0);
        speedValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
    }

    /**
     * Refreshes the trial entry whenever purchase data changes. The observer is bound to the view
     * lifecycle, so it stops when the view is destroyed.
     */
    private void observeTestHistory() {
        PurchaseManager.INSTANCE.getPurchasesLiveData()
                .observe(getViewLifecycleOwner(), latency -> refreshTestEntry());
    }

    /**
     * Widens the dial when a sample goes past the chosen full-scale value, and goes back to the
     * chosen scale otherwise. For example, with a scale of 100 a sample of 250.7 sets the max to
     * 250, and a later 80 resets it.
     */
    private void updateDialScale(String targetSpeed) {
        float target = SpeedTestUtils.parseFloat(targetSpeed);
        if (target > ScaleManager.getInstance().getSelectedScale()) {
            dialScaleView.setMaxScale((int) (target));
        } else {
            dialScaleView.resetMaxScale();
        }
    }

    /**
     * With no network the button text is left as it is, because the no-network hint covers that
     * state.
     */
    private void updateStartButtonText() {
        if (NetworkOperate.getNetworkType() == Constant.NO_NET) {
            return;
        }
        startButton.setText(hostContext.getResources().getString(R.string.start));
    }

    /**
     * Starts a run only when a service exists, is idle and the fragment is attached. It shows
     * "PING " in white italics and keeps the screen on until the run ends, fails or is cancelled.
     * The start source is read from the button tag (OTHER by default) and the tag is cleared so a
     * later manual tap is not tagged. Result ads are loaded while the test runs.
     */
    private void startSpeedTest() {
        if (speedTestService == null || speedTestService.isTesting()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        networkSwitched = false;
        speedValueText.setText("PING ");
        speedValueText.setTypeface(null, Typeface.BOLD_ITALIC);
        speedValueText.setTextColor(getResources().getColor(android.R.color.white));
        speedValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        unitText.setVisibility(View.INVISIBLE);
        ((Activity)hostContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tells the shared text animator a run is active; cancelSpeedTest and onTestError turn it
        // off again.
        SpeedTextAnimator.setAnimating(true);
        resetResultLabels();
        resultContainer.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        String source = TestStartSourceType.OTHER.getValue();
        if (startButton.getTag() instanceof String) {
            source = (String) startButton.getTag();
        }
        if (!TextUtils.isEmpty(source)) {
            speedTestService.setStartSource(source);
        }
        startButton.setTag(null);
        speedTestService.startTest();
        speedValueText.setVisibility(View.VISIBLE);
        speedValueText.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.result_icon_in));
        loadResultAds();
    }

    /**
     * Loads the interstitial and native result ads ahead of time so they are ready when results
     * show.
     */
    private void loadResultAds() {
        if (getActivity() == null) {
            return;
        }
        getAdInvocation().loadAd(AdScene.INTERSTITIAL_RESULT);
        getAdInvocation().loadAd(AdScene.NATIVE_RESULT);
    }

    /**
     * Runs on a stop broadcast or a lost network: lets the screen sleep again, stops the text
     * animator, parks the needle and clears the dial and result values.
     */
    private void cancelSpeedTest() {
        ((Activity)hostContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SpeedTextAnimator.setAnimating(false);
        needleView.setRotateAngle(0);
        resetTestUi();
        resetResultLabels();
    }

    /**
     * Colours the phase icons, result values, floating text and arc, and sets the button
     * backgrounds, for the chosen mode. It then refreshes the network icon and the speed text,
     * which pick their own mode look.
     */
    private void applyTestModeTheme(TestModeRouter router) {
        if (router == TestModeRouter.NETFLIX) {
            pingIcon.setColorFilter(SpeedTestUtils.getColor(R.color.color_nf));
            downloadIcon.setColorFilter(SpeedTestUtils.getColor(R.color.color_nf));
            downloadValueText.setTextColor(SpeedTestUtils.getColor(R.color.color_nf));
            uploadValueText.setTextColor(SpeedTestUtils.getColor(R.color.color_nf));
            floatingSpeedText.setTextColor(SpeedTestUtils.getColor(R.color.color_nf));
            arcView.setColor(SpeedTestUtils.getColor(R.color.color_nf));
            startButton.setBackgroundResource(R.drawable.ripple_start_h_nf);
            networkIcon.setBackgroundResource(R.drawable.ripple_start_h_nf);
        } else {
            pingIcon.setColorFilter(SpeedTestUtils.getColor(R.color.theme));
            downloadIcon.setColorFilter(SpeedTestUtils.getColor(R.color.theme));
            downloadValueText.setTextColor(SpeedTestUtils.getColor(R.color.theme));
            uploadValueText.setTextColor(SpeedTestUtils.getColor(R.color.theme));
            floatingSpeedText.setTextColor(SpeedTestUtils.getColor(R.color.theme));
            arcView.setColor(SpeedTestUtils.getColor(R.color.theme));
            startButton.setBackgroundResource(R.drawable.ripple_start_h);
            networkIcon.setBackgroundResource(R.drawable.ripple_start_h);
        }
        updateNetworkIcon();
        applyModeTextColor();
    }

    /**
     * Ends the download phase in three steps. First the number animates to the final speed. After
     * 500 ms a floating copy is thrown from the big number toward the ping icon, or toward the
     * download value if the icon is hidden. After 1000 ms the value is written, download is marked
     * finished, the chart is cleared, the left and right icons swap for upload, and message 104
     * brings the dial back to zero.
     */
    private void onDownloadDone(Intent intent) {
        String speedValue = intent.getStringExtra("speed_value_key");
        float lastResult = FormatterUtils.parseFloat(speedValueText.getText().toString());
        LogUtil.d(TAG, "===========>lastRecord.result: " + speedValueText.getText().toString() + " parseFloat: " + lastResult);
        SpeedTextAnimator.animateText(speedValueText, lastResult, SpeedTestUtils.parseFloat(speedValue),
                UnitStateFactory.getUnitState().getState());

        uiHandler.postDelayed(() -> {
            floatingSpeedText.setText(FormatterUtils.formatFloat(speedValue));
            Rect lastRect = new Rect();
            if (pingIcon.getVisibility() == View.VISIBLE) {
                pingIcon.getGlobalVisibleRect(lastRect);
            } else {
                downloadValueText.getGlobalVisibleRect(lastRect);
            }
            Rect currentRect = new Rect();
            speedValueText.getGlobalVisibleRect(currentRect);
            // The throw offset is the target centre minus the source centre in screen coordinates.
            // For example, a target at (200, 300) and a source at (540, 900) give (-340, -600).
            float translationX = lastRect.exactCenterX() - currentRect.exactCenterX();
            float translationY = lastRect.exactCenterY() - currentRect.exactCenterY();

            LogUtil.d(TAG, "=====>translationX: " + translationX + " translationY: " + translationY);
            AnimationUtil.showThrowTextEffect(floatingSpeedText, translationX, translationY);
        }, 500);

        uiHandler.postDelayed(() -> {
            pingIcon.clearAnimation();
            pingIcon.setTag(false);
            pingIcon.setVisibility(View.INVISIBLE);

            downloadValueText.setText(FormatterUtils.formatFloat(speedValue));

            downloadIcon.setTag(true);
            downloadIcon.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.result_icon_in));
            downloadRow.setEnabled(true);

            speedTestingView.clearSpeedValues();
            speedIconLeft.setImageResource(R.drawable.result_upload_green);
            speedIconRight.setImageResource(R.drawable.result_download_blue);
            uiHandler.sendEmptyMessage(104);
        }, 1000);
        if (SpeedTestUtils.isAdbTest()) {
            scheduleAdbCleanup();
        }
    }

    /**
     * Turns a shown value from the unit in unitStateCode into bytes per second, then formats it in
     * the current unit and returns the "data" entry. Values of zero or less, including text that
     * does not parse, return "".
     */
    private String formatSpeedText(String displayedValue) {
        float value = SpeedTestUtils.parseFloat(displayedValue);
        if (value > 0) {
            long bytesPerSecond = UnitStateFactory.getUnitState(unitStateCode).getSpeedFormatter().formatBytes(value);
            Map<String, String> resultMap = UnitStateFactory.getUnitState()
                    .getSpeedFormatter().formatTrafficForMap(bytesPerSecond);
            return resultMap.get("data");
        }
        return "";
    }

    /**
     * Handles a phase error. It first removes every pending handler step, so no delayed success or
     * throw from this run fires afterwards. Then it resets the floating text, lets the screen
     * sleep and stops the text animator. With no network it shows the network dialog and no error
     * result; otherwise it clears the UI and posts the failure 500 ms later.
     */
    private void onTestError(TestErrorSource errorSource) {
        uiHandler.removeCallbacksAndMessages(null);
        Rect rect = new Rect();
        speedValueText.getGlobalVisibleRect(rect);

        floatingSpeedText.animate().translationY(rect.exactCenterY())
                .translationX(rect.exactCenterX()).scaleX(1).scaleY(1);

        floatingSpeedText.setVisibility(View.INVISIBLE);
        ((Activity)hostContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SpeedTextAnimator.setAnimating(false);
        if (NetworkOperate.getNetworkType() == Constant.NO_NET) {
            resetTestUi();
            showNetworkErrorDialog();
        } else {
            resetResultLabels();
            resetTestUi();
            sendErrorMessage(errorSource);
        }
    }

    /**
     * Ends the latency phase. If the view is gone, a running test is stopped and reported with
     * code 1 instead. Otherwise ping, jitter and loss are filled in and marked active, the dial is
     * prepared, and the speed readout moves to download mode.
     */
    private void onLatencyDone(Intent intent) {
        if (rootView == null || hostContext == null) {
            if (speedTestService != null && speedTestService.isTesting()) {
                speedTestService.stopTest();
                ErrorReporter.reportError(1,"ping UI destroy");
            }
            return;
        }
        speedValueText.clearAnimation();
        pingIcon.startAnimation(AnimationUtils.loadAnimation(hostContext, R.anim.result_icon_in));
        pingRow.setEnabled(true);
        pingIcon.setTag(true);

        //update latency ui
        int latency = intent.getIntExtra("latency_result_key", RandomUtil.getRandom(50, 500));
        pingValueText.setText(String.format(getString(R.string.ping_num),
                FormatterUtils.formatInt(latency) + "ms"));
        pingValueText.setActivated(true);
        String stdDev = intent.getStringExtra("stddev_result_key");
        if (TextUtils.isEmpty(stdDev)) {
            jitterValueText.setText("— —");
            jitterValueText.setActivated(false);
        } else {
            try {
                // The "#" pattern drops the decimals, so a jitter of "12.6" shows as "13ms". Text
                // that Float.parseFloat rejects is shown as it arrived.
                DecimalFormat decimalFormat = FormatterUtils.getDecimalFormatByPattern("#");
                String formatJitter = decimalFormat.format(Float.parseFloat(stdDev));
                jitterValueText.setText(String.format(getString(R.string.jitter_num), formatJitter + "ms"));
            } catch (Exception e) {
                jitterValueText.setText(String.format(getString(R.string.jitter_num), stdDev + "ms"));
            }
            jitterValueText.setActivated(true);
        }
        String packetLossRate = intent.getStringExtra("packet_loss_result_key");
        if (TextUtils.isEmpty(packetLossRate)) {
            lossValueText.setText("— —");
            lossValueText.setActivated(false);
        } else {
            lossValueText.setText(String.format(getString(R.string.loss_num), FormatterUtils.formatPercent(packetLossRate)));
            lossValueText.setActivated(true);
        }
        dialScaleView.prepare();
        startTestingUi();

        if (SpeedTestUtils.isAdbTest()) {
            scheduleAdbCleanup();
        }
    }

    /**
     * Finds every view and wires clicks to onClick. The progress max is set to 150 to match
     * updateVipProgress, and the icon tags are set to false so later Boolean casts never see null.
     * The ping, jitter and loss labels start with empty values and the speed shows "0".
     */
    private void bindViews() {
        resultContainer = rootView.findViewById(R.id.layout_result);
        startButton = rootView.findViewById(R.id.start_button);
        speedTestingView = rootView.findViewById(R.id.view_speed_test);
        vipProgressView = rootView.findViewById(R.id.vpg_test_in_progress);
        vipProgressView.setMaxProgress(150);
        vipCountText = rootView.findViewById(R.id.tv_test_in_progress);
        headerIcon = rootView.findViewById(R.id.header_icon);
        vipContainer = rootView.findViewById(R.id.layout_vip_entry);
        vipContainer.setOnClickListener(this);
        networkIcon = rootView.findViewById(R.id.space_icon);
        noNetworkText = rootView.findViewById(R.id.no_network_text);
        pingRow = rootView.findViewById(R.id.latency_row);
        downloadRow = rootView.findViewById(R.id.download_row);
        downloadUnitLabel = rootView.findViewById(R.id.tv_download_unit);
        uploadUnitLabel = rootView.findViewById(R.id.tv_upload_unit);
        pingIcon = rootView.findViewById(R.id.ping_complete);
        pingIcon.setTag(false);
        downloadIcon = rootView.findViewById(R.id.download_complete);
        downloadIcon.setTag(false);
        pingValueText = rootView.findViewById(R.id.ping_result);
        jitterValueText = rootView.findViewById(R.id.jitter_result);
        lossValueText = rootView.findViewById(R.id.loss_result);
        downloadValueText = rootView.findViewById(R.id.download_unit);
        uploadValueText = rootView.findViewById(R.id.upload_unit);
        unitText = rootView.findViewById(R.id.speed_unit);
        networkTypeText = rootView.findViewById(R.id.space_type);
        networkNameText = rootView.findViewById(R.id.operator_name);
        speedCardLayout = rootView.findViewById(R.id.layout_detect_results);
        needleView = rootView.findViewById(R.id.pointerView);
        dialScaleView = rootView.findViewById(R.id.scale_view);
        arcView = rootView.findViewById(R.id.arc_view);
        speedValueText = rootView.findViewById(R.id.tv_speed);
        speedRingImage = rootView.findViewById(R.id.speed_ring);
        speedIconLeft = rootView.findViewById(R.id.speed_icon_upload);
        speedIconRight = rootView.findViewById(R.id.speed_icon_download);

        floatingSpeedText = rootView.findViewById(R.id.floating_speed);
        stopButton = rootView.findViewById(R.id.stop_button);
        downloadUploadAnchor = rootView.findViewById(R.id.anchor_download_upload);
        latencyRateAnchor = rootView.findViewById(R.id.anchor_latency_rate);
        startButton.setOnClickListener(this);
        networkIcon.setOnClickListener(this);
        noNetworkText.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        pingValueText.setOnClickListener(this);
        lossValueText.setOnClickListener(this);
        jitterValueText.setOnClickListener(this);
        rootView.findViewById(R.id.download_hint).setOnClickListener(this);
        rootView.findViewById(R.id.upload_hint).setOnClickListener(this);
        // init
        pingValueText.setText(String.format(getString(R.string.ping_num), ""));
        jitterValueText.setText(String.format(getString(R.string.jitter_num), ""));
        lossValueText.setText(String.format(getString(R.string.loss_num), ""));
        speedValueText.setText(FormatterUtils.formatInt(0));
    }

    /**
     * Ends the upload phase. It lets the screen sleep and moves the dial and number to the final
     * speed. After 500 ms the value is thrown toward the download icon, or the upload value if the
     * icon is hidden. After 1000 ms the upload value is written and the raw byte count from
     * "speed_bytes" (-1 if missing) is kept in its tag for unit changes. Success follows at 1300
     * ms, after that write, except in the domestic ADB test case.
     */
    private void onUploadDone(Intent intent) {
        ((Activity)hostContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String speedValue = intent.getStringExtra("speed_value_key");
        float needle = DialScaleMapper.getInstance().speedToAngle(SpeedTestUtils.parseFloat(speedValue));
        needleView.setRotateAngle((int) needle);
        updateDialScale(speedValue);
        float lastResult = FormatterUtils.parseFloat(speedValueText.getText().toString());
        LogUtil.d(TAG, "===========>lastRecord.result: " + speedValueText.getText().toString() + " parseFloat: " + lastResult);
        SpeedTextAnimator.animateText(speedValueText, lastResult, SpeedTestUtils.parseFloat(speedValue), UnitStateFactory.getUnitState().getState());

        uiHandler.postDelayed(() -> {
            Rect lastRect = new Rect();
            if (downloadIcon.getVisibility() == View.VISIBLE) {
                downloadIcon.getGlobalVisibleRect(lastRect);
            } else {
                uploadValueText.getGlobalVisibleRect(lastRect);
            }

            floatingSpeedText.setText(FormatterUtils.formatFloat(speedValue));
            Rect currentRect = new Rect();
            speedValueText.getGlobalVisibleRect(currentRect);
            float translationX = lastRect.exactCenterX() - currentRect.exactCenterX();
            float translationY = lastRect.exactCenterY() - currentRect.exactCenterY();
            AnimationUtil.showThrowTextEffect(floatingSpeedText, translationX, translationY);
        }, 500);

        uiHandler.postDelayed(() -> {
            downloadIcon.clearAnimation();
            downloadIcon.setTag(false);
            downloadIcon.setVisibility(View.INVISIBLE);
            downloadIcon.clearAnimation();
            long bytes = intent.getLongExtra("speed_bytes", -1);
            uploadValueText.setTag(bytes);
            uploadValueText.setText(FormatterUtils.formatFloat(speedValue));
        }, 1000);

        if (ChannelUtil.domesticFlag && SpeedTestUtils.isAdbTest()) {
            scheduleAdbCleanup();
        } else {
            scheduleSuccessResult(1300);
        }
    }

    /**
     * True when the fragment has no activity or the activity is finishing; broadcasts are ignored
     * then.
     */
    private boolean isHostGone(){
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Registers the test-again listener, which onDestroy removes. Outside the domestic channel it
     * also watches purchases. The view lifecycle owner exists here because onCreateView has
     * already run.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageDispatcher.getInstance().register(EventType.TEST_AGAIN,resultObserver);
        if (!ChannelUtil.isDomestic()) {
            observeTestHistory();
        }
    }

    /**
     * Routes taps. Start may first show the location prompt on Wi-Fi; accepting it asks for fine
     * location with code 1108, and declining starts the test check directly. The VIP entry opens
     * the premium screen, the network icon opens the mode picker, and the no-network text opens
     * Wi-Fi settings. The info labels open popups.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_button: {
                if (SpeedTestUtils.isWifiConnected(getContext())
                        && PermissionDialogManager.INSTANCE.shouldShowLocationPrompt()) {
                    PermissionDialogManager.INSTANCE.showLocationPrompt(getContext(), new RequestCallback() {
                        @Override
                        public void onSuccess() {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1108);
                        }

                        @Override
                        public void onFailed() {
                            startTestIfAllowed();
                        }
                    });
                    return;
                }
                startTestIfAllowed();
                break;
            }
            case R.id.layout_vip_entry: {
                PremiumActivity.start(getContext(), PremiumSource.TAB_MAIN_ICON.getValue());
                break;
            }
            case R.id.space_icon: {
                showTestModeDialog();
                break;
            }
            case R.id.no_network_text: {
                SpeedTestUtils.openWifi(hostContext);
                break;
            }
            // Stop only ends the upload phase, and only while a test runs. Success is then posted
            // at once in every case, so results show with whatever was measured.
            case R.id.stop_button: {
                AppUtil.logEvent("Test_upload_clickStop");
                if (speedTestService != null && speedTestService.isTesting()) {
                    speedTestService.stopUploadTest();
                    resetDownloadRow();
                }
                scheduleSuccessResult(0);
                break;
            }
            case R.id.ping_result: {
                showRatePopup(latencyRateAnchor, R.string.latency, R.string.latency_usage, "ping");
                break;
            }
            case R.id.download_hint: {
                showRatePopup(downloadUploadAnchor, R.string.download, R.string.download_use, "download");
                break;
            }
            case R.id.upload_hint: {
                showRatePopup(downloadUploadAnchor, R.string.upload, R.string.upload_usage, "upload");
                break;
            }
            case R.id.loss_result: {
                showRatePopup(latencyRateAnchor, R.string.loss, R.string.loss_usage, "loss");
                break;
            }
            case R.id.jitter_result: {
                showRatePopup(latencyRateAnchor, R.string.jitter, R.string.jitter_usage, "jitter");
                break;
            }
        }
    }

    /**
     * Returns the kept view when one exists, after redrawing units and replaying finished-phase
     * animations. Otherwise it inflates the layout with no parent, binds the views and records the
     * current unit. It links the needle to the arc sweep and dial redraws, then sizes for small
     * screens. Without an activity it falls back to the base view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        if (hostContext == null) {
            hostContext = getActivity();
        }
        if (rootView != null) {
            updateUnitLabels();
            restoreIconAnimations();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.speed_test_fragment, null);
        bindViews();
        unitStateCode = UnitStateFactory.getUnitState().getState();
        needleView.setRotateNeedleListener(needle -> arcView.setSweepAngle(needle));
        needleView.setAdjustDialScaleListener(() -> dialScaleView.postInvalidate());
        adaptSmallScreen();
        viewReady = true;
        return rootView;
    }

    /**
     * Removes the test-again listener and every pending handler step, so delayed callbacks do not
     * touch the views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageDispatcher.getInstance().unregister(EventType.TEST_AGAIN, resultObserver);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The test check runs whether or not location was granted. Network labels are refreshed only
     * when the permission came back granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1108 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateNetworkInfo();
        }
        startTestIfAllowed();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }

    /**
     * needleView is run as a Runnable on a new thread each time the fragment starts; onStop stops
     * it, so each start/stop pair has one running thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        new Thread(needleView).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        needleView.stop();
        if (rateViewPopup != null) {
            rateViewPopup.dismiss();
        }
    }

    /**
     * Shows or hides the free-trial entry by user category: CLASSIC and VIP hide it, and every
     * other category gets the trial hint. The view is checked again inside the callback in case it
     * is gone by the time the category arrives.
     */
    public void refreshTestEntry() {
        if (rootView == null) {
            return;
        }
        CategoryResolver.getInstance().resolveCategory(category -> {
            if (rootView == null || headerIcon == null) {
                return;
            }
            switch (category) {
                case CLASSIC:
                case VIP: {
                    vipContainer.setVisibility(View.INVISIBLE);
                    break;
                }
                default: {
                    updateTestLimitHint();
                    break;
                }
            }
        });
    }

    /**
     * With trials left, shows the entry and a progress count of 15 minus getRemainingTests(),
     * never below 0. For example, 12 gives 3, so the bar is at 50 and "3/15" shows. A result of 0
     * hides the bar and count but keeps the entry. With no trials left the whole entry is removed.
     */
    private void updateTestLimitHint() {
        if (TrialManager.getInstance().hasRemainingTests()) {
            vipContainer.setVisibility(View.VISIBLE);
            int remaining = Math.max(0, 15 - (int) TrialManager.getInstance().getRemainingTests());
            if (remaining >= 1) {
                updateVipProgress(remaining);
                vipProgressView.setVisibility(View.VISIBLE);
                vipCountText.setVisibility(View.VISIBLE);
                vipCountText.setText(String.format(Locale.getDefault(), "%s/%s",
                        DecimalFormat.getInstance(Locale.getDefault()).format(remaining),
                        DecimalFormat.getInstance(Locale.getDefault()).format((long) 15))
                );
            } else {
                vipProgressView.setVisibility(View.GONE);
                vipCountText.setVisibility(View.GONE);
            }
        } else {
            vipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Always records the switch for the result. The interruption toast shows only while a test is
     * running and the fragment is attached.
     */
    public void onNetworkSwitched() {
        networkSwitched = true;
        if (getContext() != null && (speedTestService != null && speedTestService.isTesting())) {
            AppUtil.logEvent("switchNetworkToast_Show");
            Toast.makeText(getContext(), R.string.test_interrupped, Toast.LENGTH_LONG).show();
        }
    }

    public void setSpeedTestService(SpeedTestService speedTestService) {
        this.speedTestService = speedTestService;
    }

    /**
     * Shows the idle screen when a network is available. It retries through message 101 until the
     * views exist, and does nothing while a test runs, so the live dial stays on screen.
     */
    public void showReadyState() {
        dismissDialog();
        if (!viewReady) {
            uiHandler.sendEmptyMessageDelayed(101, 200);
            return;
        }
        if (speedTestService != null && speedTestService.isTesting()) {
            return;
        }
        resultContainer.setVisibility(View.VISIBLE);
        noNetworkText.setVisibility(View.GONE);
        startButton.setText(R.string.start);
        updateNetworkInfo();
        updateNetworkIcon();
    }

    /**
     * Shows the no-network hint, retrying through message 102 until the views exist. A running
     * test has its UI cancelled. The hint asks to turn on Wi-Fi when Wi-Fi is off. If the service
     * still reports testing, the network dialog shows, the test stops and code 2 is reported.
     */
    public void showNoNetworkView() {
        if (!viewReady) {
            uiHandler.sendEmptyMessageDelayed(102, 200);
            return;
        }
        LogUtil.d(TAG, "showNoNetView");
        if (speedTestService != null && speedTestService.isTesting()) {
            cancelSpeedTest();
        }
        resultContainer.setVisibility(View.INVISIBLE);
        noNetworkText.setVisibility(View.VISIBLE);
        WifiManager wifiManager = (WifiManager) SpeedTestApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            noNetworkText.setText(hostContext.getResources().getString(R.string.tap_to_open_wifi));
        } else {
            noNetworkText.setText(hostContext.getResources().getString(R.string.no_network_hint));
        }
        if (speedTestService != null && speedTestService.isTesting()) {
            showNetworkErrorDialog();
            speedTestService.stopTest();
            ErrorReporter.reportError(2, "no network");
        }
        updateNetworkInfo();
    }

    /**
     * The enum goes into the message as its ordinal, which the handler turns back with
     * fromOrdinal. The 500 ms delay lets the reset UI settle before the failure shows.
     */
    protected void sendErrorMessage(TestErrorSource errorSource) {
        Message msg = Message.obtain();
        msg.what = 107;
        msg.obj = errorSource.ordinal();
        uiHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * A delay of zero or less sends message 100 at once; a positive delay posts it for later,
     * after the upload throw and value write.
     */
    protected void scheduleSuccessResult(long delay) {
        if (delay > 0) {
            uiHandler.sendEmptyMessageDelayed(100, delay);
        } else {
            uiHandler.sendEmptyMessage(100);
        }
    }

    /**
     * Logs which label was tapped and shows the shared info popup below the given anchor. The
     * popup is made once and closes on an outside touch.
     */
    public void showRatePopup(final View anchor, final int titleRes, final int descriptionRes, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        AppUtil.logEvent("RateView_click", bundle);
        if (rateViewPopup == null) {
            rateViewPopup = new UnitInfoPopup(hostContext);
            rateViewPopup.setOutsideTouchable(true);
        }
        rateViewPopup.showContent(titleRes, descriptionRes);
        rateViewPopup.showAsDropDown(anchor);
    }

    /**
     * Only the native result ad is listed here; startSpeedTest also loads the interstitial result
     * ad on its own.
     */
    @Override
    protected List<AdScene> getAdSceneTypes() {
        List<AdScene> adSceneList = new ArrayList<>();
        adSceneList.add(AdScene.NATIVE_RESULT);
        return adSceneList;
    }

    /**
     * Entry point for test-service broadcasts, ignored when the action is empty, the activity is
     * gone or the view was never made. Phases arrive as start, processing, done or error for
     * latency, download and upload, then a stop.
     */
    public void onSpeedTestBroadcast(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || isHostGone() || rootView == null) {
            return;
        }
        switch (action) {
            case "detect_latency_test_start": {
                break;
            }
            case "detect_latency_done": {
                onLatencyDone(intent);
                break;
            }
            case "detect_latency_error": {
                onTestError(TestErrorSource.PING);
                break;
            }
            case "detect_download_speed_test_start": {
                startTestingUi();
                break;
            }
            case "detect_download_speed_processing": {
                onDownloadProgress(intent);
                break;
            }
            case "detect_download_speed_error": {
                onTestError(TestErrorSource.DOWNLOAD);
                break;
            }
            case "detect_download_speed_done": {
                onDownloadDone(intent);
                break;
            }
            // Upload start shows the stop button, so the user can end the upload phase early
            // through onClick.
            case "detect_upload_speed_test_start": {
                if (SpeedTestFragment.class.getSimpleName().equalsIgnoreCase(SpeedTestFragment.class.getSimpleName())) {
                    stopButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case "detect_upload_speed_processing": {
                onUploadProgress(intent);
                break;
            }
            case "detect_upload_speed_error": {
                onTestError(TestErrorSource.UPLOAD);
                break;
            }
            case "detect_upload_speed_done": {
                onUploadDone(intent);
                break;
            }
            case "detect_speed_stop": {
                cancelSpeedTest();
                break;
            }
        }
    }

    /**
     * Logs the no-network alert event with "TabMain" as its page.
     */
    @Override
    protected void logEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Page", "TabMain");
        AppUtil.logEvent("Test_Fail_NoNetAlert_Show", bundle);
    }
}
