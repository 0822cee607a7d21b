package com.bravidor.speedtestmaster.core.fastcom;

import com.google.gson.annotations.SerializedName;

public class FastServer{
    // filled by Gson from the server entry's "url"
    @SerializedName("url")
    private String a;

    /**
     * Returns null when the JSON object lacks the key; callers skip empty values.
     */
    public String getUrl(){
        return a;
    }
}
