/*
 * Declares the one-month subscription option. It falls back to a local price of 0.99, formatted as
 * US currency, when no online price has been set. It shows the upgrade-now button text and offers
 * no savings text. It is not selected by default.
 */
package com.bravidor.speedtestmaster.premium.property;

import android.content.Context;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Description: 用于声明一个专业版商品单月连续订阅的商品属性
 */

public class PropertyForOneMonth implements BaseProperty {

    private String price;

    public PropertyForOneMonth() {

    }

    @Override
    public BigDecimal getLocalPrice() {
        // A BigDecimal built from the double 0.99 carries a long binary fraction; setScale(2,
        // HALF_UP) rounds it to exactly 0.99.
        return new BigDecimal(0.99).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public void setOnlinePrice(String price) {
        this.price = price;
    }

    @Override
    public String getPriceText(Context context) {
        // An empty or null price falls back to the local price, as "$0.99", and stores it in
        // price, so later calls reuse it until setOnlinePrice overwrites it.
        if (TextUtils.isEmpty(price)) {
            price = NumberFormat.getCurrencyInstance(Locale.US).format(getLocalPrice());
        }
        // With no online price the result is "1 ", the single-month format string, " $0.99".
        return getMonthAmount() + " " + context.getResources().getString(R.string.single_month_price_format) + " " + price;
    }

    /**
     * 提供给premium按钮的文字
     */
    @Override
    public String getPremiumButtonText(Context context) {
        return context.getResources().getString(R.string.upgrade_now);
    }

    @Override
    public boolean defaultSelected() {
        return false;
    }

    @Override
    public int getMonthAmount() {
        return 1;
    }

    @Override
    public String getSaveCostsText(Context context) {
        // Returns null, meaning this option has no savings line.
        return null;
    }

    @Override
    public String getSku() {
        return "premium_1_month_20190521";
    }
}
