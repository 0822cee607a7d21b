/*
 * Holds one purchasable product for the premium screen. Gson fills the annotated fields from their
 * JSON keys and the unannotated ones by field name, and setters fill the rest. Three getters
 * derive display values from subscriptionPeriod on first use and cache them in their own fields,
 * and getType does the same from productType. So subscriptionPeriod and productType must be set
 * before those getters are first called.
 */
package com.bravidor.speedtestmaster.vo;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bravidor.speedtestmaster.premium.PeriodUtil;
import com.bravidor.speedtestmaster.premium.plan.ProductType;

public class ProductVO {
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "description")
    private String description;
    @SerializedName(value = "price_amount_micros")
    private long priceAmountMicros;
    @SerializedName(value = "price_currency_code")
    private String priceCurrencyCode;
    @SerializedName(value = "log_event_month")
    private String logEventMonth;
    @SerializedName(value = "default_selected")
    private boolean defaultSelected;
    private String price;
    private String productId;
    private String subscriptionPeriod;
    private int productType;
    private String type;
    private String periodText;
    private String save;
    /**
     * Caches the result of PeriodUtil.getPeriodDays despite its name; 0 means not yet computed.
     */
    private int monthAmount;
    @SerializedName(value = "upgrade")
    private UpgradeVO upgradeVO;

    public String getDescription() {
        return description;
    }


    /**
     * Falls back to the label for subscriptionPeriod when the JSON gave no value; a null or empty
     * lookup result is not kept, so the lookup repeats on the next call.
     */
    public String getLogEventMonth() {
        if (TextUtils.isEmpty(logEventMonth)) {
            logEventMonth = PeriodUtil.periodLabels.get(subscriptionPeriod);
        }
        return logEventMonth;
    }

    /**
     * A lookup that returns 0 leaves the field at 0, so it is recomputed on every call.
     */
    public int getPeriodDays() {
        if (monthAmount == 0) {
            monthAmount = PeriodUtil.getPeriodDays(subscriptionPeriod);
        }
        return monthAmount;
    }

    public String getPeriodText(Context context) {
        if (TextUtils.isEmpty(periodText)) {
            periodText = PeriodUtil.formatPeriod(context, subscriptionPeriod);
        }
        return periodText;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getSave() {
        return save;
    }

    /**
     * Joins the cached period text and the price with one space, so a period text P and a price R
     * give "P R"; a null price appears as "null".
     */
    public String getSubscribePrice(Context context) {
        return getPeriodText(context) + " " + price;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }


    public String getTitle() {
        return title;
    }

    /**
     * A non-empty value from setType wins; otherwise the name is derived from productType and
     * cached.
     */
    public String getType() {
        if (TextUtils.isEmpty(type)) {
            type = ProductType.typeNameOf(productType);
        }
        return type;
    }


    /**
     * Never returns null: when the JSON had no "upgrade" object, an empty UpgradeVO is created and
     * kept, whose isUpgrade() is false and whose target id is null.
     */
    public UpgradeVO getUpgradeVO() {
        if (upgradeVO == null) {
            upgradeVO = new UpgradeVO();
        }
        return upgradeVO;
    }


    public boolean isDefaultSelected() {
        return defaultSelected;
    }


    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

}
