/*
 * Turns app-level requests into ApiService calls on the shared client. Each request body is filled
 * from the stored user id, device settings or the method's arguments. Every method except
 * fetchVendorName enqueues its call, so results arrive later on the caller's Callback;
 * fetchVendorName runs synchronously and returns a string.
 */
package com.bravidor.speedtestmaster.api;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.bean.ActivateRequestBody;
import com.bravidor.speedtestmaster.bean.ActivateResponse;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.bean.ConfigRequestBody;
import com.bravidor.speedtestmaster.bean.GetRecordsRequestBody;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.bean.Rank;
import com.bravidor.speedtestmaster.bean.RankRequestBody;
import com.bravidor.speedtestmaster.bean.UnlockPremiumRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
import com.bravidor.speedtestmaster.report.ErrorInfo;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRepository {
    public static ApiRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Class initialization runs once, when getInstance first touches this holder, so concurrent
     * first calls see a single instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final ApiRepository instance = new ApiRepository();
    }

    public void activate(Callback<BaseResponse<ActivateResponse>> callback) {
        ActivateRequestBody activateRequestBody = new ActivateRequestBody();
        activateRequestBody.setAppType("1");
        // Identifies the device by its Settings.Secure ANDROID_ID, read through the application's
        // content resolver.
        activateRequestBody.setAppUuid(
                Settings.Secure.getString(
                        SpeedTestApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        ApiService service = ApiClient.getService();
        service.activate(activateRequestBody).enqueue(callback);
    }

    /**
     * Sends the stored user id with a fixed 30 VIP days to the activity endpoint; the callback
     * receives no body.
     */
    public void unlockPremium(Callback<Void> callback) {
        UnlockPremiumRequestBody body = new UnlockPremiumRequestBody();
        body.setUserId(BaseSharedPreferencesUtil.readUserId());
        body.setVipDays(30);
        ApiService service = ApiClient.getService();
        service.recordActivity(body).enqueue(callback);
    }

    /**
     * Posts a form-encoded body to an absolute URL, bypassing the base URL. Alongside the given
     * ip, operator and number, it sends the fixed build string, the package name, and the device
     * model, language and SDK level.
     */
    public void submitFormResponse(int appendixNumber, String operator, String ip, Callback<Void> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("entry.135373135", ip);
        builder.add("entry.2134155964", operator);
        builder.add("entry.1903159122", "5.21.2-huawei");
        builder.add("entry.1033171622", Build.MODEL);
        builder.add("entry.236322005", Locale.getDefault().getLanguage());
        builder.add("entry.2140480329", String.valueOf(Build.VERSION.SDK_INT));
        builder.add("entry.1713541578", "com.bravidor.speedtestmaster");
        builder.add("entry.772103393", String.valueOf(appendixNumber));
        FormBody formBody = builder.build();
        ApiService service = ApiClient.getService();
        service.postToUrl(System.getProperty("host.docs.google.com", "https://docs.google.com") + "/forms/u/0/d/e/FORM_ID/formResponse", formBody)
                .enqueue(callback);
    }

    public void fetchRecords(Callback<BaseResponse<GetRecordsResponse>> callback, String startTime) {
        GetRecordsRequestBody body = new GetRecordsRequestBody();
        body.setUserId(BaseSharedPreferencesUtil.readUserId());
        // A null or empty startTime leaves testedAt at the bean's default instead of setting an
        // empty string.
        if (!TextUtils.isEmpty(startTime)) {
            body.setTestedAt(startTime);
        }
        ApiService service = ApiClient.getService();
        service.fetchResults(body).enqueue(callback);
    }

    public void fetchConfig(Callback<BaseResponse<JsonObject>> callback) {
        ConfigRequestBody body = new ConfigRequestBody();
        ApiService service = ApiClient.getService();
        service.fetchConfig(body).enqueue(callback);
    }

    public void fetchRank(RankRequestBody body, Callback<Rank> callback) {
        ApiService service = ApiClient.getService();
        service.rank(body).enqueue(callback);
    }

    public void fetchResources(Callback<JsonObject> callback) {
        ApiService service = ApiClient.getService();
        // App type is fixed at "1"; the SIM operator and network type are read at call time and
        // sent as query parameters.
        service.listResources("1", SpeedTestUtils.getSimOperator(), SpeedTestUtils.getNetType())
                .enqueue(callback);
    }

    /**
     * Blocks the calling thread with execute(), so on Android it has to run off the main thread.
     * It returns null when the body is absent, which Retrofit does for non-2xx replies, or when an
     * IOException is caught.
     */
    public String fetchVendorName(String macPrefix) {
        // The prefix is inserted unchanged through %s; for example, a prefix ABC123 becomes the
        // last path segment after /api/vendorname/.
        String url = String.format(System.getProperty("host.macvendors.co", "https://macvendors.co") + "/api/vendorname/%s", macPrefix);
        ApiService service = ApiClient.getService();
        Response<ResponseBody> response = null;
        try {
            response = service.getVendorName(url).execute();
            if (response.body() != null) {
                // string() reads and closes the body, so it can be consumed only once per
                // response.
                return response.body().string();
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void reportError(ErrorInfo errorInfo, Callback<Void> callback) {
        ApiService service = ApiClient.getService();
        service.reportErrorRemote(errorInfo).enqueue(callback);
    }

    /**
     * Both outcomes are ignored, so a failed report is neither retried nor surfaced to anyone.
     */
    public void reportSilently(RequestBody requestBody) {
        ApiService service = ApiClient.getService();
        service.submitReport(requestBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {}

            @Override
            public void onFailure(Call<Void> call, Throwable t) {}
        });
    }

    /**
     * Expects an already serialized body, such as the one RequestBodies.syncRecordsBody produces.
     */
    public void syncResults(Callback<Void> callback, RequestBody requestBody) {
        ApiService service = ApiClient.getService();
        service.syncResultsRemote(requestBody).enqueue(callback);
    }

    public void uploadRecord(Callback<BaseResponse<UploadRecordResponse>> callback, UploadRecordRequestBody body) {
        ApiService service = ApiClient.getService();
        service.uploadResult(body).enqueue(callback);
    }
}
