package com.bravidor.speedtestmaster.localization.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One version's entry in the thanks_list.json asset: the version and the people thanked in it.
 */
public class ThanksData {

    @SerializedName("version")
    private String version;

    @SerializedName("list")
    private List<ThankItem> list;

    public String getVersion() {
        return version;
    }

    public List<ThankItem> getList() {
        return list;
    }
}
