/*
 * Keeps the local speed-test history in step with a remote record service in three ways: it pushes
 * deletions, uploads records the server has not yet received, and pulls remote records into the
 * local database. Deleted record ids stay in shared preferences until the server accepts them, and
 * a failed request puts them back for the next run. A local record keeps status 0 until an upload
 * response gives it a server record id; it then gets status 1 and is rewritten. Pulled records are
 * stored with status 1 unless their id already exists locally. Deletion and upload requests wait
 * for the AppUtil.activate callback, and merge results reach the caller through SyncCallback.
 */
package com.bravidor.speedtestmaster.history.sync;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.bean.GetRecordItem;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.db.DbProvider;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.http.ApiMethods;
import com.bravidor.speedtestmaster.http.BackCallback;
import com.bravidor.speedtestmaster.http.ObserverOnNextListener;
import com.bravidor.speedtestmaster.http.ProgressObserver;
import com.bravidor.speedtestmaster.http.RequestBodyUtil;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.DeviceInfo;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state besides the singleton, so every method takes its input from its arguments, shared
 * preferences or the database.
 */
public class HistorySync {

    private static final String TAG = "HistorySync";

    /**
     * Both halves run asynchronously and neither waits for the other, so the log line below shows
     * the list read from preferences, not what the server accepted.
     */
    public void syncOffline() {
        // sync delete datas
        List<Long> deletedRecordIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList();
        syncDeletedDatas(deletedRecordIdList);

        LogUtil.d(TAG, "Offline delete record id list:" + Arrays.toString(deletedRecordIdList.toArray()));

        // sync upload datas
        QueryHandler queryHandler = new QueryHandler(SpeedTestApplication.getInstance().getContentResolver(), new QueryCallBack() {
            @Override
            public void onNext(List<Record> records) {
                List<Record> list = new ArrayList<>();
                LogUtil.d(TAG, "Offline records.size: " + records.size());
                // Only status 0 records are collected, meaning those that never received a server
                // record id; records already at status 1 are dropped so they are not uploaded
                // twice.
                for (Record record : records) {
                    // 仅同步离线数据
                    if (record.getRecordStatus() == 0) {
                        LogUtil.d(TAG, "Offline record.id: " + record.getId());
                        // 标记使用了专业版进行测速
                        record.setIsVIP(1);
                        // The VIP flag is set only on the in-memory object and goes out in the
                        // upload body; it reaches the database only when the upload succeeds and
                        // the record is rewritten.
                        list.add(record);
                    }
                }
                // If no record qualifies, syncUploadDatas returns without calling activate.
                syncUploadDatas(list);
            }
        });
        // QueryHandler ignores token 0 and the null cookie. Null projection, selection and sort
        // order select every column of every record, and the callback above does the status
        // filtering once the query finishes.
        queryHandler.startQuery(0, null, DbProvider.CONTENT_URI_RECORD, null, null, null, null);

    }

    public void syncUploadDatas(final List<Record> records) {
        // Null or empty input returns before any activation or network call.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        AppUtil.activate(SpeedTestApplication.getInstance().getApplicationContext(), new BackCallback() {
            @Override
            public void onNext() {
                // One request goes out per record, in list order, without waiting for earlier
                // ones; responses can arrive in any order and each updates only its own record.
                for (Record record : records) {
                    uploadRecord(record);
                }
            }

            // If activation fails nothing is uploaded, and the records keep status 0 so the next
            // syncOffline picks them up again.
            @Override
            public void onFailed() {

            }
        });
    }

    private void uploadRecord(final Record record) {
        ObserverOnNextListener l = new ObserverOnNextListener<UploadRecordResponse>() {
            @Override
            public void onNext(UploadRecordResponse response) {
                // Success means only a non-empty server record id. The record then gets status 1
                // and that id and is written back, so later offline syncs skip it; the id must be
                // a decimal string for Long.valueOf.
                if (response != null) {
                    LogUtil.d("upload_record: ", response.getRecordId());
                    if (!TextUtils.isEmpty(response.getRecordId())) {
                        record.setRecordStatus(1);
                        record.setRecordId(Long.valueOf(response.getRecordId()));
                        DbUtils.updateRecordTables(record);
                    }
                }
            }

            // Errors and failures leave the record untouched at status 0, so it is retried on the
            // next offline sync.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onFailed() {
            }
        };
        UploadRecordRequestBody uploadRecordRequestBody = getUploadRecordBody(record);
        // Null only when the record itself is null, and then no request is sent.
        if (uploadRecordRequestBody != null) {
            ApiMethods.getInstance().uploadRecord(new ProgressObserver<UploadRecordResponse>(SpeedTestApplication.getInstance(), l), uploadRecordRequestBody);
        }
    }

    private UploadRecordRequestBody getUploadRecordBody(Record record) {
        if (record == null) {
            return null;
        }
        UploadRecordRequestBody body = new UploadRecordRequestBody();
        body.setPing(record.getLatency());

        long down = 0;
        long up = 0;

        // Speeds of zero or below are sent as 0. Positive speeds are multiplied by the conversion
        // constant and rounded to the nearest long, and mergeRecords divides by the same constant
        // when reading them back.
        if (record.getDownloadSpeed() > 0) {
            down = Math.round(record.getDownloadSpeed() * Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE);
        }

        if (record.getUploadSpeed() > 0) {
            up = Math.round(record.getUploadSpeed() * Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE);
        }

        body.setDownloadSpeed(down);
        body.setUploadSpeed(up);
        body.setCountry(SpeedTestUtils.getCountry(SpeedTestApplication.getInstance()));
        DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
        body.setOsName(deviceInfo.getOsname());
        body.setOsVersion(deviceInfo.getOsversion());
        body.setAppVersion(SpeedTestUtils.getAppVersion());
        body.setIsp(SpeedTestUtils.getSimOperator());
        body.setNetwork(SpeedTestUtils.getNetType());
        // The network type name goes out as the SSID; mergeRecords reverses this and prefers a
        // remote SSID over the network name.
        body.setSsid(record.getNetTypeName());
        body.setDevModel(Build.MODEL);
        body.setManufacturer(Build.MANUFACTURER);
        // The device identifier comes from the ANDROID_ID secure setting.
        body.setUuid(Settings.Secure.getString(SpeedTestApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        body.setUserId(BaseSharedPreferencesUtil.readUserId());
        // The test time goes out as epoch milliseconds in decimal text, so a Date 1000 ms after
        // the epoch becomes "1000"; mergeRecords reads it back with Long.valueOf.
        body.setTestedAt("" + record.getTime().getTime());
        body.setTrafficConsumed(record.getUseFlowByte());
        body.setExternalIp(record.getExternalIp());
        body.setInternalIp(record.getInternalIp());
        body.setSecondsConsumed(record.getUsedTime());
        body.setIsVIP(record.getIsVIP());
        return body;
    }

    /**
     * Deletions are pushed only after activation succeeds. If activation fails the ids simply stay
     * in preferences, because syncOffline read them without removing them.
     */
    public void syncDeletedDatas(final List<Long> deletedRecordIdList) {
        if (CollectionUtils.isEmpty(deletedRecordIdList)) {
            return;
        }
        AppUtil.activate(SpeedTestApplication.getInstance().getApplicationContext(), new BackCallback() {
            @Override
            public void onNext() {
                syncRemoteRecords(deletedRecordIdList);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * The outcome decides the stored list: any non-null response removes exactly these ids, and an
     * error or failure adds them back.
     */
    private void syncRemoteRecords(final List<Long> recordIds) {
        if (CollectionUtils.isEmpty(recordIds)) {
            return;
        }
        ObserverOnNextListener l = new ObserverOnNextListener<Object>() {
            @Override
            public void onNext(Object object) {
                if (object != null) {
                    LogUtil.d(TAG, "syncRemoteRecords.onNext: " + Arrays.toString(recordIds.toArray()));
                    // Removal rereads preferences instead of overwriting them with a snapshot, so
                    // ids stored after this request started are kept.
                    removeDeletedRecordIdList(recordIds);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "syncRemoteRecords.onError: " + Arrays.toString(recordIds.toArray()));
                // These ids are usually still stored, and saveDeletedRecordIdList skips ones
                // already present, so a retry does not add copies.
                saveDeletedRecordIdList(recordIds);
            }

            @Override
            public void onFailed() {
                LogUtil.d(TAG, "syncRemoteRecords.onFailed: " + Arrays.toString(recordIds.toArray()));
                saveDeletedRecordIdList(recordIds);
            }
        };

        if (!CollectionUtils.isEmpty(recordIds)) {
            ApiMethods.getInstance().syncRemoteRecords(new ProgressObserver<>(SpeedTestApplication.getInstance(), l), RequestBodyUtil.createSyncRecords(recordIds));
        }
    }

    /**
     * lastSyncTime goes to the API unchanged. The callback gets onNext only after a merge
     * finishes, and onComplete when the response is empty or the request errors or fails. The
     * callback and the disposable may both be null.
     */
    public void fetchRemoteDatas(final String lastSyncTime, final CompositeDisposable compositeDisposable, final SyncCallback callback) {
        ProgressObserver<GetRecordsResponse> observer = new ProgressObserver<>(SpeedTestApplication.getInstance().getApplicationContext(), new ObserverOnNextListener<GetRecordsResponse>() {
            @Override
            public void onNext(GetRecordsResponse response) {
                // The historical-sync flag is set on any response, even an empty one, but not on
                // error or failure.
                BaseSharedPreferencesUtil.putBoolean(BaseSharedPreferencesUtil.IS_SYNC_HISTORICAL_RECORDS, true);
                if (response != null && !CollectionUtils.isEmpty(response.getRecords())) {
                    LogUtil.d(TAG, "fetch remote data size:" + response.getRecords().size());
                    // The callback is passed on, so in this branch mergeRecords reports
                    // completion.
                    mergeRecords(response.getRecords(), compositeDisposable, callback);
                } else {
                    LogUtil.d(TAG, "fetch remote data empty");
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "fetch remote data error");
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailed() {
                LogUtil.d(TAG, "fetch remote data failed");
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        ApiMethods.getInstance().fetchRemoteRecords(observer, lastSyncTime);
    }

    /**
     * Builds Record objects on a new thread and writes each emitted one on the main thread. The
     * observer is added to the disposable so the caller can cancel writes still pending.
     */
    private void mergeRecords(final List<GetRecordItem> items, CompositeDisposable compositeDisposable, final SyncCallback callback) {
        DisposableObserver<Record> disposableObserver = new DisposableObserver<Record>() {
            @Override
            public void onNext(Record record) {
                DbUtils.updateRecordTables(record);
            }

            // The callback gets onComplete here, the same signal an empty fetch gives.
            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "merge records error");
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "merge records complete");
                if (callback != null) {
                    callback.onNext();
                }
            }
        };
        Observable.create(new ObservableOnSubscribe<Record>() {
            @Override
            public void subscribe(ObservableEmitter<Record> emitter) throws Exception {
                // Each item is converted on its own. Null items, items without a record id, ids
                // already in the database and items whose numeric fields fail to parse are
                // skipped, and the loop goes on to the next item.
                for (GetRecordItem item : items) {
                    if (item != null) {
                        try {
                            if (!TextUtils.isEmpty(item.getRecordId())) {
                                boolean hasExist = DbUtils.hasExistRecord(item.getRecordId());
                                if (!hasExist) {
                                    Record record = new Record();
                                    if (!TextUtils.isEmpty(item.getRecordId())) {
                                        // The server record id becomes both the local id and the
                                        // stored server id.
                                        record.setId(Long.valueOf(item.getRecordId()));
                                        record.setRecordId(Long.valueOf(item.getRecordId()));
                                    } else {
                                        record.setId(UUID.randomUUID().timestamp() + RandomUtil.getLongRandom(1, 100));
                                    }
                                    // Status 1 marks the record as already on the server, so
                                    // syncOffline will not upload it back.
                                    record.setRecordStatus(1);
                                    record.setNetType(SpeedTestUtils.parseNetwork(item.getNetwork()));
                                    record.setNetTypeName(item.getNetwork());
                                    // A non-empty SSID replaces the network name set just above,
                                    // mirroring how uploads send that name as the SSID.
                                    if (!TextUtils.isEmpty(item.getSsid())) {
                                        record.setNetTypeName(item.getSsid());
                                    }
                                    if (!TextUtils.isEmpty(item.getDownload())) {
                                        // Remote speeds are divided by the same constant that
                                        // uploads multiply by. The download and upload strings
                                        // must be decimal longs, or Long.valueOf throws and the
                                        // whole item is skipped.
                                        record.setDownloadSpeed(Long.valueOf(item.getDownload()) / Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE);
                                    }
                                    if (!TextUtils.isEmpty(item.getUpload())) {
                                        record.setUploadSpeed(Long.valueOf(item.getUpload()) / Constant.MULTIPLE_FROM_BYTE_TO_BIT_VALUE);
                                    }
                                    if (!TextUtils.isEmpty(item.getPing())) {
                                        record.setLatency(Integer.valueOf(item.getPing()));
                                    }
                                    if (!TextUtils.isEmpty(item.getTestedAt())) {
                                        record.setTime(new Date(Long.valueOf(item.getTestedAt())));
                                    }
                                    if (!TextUtils.isEmpty(item.getExternalIp())) {
                                        record.setExternalIp(item.getExternalIp());
                                    }
                                    if (!TextUtils.isEmpty(item.getInternalIp())) {
                                        record.setInternalIp(item.getInternalIp());
                                    }
                                    emitter.onNext(record);
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure drops only this item; records emitted before it were
                            // already passed on for writing.
                            LogUtil.d(TAG, "merge record item skipped: " + e.getMessage());
                        }
                    }
                }
                // Completion is emitted even when every item was skipped, so the caller still gets
                // onNext.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        if (compositeDisposable != null) {
            compositeDisposable.add(disposableObserver);
        }
    }

    /**
     * Saves the union of the stored list and the given ids, keeping the stored order and appending
     * new ids at the end; for example, stored [3, 5] plus [5, 7] saves [3, 5, 7]. Any throwable is
     * printed and swallowed.
     */
    private void saveDeletedRecordIdList(List<Long> deletedRecordIdList) {
        try {
            List<Long> localIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList();
            for (Long id : deletedRecordIdList) {
                if (!localIdList.contains(id)) {
                    localIdList.add(id);
                }
            }
            BaseSharedPreferencesUtil.saveDeletedRecordIdList(localIdList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every occurrence of the given ids and ignores ids that are not stored; for example,
     * stored [3, 5, 7] minus [5] saves [3, 7].
     */
    private void removeDeletedRecordIdList(List<Long> deletedRecordIdList) {
        List<Long> localIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList();
        localIdList.removeAll(deletedRecordIdList);
        BaseSharedPreferencesUtil.saveDeletedRecordIdList(localIdList);
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization creates it exactly once.
     */
    private static class SingletonPatternHolder {
        private static final HistorySync offlineHistorySync = new HistorySync();
    }

    public static HistorySync getInstance() {
        return SingletonPatternHolder.offlineHistorySync;
    }

}
