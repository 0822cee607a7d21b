/*
 * Builds request payloads for the speed-test backend and hands each Retrofit call from ApiService
 * to a caller-supplied Observer. Every public method ends in apiSubscribe, which runs the request
 * on the RxJava io scheduler and delivers results on the Android main thread. Callers reach the
 * shared instance through getInstance. The instance keeps no state of its own, so its methods can
 * be called in any order.
 */
package com.bravidor.speedtestmaster.http;

import android.provider.Settings;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.bean.ActivateRequestBody;
import com.bravidor.speedtestmaster.bean.ActivateResponse;
import com.bravidor.speedtestmaster.bean.GetRecordsRequestBody;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
import com.bravidor.speedtestmaster.localization.bean.Report;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

public class ApiMethods {

    /**
     * 激活app
     */
    public void activate(Observer<ActivateResponse> observer) {
        ActivateRequestBody body = new ActivateRequestBody();
        body.setAppType("1");
        // The device's ANDROID_ID, read through the application's content resolver, is sent as the
        // app identifier on activation.
        body.setAppUuid(Settings.Secure.getString(
                SpeedTestApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        apiSubscribe(ApiStrategy.getApiService().activate(body), observer);
    }


    /**
     * 上传记录
     *
     * @param observer
     * @param resultRequest
     */
    public void uploadRecord(Observer<UploadRecordResponse> observer, UploadRecordRequestBody resultRequest) {
        apiSubscribe(ApiStrategy.getApiService().uploadRecord(resultRequest), observer);
    }

    /**
     * 从服务器中获取记录
     *
     * @param observer
     * @param lastSyncTime 上次同步的时间.
     */
    public void fetchRemoteRecords(Observer<GetRecordsResponse> observer, String lastSyncTime) {
        GetRecordsRequestBody body = new GetRecordsRequestBody();
        // The user id is read from shared preferences. testedAt is set only for a non-empty
        // lastSyncTime, so a null or blank value leaves it unset.
        body.setUserId(BaseSharedPreferencesUtil.readUserId());
        if (!TextUtils.isEmpty(lastSyncTime)) {
            body.setTestedAt(lastSyncTime);
        }
        apiSubscribe(ApiStrategy.getApiService().fetchRemoteRecords(body), observer);
    }

    /**
     * 同步记录
     *
     * @param observer
     * @param body
     */
    public void syncRemoteRecords(Observer<GetRecordsResponse> observer, RequestBody body) {
        // A prebuilt body, such as the one RequestBodyUtil.createSyncRecords makes, is sent
        // unchanged.
        apiSubscribe(ApiStrategy.getApiService().syncRemoteRecords(body), observer);
    }


    public void reports(Observer<Report> observer, Report report) {
        apiSubscribe(ApiStrategy.getApiService().reports(report), observer);
    }


    public void reportResource(Observer<Report> observer, RequestBody body) {
        apiSubscribe(ApiStrategy.getApiService().reportResource(body),
                observer);
    }


    /**
     * 订阅
     */
    private void apiSubscribe(Observable observable, Observer observer) {
        // Raw types let an Observer typed for the data subscribe to an Observable of BaseResponse
        // wrappers, which ProgressObserver unwraps. subscribeOn runs the request on an io thread
        // and unsubscribeOn keeps disposal there. observeOn delivers callbacks on the main thread,
        // so observers may update views.
        observable.subscribeOn(Schedulers.io())//子线程访问网络
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//回调到主线程
                .subscribe(observer);
    }

    /**
     * The holder class is initialized on the first call, which creates the single instance lazily
     * and with the class-initialization guarantee of thread safety.
     */
    public static ApiMethods getInstance() {
        return SingletonPatternHolder.apiMethods;
    }

    private static class SingletonPatternHolder {
        private static final ApiMethods apiMethods = new ApiMethods();
    }
}
