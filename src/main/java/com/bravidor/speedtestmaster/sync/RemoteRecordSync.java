/*
 * Keeps local speed-test records in step with the server through three flows. uploadRecords
 * activates the app, sends each record, and stores the server's record id with status 1.
 * syncDeletedRecords activates, then reports deleted ids; those that fail stay in a persisted
 * deleted-id list, and accepted ones are removed from it. fetchRemoteRecords downloads records,
 * merges unseen ones on a background thread and reports through SyncCallback on the main thread.
 * Speeds are multiplied by Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE for upload and divided by it
 * when merging.
 */
package com.bravidor.speedtestmaster.sync;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.api.RequestBodies;
import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.bean.GetRecordItem;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteRecordSync {

    private static final String TAG = "RemoteRecordSync";

    public static RemoteRecordSync getInstance() {
        return SyncHolder.instance;
    }

    /**
     * Returns null for a null record, and uploadRecord then sends nothing.
     */
    private UploadRecordRequestBody buildUploadBody(Record record) {
        if (null == record) {
            return null;
        }
        UploadRecordRequestBody requestBody = new UploadRecordRequestBody();
        requestBody.setPing(record.getLatency());
        // Non-positive speeds are sent as 0; positive ones are multiplied by the constant and
        // rounded to a long, the inverse of the division done in mergeRemoteRecords.
        long downloadBytes = record.getDownloadSpeed() > 0 ? Math.round(Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE * record.getDownloadSpeed()) : 0;
        long uploadBytes = record.getUploadSpeed() > 0 ? Math.round(Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE * record.getUploadSpeed()) : 0;
        requestBody.setDownloadSpeed(downloadBytes);
        requestBody.setUploadSpeed(uploadBytes);
        requestBody.setCountry(SpeedTestUtils.getCountry(SpeedTestApplication.getInstance()));
        DeviceInfo.DeviceInfoImpl deviceInfo = new DeviceInfo.DeviceInfoImpl();
        requestBody.setOsName(deviceInfo.getOsname());
        requestBody.setOsVersion(deviceInfo.getOsversion());
        requestBody.setAppVersion(SpeedTestUtils.getAppVersion());
        requestBody.setIsp(SpeedTestUtils.getSimOperator());
        requestBody.setNetwork(SpeedTestUtils.getNetType());
        // The record's network name goes out as ssid, and mergeRemoteRecords reads a non-empty
        // ssid back into netTypeName.
        requestBody.setSsid(record.getNetTypeName());
        requestBody.setDevModel(Build.MODEL);
        requestBody.setManufacturer(Build.MANUFACTURER);
        requestBody.setUuid(Settings.Secure.getString(SpeedTestApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        requestBody.setUserId(BaseSharedPreferencesUtil.readUserId());
        // The test time goes out as a millisecond string, which mergeRemoteRecords parses back
        // with Long.valueOf.
        requestBody.setTestedAt(record.getTime().getTime() + "");
        requestBody.setTrafficConsumed(record.getUseFlowByte());
        requestBody.setExternalIp(record.getExternalIp());
        requestBody.setInternalIp(record.getInternalIp());
        requestBody.setSecondsConsumed(record.getUsedTime());
        requestBody.setIsVIP(record.getIsVIP());
        requestBody.setTestScene(record.getTestScene());
        return requestBody;
    }

    /**
     * Inserts fetched items that are not yet stored, then reports completion or failure to the
     * callback. The observer's onNext is empty because the source emits no items, only a terminal
     * event.
     */
    private void mergeRemoteRecords(
            List<GetRecordItem> records, CompositeDisposable compositeDisposable, SyncCallback callback) {
        DisposableObserver<Record> disposableSubscriber = new DisposableObserver<Record>() {
            @Override
            public void onComplete() {
                LogUtil.d(TAG, "merge records complete");
                if (null != callback) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtil.d(TAG, "merge records error");
                if (null != callback) {
                    callback.onFailed();
                }
            }

            @Override
            public void onNext(Record record) {

            }
        };
        // The loop runs on a new thread. Each item has its own try, so a bad item, such as one
        // with a non-numeric id, is logged and skipped while the rest are still merged.
        Observable.<Record>create(emitter -> {
            for (GetRecordItem record : records) {
                if (record == null) {
                    continue;
                }
                try {
                    // Items without a record id, or whose id is already stored, are skipped, so
                    // repeated fetches of the same range insert nothing twice.
                    if (!TextUtils.isEmpty(record.getRecordId())) {
                        if (DbUtils.hasExistRecord(record.getRecordId())) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    Record dbRecord = new Record();
                    if (!TextUtils.isEmpty(record.getRecordId())) {
                        // Both the local id and recordId take the server id, tying the row to its
                        // remote record.
                        dbRecord.setId(Long.valueOf(record.getRecordId()));
                        dbRecord.setRecordId(Long.valueOf(record.getRecordId()));
                    } else {
                        long longRandom = RandomUtil.getLongRandom(1, 100);
                        dbRecord.setId(UUID.randomUUID().timestamp() + longRandom);
                    }
                    // Status 1 is the same value uploadRecord sets once the server returns an id.
                    dbRecord.setRecordStatus(1);
                    dbRecord.setNetType(SpeedTestUtils.parseNetwork(record.getNetwork()));
                    dbRecord.setNetTypeName(record.getNetwork());
                    // A non-empty ssid replaces the network name for display, while netType is
                    // still parsed from the network field.
                    if (!TextUtils.isEmpty(record.getSsid())) {
                        dbRecord.setNetTypeName(record.getSsid());
                    }
                    // Fields that are empty in the response are left at the Record's defaults.
                    if (!TextUtils.isEmpty(record.getDownload())) {
                        dbRecord.setDownloadSpeed(Long.valueOf(record.getDownload()) / Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE);
                    }
                    if (!TextUtils.isEmpty(record.getUpload())) {
                        dbRecord.setUploadSpeed(Long.valueOf(record.getUpload()) / Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE);
                    }
                    if (!TextUtils.isEmpty(record.getPing())) {
                        dbRecord.setLatency(Integer.valueOf(record.getPing()));
                    }
                    if (!TextUtils.isEmpty(record.getTestedAt())) {
                        long time = Long.valueOf(record.getTestedAt());
                        dbRecord.setTime(new Date(time));
                    }
                    if (!TextUtils.isEmpty(record.getExternalIp())) {
                        dbRecord.setExternalIp(record.getExternalIp());
                    }
                    if (!TextUtils.isEmpty(record.getInternalIp())) {
                        dbRecord.setInternalIp(record.getInternalIp());
                    }
                    dbRecord.setTestScene(record.getTestScene());
                    DbUtils.updateRecordTables(dbRecord);
                } catch (Exception e) {
                    LogUtil.d(TAG, "merge record skipped: " + e);
                }
            }
            // Because per-item exceptions are caught, the loop always reaches onComplete; onError,
            // and with it callback.onFailed, comes only from something thrown outside the per-item
            // try. Results are observed on the main thread.
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableSubscriber);
        // Adding the observer lets the caller dispose it, which stops the callback from being
        // invoked.
        if (null != compositeDisposable) {
            compositeDisposable.add(disposableSubscriber);
        }
    }

    /**
     * Drops ids from the stored deleted-record list once the server has accepted them.
     */
    private void removeDeletedIds(List<Long> ids) {
        // removeAll drops every copy of each id, including duplicates left by repeated failures in
        // addDeletedIds.
        List<Long> deletedIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList();
        deletedIdList.removeAll(ids);
        BaseSharedPreferencesUtil.saveDeletedRecordIdList(deletedIdList);
    }

    /**
     * Appends without removing duplicates, so ids that fail again are stored again; errors while
     * reading or saving are only printed.
     */
    private void addDeletedIds(List<Long> ids) {
        try {
            List<Long> deletedIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList();
            deletedIdList.addAll(ids);
            BaseSharedPreferencesUtil.saveDeletedRecordIdList(deletedIdList);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends the ids to the server. A network failure or a non-successful status keeps them in the
     * stored list for another attempt, and success removes them.
     */
    private void syncRemoteRecords(final List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onFailure(
                    Call<Void> call, Throwable t) {
                LogUtil.d(TAG, "syncRemoteRecords.onFailed: " + Arrays.toString(ids.toArray()));
                addDeletedIds(ids);
            }

            @Override
            public void onResponse(
                    Call<Void> call,
                    Response<Void> response) {
                LogUtil.d(TAG, "syncRemoteRecords.onNext: " + Arrays.toString(ids.toArray()));
                // Retrofit calls onResponse for any HTTP status, so only a successful reply clears
                // these ids.
                if (response.isSuccessful()) {
                    removeDeletedIds(ids);
                } else {
                    addDeletedIds(ids);
                }
            }
        };
        ApiRepository.getInstance().syncResults(callback, RequestBodies.syncRecordsBody(ids));
    }

    /**
     * Sends one record. A network failure is ignored, and the local record keeps its previous
     * status and id.
     */
    private void uploadRecord(final Record record) {
        Callback<BaseResponse<UploadRecordResponse>> callback =
                new Callback<BaseResponse<UploadRecordResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<UploadRecordResponse>> call, Throwable t) {
            }

            @Override
            public void onResponse(
                    Call<BaseResponse<UploadRecordResponse>> call,
                    Response<BaseResponse<UploadRecordResponse>> rsp) {
                BaseResponse<UploadRecordResponse> response = rsp.body();
                if (null != response) {
                    UploadRecordResponse uploadResponse = response.getData();
                    if (null != uploadResponse) {
                        LogUtil.d("upload_record: ", uploadResponse.getRecordId());
                        // Only a non-empty server id marks the record with status 1 and stores
                        // that id; the async update keeps the database write out of the callback.
                        if (!TextUtils.isEmpty(uploadResponse.getRecordId())) {
                            record.setRecordStatus(1);
                            record.setRecordId(Long.valueOf(uploadResponse.getRecordId()));
                            DbUtils.updateRecordTablesAsync(record);
                        }
                    }
                }
            }
        };
        UploadRecordRequestBody requestBody = buildUploadBody(record);
        if (null != requestBody) {
            ApiRepository.getInstance().uploadRecord(callback, requestBody);
        }
    }

    /**
     * Fetches the records from start time testedAt and merges them. callback.onFailed fires on
     * network failure, an empty list or a null body.
     */
    public void fetchRemoteRecords(String testedAt, CompositeDisposable compositeDisposable, SyncCallback callback) {
        Callback<BaseResponse<GetRecordsResponse>> fetchCallback =
                new Callback<BaseResponse<GetRecordsResponse>>() {
            @Override
            public void onResponse(
                    Call<BaseResponse<GetRecordsResponse>> call,
                    Response<BaseResponse<GetRecordsResponse>> rsp) {
                // Cleared on every server reply with a body, including empty ones, before the
                // data is checked.
                BaseResponse<GetRecordsResponse> response = rsp.body();
                if (null == response) {
                    LogUtil.d(TAG, "fetch remote data failed");
                    if (null != callback) {
                        callback.onFailed();
                    }
                } else {
                    BaseSharedPreferencesUtil.putBoolean("is_sync_historical_records", false);
                    GetRecordsResponse remoteRecords = response.getData();
                    // An empty list is reported through onFailed, just like a network failure, so
                    // the caller cannot tell the two apart.
                    if (null != remoteRecords && !CollectionUtils.isEmpty(remoteRecords.getRecords())) {
                        LogUtil.d(TAG, "fetch remote data size:" + remoteRecords.getRecords().size());
                        // Completion or failure for a non-empty list is reported later by the
                        // merge observer, not here.
                        mergeRemoteRecords(remoteRecords.getRecords(), compositeDisposable, callback);
                    } else {
                        LogUtil.d(TAG, "fetch remote data empty");
                        if (null != callback) {
                            callback.onFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(
                    Call<BaseResponse<GetRecordsResponse>> call, Throwable t) {
                LogUtil.d(TAG, "fetch remote data failed");
                if (null != callback) {
                    callback.onFailed();
                }
            }
        };
        // The start time is passed to the API unchanged.
        ApiRepository.getInstance().fetchRecords(fetchCallback, testedAt);
    }

    /**
     * An empty or null list returns before activation. If activation fails, the ids are dropped
     * and not added to the stored deleted-id list.
     */
    public void syncDeletedRecords(List<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        AppUtil.activate(new RequestCallback() {
            @Override
            public void onSuccess() {
                syncRemoteRecords(ids);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * One activation covers the whole batch, then each record is uploaded with its own request; if
     * activation fails, none are sent.
     */
    public void uploadRecords(final List<Record> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        AppUtil.activate(new RequestCallback() {
            @Override
            public void onSuccess() {
                for (Record record : records) {
                    uploadRecord(record);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private static class SyncHolder {

        /**
         * Created once, when getInstance first loads this holder class.
         */
        private static final RemoteRecordSync instance = new RemoteRecordSync();
    }
}
