package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    public static ArrayList<String> getInstallAppMarkets(Context context) {
        ArrayList<String> marketPackages = new ArrayList<>();
        marketPackages.add("com.xiaomi.market");
        marketPackages.add("com.lenovo.leos.appstore");
        marketPackages.add("com.oppo.market");
        marketPackages.add("com.tencent.android.qqdownloader");
        marketPackages.add("com.qihoo.appstore");
        marketPackages.add("com.baidu.appsearch");
        marketPackages.add("com.huawei.appmarket");
        marketPackages.add("com.wandoujia.phoenix2");
        marketPackages.add("com.hiapk.marketpho");
        marketPackages.add("com.meizu.mstore");
        ArrayList<String> installedMarkets = new ArrayList<>();
        // A null context gives an empty list rather than an exception.
        if ((context != null) && (marketPackages.size() != 0)) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            int packageCount = packages.size();
            // For each store in turn, the loop scans the installed packages and breaks at the
            // first match, so each store appears at most once. The work grows with stores times
            // installed packages.
            for (int size = marketPackages.size(), j = 0; j < size; j++) {
                for (int i = 0; i < packageCount; i++) {
                    String marketPackage = marketPackages.get(j);

                    String packageName;
                    try {
                        // A package whose applicationInfo lookup throws is treated as having an
                        // empty name, and is skipped by the isEmpty check.
                        packageName = packages.get(i).applicationInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        packageName = "";
                    }
                    if ((!TextUtils.isEmpty(packageName)) && (packageName.equals(marketPackage))) {
                        installedMarkets.add(packageName);
                        break;
                    }
                }
            }
        }
        return installedMarkets;
    }

    public static void gotoMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // packageName is appended without encoding. If no activity can handle the intent, the
        // exception is printed and nothing opens.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
