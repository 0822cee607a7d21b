/*
 * Builds the settings screen once and reuses its view, sending taps on the share, about, premium
 * and language rows through one click handler. Picking a speed unit tab saves that unit, relabels
 * the scale tabs with its scale options and selects its default scale. Two switches start or stop
 * the speed and traffic monitor services and save their state in preferences. Turning either one
 * on needs notifications, and the traffic switch also needs usage access, which is requested
 * through a dialog handled by TrafficPermissionListener. On each resume, the saved switch flags,
 * the premium entry and, for users who are not VIP or CLASSIC, the rotating house ad observer are
 * applied again.
 */
package com.bravidor.speedtestmaster.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.synerix.android.purchase.data.EntitlementsBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.tabs.TabLayout;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.AboutActivity;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.ad.family.AdRefreshTimer;
import com.bravidor.speedtestmaster.ad.family.FamilyAdConfig;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.Navigator;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.base.UrlCtrlUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.base.unit.UnitKbps;
import com.bravidor.speedtestmaster.base.unit.UnitMBs;
import com.bravidor.speedtestmaster.base.unit.UnitMbps;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.bean.FamilyAdBean;
import com.bravidor.speedtestmaster.language.LanguageActivity;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.category.CategoryResolver;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.AppOpsService;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.FormatterUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.ShareUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleManager;
import com.bravidor.speedtestmaster.view.dialscale.strategy.ScaleStrategy;

import app.purchase.PurchaseManager;
import purchase.dialog.PurchaseWarningDialog;

import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    private Context context;
    private View rootView;
    private RelativeLayout adContainer;
    private ImageView adIcon;
    private FamilyAdBean currentAd;
    private TextView adName;
    private TabLayout unitTabs;
    private TabLayout scaleTabs;
    private Switch speedMonitorSwitch;
    /**
     * Package-private so TrafficPermissionListener can uncheck it when permission is refused or
     * fails.
     */
    Switch trafficMonitorSwitch;
    private TextView speedMonitorStatus;
    private TextView trafficMonitorStatus;
    private RelativeLayout premiumEntry;
    private TextView premiumText;
    /**
     * Package-private so TrafficPermissionListener can ask it for usage access.
     */
    AppOpsService appOpsService = new AppOpsService();
    /**
     * Set when the speed switch is turned on while notifications are off; onStart turns the switch
     * back on once notifications are enabled.
     */
    private boolean pendingNotificationEnable;
    private ImageView shareRedDot;
    private AlertDialog permissionDialog;
    /**
     * The view lifecycle owner already observing ad updates, so the repeated calls from onResume
     * add only one observer per view lifecycle.
     */
    private LifecycleOwner adObserverOwner;

    /**
     * Called from refreshMonitorState on every resume for users who are not VIP or CLASSIC.
     * Returns early if this view lifecycle is already registered. Otherwise it starts the refresh
     * timer and observes the update flag.
     */
    private void observeAdUpdates() {
        LifecycleOwner owner = getViewLifecycleOwner();
        if (owner == adObserverOwner) {
            return;
        }
        adObserverOwner = owner;
        LogUtil.d(TAG, "========>addObserver");
        AdRefreshTimer.getInstance().start();
        // Only a Boolean true reloads the ad; any other value is ignored.
        UIRepository.INSTANCE.getUpdateAppAd().observe(owner, o -> {
            if (o instanceof Boolean) {
                boolean isUpdated = (boolean) o;
                if (isUpdated) {
                    loadFamilyAd();
                }
            }
        });
    }

    /**
     * Checks grace-period entitlements first and falls back to account-hold ones. If either list
     * has an entry, a warning dialog for the first one is shown instead of the purchase screen.
     * For example, if the grace list is empty and the hold list has one entry, that entry's dialog
     * opens.
     */
    private void showPremium() {
        List<EntitlementsBean> data = PurchaseManager.INSTANCE.getSubscriptionRepository().getGracePeriodEntitlements();
        if (CollectionUtils.isEmpty(data)) {
            data = PurchaseManager.INSTANCE.getSubscriptionRepository().getAccountHoldEntitlements();
        }
        if (!CollectionUtils.isEmpty(data)) {
            new PurchaseWarningDialog(context, data.get(0)).show();
        } else {
            PremiumActivity.start(getContext(), PremiumSource.SETTING.getValue());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, after initViews has restored the saved switch states, so
        // restoring on creation does not start the services again.
        speedMonitorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (getContext() == null) {
                return;
            }
            if (isChecked) {
                AppUtil.logEvent("Page_settings_speed_open");
                if (UrlCtrlUtil.checkNotificationsEnabled(getContext())) {
                    speedMonitorStatus.setVisibility(View.VISIBLE);
                    UrlCtrlUtil.startSpeedMonitorService(getContext());
                    BaseSharedPreferencesUtil.putBoolean("speed_monitor_enable", true);
                } else {
                    pendingNotificationEnable = true;
                    // Unchecking here runs this listener again with false, which hides the status,
                    // saves false and stops the service, before the user is sent to the
                    // notification settings.
                    speedMonitorSwitch.setChecked(false);
                    Navigator.navigateNotificationSettings(context);
                }

            } else {
                AppUtil.logEvent("Page_settings_speed_close");
                speedMonitorStatus.setVisibility(View.GONE);
                BaseSharedPreferencesUtil.putBoolean("speed_monitor_enable", false);
                UrlCtrlUtil.stopSpeedMonitorService(getContext());
            }
        });
        trafficMonitorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (getContext() == null) {
                return;
            }
            if (isChecked) {
                AppUtil.logEvent("Page_settings_data_open");
                if (UrlCtrlUtil.checkNotificationsEnabled(getContext())) {
                    if (appOpsService.hasUsageAccess(getContext())) {
                        startTrafficMonitor();
                    } else {
                        // Without usage access, the dialog's callback either starts the monitor or
                        // unchecks the switch.
                        showPermissionDialog(new TrafficPermissionListener(this));
                    }
                } else {
                    // No pending flag is set here, so the traffic switch stays off when the user
                    // comes back from the notification settings.
                    trafficMonitorSwitch.setChecked(false);
                    Navigator.navigateNotificationSettings(context);
                }
            } else {
                trafficMonitorStatus.setVisibility(View.GONE);
                BaseSharedPreferencesUtil.putBoolean("traffic_monitor_enable", false);
                AppUtil.logEvent("Page_settings_data_close");
                UrlCtrlUtil.stopTrafficMonitorService(getContext());
            }
        });
    }

    /**
     * Shared by the direct path in the switch listener and by TrafficPermissionListener's success
     * callback.
     */
    final void startTrafficMonitor() {
        trafficMonitorStatus.setVisibility(View.VISIBLE);
        UrlCtrlUtil.startTrafficMonitorService(getContext());
        BaseSharedPreferencesUtil.putBoolean("traffic_monitor_enable", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first ad. Later reloads come from the update observer or from a tap on the ad.
        loadFamilyAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pending flag stays set until notifications are actually enabled, so a later onStart
        // can still apply it. Checking the switch runs its listener, which starts the service and
        // saves the flag.
        if (UrlCtrlUtil.checkNotificationsEnabled(getContext()) && pendingNotificationEnable) {
            speedMonitorSwitch.setChecked(true);
            pendingNotificationEnable = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // A reused view only refreshes the red dot; initViews is not run again, so the tab and
        // click listeners are registered once.
        if (rootView != null && context != null) {
            updateShareRedDot();
            return rootView;
        }
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_setting, null);
        initViews();
        AppUtil.logEvent("Page_settings_show");
        return rootView;
    }

    /**
     * Selects the tab whose text matches the saved unit's name and loads its scale labels with
     * fromInit true, so the saved scale is kept. The selection listener is added afterwards, so
     * this first selection saves nothing.
     */
    private void setupUnitTabs() {
        UnitState unit = UnitStateFactory.getUnitState();
        for (int i = 0; i < unitTabs.getTabCount(); i++) {
            TabLayout.Tab tab = unitTabs.getTabAt(i);
            if (tab != null && TextUtils.equals(tab.getText(), unit.getUnitName(getContext()))) {
                tab.select();
                updateScaleTabs(unit.getState(), true);
                break;
            }
        }

        unitTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each position saves its unit and resets the scale tabs to that unit's default.
                // For example, position 1 saves MB/s and relabels the scales. Positions above 2 do
                // nothing.
                UnitState unit = null;
                switch (tab.getPosition()) {
                    case 0:
                        unit = new UnitMbps();
                        unit.saveState();
                        updateScaleTabs(unit.getState(), false);
                        break;
                    case 1:
                        unit = new UnitMBs();
                        unit.saveState();
                        updateScaleTabs(unit.getState(), false);
                        break;
                    case 2:
                        unit = new UnitKbps();
                        unit.saveState();
                        updateScaleTabs(unit.getState(), false);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Set up after setupUnitTabs, so the scale selection made during init does not reach this
     * listener.
     */
    private void setupScaleTabs() {
        scaleTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //用户点击单位图表的标记
                AppUtil.logEvent("Page_settings_scale");
                // The tab position indexes the current unit's scale options, so it must be within
                // that list's size. Selections made in code by updateScaleTabs also land here and
                // log the event.
                int position = tab.getPosition();
                int unitState = UnitStateFactory.getUnitState().getState();
                ScaleStrategy scaleStrategy = ScaleManager.getInstance().getStrategy(unitState);
                List<Integer> scaleValues = scaleStrategy.getScaleOptions();
                int scale = scaleValues.get(position);
                ScaleManager.getInstance().setSelectedScale(scale);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_share:
                AppUtil.logEvent("Page_settings_share_click");
                // Tapping share clears the red dot in the red_dot_file preferences. The
                // MainActivity badge at index 3 is cleared only when the flag read through the
                // overload without a file name is also false.
                if (shareRedDot.getVisibility() == View.VISIBLE) {
                    shareRedDot.setVisibility(View.INVISIBLE);
                    SharedPreferenceUtil.saveBooleanParam("red_dot_file", context, "show_share_red_dot", false);
                    if (getActivity() instanceof MainActivity) {
                        if (!SharedPreferenceUtil.getBooleanParam(getActivity(), "show_share_red_dot", false)) {
                            ((MainActivity) getActivity()).clearRedDot(3, "show_share_red_dot", false);
                        }
                    }
                }
                if (getActivity() != null) {
                    ShareUtil.share(getActivity());
                }
                break;
            case R.id.layout_setting_about:
                Intent intent = new Intent(context, AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.donot_anim);
                }
                break;
            case R.id.rl_setting_premium:
                showPremium();
                break;
            case R.id.layout_setting_language:
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    // The language screen cannot be opened while a speed test runs; a toast is
                    // shown and the click ends here.
                    if (activity.isSpeedTestRunning()) {
                        Toast.makeText(activity, R.string.speed_test_is_running, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent languageIntent = new Intent(getContext(), LanguageActivity.class);
                startActivity(languageIntent);
                break;
        }
    }

    private void initViews() {
        unitTabs = rootView.findViewById(R.id.tab_unit_setting);
        scaleTabs = rootView.findViewById(R.id.tab_larger_setting);
        RelativeLayout shareLayout = rootView.findViewById(R.id.rl_setting_share);
        FrameLayout aboutLayout = rootView.findViewById(R.id.layout_setting_about);
        premiumEntry = rootView.findViewById(R.id.rl_setting_premium);
        premiumText = rootView.findViewById(R.id.tv_premium);
        FrameLayout languageLayout = rootView.findViewById(R.id.layout_setting_language);
        shareRedDot = rootView.findViewById(R.id.iv_red_dot_3);
        speedMonitorStatus = rootView.findViewById(R.id.tv_speed_status);
        speedMonitorSwitch = rootView.findViewById(R.id.switch_speed_monitor);
        trafficMonitorStatus = rootView.findViewById(R.id.tv_traffic_status);
        trafficMonitorSwitch = rootView.findViewById(R.id.switch_traffic_monitor);
        adContainer = rootView.findViewById(R.id.layout_setting_ad);
        adIcon = rootView.findViewById(R.id.iv_setting_ad_icon);
        adName = rootView.findViewById(R.id.tv_setting_ad_name);
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        premiumEntry.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        // Domestic builds never show the premium entry; updatePremiumEntry also returns early for
        // them.
        if (ChannelUtil.isDomestic()) {
            premiumEntry.setVisibility(View.GONE);
        }
        setupUnitTabs();
        setupScaleTabs();
        // Runs while no switch listener is attached yet, so the checked states restored in
        // refreshMonitorState do not restart the services.
        updateShareRedDot();
        refreshMonitorState();

        // Before Android 6.0 the traffic monitor row and its premium badge are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rootView.findViewById(R.id.ll_traffic_monitor).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_premium_traffic_monitor).setVisibility(View.GONE);
        }

    }

    /**
     * Skipped on domestic builds or when Glide cannot load for the current context. The same check
     * is made again inside the category callback, since the context may have changed by the time
     * it runs.
     */
    private void loadFamilyAd() {
        if (ChannelUtil.isDomestic()) {
            return;
        }
        if (!AppUtil.isGlideLoadable(getContext())) {
            return;
        }

        CategoryResolver.getInstance().dispatchCategory(category -> {
            if (category == UserCategory.VIP || !AppUtil.isGlideLoadable(getContext())) {
                adContainer.setVisibility(View.GONE);
            } else {
                // Passing the current ad lets the config pick the next one. A null result leaves
                // the container as it was.
                FamilyAdBean ad = FamilyAdConfig.getInstance().getNextAd(currentAd);
                if (ad != null) {
                    AppUtil.logEvent("Setting_TrafficAd_Show");
                    currentAd = ad;
                    adContainer.setVisibility(View.VISIBLE);
                    // An empty icon or name keeps whatever the view already shows.
                    if (!TextUtils.isEmpty(ad.getIcon())) {
                        Glide.with(adIcon).load(ad.getIcon())
                                .transform(new RoundedCorners(DensityUtil.dip2px(getContext(), 8f)))
                                .into(adIcon);
                    }
                    if (!TextUtils.isEmpty(ad.getName())) {
                        adName.setText(ad.getName());
                    }

                    // A tap opens the ad's market link and then loads the next ad, so the shown ad
                    // rotates.
                    adContainer.setOnClickListener(v -> {
                        AppUtil.logEvent("Setting_TrafficAd_Click");
                        SpeedTestUtils.navigateAppMarket(getActivity(), ad.getUrl());
                        currentAd = ad;
                        loadFamilyAd();
                    });
                }

            }
        });


    }

    /**
     * Only ever shows the dot; hiding it is done in onClick when share is tapped.
     */
    private void updateShareRedDot() {
        boolean show = SharedPreferenceUtil.getBooleanParam("red_dot_file", context, "show_share_red_dot", false);
        if (show) {
            shareRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Relabels one tab per scale option. When fromInit is true and the saved scale is in the list,
     * that tab is selected. Otherwise the unit's default scale is selected and saved. For example,
     * switching the unit always moves to the default, and an init whose saved scale is not in the
     * new list falls back to the default too.
     */
    private void updateScaleTabs(int unitState, boolean fromInit) {
        ScaleStrategy strategy = ScaleManager.getInstance().getStrategy(unitState);
        List<Integer> scales = strategy.getScaleOptions();
        for (int i = 0; i < scales.size(); i++) {
            TabLayout.Tab tab = scaleTabs.getTabAt(i);
            if (tab != null) {
                tab.setText(FormatterUtils.formatInt(scales.get(i)));
            }
        }
        int scale = ScaleManager.getInstance().getSelectedScale();
        if (fromInit && scales.contains(scale)) {
            int index = scales.indexOf(scale);
            if (index >= 0) {
                scaleTabs.selectTab(scaleTabs.getTabAt(index));
            }
        } else {
            //tab跟着单位发生变化
            int selectedScale = strategy.getDefaultScale();
            int index = scales.indexOf(selectedScale);
            if (index >= 0) {
                scaleTabs.selectTab(scaleTabs.getTabAt(index));
                ScaleManager.getInstance().setSelectedScale(selectedScale);
            }
        }
    }

    /**
     * Does nothing without a context or while the dialog is already showing, so repeated switch
     * toggles don't stack dialogs.
     */
    private void showPermissionDialog(PermissionCallback listener) {
        if (getContext() == null) {
            return;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        View dialogView = View.inflate(getContext(), R.layout.dialog_traffic_permission, null);
        // The dialog cannot be cancelled, so one of these two buttons ends it. Each one dismisses
        // first and then calls the callback.
        dialogView.findViewById(R.id.btn_settings).setOnClickListener(v -> {
            permissionDialog.dismiss();
            listener.onConfirm();
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            permissionDialog.dismiss();
            listener.onCancel();
        });
        permissionDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .setCancelable(false)
                .show();

    }

    /**
     * An entitlement in grace period or account hold always shows the entry with the warning text.
     * Otherwise isClassic true hides the entry, and false shows it with the premium label. Both
     * calls in refreshMonitorState pass true.
     */
    private void updatePremiumEntry(boolean isClassic) {
        if (ChannelUtil.isDomestic()) {
            return;
        }
        List<EntitlementsBean> data = PurchaseManager.INSTANCE
                .getSubscriptionRepository()
                .getGracePeriodEntitlements();
        if (CollectionUtils.isEmpty(data)) {
            data = PurchaseManager.INSTANCE
                    .getSubscriptionRepository()
                    .getAccountHoldEntitlements();
        }
        if (!CollectionUtils.isEmpty(data)) {
            premiumEntry.setVisibility(View.VISIBLE);
            premiumText.setText(R.string.n_100026);
        } else {
            if (isClassic) {
                premiumEntry.setVisibility(View.GONE);
            } else {
                premiumText.setText(R.string.premium);
                premiumEntry.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs from initViews and on every resume. VIP and CLASSIC users get no ad observer. Saved
     * flags only turn switches on and never off. After onViewCreated, checking a switch that was
     * off runs its listener, while checking one that is already on does not.
     */
    private void refreshMonitorState() {
        CategoryResolver.getInstance().dispatchCategory(type -> {
            switch (type) {
                case VIP:
                case CLASSIC:
                    updatePremiumEntry(true);
                    break;
                default:
                    observeAdUpdates();
                    updatePremiumEntry(true);
                    break;
            }
        });

        boolean isSpeedMonitorEnable = BaseSharedPreferencesUtil.getBoolean("speed_monitor_enable", false);
        if (isSpeedMonitorEnable) {
            speedMonitorStatus.setVisibility(View.VISIBLE);
            speedMonitorSwitch.setChecked(true);
        }
        boolean isTrafficMonitorEnable = BaseSharedPreferencesUtil.getBoolean("traffic_monitor_enable", false);
        if (isTrafficMonitorEnable) {
            trafficMonitorStatus.setVisibility(View.VISIBLE);
            trafficMonitorSwitch.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMonitorState();
    }

    /**
     * The two outcomes of the traffic permission dialog, one for each of its buttons.
     */
    interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }
}
