/*
 * Holds one suggested correction: the existing text a user picked and the wording they propose,
 * with Gson mapping each field to the snake_case key used in the JSON payload.
 */
package com.bravidor.speedtestmaster.localization.bean;

import com.google.gson.annotations.SerializedName;

public class CheckItem {

    @SerializedName("original_item")
    private String originalItem;

    @SerializedName("suggestion")
    private String suggestion;

    public String getOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(String originalItem) {
        this.originalItem = originalItem;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }
}
