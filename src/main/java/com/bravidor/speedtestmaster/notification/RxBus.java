package com.bravidor.speedtestmaster.notification;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * App-wide event bus: each posted event goes to everyone subscribed at that moment. The screens
 * post the network state to it (see BaseActivity) for the tools that listen here.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Flowable<Object> asFlowable() {
        return bus;
    }
}
