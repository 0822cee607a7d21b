/*
 * Runs one SSDP discovery round and reports the device it finds to a listener. A public
 * startDetect stores the listener and a new UPnPSocket, then a background Observable sends the
 * query, waits for one reply, fetches that device's description over HTTP and emits the filled
 * UPnPDevice, with callbacks delivered on the Android main thread. stopDetect closes the socket
 * the worker is using.
 */
package com.bravidor.speedtestmaster.toolbox.spy.upnp;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;

import okhttp3.Response;

public class UPnPManager {
    private static final String TAG = "UPnPManager";
    private WifiManager wifiManager;
    private UPnPSocket upnpSocket;

    /**
     * Set by each public startDetect before the worker starts; every callback checks it for null.
     */
    private OnDiscoveryListener listener;
    private static final String responseOk = "HTTP/1.1 200";

    public UPnPManager() {
        wifiManager = (WifiManager) SpeedTestApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The query runs on a new thread and callbacks are moved to the main thread, so listener code
     * may touch the UI.
     */
    private void startDetect() {
        DisposableObserver<UPnPDevice> observer = new DisposableObserver<UPnPDevice>() {
            @Override
            public void onNext(UPnPDevice value) {
                LogUtil.d(TAG, "====>Rx query next");
                if (listener != null) {
                    listener.onPost(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "====>Rx query error");
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "====>Rx query complete");
                if (listener != null) {
                    listener.onComplete();
                }
            }
        };
        Observable.create((ObservableOnSubscribe<UPnPDevice>) emitter -> {
            try {
                sendQueryPacket(emitter);
                emitter.onComplete();
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Sends the stored query once and handles at most one reply, so a round yields zero or one
     * device; with no WifiManager or no socket it returns without emitting.
     */
    private void sendQueryPacket(ObservableEmitter<UPnPDevice> emitter) {
        if (wifiManager == null || upnpSocket == null) {
            return;
        }
        // Holding a multicast lock lets the Wi-Fi interface pass multicast packets to the app, so
        // it spans the send and the receive.
        WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("UPnP Lock");
        multicastLock.acquire();
        try {
            upnpSocket.send();
            DatagramPacket packet = upnpSocket.receive();
            if (packet != null) {
                // After a receive timeout the packet comes back unfilled, so this text lacks
                // responseOk and the round ends without a device.
                String header = new String(packet.getData(), 0, packet.getLength());
                if (header.contains(responseOk)) {
                    String hostAddress = packet.getAddress().getHostAddress();
                    UPnPDevice upnpDevice = new UPnPDevice(hostAddress, header);
                    // Fetches the location URL taken from the reply with a 2000 ms timeout, and
                    // hands the body to update.
                    Response response = SpeedTestUtils.sendRequest(upnpDevice.getLocation(), 2000L);
                    if (response != null && response.body() != null) {
                        String body = response.body().string();
                        upnpDevice.update(body);
                        if (emitter != null && !emitter.isDisposed()) {
                            emitter.onNext(upnpDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "====>Exception: " + e);
        } finally {
            // The socket is closed after this single exchange, so each round needs a new one from
            // a public startDetect.
            if (upnpSocket != null) {
                upnpSocket.close();
            }
        }
        multicastLock.release();
    }

    /**
     * An SSDP search for all targets, sent to the multicast group on the UPnP port; the
     * host.239.255.255.250 system property, when set, replaces the group address.
     */
    public void startDetect(OnDiscoveryListener listener) {
        this.listener = listener;
        String m_search = "M-SEARCH * HTTP/1.1\r\n" +
                // multicast address:port
                "HOST: 239.255.255.250:1900\r\n" +
                // SSDP discovery, "ssdp:discover" enclosed in double-quotes
                "MAN: \"ssdp:discover\"\r\n" +
                // MX "delay response"
                "MX: 1\r\n" +
                // ST search target
                "ST: ssdp:all\r\n\r\n";
        upnpSocket = new UPnPSocket(m_search, System.getProperty("host.239.255.255.250", "239.255.255.250"), Constant.UPNP_PORT);
        startDetect();
    }

    public void startDetect(OnDiscoveryListener listener, String query, String ip, int port) {
        this.listener = listener;
        upnpSocket = new UPnPSocket(query, ip, port);
        startDetect();
    }


    /**
     * Closing the socket ends a receive blocked on the worker; UPnPSocket catches that failure, so
     * the round completes without a device.
     */
    public void stopDetect() {
        if (upnpSocket != null) {
            upnpSocket.close();
        }
    }

    public interface OnDiscoveryListener {
        void onPost(UPnPDevice upnpDevice);

        void onError();

        void onComplete();
    }
}
