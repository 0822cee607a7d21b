/*
 * Resource check report payload: three lists of url and validity pairs, for test points, ping
 * points and upload points, sent with the inherited common fields. Each list starts empty. Each
 * setter stores the caller's list reference as is, so later changes to that list show up in the
 * report.
 */
package com.bravidor.speedtestmaster.report.vo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceCheck extends BaseReportData {
    /**
     * 每个测试点的链接以及是否有效的对象
     */
    @SerializedName("resources")
    private List<Item> resources = new ArrayList<>();

    /**
     * 每个 ping 点的链接以及是否有效的对象
     */
    @SerializedName("ping_resources")
    private List<Item> pingResources = new ArrayList<>();

    /**
     * Url and validity pairs for upload points, serialized as "upload_resources".
     */
    @SerializedName("upload_resources")
    private List<Item> uploadResources = new ArrayList<>();

    public void setResources(List<Item> resources) {
        this.resources = resources;
    }

    public void setPingResources(List<Item> pingResources) {
        this.pingResources = pingResources;
    }

    public void setUploadResources(List<Item> uploadResources) {
        this.uploadResources = uploadResources;
    }

    /**
     * Pair of a URL and an integer validity flag, both final. Value equality lets instances act as
     * set or map keys.
     */
    public static class Item {
        @SerializedName("url")
        public final String url;

        @SerializedName("is_valid")
        public final int isValid;

        public Item(String url, int isValid) {
            this.url = url;
            this.isValid = isValid;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            // Equality compares url and isValid, the same fields hashCode combines.
            Item other = (Item) obj;
            return isValid == other.isValid
                    && (url == null ? other.url == null : url.equals(other.url));
        }

        @Override
        public int hashCode() {
            return Item.hash(url, isValid);
        }

        /**
         * Varargs wrapper over Arrays.hashCode. hash(url, isValid) boxes isValid, gives equal
         * items the same value, and lets a null url contribute 0.
         */
        public static int hash(Object... values) {
            return Arrays.hashCode(values);
        }
    }
}
