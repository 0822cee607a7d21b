/*
 * Asks for fine location and phone-state permissions before moving on to MainActivity. Callers use
 * shouldRequestPermissions to decide whether to route here. It relies on a "request_permissions"
 * preference that this screen clears as soon as it asks, so after one request it reports false
 * even if the user refused. The agree button requests only the missing permissions with code 1838,
 * and any result then opens MainActivity with the original extras.
 */
package com.bravidor.speedtestmaster.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.PermissionCompatUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        findViewById(R.id.btn_agree_permissions).setOnClickListener(v -> requestPermissions());
    }


    /**
     * Clears the flag and returns false when both permissions are granted. Otherwise it returns
     * true only if PermissionCompatUtils says the request applies and the flag is still unset or
     * true. Example: on a first launch with both denied, the flag is absent and defaults to true,
     * so the result is true; once requestPermissions stores false, the result is false.
     */
    public static boolean shouldRequestPermissions() {
        int fineLocationCheck = ContextCompat.checkSelfPermission(SpeedTestApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int phoneStateCheck = ContextCompat.checkSelfPermission(SpeedTestApplication.getInstance(),
                Manifest.permission.READ_PHONE_STATE);
        if (fineLocationCheck == PackageManager.PERMISSION_GRANTED && phoneStateCheck == PackageManager.PERMISSION_GRANTED) {
            BaseSharedPreferencesUtil.putBoolean("request_permissions", false);
            return false;
        } else {
            return PermissionCompatUtils.INSTANCE.needRequestLocationAndPhoneStatePermission() &&
                    BaseSharedPreferencesUtil.getBoolean("request_permissions", true);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Copies any extras from the launching intent so MainActivity receives the same data.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not inspected, so a denial still continues to MainActivity instead of
        // blocking the user.
        if (requestCode == 1838) {
            goToMain();
        }
    }


    private void requestPermissions() {
        List<String> needRequestPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            needRequestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(PermissionActivity.this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            needRequestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // If both permissions were granted in the meantime, no system dialog is shown and the
        // screen moves straight on.
        if (CollectionUtils.isEmpty(needRequestPermissions)) {
            goToMain();
        } else {
            // Cleared before the system dialog appears, so shouldRequestPermissions will not route
            // the user here again whatever they answer.
            BaseSharedPreferencesUtil.putBoolean("request_permissions", false);
            ActivityCompat.requestPermissions(PermissionActivity.this, needRequestPermissions.toArray(new String[needRequestPermissions.size()]),
                    1838);
        }
    }
}
