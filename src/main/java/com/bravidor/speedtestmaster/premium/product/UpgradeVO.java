/*
 * Gson fills these fields from the JSON keys is_upgrade and target_productId; when a key is
 * missing, the field keeps its default of false or null.
 */
package com.bravidor.speedtestmaster.premium.product;

import com.google.gson.annotations.SerializedName;

/**
 * UpgradeVO是一个决定商品是否能被升级的数据类
 */
public class UpgradeVO {
    @SerializedName("is_upgrade")
    private boolean isUpgrade;
    /**
     * 升级之后的目标商品id
     */
    @SerializedName("target_productId")
    private String targetProductId;


    public boolean isUpgrade() {
        return isUpgrade;
    }

    public String getTargetProductId() {
        return targetProductId;
    }
}
