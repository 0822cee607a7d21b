/*
 * Shows a full-screen privacy agreement and returns the outcome to the caller as an activity
 * result. Accepting stores the consent flags and returns RESULT_OK. Back, the optional close icon
 * or a denied permission return RESULT_CANCELED.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class PrivacyAgreementActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvStartBtn;
    private TextView tvAgreement;
    private ImageView ivCancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This must run before super.onCreate and setContentView, because window features cannot
        // be requested once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_agreement);
        // This checks the framework action bar, not the support one.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        tvStartBtn = findViewById(R.id.tvStartBtn);
        tvAgreement = findViewById(R.id.tvAgreement);
        ivCancel = findViewById(R.id.ivCancel);

        tvStartBtn.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        // When cancelling is not allowed, the icon keeps its layout visibility and gets no click
        // listener.
        if (SpeedTestUtils.isPrivacyCancelable()) {
            ivCancel.setVisibility(View.VISIBLE);
            ivCancel.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // OK is set first and kept only if every result for request 1 is granted, so an empty
        // result array also finishes with OK. Other request codes set OK but leave the page open.
        setResult(RESULT_OK);
        if (requestCode == 0x01) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStartBtn:
                // finish only schedules closing, so the two preference writes below still run:
                // they keep the page from showing again and record consent.
                setResult(RESULT_OK);
                finish();
                SharedPreferenceUtil.putBoolean(this, "show_privacy_agreement_page", false);
                SharedPreferenceUtil.putBoolean(this, "has_grant_gdpr_to_app", true);
                break;
            case R.id.tvAgreement:
                // The agreement text opens in WebActivity on top, and this page stays open
                // underneath.
                Intent intent = new Intent(this, WebActivity.class);
                startActivity(intent);
                break;
            case R.id.ivCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
