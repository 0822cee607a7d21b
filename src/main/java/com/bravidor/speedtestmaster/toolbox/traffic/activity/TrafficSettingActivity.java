/*
 * Edits the data plan stored under "traffic_setting": the monthly limit, the renewal day and the
 * alarm threshold. It also controls the monitor switch, whose state is kept under
 * "traffic_monitor_enable". onCreate loads the saved TrafficVO once. initViews wires the listeners
 * and restores the alarm state, and restorePlanFields then fills the limit and day fields. On
 * confirm the input is validated, converted and written back on the same object before the screen
 * exits with RESULT_OK. Turning monitoring on without notification permission opens the system
 * settings and sets enableOnResume, which onStart checks when the user comes back.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.material.tabs.TabLayout;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.Navigator;
import com.bravidor.speedtestmaster.base.UrlCtrlUtil;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.toolbox.traffic.view.DataPlanListView;
import com.bravidor.speedtestmaster.toolbox.traffic.view.SoftKeyboardWatcher;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.TrafficUtil;
import com.bravidor.speedtestmaster.view.DigitFixedEditText;
import com.bravidor.speedtestmaster.vo.TrafficFormatValue;
import com.bravidor.speedtestmaster.vo.TrafficVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class TrafficSettingActivity extends SwipeBackActivity {

    private RelativeLayout rootLayout;
    private DigitFixedEditText dataInput;
    private DigitFixedEditText dayInput;
    private Switch monitorSwitch;
    private Switch alarmSwitch;
    private TabLayout alarmTabs;
    private RelativeLayout alarmLayout;
    private DataPlanListView planList;
    private AutofitTextView confirmButton;

    /**
     * Set only when the monitor switch was turned on without notification permission; onStart
     * reads it once on return.
     */
    private boolean enableOnResume;
    /**
     * Null when nothing has been saved yet; confirm creates it on first save.
     */
    private TrafficVO trafficVo;
    private AlertDialog dayPickerDialog;
    /**
     * Starts empty and is filled from the traffic_alarm_options array in initViews; the entry at
     * each index backs the tab at the same position.
     */
    private List<String> alarmOptions = new ArrayList<>();

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        AppUtil.hideSoftInputKeyboard(this);
        overridePendingTransition(com.bravidor.speedtestmaster.R.anim.activity_left_in, com.bravidor.speedtestmaster.R.anim.activity_right_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_setting);

        setupActionBar();

        // Loaded before initViews because initViews restores the alarm state from it and
        // restorePlanFields fills the inputs from it.
        trafficVo = BaseSharedPreferencesUtil.getObject("traffic_setting", TrafficVO.class);

        initViews();

        // Runs after initViews, so the views are bound, and may replace the "M" unit set at the
        // end of initViews.
        restorePlanFields();

        AppUtil.toggleInputMethod();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 从设备设置中返回的流程
        if (enableOnResume) {
            if (UrlCtrlUtil.checkNotificationsEnabled(this)) {
                // setChecked(true) fires the switch listener, which starts the monitor service and
                // stores the enabled flag.
                monitorSwitch.setChecked(true);
            }
            // The flag is cleared after the check. If notifications are still off, the switch
            // stays unchecked and the user is not sent back to the settings screen.
            enableOnResume = false;
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.bravidor.speedtestmaster.R.color.traffic_action_bar)));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_traffic);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title)).setText(R.string.traffic_setting_title);
        findViewById(R.id.help).setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        dataInput = findViewById(R.id.data_limit_input);
        dayInput = findViewById(R.id.day_input);
        monitorSwitch = findViewById(R.id.monitor_switch);
        alarmSwitch = findViewById(R.id.alarm_switch);
        alarmTabs = findViewById(R.id.tab_layout);
        alarmLayout = findViewById(R.id.sw_alarm_layout);
        planList = findViewById(R.id.data_plan_list);
        confirmButton = findViewById(R.id.confirm_button);

        rootLayout.setOnTouchListener((v, event) -> {
            AppUtil.hideSoftInputKeyboard(TrafficSettingActivity.this);
            return false;
        });

        // 确认按钮
        confirmButton.setOnClickListener(v -> {
            // 参数检查
            if (TextUtils.isEmpty(dataInput.getText())
                    || TextUtils.isEmpty(dayInput.getText())
                    || TextUtils.equals(dataInput.getText(), ".")) {
                Toast.makeText(this, R.string.traffic_input_invalid, Toast.LENGTH_LONG).show();
                return;
            }

            if (trafficVo == null) {
                trafficVo = new TrafficVO();
            }
            String dataLimit = dataInput.getText().toString();
            // 检查当前流量限额是否是正常数字
            double data = TrafficUtil.parseDouble(dataLimit);
            // 检查用户重置日期是否是正常数字
            int day = TrafficUtil.parseInt(dayInput.getText().toString());
            // -1 is treated as a failed parse for either value.
            if (data == -1 || day == -1) {
                Toast.makeText(this, R.string.traffic_input_invalid, Toast.LENGTH_LONG).show();
                return;
            }

            // The byte conversion follows the plan list's unit mode, not the unit text on the
            // input; 2 in non-M mode goes through gb2Bytes(2).
            long dataLimitBytes = planList.isUnitM() ? TrafficUtil.mb2Bytes(data) : TrafficUtil.gb2Bytes(data);
            trafficVo.setDatePlanLimit(dataLimitBytes);
            trafficVo.setRenewDate(day);

            // 设置流量提醒
            if (alarmSwitch.isChecked()) {
                // The selected tab position is used as an index into alarmOptions, so the tabs and
                // the array entries must stay in the same order.
                int selectedPosition = alarmTabs.getSelectedTabPosition();
                if (!CollectionUtils.isEmpty(alarmOptions)) {
                    double alertData = TrafficUtil.parseDouble(alarmOptions.get(selectedPosition));
                    // An entry that does not parse leaves the previously saved alarm unchanged.
                    if (alertData != -1) {
                        trafficVo.setTrafficAlarm(alertData);
                    }
                }
            } else {
                // -1 stands for "alarm off"; initViews turns the alarm switch back on only for
                // values above 0.
                trafficVo.setTrafficAlarm(-1f);
            }

            BaseSharedPreferencesUtil.setObject("traffic_setting", trafficVo);

            Bundle bundle = new Bundle();
            // Logs the typed text joined with the shown unit, for example "500" and "M" give
            // "500M".
            bundle.putString("data_plan", dataLimit.concat(dataInput.getRightText()));
            AppUtil.logEvent("Page_DataMonitor_SetPlan_succ", bundle);
            onBackPressed();
        });

        new SoftKeyboardWatcher(rootLayout, this)
                .setListener(new SoftKeyboardWatcher.SoftKeyboardListener() {
                    @Override
                    public void onKeyboardShown(int keyboardHeight) {
                        // The plan list opens only when the keyboard serves the limit field, not
                        // the day field.
                        if (dataInput.hasFocus()) {
                            planList.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onKeyboardHidden() {
                        planList.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        // Moving focus to the root clears it from the limit field, whose focus
                        // listener then also hides the list.
                        rootLayout.setFocusable(true);
                        rootLayout.setFocusableInTouchMode(true);
                        rootLayout.requestFocus();
                    }
                });

        planList.setOnItemClickListener(value -> {
            // An empty pick clears the limit and resets its unit to the list's current mode.
            if (TextUtils.isEmpty(value)) {
                dataInput.setText("");
                if (planList.isUnitM()) {
                    dataInput.setRightText("M");
                } else {
                    dataInput.setRightText("G");
                }
            } else {
                dataInput.setText(value);
            }
        });

        dataInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Pairs with the day field's click handler in restorePlanFields, which clears
                // focus here and calls updateFocus(true) on the day field.
                dayInput.updateFocus(false);
            }
            planList.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            confirmButton.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        });

        // The switch is restored before its listener is attached, so showing the saved state
        // neither logs an event nor starts the service.
        if (BaseSharedPreferencesUtil.getBoolean("traffic_monitor_enable", false)) {
            monitorSwitch.setChecked(true);
        }
        monitorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppUtil.logEvent("Page_settings_data_open");
                if (UrlCtrlUtil.checkNotificationsEnabled(this)) {
                    UrlCtrlUtil.startTrafficMonitorService(this);
                    BaseSharedPreferencesUtil.putBoolean("traffic_monitor_enable", true);
                } else {
                    // The flag is set first because setChecked(false) runs this listener's off
                    // branch, which stores false and calls stopTrafficMonitorService.
                    enableOnResume = true;
                    monitorSwitch.setChecked(false);
                    Navigator.navigateNotificationSettings(this);
                }
            } else {
                AppUtil.logEvent("Page_settings_data_close");
                BaseSharedPreferencesUtil.putBoolean("traffic_monitor_enable", false);
                UrlCtrlUtil.stopTrafficMonitorService(this);
            }
        });

        alarmSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppUtil.logEvent("Page_DataMonitor_SetPlan_OpenAlarm");
                alarmLayout.setVisibility(View.VISIBLE);
            } else {
                alarmLayout.setVisibility(View.GONE);
            }
        });

        // alarmOptions starts as an empty list, so the resource entries are loaded here.
        if (CollectionUtils.isEmpty(alarmOptions)) {
            alarmOptions = Arrays.asList(getResources().getStringArray(R.array.traffic_alarm_options));
        }
        if (trafficVo != null) {
            double alarm = trafficVo.getTrafficAlarm();
            if (alarm > 0) {
                // performClick toggles the switch and runs its change listener, which shows the
                // alarm layout and logs the open event.
                alarmSwitch.performClick();
                // The lookup uses the double's string form, for example 100.0 becomes "100.0";
                // with no match the default tab stays selected.
                int position = alarmOptions.indexOf(String.valueOf(trafficVo.getTrafficAlarm()));
                if (position > 0) {
                    TabLayout.Tab tab = alarmTabs.getTabAt(position);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        }
        // Default unit; restorePlanFields later replaces it with the unit of a saved plan.
        dataInput.setRightText("M");
    }

    /**
     * 日期选择对话框
     */
    public void showDayPicker() {
        // Repeated taps while the dialog is open don't stack a second dialog.
        if (dayPickerDialog != null && dayPickerDialog.isShowing()) {
            return;
        }

        @SuppressLint("InflateParams") final View dayView = getLayoutInflater().inflate(R.layout.dialog_day_picker, null);
        NumberPicker dayPicker = dayView.findViewById(R.id.day_picker);
        // Labels "1" to "31" match picker values 1 to 31, so day 31 can be chosen for any month.
        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = String.valueOf(i + 1);
        }
        // Blocking descendants keeps the picker's inner text field from taking focus, so values
        // can only be chosen by scrolling.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setDisplayedValues(days);
        if (dayInput.getText() != null) {
            String dayStr = dayInput.getText().toString();
            int day;
            day = TrafficUtil.parseInt(dayStr);
            // A day that does not parse or is not positive starts the picker at 1.
            dayPicker.setValue(day > 0 ? day : 1);
        }
        dayPicker.setWrapSelectorWheel(false);
        // OK copies the picked day into the field; the dismiss listener runs whether the dialog
        // closes by OK or by cancel.
        dayPickerDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.traffic_renew_day)
                .setView(dayView)
                .setPositiveButton(R.string.ok, (dialog, which) -> dayInput.setText(String.valueOf(dayPicker.getValue())))
                .setOnDismissListener(dialog -> dayInput.updateFocus(false))
                .show();
    }

    private void restorePlanFields() {
        if (trafficVo != null) {
            // formatBytes supplies a value and unit from the stored byte limit; the plan list's
            // mode follows that unit, so confirm converts back in the same unit.
            TrafficFormatValue formatValue = TrafficUtil.formatBytes(trafficVo.getDatePlanLimit());
            dataInput.setText(String.valueOf(formatValue.getValue()));
            dataInput.setRightText(String.valueOf(formatValue.getUnit()));
            boolean isUnitM = TextUtils.equals(formatValue.getUnit(), "M");
            planList.setUnitM(isUnitM);
            dayInput.setText(String.valueOf(trafficVo.getRenewDate()));
        } else {
            // With no saved plan the renewal day defaults to today's day of the month, for example
            // "15" on the 15th.
            Calendar curCal = Calendar.getInstance();
            dayInput.setText(String.valueOf(curCal.get(Calendar.DAY_OF_MONTH)));
        }
        dayInput.setRightText("th");
        // Clearing the limit field's focus first hides the plan list through its focus listener
        // before the picker opens.
        dayInput.setOnClickListener(v -> {
            dataInput.clearFocus();
            dayInput.updateFocus(true);
            showDayPicker();
        });
    }
}
