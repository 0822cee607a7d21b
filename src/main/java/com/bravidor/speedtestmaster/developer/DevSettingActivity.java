package com.bravidor.speedtestmaster.developer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.synerix.android.purchase.data.EntitlementsBean;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.PurchaseGuideActivity;
import com.bravidor.speedtestmaster.api.ApiClient;
import com.bravidor.speedtestmaster.api.IpServiceUrls;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.base.Navigator;
import com.bravidor.speedtestmaster.core.fastcom.FastComClient;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.AppOpsService;
import com.bravidor.speedtestmaster.utils.DevSettingUtil;
import com.bravidor.speedtestmaster.utils.FileOperationUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

import purchase.dialog.PurchaseWarningDialog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Developer screen. Each public method taking a View runs one debug action.
 */
public class DevSettingActivity extends AppCompatActivity {

    private static final String TAG = DevSettingActivity.class.getSimpleName();

    private AppOpsService appOpsService = new AppOpsService();

    public void clearCache(View view) {
        // Size is read before clearing, so the printed value is the size before the clear.
        final String s = FileOperationUtils.getTotalCacheSize();
        System.out.println("=============>cacheSize: " + s);
        FileOperationUtils.clearCache();
    }

    public void onAdTestSuit(View view) {
        DevSettingUtil.launchMediationTestSuite(this);
    }

    public void onAppOpsService(View view) {
        // Passes this activity's lifecycle to the service. The toast in onFailed is the hint shown
        // when access is not granted.
        appOpsService.start(this, getLifecycle(), new RequestCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(DevSettingActivity.this, "Permission Granted!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
                Toast.makeText(DevSettingActivity.this, "Please find \"Speedtest Master\" and grant the permission", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        setContentView(R.layout.dev_activity_setting);
    }

    public void onExternalIp(View view) {
        // Random index in [0, length). An empty urls array makes nextInt throw
        // IllegalArgumentException.
        int number = new Random().nextInt(IpServiceUrls.urls.length);
        ApiClient.getService().getExternalIp(IpServiceUrls.urls[number]).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only successful responses with a body are logged. Error status codes produce no
                // output.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // Reading the body can throw IOException, which is only printed.
                            final String value = response.body().string();
                            LogUtil.d(TAG, "==========>ExternalIp:" + value);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d(TAG, "==========>ExternalIp.onFailure:" + t);
            }
        });
    }

    public void onFancy(View view) {
        FastComClient.getInstance().fetchServerUrls();
    }

    public void onLocationServiceSetting(View view) {
        Navigator.navigateLocationServiceSetting(this);
    }

    public void onPremium(View view) {
    }

    public void onPurchaseGuide(View view) {
        startActivity(new Intent(this, PurchaseGuideActivity.class));
    }

    public void onPurchaseWarn(View view) {
        // Item positions 0, 1 and 2 arrive as which in onClick, in this order.
        new AlertDialog.Builder(this).setItems(new String[]{"success", "grace", "on hold"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EntitlementsBean bean = new EntitlementsBean();
                        bean.setProduct_identifier("premium_1_month_20190618");
                        switch (which) {
                            case 0:
                                // The "success" case sets an expiry of 0 and leaves payment_state
                                // unset.
                                bean.setExpires_date_ms(0L);
                                break;
                            case 1: {
                                bean.setPayment_state(0);
                                // 3 * 24 * 3600 * 1000 = 259,200,000 ms, an expiry three days
                                // ahead. The L suffix makes the last multiply long.
                                bean.setExpires_date_ms(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
                                break;
                            }
                            case 2: {
                                bean.setPayment_state(0);
                                // 60 * 1000 = 60,000 ms, an expiry one minute in the past.
                                bean.setExpires_date_ms(System.currentTimeMillis() - 60 * 1000L);
                            }
                            // This break sits outside the braces but still ends case 2.
                            break;
                        }
                        PurchaseWarningDialog dialog1 = new PurchaseWarningDialog(DevSettingActivity.this, bean);
                        dialog1.show();
                    }
                })
                .show();
    }

    public void onSignalStrength(View view) {
        //请求获取 READ_PHONE_STATE 权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        // requestPermissions does not wait for the user's answer, so this query runs before the
        // permission result arrives. Request code 1 identifies the result.
        NetworkOperate.getPhoneSignalStrength(strength -> LogUtil.d(TAG, "==========>value:" + strength));

    }

    public void onSimCardSubId(View view) {
        //22版本才支持双卡
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            NetworkOperate.getDefaultDataSubId();
        }
    }

    public void onSpeedTestError(View view) {
        // Opens a screen hosting a network failure fragment for visual checks.
        startActivity(new Intent(this, FragmentTestActivity.class));

    }
}
