/*
 * Provides one shared instance, built only when getInstance first loads the holder class. It
 * supplies the three product SKU ids in a fixed order and the billing public-key constant.
 */
package com.bravidor.speedtestmaster.premium.product;

import java.util.ArrayList;
import java.util.List;

public class PropertyFactory {

    private final List<String> skuList = new ArrayList<String>() {
        {
            add("premium_1_month_20190618");
            add("premium_12_months_20190618");
            add("premium_lifetime_20190618");
        }
    };

    public static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static class SingletonPatternHolder {
        private static final PropertyFactory propertyFactory = new PropertyFactory();
    }

    /**
     * Returns the field itself, so any caller's change to this list is seen by every other user of
     * the instance.
     */
    public List<String> getSkuList() {
        return skuList;
    }

    public static PropertyFactory getInstance() {
        return SingletonPatternHolder.propertyFactory;
    }
}
