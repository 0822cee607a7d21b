/*
 * Lets the user correct the remaining data of the plan saved under "traffic_setting". The caller
 * may pass the remaining amount and its unit as extras. These prefill the reference field and set
 * the unit shown by both inputs and the unit mode of the plan list. Confirm parses the correction
 * field, converts it to bytes using that field's displayed unit, stamps the correction time,
 * writes the object back and exits with RESULT_OK. The plan list and the confirm button trade
 * visibility on focus and keyboard events, so only one of them is shown at a time.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.toolbox.traffic.view.DataPlanListView;
import com.bravidor.speedtestmaster.toolbox.traffic.view.SoftKeyboardWatcher;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.TrafficUtil;
import com.bravidor.speedtestmaster.view.DigitFixedEditText;
import com.bravidor.speedtestmaster.vo.TrafficVO;

import java.util.Date;

import me.grantland.widget.AutofitTextView;

public class TrafficRegulateActivity extends SwipeBackActivity {

    /**
     * Both stay null when the "remaining_data" extra is absent; then the reference field is empty
     * and both inputs keep the default "M".
     */
    private String remainingData;
    private String remainingDataUnit;

    private RelativeLayout rootLayout;
    private DataPlanListView planList;
    private AutofitTextView confirmButton;
    private DigitFixedEditText correctionInput;

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // RESULT_OK on every exit, including after a confirm, which also ends here.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        AppUtil.hideSoftInputKeyboard(this);
        overridePendingTransition(com.bravidor.speedtestmaster.R.anim.activity_left_in, com.bravidor.speedtestmaster.R.anim.activity_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_regulate);

        Intent intent = getIntent();
        // The unit extra is read only when the amount extra exists; a unit passed on its own is
        // ignored.
        if (intent != null && intent.hasExtra("remaining_data")) {
            remainingData = intent.getStringExtra("remaining_data");
            remainingDataUnit = intent.getStringExtra("remaining_data_unit");
        }

        setupActionBar();

        initViews();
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
        ((TextView) findViewById(R.id.title)).setText(R.string.traffic_regulate_title);
        findViewById(R.id.help).setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        planList = findViewById(R.id.data_plan_list);
        confirmButton = findViewById(R.id.confirm_button);
        DigitFixedEditText dataInput = findViewById(R.id.data_input);
        correctionInput = findViewById(R.id.correction_input);

        // 默认单位是M
        dataInput.setRightText("M");
        correctionInput.setRightText("M");

        // 剩余流量
        if (!TextUtils.isEmpty(remainingData)) {
            dataInput.setText(remainingData);
        }

        // 输入框右侧的的单位显示
        if (!TextUtils.isEmpty(remainingDataUnit)) {
            dataInput.setRightText(remainingDataUnit);
            correctionInput.setRightText(remainingDataUnit);
        }

        // With no unit extra, the plan list runs in M mode, matching the "M" shown by both inputs.
        boolean isUnitM = TextUtils.isEmpty(remainingDataUnit) || TextUtils.equals(remainingDataUnit, "M");
        // Any unit other than "M", for example "G", puts the plan list in its non-M mode.
        planList.setUnitM(isUnitM);

        // Returning false hides the keyboard without consuming the touch, so children still
        // receive it.
        rootLayout.setOnTouchListener((v, event) -> {
            AppUtil.hideSoftInputKeyboard(TrafficRegulateActivity.this);
            return false;
        });

        // 确认按钮
        confirmButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(correctionInput.getText())) {
                Toast.makeText(TrafficRegulateActivity.this, R.string.traffic_input_invalid, Toast.LENGTH_LONG).show();
                return;
            }
            String correctionText = correctionInput.getText().toString();
            double remaining;
            try {
                // Double.valueOf accepts forms such as "1.5" or "1e3"; input like "." throws and
                // is reported with the same toast as an empty field.
                remaining = Double.valueOf(correctionText);
            } catch (Exception e) {
                Toast.makeText(TrafficRegulateActivity.this, R.string.traffic_input_invalid, Toast.LENGTH_LONG).show();
                return;
            }

            TrafficVO trafficVo = BaseSharedPreferencesUtil.getObject("traffic_setting", TrafficVO.class);
            // With no saved plan the click does nothing and the screen stays open; a correction
            // can only be applied to an existing setting.
            if (trafficVo == null) {
                return;
            }
            // Only "M", in any case, means megabytes; every other unit text is treated as
            // gigabytes, so 1.5 shown with "G" goes through gb2Bytes(1.5).
            long bytes = "M".equalsIgnoreCase(correctionInput.getRightText()) ? TrafficUtil.mb2Bytes(remaining) : TrafficUtil.gb2Bytes(remaining);
            trafficVo.setCorrectRemainingBytes(bytes);
            // Epoch milliseconds of when the correction was made.
            trafficVo.setCorrectDate(new Date().getTime());
            BaseSharedPreferencesUtil.setObject("traffic_setting", trafficVo);
            onBackPressed();
        });

        new SoftKeyboardWatcher(rootLayout, this)
                .setListener(new SoftKeyboardWatcher.SoftKeyboardListener() {
                    @Override
                    public void onKeyboardShown(int keyboardHeight) {
                        // The list opens only for the correction field; a keyboard raised for the
                        // reference field leaves the confirm button visible.
                        if (correctionInput.hasFocus()) {
                            planList.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onKeyboardHidden() {
                        planList.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        // Moving focus to the root takes it off the correction field, whose focus
                        // listener then also hides the list.
                        rootLayout.setFocusable(true);
                        rootLayout.setFocusableInTouchMode(true);
                        rootLayout.requestFocus();
                    }
                });

        planList.setOnItemClickListener(value -> {
            // An empty pick clears the field and resets its unit to the list's current mode, for
            // example "G" when the list is not in M mode.
            if (TextUtils.isEmpty(value)) {
                correctionInput.setText("");
                if (planList.isUnitM()) {
                    correctionInput.setRightText("M");
                } else {
                    correctionInput.setRightText("G");
                }
            } else {
                correctionInput.setText(value);
            }
        });

        // Keeps the list and confirm button in step with focus even when the keyboard watcher
        // fires nothing.
        correctionInput.setOnFocusChangeListener((v, hasFocus) -> {
            planList.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            confirmButton.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        });
    }

}
