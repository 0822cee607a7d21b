/*
 * Runs an upload speed test: it notifies the listener, starts the service's test, then uploads the
 * same payload with a fixed key and token again and again. Each result goes into the product until
 * the product reports it is finished or cancel() is called from another thread.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;

import com.qiniu.android.c.d;
import com.qiniu.android.d.i;

public class QiNiuUploadTask extends UploadTask implements Runnable {
    private ResourceProduct product;
    /**
     * Volatile so a cancel() call on another thread is seen by the upload loop.
     */
    private volatile boolean cancelled = false;
    private OnDetectSpeedListener listener;
    private int count;
    private BaseSpeedTestService service;

    public QiNiuUploadTask(Context context, BaseSpeedTestService service, ResourceProduct product, OnDetectSpeedListener listener, int count) {
        this.product = product;
        this.listener = listener;
        this.count = count;
        this.service = service;
    }

    @Override
    public void run() {
        if (!uploadToQiniu() && listener != null) {
            listener.onError(new ServiceException(-1));
        }
    }

    private boolean uploadToQiniu() {//返回结果是否成功，成功则不调用onError接口
        // A local copy is used because cancel() may null the field between the null check and the
        // call.
        OnDetectSpeedListener current = listener;
        if (current != null) {
            current.onStart();
        }

        i uploadManager = new i();
        service.startTest();

        // keep uploading the same payload until the product is done or the task is cancelled
        while (!product.isFinished() && !cancelled) {
            // The cancelled flag is checked only between uploads, so a cancel takes effect once
            // the current upload returns.
            d info = uploadManager.a(TestUploadSpeed.uploadData, "android_upload_key", TestUploadSpeed.uploadToken, null);
            product.addSize(info.m);
        }
        return true;
    }

    @Override
    public void cancel() {
        cancelled = true;
        try {
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
