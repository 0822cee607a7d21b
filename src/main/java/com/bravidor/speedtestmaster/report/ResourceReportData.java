/*
 * Resource check payload: the inherited client fields plus three lists of URL validity items for
 * general, ping and upload resources, each starting empty. ResourceItem is a fixed pair whose
 * equals and hashCode both use url and valid, so items can be deduplicated in sets or used as map
 * keys.
 */
package com.bravidor.speedtestmaster.report;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceReportData extends ClientInfo{
    @SerializedName("resources")
    private List<ResourceItem> resources = new ArrayList<>();
    @SerializedName("ping_resources")
    private List<ResourceItem> pingResources = new ArrayList<>();
    @SerializedName("upload_resources")
    private List<ResourceItem> uploadResources = new ArrayList<>();

    public void setResources(List<ResourceItem> resources) {
        this.resources = resources;
    }

    public void setUploadResources(List<ResourceItem> uploadResources) {
        this.uploadResources = uploadResources;
    }

    public static class ResourceItem {
        @SerializedName("url")
        public final String url;
        @SerializedName("is_valid")
        public final int valid;

        public ResourceItem(String url, int valid) {
            this.url = url;
            this.valid = valid;
        }

        /**
         * Varargs box the arguments into an array, so hash(url, valid) equals Arrays.hashCode of
         * {url, Integer.valueOf(valid)}; a null url adds 0 instead of throwing.
         */
        public static int hash(Object... values) {
            return Arrays.hashCode(values);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ResourceItem other = (ResourceItem) obj;
            // The url comparison is null-safe: two items with null urls and the same valid are
            // equal. This stays consistent with hashCode, which also accepts a null url.
            return valid == other.valid && (url == null ? other.url == null : url.equals(other.url));
        }

        @Override
        public int hashCode() {
            return hash(url, valid);
        }
    }
}
