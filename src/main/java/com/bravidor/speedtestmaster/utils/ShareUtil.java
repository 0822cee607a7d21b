/*
 * Builds and starts share intents. A text share carries a store link chosen from the first
 * installed app market that MarketUtils reports. An image share sends a FileProvider URI to a
 * fixed component of a messaging app. Both swallow ActivityNotFoundException, so a device without
 * a matching activity simply does nothing.
 */
package com.bravidor.speedtestmaster.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;

import java.io.File;
import java.util.ArrayList;

public class ShareUtil {
    public static void share(Activity activity) {
        // Default link, kept when no market is installed or when the first market is not one of
        // the packages listed in the switch.
        String url = "http://app.mi.com/details?id=com.bravidor.speedtestmaster";
        ArrayList<String> appMarkets = MarketUtils.getInstallAppMarkets(SpeedTestApplication.getInstance());
        if (appMarkets.size() > 0) {
            // Only the first entry in the market list decides the link; other installed markets
            // are ignored.
            String marketPkg = appMarkets.get(0);
            switch (marketPkg) {
                case "com.tencent.android.qqdownloader":
                    url = "http://sj.qq.com/myapp/detail.htm?apkName=com.bravidor.speedtestmaster";
                    break;
                case "com.lenovo.leos.appstore":
                    url = "http://www.lenovomm.com/app/22308782.html";
                    break;
                case "com.qihoo.appstore":
                    url = "http://zhushou.360.cn/detail/index/soft_id/970405";
                    break;
                case "com.wandoujia.phoenix2":
                    url = "https://www.wandoujia.com/apps/com.bravidor.speedtestmaster";
                    break;
                case "com.meizu.mstore":
                    url = "http://app.meizu.com/apps/public/detail?package_name=com.bravidor.speedtestmaster";
                    break;
                default:

                    break;
            }
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The chosen link is inserted into the share message resource through String.format.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string
                .sponsor_share_link_msg), url));
        sendIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.share));
        // NEW_TASK lets the receiving app start in its own task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            //ignore
        }
    }

    public static void share(@NonNull Activity activity, Uri photoUri) {
    }

    /**
     * Hands an image file to WeChat's Moments (timeline) screen as a plain send intent; nothing
     * happens where WeChat is not installed.
     */
    public static void shareWeChatMoments(Activity activity, String path, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component bypasses the system chooser, so only that app's timeline screen
        // can receive the intent.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/jpeg");
        // The authority is the package name plus ".fileProvider". getUriForFile throws
        // IllegalArgumentException when the file lies outside the paths configured for that
        // provider.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileProvider", new File(path)));
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // Without the read grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //ignore
        }
    }
}
