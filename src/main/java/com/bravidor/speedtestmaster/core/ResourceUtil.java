/*
 * Builds the URL lists the tests use from the application's string-array resources. Most getters
 * pick a cn or pro array by AppConfig.isClassic() and pass the entries through
 * ConnectivityUrls.withServer, and the connectivity getters then wrap each URL in a
 * ConnectivityItem. getAllConnectivityDetects and getGamePingUrls read one array whatever the
 * setting, and getHotResourceUrls skips withServer.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.application.AppConfig;
import com.bravidor.speedtestmaster.model.ConnectivityItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceUtil {

    /**
     * Each ConnectivityItem gets only its URL set, in the order withServer returns them.
     */
    public static List<ConnectivityItem> getConnectivityDetects() {
        int array = AppConfig.isClassic()?R.array.connect_detects_cn_array:R.array.connect_detects_pro_array;
        String[] urlStrs = SpeedTestApplication.getInstance().getResources().getStringArray(array);
        List<ConnectivityItem> list = new ArrayList<>();
        for (String urlStr : ConnectivityUrls.withServer(urlStrs)) {
            ConnectivityItem item = new ConnectivityItem();
            item.setUrl(urlStr);
            list.add(item);
        }
        return list;
    }

    /**
     * Same wrapping as getConnectivityDetects, but reads the combined array whatever
     * AppConfig.isClassic() says.
     */
    public static List<ConnectivityItem> getAllConnectivityDetects() {
        String[] urlStrs = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.connect_detects_all_array);
        List<ConnectivityItem> list = new ArrayList<>();
        for (String urlStr : ConnectivityUrls.withServer(urlStrs)) {
            ConnectivityItem item = new ConnectivityItem();
            item.setUrl(urlStr);
            list.add(item);
        }
        return list;
    }

    public static List<String> getPingUrls() {
        int array = AppConfig.isClassic()?R.array.ping_cn_array:R.array.ping_pro_array;
        String[] pingSites = SpeedTestApplication.getInstance().getResources().getStringArray(array);
        // Built-in entries name the built-in server, which its host setting points elsewhere.
        return ConnectivityUrls.withServer(pingSites);
    }

    /**
     * Download and upload lists follow the same variant choice as the ping list, so all three come
     * from the same cn or pro set.
     */
    public static List<String> getDownloadUrls() {
        int array = AppConfig.isClassic()?R.array.download_resource_cn_array:R.array.download_resource_pro_array;
        String[] fileUrls = SpeedTestApplication.getInstance().getResources().getStringArray(array);
        return ConnectivityUrls.withServer(fileUrls);
    }

    public static List<String> getUploadUrls() {
        int array = AppConfig.isClassic()?R.array.upload_resource_cn_array:R.array.upload_resource_pro_array;
        String[] urls = SpeedTestApplication.getInstance().getResources().getStringArray(array);
        return ConnectivityUrls.withServer(urls);
    }

    public static List<String> getGamePingUrls() {
        String[] pingSites = SpeedTestApplication.getInstance().getResources().getStringArray(R.array.ping_game_web_array);
        return ConnectivityUrls.withServer(pingSites);
    }

    public static List<String> getHotResourceUrls() {
        int array = AppConfig.isClassic()?R.array.ping_hot_resource_cn_array:R.array.ping_hot_resource_pro_array;
        String[] fileList = SpeedTestApplication.getInstance().getResources().getStringArray(array);
        // Arrays.asList gives a fixed-size view backed by the resource array, so callers can't add
        // or remove entries, and these entries skip withServer.
        return Arrays.asList(fileList);
    }

}
