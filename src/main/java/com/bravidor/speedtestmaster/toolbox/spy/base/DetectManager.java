/*
 * Singleton that runs one device scan across UPnP, NetBIOS and Bonjour (DNS-SD) and forwards each
 * found device to a single OnDetectResultListener. startDetect clears the per-scan sets, starts
 * UPnP, schedules the Bonjour browse two seconds later on a Handler, then starts NetBIOS;
 * onDestory stops all three. UPnP and NetBIOS results are dropped when their IP is already in
 * ipSet, and Bonjour results add their IP to it. Bonjour first enumerates service types, then
 * browses, resolves and queries addresses for each new type. All Rx subscriptions go into one
 * CompositeDisposable so stopping clears them together.
 */
package com.bravidor.speedtestmaster.toolbox.spy.base;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.github.druk.rx2dnssd.Rx2DnssdEmbedded;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.toolbox.spy.netbios.NetBiosManager;
import com.bravidor.speedtestmaster.toolbox.spy.netbios.OnDetectResultListener;
import com.bravidor.speedtestmaster.toolbox.spy.upnp.UPnPDevice;
import com.bravidor.speedtestmaster.toolbox.spy.upnp.UPnPManager;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理器
 */
public class DetectManager {
    private static final String TAG = "DetectManager";

    private UPnPManager uPnPManager;
    private NetBiosManager netBiosManager;
    private CompositeDisposable disposables;

    private final Set<String> ipSet = new HashSet<>();
    /**
     * Service types already browsed in this scan, stored as name.protocol, so each type is browsed
     * at most once.
     */
    private final Set<String> regTypeSet = new HashSet<>();
    private OnDetectResultListener listener;

    //Bonjour查询
    private Rx2DnssdEmbedded rx2Dnssd;
    private boolean isBonjourDetecting = false;
    private boolean isNetBiosDetecting = false;
    private Handler bonjourHandler;
    /**
     * Held as one Runnable instance so removeCallbacks in onStopBonjour can cancel the pending
     * Bonjour start.
     */
    private final Runnable bonjourRunnable = this::onBonjour;

    /**
     * 开始搜索
     * <pre>
     *     UPnP 与 NetBIOS 立即开始搜索
     *     Bonjour(mdns) 延迟 2 秒后开始搜索
     *     按 IP 去重后发送数据
     * </pre>
     */
    public void startDetect(OnDetectResultListener listener) {
        this.listener = listener;
        // Both sets are cleared so devices and service types found in an earlier scan are reported
        // again.
        if (!CollectionUtils.isEmpty(regTypeSet)) {
            regTypeSet.clear();
        }

        if (!CollectionUtils.isEmpty(ipSet)) {
            ipSet.clear();
        }

        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // An exception from onUPnP skips both the Bonjour schedule and NetBIOS; any exception is
        // only printed.
        try {
            onUPnP();
            // new Handler() binds to the calling thread's Looper, so startDetect must be called on
            // a thread that has one, such as the main thread.
            bonjourHandler = new Handler();
            bonjourHandler.postDelayed(bonjourRunnable, 2000);
            onNetBIOS();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止BonJour的搜索
     */
    private void onStopBonjour() {
        if (bonjourHandler != null) {
            bonjourHandler.removeCallbacks(bonjourRunnable);
        }
        if (isBonjourDetecting) {
            isBonjourDetecting = false;
        }
        // clear() disposes the Bonjour subscriptions but keeps the composite usable, so the next
        // scan can add to it.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    /**
     * 停止UPnP的搜索
     */
    private void onStopUPnP() {
        if (uPnPManager != null) {
            uPnPManager.stopDetect();
        }
    }

    private void onStopNetBios() {
        // The flag is also cleared by NetBIOS's own finish callback, so stopDetect is only called
        // for a scan still running.
        if (isNetBiosDetecting) {
            isNetBiosDetecting = false;
            if (netBiosManager != null) {
                netBiosManager.stopDetect();
            }
        }
    }

    /**
     * 停止所有搜索
     */
    public void onDestory() {
        //1. 停止UPNP
        onStopUPnP();
        //2. 停止BONJOUR
        onStopBonjour();
        //3. 停止NetBIOS
        onStopNetBios();
    }

    private void onBonjour() {
        // Blocks a second type browse while one is active; the error and completion handlers and
        // onStopBonjour reset the flag.
        if (isBonjourDetecting) {
            return;
        }

        isBonjourDetecting = true;
        Disposable disposable = rx2Dnssd.browse(Constant.DEFAULT_REGTYPE, Constant.DEFAULT_DOMAIN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bonjourService -> {
                    LogUtil.d(TAG, "====>onBonjour.post: " + bonjourService);
                    if (bonjourService.isLost()) {
                        return;
                    }

                    // Example: a found type with regType "_tcp.local." and name "_http" splits
                    // into protocol "_tcp" and domain "local", giving serviceName "_http._tcp" to
                    // browse.
                    String[] split = bonjourService.getRegType().split(Constant.REG_TYPE_SEPARATOR);
                    String protocol = split[0];
                    String domain = split[1];
                    // Only TCP and UDP types are browsed; anything else is skipped.
                    if (!Constant.TCP_REG_TYPE_SUFFIX.equals(protocol) && !Constant.UDP_REG_TYPE_SUFFIX.equals(protocol)) {
                        return;
                    }

                    String serviceName = bonjourService.getServiceName() + "." + protocol;
                    if (regTypeSet.contains(serviceName)) {
                        return;
                    }

                    regTypeSet.add(serviceName);
                    startBonjourService(serviceName, domain);
                }, throwable -> {
                    LogUtil.d(TAG, "====>onBonjour.onError: " + throwable);
                    isBonjourDetecting = false;
                }, () -> {
                    LogUtil.d(TAG, "====>onBonjour.onComplete");
                    isBonjourDetecting = false;
                });
        addDisposable(disposable);
    }

    private void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        disposables.add(disposable);
    }

    /**
     * 查询指定 regType 下的服务
     */
    private void startBonjourService(@NonNull String regType, @NonNull String domain) {
        // Each type goes through browse, resolve and IP-record query on an io thread, with results
        // delivered on the main thread; errors from this chain are ignored.
        Disposable disposable = rx2Dnssd.browse(regType, domain)
                .compose(rx2Dnssd.resolve())
                .compose(rx2Dnssd.queryIPRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bonjourService -> {
                    if (bonjourService != null && !bonjourService.isLost()) {
                        // 将 service 数据由 BonjourService 转换为 DeviceInfo
                        String ip;
                        // IPv4 is preferred over IPv6; with neither, the device is reported with
                        // an empty IP.
                        if (bonjourService.getInet4Address() != null) {
                            ip = bonjourService.getInet4Address().getHostAddress();
                        } else if (bonjourService.getInet6Address() != null) {
                            ip = bonjourService.getInet6Address().getHostAddress();
                        } else {
                            ip = "";
                        }

                        // Recorded so later UPnP or NetBIOS reports for the same IP are dropped.
                        ipSet.add(ip);
                        // The TXT record value under this key becomes the DeviceInfo's second
                        // argument, and it is null when the key is absent.
                        String macAddress = bonjourService.getTxtRecords().get("rpBA");
                        DeviceInfo deviceInfo = new DeviceInfo(ip, macAddress);
                        deviceInfo.setDeviceName(bonjourService.getServiceName());
                        if (listener != null) {
                            listener.post(deviceInfo);
                        }
                    }
                }, throwable -> {

                });
        addDisposable(disposable);
    }

    private void onUPnP() {
        uPnPManager.startDetect(new UPnPManager.OnDiscoveryListener() {
            @Override
            public void onPost(UPnPDevice device) {
                if (device == null) {
                    return;
                }
                LogUtil.d(TAG, "====>UPnP.onPost:" + device.getHostAddress());
                if (ipSet.contains(device.getHostAddress())) {
                    return;
                }
                ipSet.add(device.getHostAddress());
                // The device's UDN fills the same second DeviceInfo argument that Bonjour fills
                // from its TXT record.
                DeviceInfo deviceInfo = new DeviceInfo(device.getHostAddress(), device.getUDN());
                deviceInfo.setDeviceName(device.getFriendlyName());
                deviceInfo.setManufacture(device.getManufacturer());
                if (listener != null) {
                    listener.post(deviceInfo);
                }
            }

            @Override
            public void onComplete() {
                LogUtil.d(TAG, "====>UPnP.onComplete");
                // Completion stops the UPnP manager; onError below only logs and does not call
                // onStopUPnP.
                onStopUPnP();
            }

            @Override
            public void onError() {
                LogUtil.d(TAG, "====>UPnP.onError");
            }
        });
    }

    private void onNetBIOS() {
        // Set before starting so onStopNetBios knows a NetBIOS scan needs stopping.
        isNetBiosDetecting = true;
        netBiosManager.startDetect(App.getApp(), new OnDetectResultListener() {
            @Override
            public void post(DeviceInfo item) {
                if (item == null) {
                    return;
                }
                LogUtil.d(TAG, "====>onNetBIOS.post: " + item.getIp());
                if (ipSet.contains(item.getIp())) {
                    return;
                }
                ipSet.add(item.getIp());
                if (listener != null) {
                    listener.post(item);
                }
            }

            // NetBIOS progress is not forwarded to the outer listener.
            @Override
            public void progress(int total) {

            }

            @Override
            public void finish() {
                LogUtil.d(TAG, "====>NetBIOS.onComplete");
                onStopNetBios();
            }
        });
    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily, and
     * JVM class initialization creates it only once even with concurrent first calls.
     */
    public static DetectManager getInstance() {
        return SingletonPatternHolder.detectManager;
    }

    private static class SingletonPatternHolder {
        private static final DetectManager detectManager = new DetectManager();
    }

    /**
     * The three discovery engines are built once here and reused by every scan.
     */
    private DetectManager() {
        rx2Dnssd = new Rx2DnssdEmbedded(App.getApp());
        uPnPManager = new UPnPManager();
        netBiosManager = new NetBiosManager();
    }
}
