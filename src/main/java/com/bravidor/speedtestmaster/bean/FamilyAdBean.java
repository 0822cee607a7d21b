/*
 * A Gson-mapped entry whose fields take their JSON keys by name; the @Keep annotation keeps those
 * names through shrinking.
 */
package com.bravidor.speedtestmaster.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One of our own app ads listed in the "app_ad" online config.
 */
@Keep
public class FamilyAdBean {
    private String icon;
    private String name;
    private String url;
    private String desc;
    /**
     * Maps the JSON key "show_star_rating" to this camel-case field.
     */
    @SerializedName("show_star_rating")
    private boolean showStarRating;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isShowStarRating() {
        return showStarRating;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FamilyAdBean)) {
            return false;
        }
        FamilyAdBean that = (FamilyAdBean) o;
        // Identity is the url and name pair only: two entries that differ just in icon, desc or
        // rating flag are equal, and null fields compare equal to null.
        return Objects.equals(url, that.url) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal entries land in the same hash bucket of a
        // set or map.
        return Objects.hash(url, name);
    }
}
