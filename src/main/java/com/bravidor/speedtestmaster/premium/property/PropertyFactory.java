/*
 * Hands out one process-wide factory through the holder-class idiom. The factory lazily builds the
 * subscription options in the fixed order one month, six months, twelve months. getSkuList derives
 * the SKU list from that option list, so both lists share the same order. After the first call,
 * both lists are cached on the instance and returned directly rather than copied.
 */
package com.bravidor.speedtestmaster.premium.property;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 创建优惠组合的属性工厂
 */

public class PropertyFactory {

    /**
     * google play中购买凭证校验时需要用到的公钥
     */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr9fIMsE0fGu7Gp2YO5uh/o9CiibaxKi5Eg6tGrGUg7ESp2zxRQ+TECSnohjU2GAsBkjdvyyXw8VeiEF7l1MpDjFK0CKWcdwISKCgDbUxRlDLgQl7IH5hTm7zlM7PqC6BTa/pb7ehhWNSkwM8arZaGDjAAPSYQDRGE+eB5F4jIi1RNynAyyHywVIAXuRzrNaJH2J27M7hr3wW2TqZ3KkRz6GH0eLih9zTdU1Xa+kr7HM1bS8J5p7L+LbwXd/bh7DaEx2690dG2GjZvePB9hBxyOHyWEwFXoRJTGrpZi9mZPz7TDh6Xg8FeFRJbFZnG552z0dqCkRP0qFldqRvH1xiLwIDAQAB";

    private List<BaseProperty> propertyList;
    private List<String> skuList;

    public List<BaseProperty> getPropertyList() {
        // CollectionUtils.isEmpty is true for null or empty, so the list is rebuilt on first use
        // and again if a caller empties the returned list.
        if (CollectionUtils.isEmpty(propertyList)) {
            propertyList = new ArrayList<>();
            propertyList.add(new PropertyForOneMonth());
            propertyList.add(new PropertyForSixMonth());
            propertyList.add(new PropertyForOneYear());
        }
        return propertyList;
    }

    public List<String> getSkuList() {
        // Called first so SKUs come out in option order, for example the one-month SKU at index 0;
        // once filled, the SKU list is not refreshed if the option list changes.
        List<BaseProperty> propertyList = getPropertyList();
        if (CollectionUtils.isEmpty(skuList)) {
            skuList = new ArrayList<>();
            for (BaseProperty property : propertyList) {
                skuList.add(property.getSku());
            }
        }
        return skuList;
    }

    /**
     * The JVM initializes this holder only when getInstance first touches it, which creates the
     * single instance lazily.
     */
    private static class SingletonPatternHolder {
        private static final PropertyFactory propertyFactory = new PropertyFactory();
    }

    public static PropertyFactory getInstance() {
        return SingletonPatternHolder.propertyFactory;
    }

}
