package com.bravidor.speedtestmaster.localization.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One person thanked for a translation: country and user name, as the submit dialog asks them.
 */
public class ThankItem {

    @SerializedName("country")
    private String country;

    @SerializedName("user_name")
    private String userName;

    public String getCountry() {
        return country;
    }

    public String getUserName() {
        return userName;
    }
}
