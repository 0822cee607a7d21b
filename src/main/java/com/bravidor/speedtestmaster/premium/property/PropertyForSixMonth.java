/*
 * Declares the six-month subscription option. It falls back to a local price of 3.99 in US
 * currency. It shows the upgrade-now button and no savings text. It is not selected by default.
 */
package com.bravidor.speedtestmaster.premium.property;

import android.content.Context;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Description: 用于声明一个专业版商品六个月连续订阅的商品属性
 */

public class PropertyForSixMonth implements BaseProperty {

    private String price;

    @Override
    public BigDecimal getLocalPrice() {
        // The double-based BigDecimal is rounded to "$3.99" only when formatted with two fraction
        // digits.
        return new BigDecimal(3.99);
    }

    @Override
    public void setOnlinePrice(String price) {
        this.price = price;
    }

    @Override
    public String getPriceText(Context context) {
        if (TextUtils.isEmpty(price)) {
            price = NumberFormat.getCurrencyInstance(Locale.US).format(getLocalPrice());
        }

        // With no online price the result is "6 ", the multi-month format string, " $3.99".
        return getMonthAmount() + " " + context.getResources().getString(R.string.multiple_months_price_format) + " " + price;
    }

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
        return 6;
    }

    @Override
    public String getSaveCostsText(Context context) {
        // Returns null, meaning no savings line for this option.
        return null;
    }

    @Override
    public String getSku() {
        return "premium_6_months_20190521";
    }
}
