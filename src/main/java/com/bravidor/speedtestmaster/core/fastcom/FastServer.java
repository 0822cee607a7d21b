package com.bravidor.speedtestmaster.core.fastcom;

public class FastServer{
    // filled by Gson, which matches the field by its name
    private String a;

    /**
     * Returns null when the JSON object lacks the key; callers skip empty values.
     */
    public String getUrl(){
        return a;
    }
}
