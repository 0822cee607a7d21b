/*
 * Builds the settings screen once and keeps the inflated view and context in fields, so later
 * calls to onCreateView return the same view and only refresh the red dots. Every tappable row
 * reports to the single onClick switch, keyed by view id. The premium row's visibility comes from
 * an asynchronous user-category lookup in ProxyManager, which is rerun on the UI thread whenever
 * NotificationCenter fires event 100009. Unit tabs write the chosen speed unit through
 * SettingContext, and the share and rate red-dot flags live in the "red_dot_file" preferences,
 * where a tap on the matching row clears them.
 */
package com.bravidor.speedtestmaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.AboutActivity;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.application.AppConfig;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseCallback;
import com.bravidor.speedtestmaster.base.UrlCtrlUtil;
import com.bravidor.speedtestmaster.localization.LocalizationActivity;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.proxy.ProxyManager;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.unit.UnitKbps;
import com.bravidor.speedtestmaster.setting.unit.UnitMBs;
import com.bravidor.speedtestmaster.setting.unit.UnitMbps;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.ShareUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.wifianalysis.WifiAnalyzConst;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view cached across view recreation; while it and context are non-null, initView does
     * not run again, so listeners and tab selection are set up once per fragment instance.
     */
    private View containerView;
    private Context context;

    private TabLayout unitsTabLayout;

    private ImageView shareRedDot;
    private ImageView rateRedDot;
    private TextView localizationFeatureTag;


    /**
     * Kept between taps so showRateBox can check whether this same instance is already showing
     * instead of stacking a second dialog.
     */
    private RateDialogFragment rateDialogFragment;

    /**
     * Set on first registration so a repeated onActivityCreated on this instance does not add a
     * second observer and run updateUI twice per event.
     */
    private boolean observerAdded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no activity there is no context to inflate with, so the base implementation's
        // result is returned and nothing is cached.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // First creation, or the context was lost: inflate and wire everything, and log the page
        // event only here, so returning to a cached view is not counted again.
        if (containerView == null || context == null) {
            context = getActivity();
            // Inflating with a null parent ignores the root's layout parameters from XML; the
            // container is not used because the same view may be returned to a different container
            // later.
            containerView = inflater.inflate(R.layout.fragment_setting_old, null);
            initView();
            AppUtil.logEvent("Page_settings_show");
        } else {
            // Preference flags may have changed while the view was off screen, so the dots are
            // re-read; setRedDot only ever turns dots on.
            setRedDot();
        }

        return containerView;
    }

    /**
     * Views must be looked up before showNewFeatureTag and setRedDot, which use the fields
     * directly. initUnits selects the saved tab before it adds its listener, so restoring the
     * selection does not write the unit back.
     */
    private void initView() {
        unitsTabLayout = containerView.findViewById(R.id.units);

        containerView.findViewById(R.id.share_layout).setOnClickListener(this);
        containerView.findViewById(R.id.rate_layout).setOnClickListener(this);
        containerView.findViewById(R.id.about_layout).setOnClickListener(this);
        containerView.findViewById(R.id.like_layout).setOnClickListener(this);
        containerView.findViewById(R.id.localization).setOnClickListener(this);
        containerView.findViewById(R.id.rl_premium).setOnClickListener(this);

        shareRedDot = containerView.findViewById(R.id.shareRedDot);
        rateRedDot = containerView.findViewById(R.id.rateRedDot);
        localizationFeatureTag = containerView.findViewById(R.id.localization_feature_tag);

        showNewFeatureTag();

        initUnits();
        setRedDot();
        // In the classic configuration the like, rate and localization rows are hidden; updateUI
        // separately hides the premium row for the CLASSIC category.
        if (AppConfig.isClassic()) {
            containerView.findViewById(R.id.like_layout).setVisibility(View.GONE);
            containerView.findViewById(R.id.rate_layout).setVisibility(View.GONE);
            containerView.findViewById(R.id.localization).setVisibility(View.GONE);
        }
        updateUI();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (observerAdded) {
            return;
        }
        observerAdded = true;
        // The callback may arrive off the main thread, so the view update is posted to the UI
        // thread; a detached fragment has no activity and the event is dropped.
        NotificationCenter.getInstance().addObserver(100009, (o, arg) -> {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(SettingFragment.this::updateUI);
        });
    }

    /**
     * VIP and CLASSIC users get no premium row; any other category shows it and resets its label,
     * so the row can appear or disappear each time the category is re-evaluated.
     */
    private void updateUI() {
        ProxyManager.getInstance().proxyUser(category -> {
            switch (category) {
                case VIP:
                case CLASSIC:
                    containerView.findViewById(R.id.rl_premium).setVisibility(View.GONE);
                    break;
                default:
                    containerView.findViewById(R.id.rl_premium).setVisibility(View.VISIBLE);
                    ((TextView) containerView.findViewById(R.id.tv_premium)).setText(R.string.go_premium);
                    break;
            }
        });
    }

    private void showNewFeatureTag() {
        // The tag is considered only when the installed version code is exactly 18; the preference
        // is saved in the same step that makes the tag visible.
        if (AppUtil.getVersionCode(SpeedTestApplication.getInstance()) == 18) {
            if (BaseSharedPreferencesUtil.isShowLocalizationTag(SpeedTestApplication.getInstance())) {
                BaseSharedPreferencesUtil.saveLocalizationTag(SpeedTestApplication.getInstance());
                localizationFeatureTag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The saved unit is matched to a tab by comparing the tab's text with getUnitName; if no text
     * matches, no select() call is made and the tab layout keeps its default selection.
     */
    private void initUnits() {
        UnitState defaultState = UnitStateFactory.getUnitState(context);
        for (int i = 0; i < unitsTabLayout.getTabCount(); i++) {
            if (unitsTabLayout.getTabAt(i).getText().equals(defaultState.getUnitName())) {
                unitsTabLayout.getTabAt(i).select();
                break;
            }
        }

        // One SettingContext is created here and captured by the listener, so every later tab
        // change goes through this instance.
        SettingContext settingContext = new SettingContext(context);
        unitsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map to units by order in the layout: 0 Mbps, 1 MB/s, 2 Kbps; any
                // other position changes nothing, and reordering the tabs in XML changes which
                // unit is saved.
                switch (tab.getPosition()) {
                    case 0:
                        settingContext.setUnitState(new UnitMbps());
                        break;
                    case 1:
                        settingContext.setUnitState(new UnitMBs());
                        break;
                    case 2:
                        settingContext.setUnitState(new UnitKbps());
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
     * Flushing pending transactions first makes isAdded reflect a show committed a moment ago, so
     * two quick taps do not open two dialogs.
     */
    private void showRateBox() {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        if (rateDialogFragment != null && rateDialogFragment.isAdded()) {
            return;
        }

        if (rateDialogFragment == null) {
            rateDialogFragment = new RateDialogFragment();
        }
        Bundle bundle = new Bundle();
        // Tells the dialog it was opened from settings rather than from the home flow.
        bundle.putBoolean("fromHome", false);
        rateDialogFragment.setArguments(bundle);
        // Allowing state loss lets the dialog commit even after the activity has saved its state,
        // where a plain show would throw.
        rateDialogFragment.showAllowingStateLoss(fragmentManager, "rate_alert_fragment");
    }

    /**
     * Both flags default to false when absent; this method only makes dots visible, and hiding
     * them is left to onClick, which also persists false.
     */
    private void setRedDot() {
        boolean showRateRedDot = SharedPreferenceUtil.getBooleanParam("red_dot_file", context, "show_rate_red_dot", false);
        if (showRateRedDot) {
            rateRedDot.setVisibility(View.VISIBLE);
        }

        boolean showShareRedDot = SharedPreferenceUtil.getBooleanParam("red_dot_file", context, "show_share_red_dot", false);
        if (showShareRedDot) {
            shareRedDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Deprecated
    private void openSubscription() {
        // Fetches the subscription details asynchronously and opens the subscription page for the
        // returned SKU; a failure is silently ignored.
        ProxyManager.getInstance().getSkuDetail(new BaseCallback() {
            @Override
            public void onNext(Object result) {
                SkuDetails details = (SkuDetails) result;
                UrlCtrlUtil.openSubscription(getContext(), details.getSku());
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case is selected by the view id set as click listener in initView.
        switch (v.getId()) {
            case R.id.share_layout:
                // The dot is cleared on screen, in preferences and in the hosting activity before
                // sharing, so it does not come back on the next setRedDot.
                if (shareRedDot.getVisibility() == View.VISIBLE) {
                    shareRedDot.setVisibility(View.INVISIBLE);
                    SharedPreferenceUtil.saveBooleanParam("red_dot_file", context, "show_share_red_dot", false);
                    if (getActivity() instanceof SpeedTestActivity) {
                        ((SpeedTestActivity) getActivity()).hideShareRedDot();
                    }
                }
                if (getActivity() != null) {
                    ShareUtil.share(getActivity());
                }
                break;
            case R.id.rate_layout:
                // Same clearing pattern as the share row, using the rate flag, before the rating
                // dialog opens.
                if (rateRedDot.getVisibility() == View.VISIBLE) {
                    rateRedDot.setVisibility(View.INVISIBLE);
                    SharedPreferenceUtil.saveBooleanParam("red_dot_file", context, "show_rate_red_dot", false);
                    if (getActivity() instanceof SpeedTestActivity) {
                        ((SpeedTestActivity) getActivity()).hideShareRedDot();
                    }
                }
                showRateBox();
                break;
            case R.id.about_layout:
                Intent intent = new Intent(context, AboutActivity.class);
                // The slide-in animation below only applies when an activity is attached to
                // override the transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                }
                break;
            case R.id.like_layout:
                // Starting a view intent throws when no installed app can handle the URL; the
                // exception is printed and the tap does nothing.
                try {
                    String url;
                    // Open the page in the Facebook app when installed, otherwise in the browser
                    if (WifiAnalyzConst.isAppInstalled(context, "com.facebook.katana")) {
                        url = "fb://page/123456789012345";
                    } else {
                        url = "https://www.facebook.com/123456789012345/";
                    }
                    Intent intentFacebook = new Intent();
                    intentFacebook.setAction("android.intent.action.VIEW");
                    intentFacebook.setData(Uri.parse(url));
                    intentFacebook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentFacebook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.localization:
                // Hidden as GONE on this cached view only; whether the tag appears again is
                // decided by the preference in showNewFeatureTag.
                localizationFeatureTag.setVisibility(View.GONE);
                startActivity(new Intent(getContext(), LocalizationActivity.class));
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
                }
                break;
            case R.id.rl_premium:
                // The source value tells the premium screen that it was opened from settings.
                PremiumActivity.start(getContext(), PremiumSource.SETTING.getValue());
                break;
            default:
                break;
        }
    }
}
