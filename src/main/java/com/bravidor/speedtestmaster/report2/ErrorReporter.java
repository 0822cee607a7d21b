/*
 * Sends an error report with device, network and app details to the backend through ApiRepository.
 * The last reported error is kept in static fields. reportPendingError can resend it until an HTTP
 * 200 response for that same error clears it.
 */
package com.bravidor.speedtestmaster.report2;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.report.ErrorInfo;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ErrorReporter {

    public static final String TAG = "ErrorReporter";

    // 最近一次错误，上报成功后置为 -1
    private static int errorType;
    private static String errorMessage;

    public static void reportPendingError() {
        // The value starts at 0 and is set to -1 after success, so both mean nothing is pending.
        if (errorType > 0) {
            reportError(errorType, errorMessage);
        }
    }

    public static void reportError(int errorType, String errorMsg) {
        if (errorType <= 0) {
            return;
        }
        LogUtil.d(TAG, "report.errorType: " + errorType + " errorMsg: " + errorMsg);
        // The error is stored before sending, so a failed or unanswered request leaves it pending
        // for reportPendingError.
        ErrorReporter.errorType = errorType;
        ErrorReporter.errorMessage = errorMsg;
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrorCode(errorType);
        errorInfo.setErrorMessage(errorMsg);
        errorInfo.setCountry(SpeedTestUtils.getCountry(SpeedTestApplication.getInstance()));
        DeviceInfo.DeviceInfoImpl deviceInfo = new DeviceInfo.DeviceInfoImpl();
        errorInfo.setOsName(deviceInfo.getOsname());
        errorInfo.setOsVersion(deviceInfo.getOsversion());
        errorInfo.setAppVersion(SpeedTestUtils.getAppVersion());
        errorInfo.setIsp(SpeedTestUtils.getSimOperator());
        errorInfo.setNetwork(SpeedTestUtils.getNetType());
        errorInfo.setSsid(SpeedTestUtils.getSSID());
        errorInfo.setDevModel(Build.MODEL);
        errorInfo.setManufacturer(Build.MANUFACTURER);
        // ANDROID_ID from secure settings serves as the device id in the report.
        errorInfo.setUuid(Settings.Secure.getString(SpeedTestApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        ApiRepository.getInstance().reportError(errorInfo, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                LogUtil.d(TAG, "response.code: " + response.code());
                // The pending error is cleared only if it is still the one this request sent. If
                // errors 3 and then 5 are reported before 3's response arrives, 3's 200 leaves
                // errorType at 5.
                if (response.code() == HttpURLConnection.HTTP_OK && ErrorReporter.errorType == errorType
                        && TextUtils.equals(ErrorReporter.errorMessage, errorMsg)) {
                    ErrorReporter.errorType = -1;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

}
