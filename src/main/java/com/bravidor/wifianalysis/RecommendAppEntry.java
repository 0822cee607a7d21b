package com.bravidor.wifianalysis;

/**
 * An app row of the result page.
 */
public class RecommendAppEntry {
    public final RecommendApp app;

    public RecommendAppEntry(RecommendApp app) {
        this.app = app;
    }
}
