/*
 * Holds what an ad controller needs to display an ad: the container to draw into, the ad's layout
 * resource and the view that skips or closes it. It is built through AdConfigBuilder, whose
 * setters return the builder so calls can be chained. Fields that are never set stay null or 0.
 */
package com.bravidor.speedtestmaster.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * @desc 广告展示需要的config
 */
public class AdConfig {
    // 内容容器
    private ViewGroup container;
    // 广告展示XML的布局
    private int layoutResId;
    // 跳过或关闭广告的View
    private View closeView;

    /**
     * Copies the builder's current values, so later setter calls on the builder do not change this
     * config.
     */
    public AdConfig(AdConfigBuilder builder) {
        this.container = builder.container;
        this.layoutResId = builder.layoutResId;
        this.closeView = builder.closeView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public View getCloseView() {
        return closeView;
    }

    public static class AdConfigBuilder {
        // 内容容器
        private ViewGroup container;
        // 广告展示XML的布局
        private int layoutResId;
        // 跳过或关闭广告的View
        private View closeView;

        /**
         * Each call returns a new AdConfig holding the builder's values at that moment.
         */
        public AdConfig build() {
            return new AdConfig(this);
        }

        public AdConfigBuilder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public AdConfigBuilder setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public AdConfigBuilder setCloseView(View closeView) {
            this.closeView = closeView;
            return this;
        }
    }
}
