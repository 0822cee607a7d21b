/*
 * Process-wide singleton that holds the chosen test mode, defaulting to BANDWIDTH, and the URL
 * list that URL discovery fills and download workers read.
 */
package com.bravidor.speedtestmaster.core.fastcom;

import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestState {

    private TestModeRouter mode = TestModeRouter.BANDWIDTH;

    private List<String> urls = new ArrayList<>();

    private static class Holder {
        private static final SpeedTestState INSTANCE = new SpeedTestState();
    }

    public static SpeedTestState getInstance(){
        return Holder.INSTANCE;
    }

    public List<String> getUrls(){
        return urls;
    }

    public TestModeRouter getMode() {
        return mode;
    }

    /**
     * The contents are replaced in place, so a list reference already returned by getUrls sees the
     * new entries.
     */
    public void setUrls(List<String> urls){
        this.urls.clear();
        this.urls.addAll(urls);
    }

    public void setMode(TestModeRouter mode) {
        this.mode = mode;
    }
}
