/*
 * Describes one premium subscription option: a fallback local price, an online price that may
 * replace it, display texts built from a Context, the month count, the default-selection flag and
 * the store SKU.
 */
package com.bravidor.speedtestmaster.premium.property;

import android.content.Context;

import java.math.BigDecimal;

/**
 * Description: 高级版的该商品连续订阅月数、价格和组合下的默认选择等属性描述
 */

public interface BaseProperty {
    BigDecimal getLocalPrice();//商品的本地货币价格，在没有在线价格的情况下使用

    //商品的在线货币价格
    void setOnlinePrice(String price);

    /**
     * 该商品的描述文字
     */
    String getPriceText(Context context);

    /**
     * 该商品的节省开支描述
     */
    String getSaveCostsText(Context context);


    /**
     * 该商品的展示在premium按钮上的描述
     */
    String getPremiumButtonText(Context context);

    int getMonthAmount();

    /**
     * @return 该属性是否为默认选择属性
     */
    boolean defaultSelected();

    String getSku();

}
