/*
 * Builds a report that Gson turns into JSON under the snake_case keys given by the annotations: a
 * type string plus a payload. The payload holds a list of resource items, the app platform, the
 * version, the country and a uuid. Each report gets its own payload at construction. The payload
 * reads the country and uuid once, when it is created. Items go into the list through addResource,
 * which skips any item equal to one already held, comparing url and isValid.
 */
package com.bravidor.speedtestmaster.model;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 资源监测数据上报
 */

public class ResourceReport {

    public static final String TYPE_ERROR = "ReportError";
    public static final String TYPE_CHECK = "ResourceCheck";
    public static final String TYPE_RESULT = "ReportResult";

    @SerializedName("report_type")
    public String reportType = "";

    @SerializedName("report_data")
    public ReportData reportData;

    /**
     * Each report gets a fresh ReportData, so two reports never share a resource list.
     */
    public ResourceReport(String type) {
        reportType = type;
        reportData = new ReportData();
    }

    public static class ReportData {

        @SerializedName("resources")
        private List<Item> resources = new ArrayList<>();

        @SerializedName("app_platform")
        public String appPlatform = "Android";

        @SerializedName("app_version")
        public String appVersion = "";

        /**
         * Computed from the application instance at the moment ReportData is constructed, not when
         * the report is serialized.
         */
        @SerializedName("country")
        public String country = SpeedTestUtils.getCountry(SpeedTestApplication.getInstance());

        @SerializedName("app_uuid")
        private String appUuid = SpeedTestUtils.getUuid();

        public ReportData() {
            appVersion = "5.6.0";
        }

        public List<Item> getResources() {
            return resources;
        }

        /**
         * Replaces the list reference itself, so a later addResource appends to the caller's list
         * object.
         */
        public void setResources(List<Item> resources) {
            this.resources = resources;
        }

        /**
         * contains relies on Item.equals, so adding ("a", 1) twice keeps one entry while ("a", 0)
         * is kept as a separate entry; the check is a linear scan of the list.
         */
        public void addResource(Item item) {
            if (!resources.contains(item)) {
                resources.add(item);
            }
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getAppUuid() {
            return appUuid;
        }

        public void setAppUuid(String appUuid) {
            this.appUuid = appUuid;
        }

    }

    public static class Item {

        @SerializedName("url")
        public final String url;

        @SerializedName("is_valid")
        public final int isValid;

        public Item(String url, int isValid) {
            this.url = url;
            this.isValid = isValid;
        }

        /**
         * Equality is decided by url and isValid.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Acts as a quick reject: equal items always share a hash because hashCode uses the
            // same two fields.
            if (hashCode() != o.hashCode()) return false;

            Item item = (Item) o;
            return isValid == item.isValid && (url == null ? item.url == null : url.equals(item.url));
        }

        @Override
        public int hashCode() {
            // Hashes the array [url, Integer(isValid)], so a null url is allowed and still hashes
            // consistently.
            return ResourceReport.Item.hash(url, isValid);
        }

        public static int hash(Object... objects) {
            return Arrays.hashCode(objects);
        }
    }
}
