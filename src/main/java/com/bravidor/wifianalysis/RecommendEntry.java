package com.bravidor.wifianalysis;

/**
 * A category row of the result page: its icon, its name and how the measured speed suits it.
 */
public class RecommendEntry {
    public final String iconUrl;
    public final String title;
    public final String state;

    public RecommendEntry(String iconUrl, String title, String state) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.state = state;
    }
}
