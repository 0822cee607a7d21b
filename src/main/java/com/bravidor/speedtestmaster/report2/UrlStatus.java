/*
 * Pairs a test URL with its UrlState; the only way to create one is through the builder, and there
 * are no setters. UrlStatusManager keys its map by the URL and reads the state when reporting or
 * checking for failures.
 */
package com.bravidor.speedtestmaster.report2;

public class UrlStatus {

    private String url;
    private UrlState state;

    public String getUrl() {
        return url;
    }

    public UrlState getState() {
        return state;
    }

    private UrlStatus(UrlStatusBuilder builder) {
        this.url = builder.url;
        this.state = builder.state;
    }

    public static class UrlStatusBuilder {
        private String url;
        private UrlState state;

        /**
         * Any builder field that was never set is null in the built object.
         */
        public UrlStatus build() {
            return new UrlStatus(this);
        }

        public UrlStatusBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UrlStatusBuilder setState(UrlState state) {
            this.state = state;
            return this;
        }
    }
}
