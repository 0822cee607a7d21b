/*
 * Maps each kind of failed network test to what the result screen shows for it: a plain value
 * string plus resource ids for a title, an image, a cause message and a suggested fix, all fixed
 * at construction and read through getters.
 */
package com.bravidor.speedtestmaster.result.base;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;

public enum ErrorType {
    CONNECTIVITY("Connectivity", R.string.internet_error, R.mipmap.ic_ping_error,
            R.string.connected_to_net_but_not_available, R.string.how_to_fix_internet_wrong_content),
    DNS("DNS", R.string.dns_error, R.mipmap.ic_dns_error, R.string.dns_is_wrong, R.string.dns_error_solution),
    UNKNOWN("UnKnown", R.string.network_error, R.mipmap.ic_network_error, R.string.unstable_network_cause_fail,
            R.string.network_error_solution);

    /**
     * Plain label such as "DNS" or "UnKnown", spelled exactly as given in the constant and kept
     * apart from the translated string resources.
     */
    private String value;

    @StringRes
    private int titleResId;
    @DrawableRes
    private int imageResId;
    @StringRes
    private int messageResId;
    @StringRes
    private int solutionResId;

    ErrorType(String value, int titleResId, int imageResId, int messageResId, int solutionResId) {
        this.value = value;
        this.titleResId = titleResId;
        this.imageResId = imageResId;
        this.messageResId = messageResId;
        this.solutionResId = solutionResId;
    }

    public String getValue() {
        return value;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }

    public int getSolutionResId() {
        return solutionResId;
    }
}
