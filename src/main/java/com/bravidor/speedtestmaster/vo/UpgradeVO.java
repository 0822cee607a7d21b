/*
 * Carries a product's "upgrade" JSON object: whether it is an upgrade and the product id it
 * targets; it has no setters, so Gson fills both.
 */
package com.bravidor.speedtestmaster.vo;

import com.google.gson.annotations.SerializedName;

public class UpgradeVO {
    @SerializedName(value = "is_upgrade")
    private boolean isUpgrade;

    @SerializedName(value = "target_productId")
    private String targetProductId;


    public String getTargetProductId() {
        return targetProductId;
    }


    public boolean isUpgrade() {
        return isUpgrade;
    }
}
