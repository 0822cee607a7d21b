/*
 * Toolbox screen that opens settings, Wi-Fi analysis, an external app download and a grid of other
 * apps, and either invites a speed test or shows a download-speed verdict. mainView is inflated
 * once and cached, so later onCreateView calls detach and reuse it instead of rebuilding.
 * UpdateReciver is registered on that first inflation and unregistered in onDestroy. It passes a
 * Record from a broadcast into refreshView, which swaps between prompt and result panels. Because
 * onResume calls refreshView(null), every resume returns the screen to the prompt. refreshView and
 * setState depend on fields set by initView, so they only work after the first onCreateView.
 */
package com.bravidor.speedtest.gui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.core.ClickCallback;
import com.bravidor.speedtest.gui.activity.setting.ActionDispatcher;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.wifianalysis.RecommendStateStore;

import java.util.List;

/**
 * Toolbox screen. It shows either a start-speed-test prompt or the download result of a Record
 * delivered through UpdateReciver.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Screen name passed to the analytics calls made by this fragment.
     */
    public static final String screenPath = "ToolBoxFragment";

    private View mainView;
    private TextView textViewdownVpn;
    private LinearLayout toolLinerLayout;
    private TextView textViewImmediateAnalysis;
    private LinearLayout vpnLayout;
    private RelativeLayout more_testlayout;
    private RelativeLayout more_testResultLayout;
    private LinearLayout otherLineLayout;
    private GridView otherGridView;

    /**
     * Optional; set through setTextViewPressInterface and null-checked before use.
     */
    private ClickCallback clickInterface;
    private ActionDispatcher settingContext;
    private Record record;
    private UpdateReciver updateReciver;
    private NetworkOperate mNetWorkOperate;
    private App app;
    Context context;
    ImageLoadingListener animateFirstListener = new ImageFirstDisplayListener();
    private OtherAppAdapter adapter;
    List dataList;

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.layout_more_tool_setUp:
                Intent intent = new Intent(getActivity(), SetUpActivity.class);
                startActivity(intent);
                break;
            case R.id.textViewImmediateAnalysis:
                // With no network the user gets the network-settings dialog instead of the
                // analysis screen.
                if (mNetWorkOperate.getNetworkType() == Constant.NO_NET) {
                    showWifiSetting();
                } else {
                    startActivity(new Intent(context, WifiAnalysisActivity.class));
                    com.umeng.analytics.MobclickAgent.onEvent(context, "130_clickWifiAnalyz");
                    App.setGaEvent(context, App.TrackerName.APP_TRACKER,
                            screenPath, "Stat_2_8_0_工具箱_WiFI分析_点击", "工具箱_WIFI分析_模式:" + App.getNetType(context));
                }
                break;
            case R.id.textViewImmediateSpeedtest:
                com.umeng.analytics.MobclickAgent.onEvent(context, "Stat_2_7_0_toolbox_testspeed",
                        mNetWorkOperate.getNetworkType() + "");

                App.setGaEvent(context, App.TrackerName.APP_TRACKER, screenPath, "工具箱_测速_开始:",
                        "工具箱_测速_开始::" + App.getNetType(context));
                // The flag is set on the app object before the callback runs and the
                // "TestChangeReciver" broadcast goes out.
                app.setSpeedTestFlag(true);
                if (clickInterface != null)
                    clickInterface.onPressed(R.id.textViewImmediateSpeedtest);

                Intent updateIntent = new Intent("TestChangeReciver");

                getActivity().sendBroadcast(updateIntent);
                break;
            case R.id.more_textViewdownVpn:
                startVpnMaster();

                break;
        }

    }

    /**
     * downoad file by browser
     */
    final void down(String filePath) {
        // Opens the URL through an ACTION_VIEW intent; if startActivity throws, for example
        // because no activity handles the URL, the exception is caught and a toast is shown
        // instead.
        try {

            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(filePath));
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.app_not_installd),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context for later clicks, dialogs and config lookups.
        this.context = getActivity();
        mNetWorkOperate = new NetworkOperate(context);
        App.setAppViewGaEvent(context, App.TrackerName.APP_TRACKER, screenPath);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view, dispatcher, views and receiver are built only on the first call; later calls
        // reuse them.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.tool_box_more, container,
                    false);

            settingContext = new ActionDispatcher(context);
            initView();
            updateReciver = new UpdateReciver(this);
            IntentFilter updateFilter = new IntentFilter(UpdateReciver.ACTION_NAME);
            // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33;
            // it keeps broadcasts from other apps away from this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(updateReciver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(updateReciver, updateFilter);
            }
            com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
        }
        // A view can have only one parent, so the cached view is removed from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made on the first onCreateView.
        getActivity().unregisterReceiver(updateReciver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any record shown before, so the prompt panel shows again after each resume.
        refreshView(null);
    }

    private void initView() {
        app = (App) context.getApplicationContext();
        more_testlayout = (RelativeLayout) mainView
                .findViewById(R.id.more_testlayout);
        more_testResultLayout = (RelativeLayout) mainView
                .findViewById(R.id.more_testResultLayout);
        toolLinerLayout = (LinearLayout) mainView
                .findViewById(R.id.layout_more_tool_setUp);
        textViewImmediateAnalysis = (TextView) mainView
                .findViewById(R.id.textViewImmediateAnalysis);
        vpnLayout = mainView.findViewById(R.id.layout_more_tool_vpn);
        otherLineLayout = mainView.findViewById(R.id.more_other_app);
        otherGridView = mainView.findViewById(R.id.more_gridView);
        textViewdownVpn = (TextView) mainView
                .findViewById(R.id.more_textViewdownVpn);

        com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
        // The remote config text replaces the label only when it is non-empty.
        String tipMsg = com.umeng.analytics.MobclickAgent.getConfigParams(context, "Vpn_TipMsg");
        if (!TextUtils.isEmpty(tipMsg))
            ((TextView) mainView.findViewById(R.id.more_Fqfw_Tv))
                    .setText(tipMsg);
        toolLinerLayout.setOnClickListener(this);
        textViewImmediateAnalysis.setOnClickListener(this);
        textViewdownVpn.setOnClickListener(this);
        loadOtherApp();
    }


    /**
     * load other app
     */
    private void loadOtherApp() {
        // Falls back to the default list when the fetched list is null or empty; the grid is wired
        // only if one of them has entries.
        dataList = app.getPartterinfoList(context);
        if (dataList == null || dataList.size() <= 0) {
            dataList = app.getDefaultPartterinfo(context);
        }
        if (dataList.size() > 0) {
            otherLineLayout.setVisibility(View.VISIBLE);
            adapter = new OtherAppAdapter(this, dataList);
            otherGridView.setAdapter(adapter);
            otherGridView.setOnItemClickListener(otherAppClickListener);
        }
    }

    final void refreshView(Record record) {
        this.record = record;
        // A null record shows the prompt panel and binds the speed-test button's click listener
        // again.
        if (this.record == null) {
            more_testResultLayout.setVisibility(View.GONE);
            more_testlayout.setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.textViewImmediateSpeedtest)
                    .setOnClickListener(this);
        } else {
            more_testlayout.setVisibility(View.GONE);
            more_testResultLayout.setVisibility(View.VISIBLE);
            // The formatted text must contain "k" or "M" after the number, because setState parses
            // it by those letters.
            String downState = settingContext.getSettings().getSpeedUnit()
                    .format(this.record.getDownloadSpeed().intValue());
            setState(downState);
        }
        if (RecommendStateStore.shouldHideVpn(getActivity())) {
            vpnLayout.setVisibility(View.GONE);
        } else {
            vpnLayout.setVisibility(View.VISIBLE);
        }
        // The app switch decides this layout's visibility on every refresh, overriding what
        // loadOtherApp set even when the list was empty.
        if (!App.getInstance().getSwitch())
            otherLineLayout.setVisibility(View.GONE);
        else
            otherLineLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the number from the formatted speed, sorts it into a band and shows that band's text
     * in the band's color next to the raw speed text.
     */
    private void setState(String downSpeed) {
        TextView stateView = (TextView) mainView
                .findViewById(R.id.more_tesResultDownSpeedSate);
        TextView downSpeedView = (TextView) mainView
                .findViewById(R.id.more_testResultDownspeed);
        double speed;
        // values in "M" units are converted to the "k" scale
        if (downSpeed.contains("k")) {
            speed = Double.parseDouble(downSpeed.substring(0, downSpeed
                    .indexOf("k")));
        } else {
            speed = Double.parseDouble(downSpeed.substring(0, downSpeed
                    .indexOf("M"))) * 1024 / 8.0;
        }
        CharSequence stateText = null;
        getString(R.string.conmmon);
        // Bands are ≤0, (0,50], (50,100], (100,150], (150,200), [200,250) and everything else,
        // including NaN; 160 and 220 share the same text but get different colors, and 320 falls
        // into the last band.
        if (speed <= 0) {
            stateText = getString(R.string.kh);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color1)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        } else if (speed > 0 && speed <= 50) {
            stateText = getString(R.string.fgg);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color2)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        } else if (speed > 50 && speed <= 100) {
            stateText = getString(R.string.zj);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color3)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        } else if (speed > 100 && speed <= 150) {
            stateText = getString(R.string.polu);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color5)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        } else if (speed > 150 && speed < 200) {
            stateText = getString(R.string.co);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color4)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        } else if (speed >= 200 && speed < 250) {
            stateText = getString(R.string.co);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color6)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        } else {
            stateText = getString(R.string.szxxl);
            SpannableString msp = new SpannableString(stateText);
            msp.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.test_result_color6)), 0, stateText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stateView.setText(msp);
        }
        // The unparsed formatted text is shown as the speed value.
        downSpeedView.setText(downSpeed);
    }

    /**
     * Returns this so the setter can be chained when the fragment is created.
     */
    public MoreFragment setTextViewPressInterface(ClickCallback clickInterface) {
        this.clickInterface = clickInterface;

        return this;
    }

    /**
     * Both buttons get listener objects that hold this fragment.
     */
    private void showWifiSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getString(R.string.ydmu_cance),
                new WifiSettingCancelListener(this)).setPositiveButton(
                getString(R.string.set_ok), new WifiSettingOkListener(this));
        builder.setTitle(getString(R.string.tjwl_set));
        builder.setMessage(getString(R.string.tjwl_result_info));
        builder.create();
        builder.show();
    }

    /**
     * Built when the fragment is constructed and attached to the grid in loadOtherApp.
     */
    private AdapterView.OnItemClickListener otherAppClickListener = new OtherAppItemClickListener(this);

    /**
     * The click is logged even if the app is already installed, in which case nothing else
     * happens.
     */
    private void startVpnMaster() {
        String downUrl = com.umeng.analytics.MobclickAgent.getConfigParams(context, "VpnMaster_DownUrl");
        String packageName = "free.vpn.unblock.proxy.vpnmaster";
        boolean isInstalled = RecommendStateStore.isAppInstalled(context, packageName);

        com.umeng.analytics.MobclickAgent.onEvent(context,
                "140_otherApp_click", packageName);
        App.setGaEvent(context, App.TrackerName.APP_TRACKER,
                screenPath, "Stat_2_8_0_应用点击_整体", "" + packageName);
        if (!isInstalled) {
            // The flag is cleared first and set to true only after down() returns; because down()
            // catches its own failures, this happens even if the URL could not be opened.
            RecommendStateStore.setDownloadFlag(context, packageName, false);
            if (!TextUtils.isEmpty(downUrl)) {
                down(downUrl);
                RecommendStateStore.setDownloadFlag(context, packageName, true);
            }
        }
    }

    /**
     * Static receiver that holds the fragment directly; registered without a handler, onReceive
     * runs on the main thread, so it can touch views.
     */
    public static class UpdateReciver extends BroadcastReceiver {
        public static final String ACTION_NAME = "UpdateReciver";
        final MoreFragment fragment;

        public UpdateReciver(MoreFragment fragment) {
            this.fragment=fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            Parcelable record;
            try {
                // Unparceling can throw a RuntimeException for bad data; such broadcasts are
                // ignored.
                record = bundle.getParcelable("record");
            } catch (RuntimeException e) {
                return;
            }
            // The instanceof check rejects both a missing extra and a Parcelable of another type.
            if(record instanceof Record){
                fragment.refreshView((Record)record);
            }
        
        }

    }
}
