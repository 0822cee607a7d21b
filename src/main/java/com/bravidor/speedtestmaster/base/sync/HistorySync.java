/*
 * Pushes locally kept speed-test history to the server in two passes. Record IDs queued as deleted
 * in shared preferences are sent first. Then each stored record whose status is 0 is uploaded and,
 * on success, saved with status 1 and the server's ID. Each pass makes requests only after
 * AppUtil.activate reports success. Records are read through QueryHandler, so the upload pass runs
 * only once the asynchronous query delivers its list, and one shared instance is reached through
 * getInstance.
 */
package com.bravidor.speedtestmaster.base.sync;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.bean.UploadRecordRequestBody;
import com.bravidor.speedtestmaster.bean.UploadRecordResponse;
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
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.ArrayList;
import java.util.List;

public class HistorySync {

    /**
     * Deletions are dispatched before the record query starts, but the upload pass waits only for
     * the query, not for the deletion request to finish.
     */
    public void syncOffline() {
        // 同步删除记录
        syncDeletedDatas(BaseSharedPreferencesUtil.getDeletedRecordIdList(App.getApp()));
        // 同步提交记录
        QueryCallBack callBack = new QueryCallBack() {
            @Override
            public void onNext(List<Record> records) {
                // Status 0 marks a record the server has not accepted; after success uploadRecord
                // sets 1, so uploaded records are skipped later. Example: statuses [0, 1, 0] give
                // two uploads.
                List<Record> newDatas = new ArrayList<>();
                for (Record record : records) {
                    // 只上传未同步的记录
                    if (record.getRecordStatus() != 0) {
                        continue;
                    }
                    newDatas.add(record);
                }

                HistorySync.this.syncUploadDatas(newDatas);
            }

        };

        QueryHandler queryHandler = new QueryHandler(App.getApp().getContentResolver(), callBack);
        queryHandler.startQuery(0, null, DbProvider.CONTENT_URI_RECORD, null, null, null, null);
    }

    /**
     * A null or empty list returns without activating. Each record gets its own request, so a
     * failed one keeps status 0 for the next syncOffline while the others proceed.
     */
    public void syncUploadDatas(final List<Record> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        AppUtil.activate(App.getApp().getApplicationContext(), new BackCallback() {
            @Override
            public void onNext() {
                for (Record record : records) {
                    HistorySync.this.uploadRecord(record);
                }
            }

            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * Only a non-null response with a non-empty record ID changes the row; a failure, an error, a
     * null response or an empty ID leave status 0.
     */
    private void uploadRecord(final Record record) {
        ObserverOnNextListener<UploadRecordResponse> listener = new ObserverOnNextListener<UploadRecordResponse>() {
            @Override
            public void onNext(UploadRecordResponse response) {
                if (response == null) {
                    return;
                }

                LogUtil.d("upload_record: ", response.getRecordId());

                if (!TextUtils.isEmpty(response.getRecordId())) {
                    record.setRecordStatus(1);
                    // The ID string must parse as a decimal long; the record is updated in place
                    // and then written back by DbUtils.
                    record.setRecordId(Long.valueOf(response.getRecordId()));
                    DbUtils.updateRecordTables(record);
                }
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onError(Throwable e) {

            }
        };

        UploadRecordRequestBody uploadRecordRequestBody = getUploadRecordBody(record);
        if (uploadRecordRequestBody != null) {
            ApiMethods.getInstance().uploadRecord(new ProgressObserver<>(App.getApp(), listener), uploadRecordRequestBody);
        }
    }

    /**
     * Device, network, country and user fields are read at send time rather than taken from the
     * record; returns null only for a null record.
     */
    private UploadRecordRequestBody getUploadRecordBody(Record record) {
        if (record == null) {
            return null;
        }

        UploadRecordRequestBody body = new UploadRecordRequestBody();
        body.setPing(record.getLatency());

        // Speeds are multiplied by 8 and rounded to a long, and values at or below 0 are sent as
        // 0. Example: 12.3 gives 98.4, rounded to 98.
        long downloadSpeed = record.getDownloadSpeed() > 0 ? Math.round(record.getDownloadSpeed() * 8) : 0;
        long uploadSpeed = record.getUploadSpeed() > 0 ? Math.round(record.getUploadSpeed() * 8) : 0;

        body.setDownloadSpeed(downloadSpeed);
        body.setUploadSpeed(uploadSpeed);

        body.setCountry(SpeedTestUtils.getCountry(App.getApp()));

        DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoImpl();
        body.setOsName(deviceInfo.getOsname());
        body.setOsVersion(deviceInfo.getOsversion());
        body.setAppVersion(SpeedTestUtils.getAppVersion());
        body.setIsp(SpeedTestUtils.getSimOperator());
        body.setNetwork(SpeedTestUtils.getNetType(App.getApp()));
        body.setSsid(record.getNetTypeName());
        body.setDevModel(Build.MODEL);
        body.setManufacturer(Build.MANUFACTURER);
        body.setUuid(Settings.Secure.getString(App.getApp().getContentResolver(), Settings.Secure.ANDROID_ID));
        body.setUserId(BaseSharedPreferencesUtil.readUserId(App.getApp()));
        body.setTestedAt(record.getTime().getTime() + "");
        body.setTrafficConsumed(record.getUseFlowByte());
        body.setExternalIp(record.getExternalIp());
        body.setInternalIp(record.getInternalIp());
        body.setSecondsConsumed(record.getUsedTime());
        body.setIsVIP(record.getIsVIP());

        return body;
    }

    /**
     * A null or empty list does nothing. When activation fails, IDs taken from the stored queue
     * stay there, because nothing has removed them.
     */
    public void syncDeletedDatas(final List<Long> deletedRecordIdList) {
        if (CollectionUtils.isEmpty(deletedRecordIdList)) {
            return;
        }

        AppUtil.activate(App.getApp().getApplicationContext(), new BackCallback() {
            @Override
            public void onNext() {
                HistorySync.this.syncRemoteRecords(deletedRecordIdList);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Any non-null response counts as success and drops these IDs from the stored queue. A failure
     * or error writes them back for the next syncOffline, and a null response changes nothing.
     */
    private void syncRemoteRecords(final List<Long> recordIds) {
        if (CollectionUtils.isEmpty(recordIds)) {
            return;
        }

        ObserverOnNextListener<BaseResponse> listener = new ObserverOnNextListener<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                if (response == null) {
                    return;
                }

                LogUtil.d("sync_record: ", response.getMsg());
                removeDeletedRecordIdList(recordIds);
            }

            @Override
            public void onFailed() {
                saveDeletedRecordIdList(recordIds);
            }

            @Override
            public void onError(Throwable e) {
                saveDeletedRecordIdList(recordIds);
            }
        };

        if (!CollectionUtils.isEmpty(recordIds)) {
            ApiMethods.getInstance().syncRemoteRecords(new ProgressObserver<>(App.getApp(), listener) , RequestBodyUtil.createSyncRecords(recordIds));
        }
    }

    /**
     * Removing the IDs before appending keeps one copy of each. Example: stored [3, 5] with [5, 7]
     * becomes [3, 5, 7]. Any exception is only printed.
     */
    private void saveDeletedRecordIdList(List<Long> recordIds) {
        try {
            List<Long> deletedRecordIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList(App.getApp());
            deletedRecordIdList.removeAll(recordIds);
            deletedRecordIdList.addAll(recordIds);
            BaseSharedPreferencesUtil.saveDeletedRecordIdList(App.getApp(), deletedRecordIdList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The queue is reread from preferences, so IDs queued by other calls since this request began
     * are kept.
     */
    private void removeDeletedRecordIdList(List<Long> recordIds) {
        List<Long> deletedRecordIdList = BaseSharedPreferencesUtil.getDeletedRecordIdList(App.getApp());
        deletedRecordIdList.removeAll(recordIds);
        BaseSharedPreferencesUtil.saveDeletedRecordIdList(App.getApp(), deletedRecordIdList);
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation makes that happen once across threads.
     */
    private static class SingletonPatternHolder {
        private static final HistorySync offlineHistorySync = new HistorySync();

        private SingletonPatternHolder() {
        }
    }

    public static HistorySync getInstance() {
        return SingletonPatternHolder.offlineHistorySync;
    }


}
