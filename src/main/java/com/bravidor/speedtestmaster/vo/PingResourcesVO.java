/*
 * Holds ping targets in six categories, filled by Gson from JSON keys such as "game" and "video".
 * The game, other, social and video getters set a fixed event name on every item each time they
 * are called and return the same list. The red envelope and trip lists are returned unchanged.
 */
package com.bravidor.speedtestmaster.vo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PingResourcesVO {
    @SerializedName("game")
    private List<PingItemVO> gameUrlList;
    @SerializedName("other")
    private List<PingItemVO> otherUrlList;
    @SerializedName("red_envelope")
    private List<PingItemVO> redEnvelopeUrlList;
    @SerializedName("social")
    private List<PingItemVO> socialUrlList;
    @SerializedName("trip")
    private List<PingItemVO> tripUrlList;
    @SerializedName("video")
    private List<PingItemVO> videoUrlList;

    public List<PingItemVO> getGameUrlList() {
        for (PingItemVO vo : gameUrlList) {
            vo.setLogEvent("Page_Ping_Click_Game");
        }
        return gameUrlList;
    }

    public List<PingItemVO> getOtherUrlList() {
        for (PingItemVO vo : otherUrlList) {
            vo.setLogEvent("Page_Ping_Click_Other");
        }
        return otherUrlList;
    }

    /**
     * Items here keep whatever logEvent they already had.
     */
    public List<PingItemVO> getRedEnvelopeUrlList() {
        return redEnvelopeUrlList;
    }

    public List<PingItemVO> getSocialUrlList() {
        for (PingItemVO vo : socialUrlList) {
            vo.setLogEvent("Page_Ping_Click_Social");
        }
        return socialUrlList;
    }

    public List<PingItemVO> getTripUrlList() {
        return tripUrlList;
    }

    public List<PingItemVO> getVideoUrlList() {
        for (PingItemVO vo : videoUrlList) {
            vo.setLogEvent("Page_Ping_Click_Video");
        }
        return videoUrlList;
    }
}
