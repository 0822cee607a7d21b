package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    /**
     * Returns the listed store packages that are installed, in list order and each at most once. A
     * null context gives an empty list.
     */
    public static ArrayList<String> getInstallAppMarkets(Context context) {
        ArrayList<String> temp = new ArrayList<>();
        temp.add("com.xiaomi.market");
        temp.add("com.lenovo.leos.appstore");
        temp.add("com.oppo.market");
        temp.add("com.tencent.android.qqdownloader");
        temp.add("com.qihoo.appstore");
        temp.add("com.baidu.appsearch");
        temp.add("com.huawei.appmarket");
        temp.add("com.wandoujia.phoenix2");
        temp.add("com.hiapk.marketpho");
        temp.add("com.meizu.mstore");
        ArrayList<String> filterData = new ArrayList<>();
        if ((context != null) && (temp.size() != 0)) {
            // From Android 11 on, this list only includes packages visible to this app.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            int iSize = packages.size();
            for (int size = temp.size(), j = 0; j < size; j++) {
                for (int i = 0; i < iSize; i++) {
                    String str = temp.get(j);

                    String packageName;
                    try {
                        // A package whose name cannot be read is treated as empty and skipped.
                        packageName = packages.get(i).applicationInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        packageName = "";
                    }
                    if ((!TextUtils.isEmpty(packageName)) && (packageName.equals(str))) {
                        filterData.add(packageName);
                        break;
                    }
                }
            }
        }
        return filterData;
    }

    public static void gotoMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
