/*
 * Cycles through FamilyAdBean entries parsed as a JSON list from the "app_ad" online config value.
 * The list is filled lazily on the first getNextAd call that finds it empty and then kept for the
 * life of the singleton. getNextAd returns the entry after the given one and wraps to the start.
 */
package com.bravidor.speedtestmaster.ad.family;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravidor.speedtestmaster.bean.FamilyAdBean;
import com.bravidor.speedtestmaster.utils.OnlineConfig;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdConfig {
    private List<FamilyAdBean> ads;

    public FamilyAdConfig() {
        this.ads = new ArrayList<>();
    }

    private List<FamilyAdBean> loadAds() {
        String value = OnlineConfig.getString("app_ad");
        if (!TextUtils.isEmpty(value)) {
            // Gson throws on malformed JSON, and the exception propagates out of getNextAd.
            return new Gson().fromJson(value, new TypeToken<List<FamilyAdBean>>() {
            }.getType());
        }
        return null;
    }

    private static class InstanceHolder {
        private static final FamilyAdConfig INSTANCE = new FamilyAdConfig();
    }

    public static FamilyAdConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public FamilyAdBean getNextAd(FamilyAdBean currentAd) {
        // While the list is empty, each call retries the config; an empty config value or an empty
        // parsed list makes getNextAd return null.
        if (CollectionUtils.isEmpty(ads)) {
            List<FamilyAdBean> list = loadAds();
            if (CollectionUtils.isEmpty(list)) {
                return null;
            }
            ads.addAll(list);
        }
        int nextIndex = 0;
        if (currentAd != null) {
            // The lookup uses FamilyAdBean.equals; a null or unlisted currentAd yields the first
            // entry. Example: with 3 ads and currentAd at index 2, nextIndex becomes 3, which
            // wraps to 0.
            int index = ads.indexOf(currentAd);
            if (index >= 0) {
                nextIndex = index + 1;
                if (nextIndex >= ads.size()) {
                    nextIndex = 0;
                }
            }
        }
        return ads.get(nextIndex);
    }
}
