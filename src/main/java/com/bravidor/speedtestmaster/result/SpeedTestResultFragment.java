/*
 * Shows one saved speed test record as a result page: download, upload and ping in the user's
 * chosen unit, estimated transfer times, IP addresses, a colour band and an animated bandwidth
 * bar, plus rating stars, retest, share, a game entry and a native ad. onCreateView inflates the
 * layout once and init reads the arguments and binds the views. onActivityCreated fills in the
 * data and binds SpeedTestService. When the service connects, a rank is taken from the record
 * (history) or from the service through uHandler, and it is passed to setColorLevel, which
 * schedules the bar animation. Each exit path goes through finish, which pops the back stack and
 * posts a notification.
 */
package com.bravidor.speedtestmaster.result;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.FeedbackActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseAdSwipeBackFragment;
import com.bravidor.speedtestmaster.base.UrlCtrlUtil;
import com.bravidor.speedtestmaster.base.back.FragmentBackHandler;
import com.bravidor.speedtestmaster.core.SpeedTestService;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.proxy.ProxyManager;
import com.bravidor.speedtestmaster.result.base.TestResultSource;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.unit.UnitKbps;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.swipe2finish.enhance.SwipeBackEnhanceLayout;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.ShareUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.FormatterFactory;
import com.bravidor.speedtestmaster.utils.IntentUtils;
import com.bravidor.speedtestmaster.ratedialog.RatingManager;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;
import com.bravidor.speedtestmaster.view.ScrollViewExt;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Result page fragment; as a FragmentBackHandler its onBackPressed consumes the back key and
 * closes the page through finish.
 */
public class SpeedTestResultFragment extends BaseAdSwipeBackFragment implements View.OnClickListener,
        FragmentBackHandler {
    /**
     * Handler message codes: the rank message is sent from onServiceConnected, and the bandwidth
     * message is sent from setColorLevel (and re-sent by itself while the bar has no width yet).
     */
    private static final int MESSAGE_SHOW_RANK_INFO = 1000;
    private static final int MESSAGE_SHOW_BANDWIDTH = 1001;
    private Context context;
    /**
     * Replaced in init from the "history" argument; HISTORY hides retest, survey and game views
     * and makes finish pass false.
     */
    private TestResultSource source = TestResultSource.HOME;
    private Record mRecord;
    private TextView title;
    private ImageView share;
    private TextView downloadTextView;
    private TextView uploadTextView;
    private TextView rankTextView;
    private TextView uploadPicTextView;
    private TextView downloadVideoTextView;
    private TextView pingTextView;
    private TextView curBandTextView;
    private ScrollViewExt scrollContainer;
    private int screenWidth;
    private TextView downloadUnit;
    private TextView uploadUnit;
    private TextView pingUnit;
    private LinearLayout bandwidthLayout;
    private FrameLayout adContainer;
    private LinearLayout gameDetail;
    private RelativeLayout gameEnterDetail;
    private TextView gameInfo;
    private TextView gameEnter;
    private ImageView star1Img;
    private ImageView star2Img;
    private ImageView star3Img;
    private ImageView star4Img;
    private ImageView star5Img;
    private LinearLayout rateLayout;
    /**
     * Weak reference to the inflated root; onCreateView inflates and initialises again only when
     * it is null or cleared, so later view creations reuse the same views and bound fields.
     */
    private WeakReference<View> containerView;
    private AlertDialog surveyDialog;
    private AlertDialog premiumDialog;
    /**
     * One-shot guard for setColorLevel, so a second service connection or rank message cannot
     * restyle the page or start a second bar animation.
     */
    private boolean isSetSpeedLevel = false;
    private SpeedTestService speedTestService;
    private ServiceConnection mServiceConnection;
    /**
     * The swipe layout that already got the listener in onResume, compared by identity so repeated
     * resumes do not add duplicate listeners.
     */
    private Object swipeListenerOwner;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, init and the ad request only happen the first time, or after the weak
        // reference was cleared.
        if (containerView == null || containerView.get() == null) {
            View superView = inflater.inflate(R.layout.fragment_speed_test_result, null);
            containerView = new WeakReference<>(superView);
            init();
            checkToShowAd();
        }

        // The cached root is wrapped by the base class so the page can be closed by swiping.
        return attachToSwipeBack(containerView.get());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The survey is only considered for fresh results, never when opened from history.
        if (!TestResultSource.HISTORY.equals(source)) {
            // 显示 SurveyMonkey 弹窗
            showSurveyMonkey();
        }
        updateData();
        // Posted so the check runs after updateData has set the game row's visibility; the show
        // event is logged only if the row ended up VISIBLE.
        if (gameEnterDetail != null) {
            gameEnterDetail.post(() -> {
                if (gameEnterDetail.getVisibility() == View.VISIBLE) {
                    AppUtil.logEvent("Page_Result_Game_Show");
                }
            });
        }
        connectService();

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            // A launch intent carrying "is_move_task_to_back" sends the whole task to the
            // background once the page is set up.
            if (intent != null && intent.getBooleanExtra("is_move_task_to_back", false)) {
                getActivity().moveTaskToBack(true);
            }
        }
    }

    private void init() {
        context = getContext();
        Bundle args = getArguments();
        // Without arguments there is no record, so the page closes at once; source is still HOME
        // here, so finish gets true.
        if (args == null) {
            finish(!TestResultSource.HISTORY.equals(source));
            return;
        }
        // The "history" argument holds the ordinal of a TestResultSource and defaults to 0.
        source = TestResultSource.fromOrdinal(args.getInt("history", 0));
        mRecord = args.getParcelable("record");
        initView();
        if (TestResultSource.HISTORY.equals(source)) {
            containerView.get().findViewById(R.id.testAgain).setVisibility(View.GONE);
            containerView.get().findViewById(R.id.testAgainDes).setVisibility(View.GONE);
            AppUtil.logEvent("Page_historydetail_show");
        } else {
            containerView.get().findViewById(R.id.testAgain).setOnClickListener(this);
            AppUtil.logEvent("Page_Result_Show");
        }
        title.setText(SpeedTestUtils.getResultTitle(mRecord));
    }

    /**
     * Each gate returns early: the online flag, the region check and the "survey not yet shown"
     * preference. Only results that pass all three increment the application's test counter.
     * Regular users see the dialog at once, others from the third counted result onwards.
     */
    private void showSurveyMonkey() {
        if (!OnlineConfig.getBoolean("is_survey_open")) {
            return;
        }

        if (!AppUtil.isBrazil()) {
            return;
        }

        if (!BaseSharedPreferencesUtil.isShowUserSurvey()) {
            return;
        }

        SpeedTestApplication.getInstance().increaseSpeedTestCount();

        if (BaseSharedPreferencesUtil.isRegularUser() || SpeedTestApplication.getInstance().getSpeedTestCount() >= 3) {
            showSurveyDialog();
        }
    }

    /**
     * The dialog is built now but shown 1500 ms later through uHandler; the preference marking it
     * as shown is written only when it actually appears, and onDestroy clears the pending
     * runnable.
     */
    private void showSurveyDialog() {
        if (getContext() != null && (surveyDialog == null || !surveyDialog.isShowing())) {
            surveyDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.user_survey)
                    .setMessage(R.string.user_survey_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> IntentUtils.INSTANCE.launchBrowser(getContext(), "https://pt.surveymonkey.com/r/RWKLYRH"))
                    .create();

            uHandler.postDelayed(() -> {
                surveyDialog.show();
                BaseSharedPreferencesUtil.setUserSurvey();
            }, 1500);
        }
    }

    private void connectService() {
        // A second call unbinds the previous connection before creating a new one, so only one
        // binding is held.
        if (mServiceConnection != null && getActivity() != null) {
            getActivity().unbindService(mServiceConnection);
        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder serviceImpl) {
                SpeedTestService.LocalBinder binder = (SpeedTestService.LocalBinder) serviceImpl;
                speedTestService = binder.getService();
                // History records reuse their stored rank; -1 means none was stored and the
                // service computes one from the download speed.
                if (TestResultSource.HISTORY.equals(source)) {
                    rankTextView.setVisibility(View.VISIBLE);
                    int rank = mRecord.getRank();
                    if (rank == -1) {
                        rank = speedTestService.getRankBySpeed(mRecord.getDownloadSpeed().longValue());
                    }
                    // The rank is divided by 10 and floored, e.g. 457 gives 45%. A rank still at
                    // -1 gives floor(-0.1) = -1, which shows "--" and makes setColorLevel fall
                    // back to the bandwidth value.
                    int rankPercent = (int) Math.floor(rank / 10F);
                    setColorLevel(rankPercent);
                    if (rankPercent == -1) {
                        rankTextView.setText("--");
                    } else {
                        rankTextView.setText(rankPercent + "%");
                    }
                } else {
                    // Fresh results refresh the fields, then ask uHandler to read the service's
                    // current rank, which needs speedTestService set just above.
                    updateData();
                    uHandler.sendEmptyMessage(MESSAGE_SHOW_RANK_INFO);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // getContext() is dereferenced here before the activity null check, so this must run while
        // the fragment is attached.
        Intent intent = new Intent(getContext().getApplicationContext(), SpeedTestService.class);
        if (getActivity() != null) {
            getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed, the service is unbound and all pending handler messages and
        // runnables are removed, so no delayed survey, star or bandwidth work touches views after
        // destruction.
        if (surveyDialog != null && surveyDialog.isShowing()) {
            surveyDialog.dismiss();
        }

        if (premiumDialog != null && premiumDialog.isShowing()) {
            premiumDialog.dismiss();
        }

        if (mServiceConnection != null && getActivity() != null) {
            getActivity().unbindService(mServiceConnection);
        }
        if (uHandler != null) {
            uHandler.removeCallbacksAndMessages(null);
        }

        onAdDestroy(getString(R.string.native_result_page_ad_unit_id));

        super.onDestroy();
    }

    /**
     * Any exception while requesting the ad is printed and dropped so view creation still
     * completes.
     */
    private void checkToShowAd() {
        try {
            AppUtil.logEvent("ad_can_show");
            showResultPageAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showResultPageAd() {
        adContainer.setVisibility(View.VISIBLE);
        onAdShow(getString(R.string.native_result_page_ad_unit_id), adContainer, R.layout.ad_native_view_result_page);
    }

    @SuppressLint("HandlerLeak")
    private final Handler uHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_RANK_INFO:
                    int rank = speedTestService.getCurrentRank();
                    if (rank != -1) {
                        rankTextView.setVisibility(View.VISIBLE);
                        // The rank is capped at 1000 before the divide, so 1200 shows 100% and 734
                        // shows 73%.
                        int rankPercent = (int) Math.floor(Math.min(rank, 1000) / 10F);
                        setColorLevel(rankPercent);
                        rankTextView.setText(rankPercent + "%");
                    } else {
                        // No rank: the text stays hidden and level -1 makes setColorLevel derive a
                        // level from the bandwidth number.
                        setColorLevel(-1);
                    }
                    break;
                case MESSAGE_SHOW_BANDWIDTH:
                    // msg.obj is the level from setColorLevel, capped at 100 because it drives the
                    // bar position.
                    int percent = Math.min((int) msg.obj, 100);
                    // A width of 0 means the bar label is not laid out yet; the same percent is
                    // re-posted every 500 ms until it is measured.
                    if (bandwidthLayout.getWidth() != 0) {
                        float maxProgress = percent / 100F;
                        // The travel distance is the percent share of the screen width minus six 8
                        // dp gaps and the label's width. For example, a 1080 px screen at density
                        // 3 with a 200 px label gives 1080 - 144 - 200 = 736 px, and 50% moves it
                        // 368 px.
                        float bandwidthTranslationX = maxProgress * (screenWidth - DensityUtil.dip2px(context,
                                8) * 6 - bandwidthLayout.getWidth());
                        // In right-to-left layouts the track background is turned 180 degrees and
                        // the label moves the opposite way.
                        if (getCurrentLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                            containerView.get().findViewById(R.id.vProgressBg).setRotation(180);
                            bandwidthTranslationX = -1 * bandwidthTranslationX;
                        }
                        String bandwidthText = FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(mRecord.getDownloadSpeed().intValue());
                        // The last character of the formatted text is cut off, and the rest is
                        // parsed as the number the label counts up to.
                        float showBandwidth = Float.parseFloat(bandwidthText.substring(0, bandwidthText.length() - 1));
                        // Above 50% the slide takes 1000 ms and the count 900 ms, otherwise 500 ms
                        // and 450 ms, so the number settles just before the label stops.
                        if (percent > 50) {
                            bandwidthLayout.animate().translationXBy(bandwidthTranslationX).setDuration(1000);
                            animateBandwidth(showBandwidth, 900);
                        } else {
                            bandwidthLayout.animate().translationXBy(bandwidthTranslationX).setDuration(500);
                            animateBandwidth(showBandwidth, 450);
                        }
                    } else {
                        Message retryMessage = Message.obtain();
                        retryMessage.what = MESSAGE_SHOW_BANDWIDTH;
                        retryMessage.obj = percent;
                        uHandler.sendMessageDelayed(retryMessage, 500);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The swipe layout can be the same object on every resume; the listener is only added when
        // the layout differs from the remembered one.
        if (swipeListenerOwner == getSwipeBackLayout()) {
            return;
        }
        swipeListenerOwner = getSwipeBackLayout();
        getSwipeBackLayout().addSwipeListener(new SwipeBackEnhanceLayout.OnSwipeListener() {
            @Override
            public void onDragStateChange(int state) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onDragScrolled(float scrollPercentage) {
            }

            @Override
            public void onFinish() {
                // A swipe-out closes the page without finish, so the same notification choice as
                // finish(true) is made here; history pages post nothing.
                if (!TestResultSource.HISTORY.equals(source)) {
                    AppUtil.logEvent("Page_Result_Back");
                    if ("B".equalsIgnoreCase(SpeedTestApplication.getInstance().getInterstitialADStrategy())) {
                        NotificationCenter.getInstance().postNotification(100003);
                    } else {
                        NotificationCenter.getInstance().postNotification(100002, true);
                    }
                }
            }
        });
    }

    /**
     * Binds every view field from the cached root and measures the screen width once for the bar
     * travel. It also wires the click listeners; the rate box is shown for fresh results only
     * until the user has rated.
     */
    private void initView() {
        title = containerView.get().findViewById(R.id.title);
        share = containerView.get().findViewById(R.id.share);
        downloadTextView = containerView.get().findViewById(R.id.downloadDetail);
        uploadTextView = containerView.get().findViewById(R.id.uploadDetail);
        pingTextView = containerView.get().findViewById(R.id.pingDetail);
        curBandTextView = containerView.get().findViewById(R.id.bandwidthDetail);
        rankTextView = containerView.get().findViewById(R.id.rankInfo);
        uploadPicTextView = containerView.get().findViewById(R.id.picInfo);
        downloadVideoTextView = containerView.get().findViewById(R.id.videoInfo);
        screenWidth = DensityUtil.getExactScreenWidth(getActivity());
        downloadUnit = containerView.get().findViewById(R.id.download);
        uploadUnit = containerView.get().findViewById(R.id.uploadUnit);
        pingUnit = containerView.get().findViewById(R.id.pingUnit);
        bandwidthLayout = containerView.get().findViewById(R.id.bandwidthDetailLayout);
        adContainer = containerView.get().findViewById(R.id.adContainer);
        gameDetail = containerView.get().findViewById(R.id.game_detail);
        gameEnterDetail = containerView.get().findViewById(R.id.game_enter_detail);
        gameInfo = containerView.get().findViewById(R.id.game_info);
        gameEnter = containerView.get().findViewById(R.id.game_enter);
        star1Img = containerView.get().findViewById(R.id.star1Img);
        star2Img = containerView.get().findViewById(R.id.star2Img);
        star3Img = containerView.get().findViewById(R.id.star3Img);
        star4Img = containerView.get().findViewById(R.id.star4Img);
        star5Img = containerView.get().findViewById(R.id.star5Img);
        star1Img.setOnClickListener(this);
        star2Img.setOnClickListener(this);
        star3Img.setOnClickListener(this);
        star4Img.setOnClickListener(this);
        star5Img.setOnClickListener(this);
        share.setOnClickListener(this);
        gameEnter.setOnClickListener(this);
        containerView.get().findViewById(R.id.back).setOnClickListener(this);
        rateLayout = containerView.get().findViewById(R.id.rateLayout);
        if (!TestResultSource.HISTORY.equals(source)) {
            if (!RatingManager.getInstance().hasRated()) {
                containerView.get().findViewById(R.id.rateContainer).setVisibility(View.VISIBLE);
            } else {
                containerView.get().findViewById(R.id.rateContainer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills every value field from mRecord. It can run twice for fresh results, once from
     * onActivityCreated and again on service connection, and each run sets the same texts again.
     */
    private void updateData() {
        long downloadSpeed = mRecord.getDownloadSpeed();

        SettingContext settingContext = new SettingContext(context);

        SpeedFormatter formatter = settingContext.getUnitState().getSpeedFormatter();

        // The formatter returns a map whose "data" entry is the number text and whose "unit" entry
        // is the unit text.
        Map<String, String> speedMap = formatter.formatTrafficForMap(mRecord.getDownloadSpeed().intValue());

        // In Mbps, a small speed can round to "0.0". It is then re-formatted in Kbps, and
        // if even that gives "0", "1" is shown, so a nonzero test never reads as zero.
        if (TextUtils.equals(speedMap.get("data"), "0.0") && settingContext.getUnitState().getState() == UnitState.UNIT_STATE_MBPS) {

            SpeedFormatter kbpsFormatter = new UnitKbps().getSpeedFormatter();

            speedMap = kbpsFormatter.formatTrafficForMap(mRecord.getDownloadSpeed().intValue());

            if (TextUtils.equals(speedMap.get("data"), "0")) {
                speedMap.put("data", "1");
            }
        }

        downloadTextView.setText(speedMap.get("data"));
        downloadUnit.setText(speedMap.get("unit"));


        long uploadSpeed = mRecord.getUploadSpeed();
        Map<String, String> uploadSpeedMap = formatter.formatTrafficForMap(mRecord.getUploadSpeed().intValue());
        // Zero or negative upload means no upload value, shown as a dash pair with an empty unit.
        if (mRecord.getUploadSpeed().intValue() <= 0) {
            uploadTextView.setText("— —");
            uploadUnit.setText("");
        } else {
            uploadTextView.setText(uploadSpeedMap.get("data"));
            uploadUnit.setText(uploadSpeedMap.get("unit"));
        }
        if (mRecord.getLatency().intValue() <= 0) {
            pingTextView.setText("— —");
            pingUnit.setText("");
        } else {
            pingTextView.setText(String.valueOf(mRecord.getLatency()));
            pingUnit.setText("ms");
        }
        // This formatted text is only shown until setColorLevel resets the label to "0" and
        // animates it.
        String bandwidthFormat = FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(mRecord
                .getDownloadSpeed().intValue());

        curBandTextView.setText(bandwidthFormat);

        // US locale keeps '.' as the decimal separator; "#0.0" gives one decimal place.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

        decimalFormat.applyPattern("#0.0");
        float time;
        // Download speeds under 1024 get a fixed "10h"; otherwise the 20 MB estimate is used,
        // capped at "2h". For example, 2097152 gives 10 s, shown as "10.0s", and 102400 gives
        // 204.8 s, shown as "3min".
        if (downloadSpeed < 1024) {
            downloadVideoTextView.setText("10h");
        } else {
            if (downloadSpeed <= 0) {
                time = 15 * 3600 * 1000 / 250F;

            } else {
                // seconds to download 20 MB
                time = 20 * 1024 * 1024 / (float) downloadSpeed;
            }
            if (time > 3600) {
                downloadVideoTextView.setText("2h");
            } else if (time > 60) {
                downloadVideoTextView.setText((int) (time / 60F) + "min");
            } else {
                downloadVideoTextView.setText(decimalFormat.format(time) + "s");
            }

        }

        // Upload uses a 1 MB estimate: a dash when missing, a fixed "5h" under 1024, and "1h"
        // above an hour. For example, 65536 gives 16 s, shown as "16.0s".
        if (uploadSpeed <= 0) {
            uploadPicTextView.setText("— —");
        } else if (uploadSpeed < 1024) {
            uploadPicTextView.setText("5h");
        } else {
            if (uploadSpeed <= 0) {
                time = 15 * 3600 * 1000 / 250F;
            } else {
                // seconds to upload 1 MB
                time = 1024 * 1024 / (float) uploadSpeed;
            }

            if (time > 3600) {
                uploadPicTextView.setText("1h");
            } else if (time > 60) {
                uploadPicTextView.setText((int) (time / 60F) + "min");
            } else {
                uploadPicTextView.setText(decimalFormat.format(time) + "s");
            }
        }

        String internalIp = mRecord.getInternalIp();
        TextView internalIpView = containerView.get().findViewById(R.id.internalIpDetail);
        // Empty or "unknown" addresses are hidden with INVISIBLE, which keeps their space in the
        // layout.
        if (TextUtils.isEmpty(internalIp) || internalIp.equals("unknown")) {
            internalIpView.setVisibility(View.INVISIBLE);
        } else {
            internalIpView.setText(internalIp);
        }
        String externalIp = mRecord.getExternalIp();
        TextView externalIpView = containerView.get().findViewById(R.id.externalIpDetail);
        if (TextUtils.isEmpty(externalIp) || externalIp.equals("unknown")) {
            externalIpView.setVisibility(View.INVISIBLE);
        } else {
            externalIpView.setText(externalIp);
        }

        scrollContainer = containerView.get().findViewById(R.id.scrollViewContainer);
        // The listener logs the bottom-reached event once and then removes itself; diff is 0 when
        // the last child's bottom meets the visible bottom edge.
        scrollContainer.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewExt scrollView, int x,
                                        int y, int oldx, int oldy) {
                // We take the last son in the scrollview
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY());

                if (diff == 0) {
                    AppUtil.logEvent("Page_Result_slide_bottom");
                    scrollView.setScrollViewListener(null);
                }
                // if diff is zero, then the bottom has been reached
            }
        });

        if (!TestResultSource.HISTORY.equals(source)) {
            gameDetail.setVisibility(View.VISIBLE);
            // The threshold comes from online config and defaults to 0. Only a non-negative
            // latency at or below it shows the game entry; e.g. with a threshold of 100, a latency
            // of 45 qualifies, and with the default only 0 does.
            int gameLatencyThreshold = OnlineConfig.getInt("Android_game_latency_threshold", 0);
            if (!(mRecord.getLatency().intValue() < 0) && mRecord.getLatency().intValue() <= gameLatencyThreshold) {
                gameEnterDetail.setVisibility(View.VISIBLE);
                gameInfo.setText(R.string.able_to_play_game_description);
            } else {
                gameInfo.setText(R.string.unable_to_play_game_description);
                gameEnterDetail.setVisibility(View.GONE);
            }
        } else {
            gameDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the result values and the bar by a 0–100 level and then schedules the bar animation;
     * it runs once per fragment because of isSetSpeedLevel.
     */
    private void setColorLevel(int level) {
        if (isSetSpeedLevel) {
            return;
        }
        isSetSpeedLevel = true;
        // With no usable rank (-1 or 0), a level is derived from the bandwidth number. Values
        // under 20 are doubled, under 40 multiplied by 1.5, otherwise by 1.3, and 100 or more
        // becomes 98. For example, 30 gives 45 and 80 gives 104, which becomes 98.
        if (level == -1 || level == 0) {
            String bandwidthText = FormatterFactory.getInstance().createFormatterByType(3).formatSpeed(mRecord.getDownloadSpeed().intValue());
            int bandwidth = (int) SpeedTestUtils.parseFloat(bandwidthText.substring(0, bandwidthText.length() - 1));
            int temp;
            if (bandwidth < 20) {
                temp = bandwidth * 2;
            } else if (bandwidth < 40) {
                temp = (int) (bandwidth * 1.5F);
            } else {
                temp = (int) (bandwidth * 1.3F);
            }
            if (temp >= 100) {
                level = 98;
            } else {
                level = temp;
            }
        }

        int color;
        // Bands: under 19 red, 19–33 red-orange, 34–49 orange-yellow, 50–64 yellow, 65–83 light
        // green, 84 and above green.
        if (level < 19) {
            color = getResources().getColor(R.color.result_text_red);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_red);
        } else if (level >= 19 && level < 34) {
            color = getResources().getColor(R.color.result_text_red_orange);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_red_orange);
        } else if (level >= 34 && level < 50) {
            color = getResources().getColor(R.color.result_text_orange_yellow);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_orange_yellow);
        } else if (level >= 50 && level < 65) {
            color = getResources().getColor(R.color.result_text_yellow);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_yellow);
        } else if (level >= 65 && level < 84) {
            color = getResources().getColor(R.color.result_text_shallow_green);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_shallow_green);
        } else {
            color = getResources().getColor(R.color.result_text_green);
            bandwidthLayout.setBackgroundResource(R.drawable.bg_speed_green);
        }

        // The label starts from "0" so the count-up animation has a visible starting point.
        curBandTextView.setText("0");

        downloadTextView.setTextColor(color);
        downloadUnit.setTextColor(color);
        // Ping keeps its default colour when no value is shown.
        if (!TextUtils.equals(pingTextView.getText(), "— —")) {
            pingTextView.setTextColor(color);
            pingUnit.setTextColor(color);
        }
        uploadTextView.setTextColor(color);
        uploadUnit.setTextColor(color);

        // The bar animation is delayed 500 ms, and the bandwidth handler retries until the bar has
        // been laid out.
        Message msg = Message.obtain();
        msg.what = MESSAGE_SHOW_BANDWIDTH;
        msg.obj = level;
        uHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public boolean onBackPressed() {
        finish(!TestResultSource.HISTORY.equals(source));
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (!TestResultSource.HISTORY.equals(source)) {
                    AppUtil.logEvent("Page_Result_Back");
                }
                finish(!TestResultSource.HISTORY.equals(source));
                break;
            case R.id.testAgain:
                AppUtil.logEvent("Page_Result_Click_Retest");
                // The retest action depends on the user category. VIP closes the page and posts an
                // extra notification. GENERAL non-regular users get the premium dialog once, with
                // the preference written before it is shown, and otherwise retest. CLASSIC retests
                // directly.
                ProxyManager.getInstance().proxyUser(category -> {
                    switch (category) {
                        case VIP:
                            finish(!TestResultSource.HISTORY.equals(source));
                            NotificationCenter.getInstance().postNotification(100004);
                            break;
                        case GENERAL:
                            if (!BaseSharedPreferencesUtil.isRegularUser() && BaseSharedPreferencesUtil.isShowResultPremiumDialog()) {
                                BaseSharedPreferencesUtil.setResultPremiumDialog();
                                showPremiumDialog();
                            } else {
                                onTestAgain();
                            }
                            break;
                        case CLASSIC:
                            onTestAgain();
                            break;
                        default:
                            break;
                    }
                });
                break;
            case R.id.share:
                ShareUtil.share(getActivity());
                break;
            case R.id.star1Img:
            case R.id.star2Img:
            case R.id.star3Img:
            case R.id.star4Img:
            case R.id.star5Img:
                starClick(v);
                // The rate red-dot flag is cleared, and the rate box is hidden after 1 s so the
                // chosen stars are briefly visible.
                SharedPreferenceUtil.saveBooleanParam(context, "show_rate_red_dot", false);
                uHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        containerView.get().findViewById(R.id.rateContainer).setVisibility(View.GONE);
                    }
                }, 1000);
                break;
            case R.id.game_enter:
                AppUtil.logEvent("Page_Result_Game_Click");
                IntentUtils.INSTANCE.launchBrowser(SpeedTestApplication.getInstance(), "http://allconnected-game.portals.famobi.com./");
                break;
        }
    }

    /**
     * Only one premium dialog at a time; OK opens the premium screen and leaves this page open,
     * while Cancel continues with the retest.
     */
    private void showPremiumDialog() {
        if (getContext() != null && (premiumDialog == null || !premiumDialog.isShowing())) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_result_premium_upgrade_dialog, null);
            premiumDialog = new AlertDialog.Builder(getContext())
                    .setView(view)
                    .setTitle(R.string.go_premium)
                    .setPositiveButton(R.string.ok, (dialog, which) -> PremiumActivity.start(getContext(), PremiumSource.RESULT_DIALOG.getValue()))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> onTestAgain())
                    .show();
        }
    }

    /**
     * Closes like the back path, and under strategy "B" also posts the notification the VIP retest
     * path uses.
     */
    private void onTestAgain() {
        finish(!TestResultSource.HISTORY.equals(source));
        if ("B".equalsIgnoreCase(SpeedTestApplication.getInstance().getInterstitialADStrategy())) {
            NotificationCenter.getInstance().postNotification(100004);
        }
    }

    private void starClick(View v) {
        // The star's index among rateLayout's children, from 0, decides how many stars light up;
        // this relies on the five stars being direct children in order.
        int selected = rateLayout.indexOfChild(v);
        if (selected == 0) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_unselected);
            star3Img.setImageResource(R.mipmap.ic_star_unselected);
            star4Img.setImageResource(R.mipmap.ic_star_unselected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (selected == 1) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_unselected);
            star4Img.setImageResource(R.mipmap.ic_star_unselected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (selected == 2) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_selected);
            star4Img.setImageResource(R.mipmap.ic_star_unselected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (selected == 3) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_selected);
            star4Img.setImageResource(R.mipmap.ic_star_selected);
            star5Img.setImageResource(R.mipmap.ic_star_unselected);
        } else if (selected == 4) {
            star1Img.setImageResource(R.mipmap.ic_star_selected);
            star2Img.setImageResource(R.mipmap.ic_star_selected);
            star3Img.setImageResource(R.mipmap.ic_star_selected);
            star4Img.setImageResource(R.mipmap.ic_star_selected);
            star5Img.setImageResource(R.mipmap.ic_star_selected);
        }
        selected += 1;
        String rate_policy_config = OnlineConfig.getString("rate_policy_config");
        // The star count is compared with the configured star filter capped at 5. For example,
        // with a filter of 4, three stars mark the app as rated and open feedback, while four or
        // five go to rateUs.
        if (selected < Math.min(SpeedTestApplication.getInstance().getRatePolicy(rate_policy_config).getRateStarFilter(), 5)) {
            SharedPreferenceUtil.saveBooleanParam(getContext(), "has_rated", true);
            Intent i = new Intent(getContext(), FeedbackActivity.class);
            startActivity(i);
        } else {
            SpeedTestUtils.rateUs(getActivity());
        }
    }

    private void gotoAppMarket(Uri marketUri, Uri webUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Counts the label up in tenths of the target: the tick interval is the duration / 10 and the
     * step is the value / 10. For example, 45.0 over 900 ms shows 4.5, 9.0, … every 90 ms.
     * onFinish always writes the exact value, whatever number of ticks ran.
     */
    private void animateBandwidth(float bandwidth, int animationDuration) {
        try {
            int countDownInterval = animationDuration / 10;
            float step = bandwidth / 10;
            new CountDownTimer(animationDuration, countDownInterval) {
                int count = 1;
                float lastTime = 0;
                @Override
                public void onTick(long millisUntilFinished) {
                    String b = String.format(Locale.US, "%.1f", lastTime + step * count);
                    curBandTextView.setText(b);
                    count++;
                }

                @Override
                public void onFinish() {
                    curBandTextView.setText(String.valueOf(bandwidth));
                }
            }.start();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the direction from the share row; API levels before 17 have no layout direction and
     * are treated as left-to-right.
     */
    private int getCurrentLayoutDirection() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return containerView.get().findViewById(R.id.shareLayout).getLayoutDirection();
        } else {
            return View.LAYOUT_DIRECTION_LTR;
        }
    }

    /**
     * Pops the back stack only while the fragment is added, printing any failure. It then always
     * posts a notification: 100003 under strategy "B", otherwise 100002 with fetchResult, which
     * every caller sets to false only for history pages.
     */
    private void finish(boolean fetchResult) {
        if (getFragmentManager() != null) {
            if (isAdded()) {
                try {
                    getFragmentManager().popBackStackImmediate();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        if ("B".equalsIgnoreCase(SpeedTestApplication.getInstance().getInterstitialADStrategy())) {
            NotificationCenter.getInstance().postNotification(100003);
        } else {
            NotificationCenter.getInstance().postNotification(100002, fetchResult);
        }
    }

}
