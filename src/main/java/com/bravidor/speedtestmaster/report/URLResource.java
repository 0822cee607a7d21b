/*
 * An immutable pair of a test URL and its outcome, built through Builder. Fields left unset on the
 * builder stay null, and ReportManager ignores resources whose URL is null or empty.
 */
package com.bravidor.speedtestmaster.report;

public class URLResource {
    private String url;
    private ValidType validType;

    public static class Builder {
        private String url;
        private ValidType validType;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder validType(ValidType validType) {
            this.validType = validType;
            return this;
        }

        public URLResource build() {
            return new URLResource(this);
        }
    }

    private URLResource(Builder builder) {
        url = builder.url;
        validType = builder.validType;
    }

    public String getUrl() {
        return url;
    }

    public ValidType getValidType() {
        return validType;
    }
}
