/*
 * Finds hosts that share this device's IP up to its last dot, in two stages. A background job on
 * the io scheduler builds the candidate list, sends a NetBIOS probe to each candidate, then reads
 * the neighbour table through the ip neighbor command. The resulting list, headed by this device,
 * is handed on the main thread to resolveAll. resolveAll checks each entry in parallel on
 * TaskExecutor's pool, fills in the vendor and NetBIOS name, delivers valid entries to the
 * listener on the main thread and calls onComplete when the stream ends.
 */
package com.bravidor.speedtestmaster.wifidetect.netbios;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.base.Constant;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.wifidetect.detect.DetectListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetbiosScanner {

    private static final String TAG = "NetbiosScanner";

    /**
     * Rebuilt by buildIpRange only when both the local and gateway IPs are known. Otherwise the
     * previous list, empty on the first run, is probed again.
     */
    private List<String> targetIps = new ArrayList<>();

    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Subscription of the discovery chain, kept so that dispose can cancel it.
     */
    private Subscription scanSubscription;
    private DetectListener listener;

    /**
     * Recreates the container if dispose set it to null or disposed it, so resolution started
     * after dispose can still be tracked and paused.
     */
    private void addSubscription(Disposable subscription) {
        if (disposable == null || disposable.isDisposed()) {
            disposable = new CompositeDisposable();
        }
        disposable.add(subscription);
    }

    /**
     * The returned list always starts with this device, even when the command fails. Any exception
     * is swallowed and the entries parsed before it are kept.
     */
    private List<DeviceInfo> scanArpTable() {
        List<DeviceInfo> deviceInfos = new ArrayList<>();

        deviceInfos.add(localDevice());

        BufferedReader reader = null;
        try {
            final Process process = Runtime.getRuntime().exec("ip neighbor");
            process.waitFor();
            // A non-zero exit jumps to the catch, leaving only the local entry in the list.
            if (process.exitValue() != 0) {
                throw new Exception("Unable to access ARP entries");
            }
            InputStream inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // "ip neighbor" prints no header, so every line is an entry.
            String line;

            while ((line = reader.readLine()) != null) {
                // The IP is the text before the first space. A line with no space makes indexOf
                // return -1, substring throws, and parsing stops through the catch.
                String ip = line.substring(0, line.indexOf(" "));
                if (ip.contains(":")) {
                    continue; // IPv6 entries are not listed
                }
                Pattern pattern = Pattern.compile("((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})");
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    String macAddress = matcher.group(1);

                    if (!macAddress.equals("00:00:00:00:00:00")) { // filter ARP queries
                        DeviceInfo deviceInfo = new DeviceInfo(ip, macAddress.toUpperCase(Locale.US));
                        LogUtil.d(TAG, "====>deviceInfo:" + deviceInfo.toString());
                        deviceInfos.add(deviceInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return deviceInfos;
    }

    /**
     * Called from resolveDevice on pool threads. An empty result leaves the manufacturer already
     * set on the entry unchanged.
     */
    private String lookupManufacturer(String mac) {
        String manufacture = ApiRepository.getInstance().fetchVendorName(mac);
        Log.d(TAG, "=============>Mac: " + mac + " Manufacture: " + manufacture);
        return manufacture;
    }

    /**
     * Takes the manufacturer and name from Build, so this entry needs no network lookups.
     * resolveDevice recognises it by its MAC and marks it valid at once.
     */
    private DeviceInfo localDevice() {
        String localIp = NetworkUtil.getLocalIp();
        String localMac = NetworkUtil.getLocalMac();
        DeviceInfo deviceInfo = new DeviceInfo(localIp, localMac);
        deviceInfo.setManufacture(Build.MANUFACTURER);
        deviceInfo.setDeviceName(Build.MODEL);
        return deviceInfo;
    }

    /**
     * One probe, and therefore one socket, is reused for every target. It only sends and never
     * waits for replies. The socket is closed once at the end, even if the loop throws.
     */
    private void sendProbes() {
        NetbiosProbe probe = null;
        try {
            probe = new NetbiosProbe();
            for (String ip : targetIps) {
                probe.setHost(ip);
                probe.setPort(Constant.NETBIOS_PORT);
                probe.send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (probe != null) {
                probe.close();
            }
        }
    }

    /**
     * An entry becomes valid only if it is this device or it answers a ping or a port check. Only
     * then are the vendor and NetBIOS name lookups spent on it. Entries left invalid are dropped
     * in resolveAll's subscriber.
     */
    private void resolveDevice(DeviceInfo deviceInfo) {
        // 是否有效ip
        deviceInfo.setValid(false);

        // 本机mac
        String localMac = NetworkUtil.getLocalMac();
        if (!TextUtils.isEmpty(localMac) && localMac.equalsIgnoreCase(deviceInfo.getMac())) {
            deviceInfo.setValid(true);
            return;
        }

        boolean pingOk = NetworkUtil.isPingOk(deviceInfo.getIp());
        if (pingOk || NetworkUtil.isAnyPortOk(deviceInfo.getIp())) {
            // 厂商
            String manufacture = lookupManufacturer(deviceInfo.getMac());

            if (!TextUtils.isEmpty(manufacture)) {
                deviceInfo.setManufacture(manufacture);
            }

            try {
                // Each device gets a new probe with its own socket, so the parallel workers do not
                // share a receive buffer. queryName blocks until a reply arrives or the socket
                // timeout expires.
                NetbiosProbe probe = new NetbiosProbe(deviceInfo.getIp());
                String name = probe.queryName();
                LogUtil.d(TAG, "====>device name:" + name);
                if (!TextUtils.isEmpty(name)) {
                    deviceInfo.setDeviceName(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            deviceInfo.setValid(true);
            return;
        }
    }

    /**
     * parallel spreads the list over rails that run on TaskExecutor's executor. sequential merges
     * them back in completion order, not list order. doFinally runs on completion, error or
     * cancellation, so the listener's onComplete is also called when pause or dispose cancels this
     * stream.
     */
    private void resolveAll(List<DeviceInfo> deviceInfoList) {
        Disposable disposable = Flowable.fromIterable(deviceInfoList)
                .parallel()
                .runOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .flatMap(deviceInfo -> {
                    resolveDevice(deviceInfo);
                    return Flowable.just(deviceInfo);
                })
                .sequential()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    LogUtil.d(TAG, "========>doFinally");
                    if (listener != null) {
                        listener.onComplete();
                    }
                })
                .subscribe(deviceInfo -> {
                    if (listener != null && deviceInfo != null && deviceInfo.isValid()) {
                        listener.onDeviceFound(deviceInfo);
                    }
                }, e -> LogUtil.d(TAG, "====>updateDeviceInfoList.Throwable:" + e));
        addSubscription(disposable);
    }

    private void buildIpRange() {
        String localIp = NetworkUtil.getLocalIp();
        String gateWayIp = NetworkUtil.getGateWayIp();

        if (!TextUtils.isEmpty(localIp) && !TextUtils.isEmpty(gateWayIp)) {
            targetIps.clear();
            int index = localIp.lastIndexOf(".");
            String prefix = localIp.substring(0, index + 1);
            for (int i = 1; i < 255; i++) {
                targetIps.add(prefix + i);
            }
            targetIps.remove(localIp);
            targetIps.remove(gateWayIp);
        }
    }

    public void dispose() {
        if (scanSubscription != null) {
            scanSubscription.cancel();
            scanSubscription = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Each call starts a new chain and overwrites listener and scanSubscription, so dispose can
     * cancel only the chain started last.
     */
    public void startScan(DetectListener callback) {
        this.listener = callback;

        // dispose cancels this chain as well as the work started by resolveAll. pause reaches only
        // the latter, so a scan paused while probing still completes.
        Flowable.<List<DeviceInfo>>create(emitter -> {
                    buildIpRange();
                    sendProbes();

                    // The whole list is emitted as a single item, so resolveAll runs once per
                    // scan.
                    emitter.onNext(scanArpTable());
                    emitter.onComplete();
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DeviceInfo>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        scanSubscription = subscription;
                        // The chain emits one list, so requesting without bound just lets it flow.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<DeviceInfo> deviceInfos) {
                        LogUtil.d(TAG, "====>deviceInfos.size:" + deviceInfos.size() + " ip.size: " + targetIps.size());
                        resolveAll(deviceInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, "====>RxNetBios.onError:" + e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d(TAG, "====>RxNetBios.onComplete");
                    }
                });
    }

    /**
     * clear keeps the container usable, so a later resolveAll can add its subscription to it
     * again.
     */
    public void pause() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.clear();
        }
    }
}
