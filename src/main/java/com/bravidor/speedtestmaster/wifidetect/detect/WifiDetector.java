/*
 * Runs LAN device discovery by starting a UPnP search and a NetBIOS/neighbour-table scan side by
 * side, forwarding found devices to an optional DetectListener. Both paths record IPs in foundIps
 * and add them to the online-device set held by UIRepository. NetBIOS results whose IP is already
 * in foundIps are dropped, while UPnP results skip that check. startWithListener clears the
 * completion flag, and only the NetBIOS completion sets it again. stop pauses NetBIOS resolution,
 * while release also stops UPnP detection and disposes the NetBIOS scanner.
 */
package com.bravidor.speedtestmaster.wifidetect.detect;

import android.content.Context;
import android.os.Build;

import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.toolbox.spy.upnp.UPnPDevice;
import com.bravidor.speedtestmaster.toolbox.spy.upnp.UPnPManager;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.wifidetect.netbios.NetbiosScanner;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashSet;
import java.util.Set;

public class WifiDetector {

    private static final String TAG = "WifiDetector";

    /**
     * IPs already reported in the current run. They are cleared at each start and used by the
     * NetBIOS callback to skip duplicates.
     */
    private final Set<String> foundIps = new HashSet<>();

    private DetectListener listener;
    private CompositeDisposable disposable = new CompositeDisposable();

    private final Set<String> pendingIps = new HashSet<>();
    /**
     * Holds IPs while the repository has no set yet, so IPs added by successive calls before the
     * first post arrives accumulate in one instance.
     */
    private final Set<String> firstPostIps = new HashSet<>();
    private UPnPManager upnpDiscovery = new UPnPManager();
    private NetbiosScanner netbiosScanner = new NetbiosScanner();

    private boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The order check, add, notify, publish means a NetBIOS report of an IP already in foundIps
     * reaches neither the listener nor UIRepository. Null devices are ignored.
     */
    private void startNetbios() {
        netbiosScanner.startScan(new DetectListener() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                if (deviceInfo == null) {
                    return;
                }
                LogUtil.d(TAG, "====>onRxNetBIOS.post: " + deviceInfo.getDeviceName());
                if (foundIps.contains(deviceInfo.getIp())) {
                    return;
                }
                foundIps.add(deviceInfo.getIp());
                if (listener != null) {
                    listener.onDeviceFound(deviceInfo);
                }
                addOnlineDevice(deviceInfo.getIp());
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "====>NetBIOS.onComplete");
                if (listener != null) {
                    listener.onComplete();
                }
                // This is the only place in this class that marks detection complete, so the flag
                // follows the NetBIOS scan and not the UPnP search.
                UIRepository.INSTANCE.isWifiDetectComplete().setValue(true);
            }
        });
    }

    /**
     * clear disposes the current members but leaves the container usable, unlike release, which
     * disposes it and sets it to null.
     */
    private void disposeRx() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.clear();
        }
    }

    private void cancelNetbiosRequests() {
        if (netbiosScanner != null) {
            netbiosScanner.pause();
        }
    }

    private void onUpnpDone() {
    }

    /**
     * Converts each UPnP device into a DeviceInfo, with the host address as the IP and the UDN in
     * the slot that the NetBIOS path fills with a MAC. It also copies the name, manufacturer and
     * model description that DeviceClassifier matches on.
     */
    private void startUpnp() {
        upnpDiscovery.startDetect(new UPnPManager.OnDiscoveryListener() {
            @Override
            public void onPost(UPnPDevice device) {
                DeviceInfo deviceInfo = new DeviceInfo(device.getHostAddress(), device.getUDN());
                deviceInfo.setDeviceName(device.getFriendlyName());
                deviceInfo.setManufacture(device.getManufacturer());
                deviceInfo.setModelDescription(device.getModelDescription());
                LogUtil.d(TAG, "====>UPnP.onPost:" + deviceInfo.getIp());
                // The IP is added without checking foundIps. If NetBIOS reports an IP first, UPnP
                // reports it again. If UPnP reports it first, the NetBIOS callback skips it.
                foundIps.add(deviceInfo.getIp());
                if (listener != null) {
                    listener.onDeviceFound(deviceInfo);
                }
                addOnlineDevice(deviceInfo.getIp());
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "====>UPnP.onComplete");
                onUpnpDone();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Synchronized so that calls from the two discovery callbacks on this detector cannot
     * interleave the read, add and post steps. The set held by the repository is changed in place
     * and the same instance is posted again.
     */
    private synchronized void addOnlineDevice(String ip) {
        Set<String> ips = UIRepository.INSTANCE.getOnlineDevices().getValue();
        // Before the first post is delivered there is no set yet, so a shared one is used.
        if (ips == null) {
            ips = firstPostIps;
        }
        ips.add(ip);
        UIRepository.INSTANCE.getOnlineDevices().postValue(ips);
    }

    /**
     * disposable is set to null after disposing, and disposeRx's null check then skips it.
     */
    public void release() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (upnpDiscovery != null) {
            upnpDiscovery.stopDetect();
        }
        if (netbiosScanner != null) {
            netbiosScanner.dispose();
        }
    }

    /**
     * UPnP detection keeps running here and is stopped only in release. Pausing NetBIOS cancels
     * its resolution stream, whose finally step still calls onComplete.
     */
    public void stop() {
        onUpnpDone();
        disposeRx();
        cancelNetbiosRequests();
    }

    public void start(Context context) {
        startWithListener(context, null);
    }

    /**
     * A null callback, as passed by start, still lets results reach UIRepository. The listener is
     * replaced before the IP sets are reset and both discoveries are started.
     */
    public void startWithListener(Context context, DetectListener callback) {
        UIRepository.INSTANCE.isWifiDetectComplete().setValue(false);
        this.listener = callback;
        if (!CollectionUtils.isEmpty(pendingIps)) {
            pendingIps.clear();
        }
        if (!CollectionUtils.isEmpty(foundIps)) {
            foundIps.clear();
        }

        // If startUpnp throws, NetBIOS still starts so the completion flag can be set.
        try {
            startUpnp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isAtLeastMarshmallow();
            startNetbios();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
