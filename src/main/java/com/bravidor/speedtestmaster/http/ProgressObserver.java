/*
 * Adapts an RxJava Observer to ObserverOnNextListener by unwrapping BaseResponse envelopes. A
 * response with code 0 passes its data to onNext. A null response, any other code, or an emission
 * that is not a BaseResponse goes to onFailed. Stream errors such as network failures go to
 * onError, and subscribe and complete events are only logged.
 */
package com.bravidor.speedtestmaster.http;

import android.content.Context;
import android.util.Log;

import com.bravidor.speedtestmaster.bean.BaseResponse;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ProgressObserver<T> implements Observer<T> {
    private static final String TAG = ProgressObserver.class.getSimpleName();
    private ObserverOnNextListener listener;
    private Context context;

    public ProgressObserver(Context context, ObserverOnNextListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        LogUtil.d(TAG, "onSubscribe: ");
    }

    @Override
    public void onNext(T response) {
        try {
            // For an emission that is not a BaseResponse, the cast throws a ClassCastException,
            // which the catch below turns into onFailed.
            BaseResponse baseResponse = (BaseResponse) response;
            if (baseResponse != null && baseResponse.getCode() == 0) {//code为0表示返回成功
                if (listener != null) {
                    listener.onNext(baseResponse.getData());
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError: ", e);
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onComplete() {
        LogUtil.d(TAG,"onComplete: ");
    }
}
