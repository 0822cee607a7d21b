/*
 * Wraps another OnDetectSpeedListener and forwards every callback through a Handler, so the
 * wrapped listener runs on the looper of the thread that built the decorator instead of the
 * calling thread. Each call becomes a Message whose what code names the event and whose data
 * bundle carries the arguments; UiHandler unpacks them and calls the matching method. Construction
 * needs a thread with a Looper, usually the main thread, because the Handler is created with the
 * no-argument constructor.
 */
package com.bravidor.speedtestmaster.core;

import android.os.Handler;
import android.os.Message;

import com.bravidor.speedtestmaster.bean.TemporaryObject;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OnDetectSpeedListenerDecorator implements OnDetectSpeedListener{
    
    private static final String TAG = "OnDectectSpeedListenerDecorator";
    
    /**
     * Message what codes; each maps to one listener method in UiHandler.handleMessage.
     */
    private final int START = 1;
    private final int CONNECTED = 2;
    private final int PROGRESS = 3;
    private final int FINISHED = 4;
    private final int ERRORED = 5;
    private final int CANCEL = 6;
    
    private Handler mHandler;
    private OnDetectSpeedListener mOnDetectSpeedListener;
    
    public OnDetectSpeedListenerDecorator(OnDetectSpeedListener mOnDetectSpeedListener){
        init();
        this.mOnDetectSpeedListener = mOnDetectSpeedListener;
    }
    
    private void init(){
        this.mHandler = new UiHandler();
    }

    @Override
    public void onStart() {
        this.mHandler.sendEmptyMessage(START);
    }
    
    @Override
    public void onConnected() {
        this.mHandler.sendEmptyMessage(CONNECTED);
    }

    @Override
    public void onFinished(long speed, List<Long> speedDatas) {
        // obtainMessage gives a pooled Message already aimed at mHandler, and getData creates its
        // bundle on first use.
        Message msg = this.mHandler.obtainMessage(FINISHED);
        msg.getData().putLong("speed", speed);
        // The sample list is wrapped so it can travel in the bundle as a Serializable; the handler
        // unwraps it.
        TemporaryObject<List<Long>> data = new TemporaryObject<List<Long>>();
        data.setObject(speedDatas);
        msg.getData().putSerializable("speedDataPoints", data);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onProgress(float percent, long speed) {
            LogUtil.d(TAG, "onProgress");
        Message msg = this.mHandler.obtainMessage(PROGRESS);
        msg.getData().putFloat("percent", percent);
        msg.getData().putLong("speed", speed);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(ServiceException sce) {
        Message msg = this.mHandler.obtainMessage(ERRORED);
        // Travels in the bundle as a Serializable and is cast back to ServiceException in the
        // handler.
        msg.getData().putSerializable("exception", sce);
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void onCancelled() {
        this.mHandler.sendEmptyMessage(CANCEL);
    }
    
    class UiHandler extends Handler{
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Messages from one thread are handled in the order they were sent, so earlier
            // progress updates reach the wrapped listener before a later finish or error.
            switch(msg.what){
                case START:
                    mOnDetectSpeedListener.onStart();
                    break;
                case CONNECTED:
                    mOnDetectSpeedListener.onConnected();
                    break;
                case PROGRESS:
                    float percent = msg.getData().getFloat("percent");
                    long speed = msg.getData().getLong("speed");
                    LogUtil.d(TAG, "persent:" + percent);
                    LogUtil.d(TAG, "speed:" + speed);
                    
                    mOnDetectSpeedListener.onProgress(percent, speed);
                    break;
                case FINISHED:
                    long finalSpeed = msg.getData().getLong("speed");
                    // Raw cast back to the wrapper; the unchecked warning is suppressed on the
                    // method.
                    TemporaryObject<List<Long>> dataPoints = (TemporaryObject) msg.getData().getSerializable("speedDataPoints");
                    // If the bundle holds no wrapper, an empty list is passed instead of null.
                    if (dataPoints != null) {
                        mOnDetectSpeedListener.onFinished(finalSpeed, dataPoints.getObject());
					} else {
						mOnDetectSpeedListener.onFinished(finalSpeed, new ArrayList<>());
					}
                    break;
                case ERRORED:
                    ServiceException sce = (ServiceException) msg.getData().getSerializable("exception");
                    mOnDetectSpeedListener.onError(sce);
                    break;
                case CANCEL:
                    mOnDetectSpeedListener.onCancelled();
                    break;
            }
        }
    }
}
