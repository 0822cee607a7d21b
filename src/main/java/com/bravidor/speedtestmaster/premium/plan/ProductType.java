/*
 * Maps numeric product codes to store type names. typeNameOf returns "inapp" for 1, "subs" for 2
 * or 3 and "reward" for 4. It falls back to "subs" from AUTO_RENEWING_SUBS for zero, negative or
 * unknown codes.
 */
package com.bravidor.speedtestmaster.premium.plan;

public enum ProductType {
    INAPP("inapp", 1, false),
    NON_AUTO_RENEWING_SUBS("subs", 2, false),
    AUTO_RENEWING_SUBS("subs", 3, true),
    REWARD("reward", 4, false)
    ;

    private int code;
    private String typeName;

    ProductType(String typeName, int code, boolean autoRenewing) {
        this.typeName = typeName;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getTypeName() {
        return typeName;
    }

    public static String typeNameOf(int code) {
        if (code > 0) {
            for (ProductType pt : ProductType.values()) {
                if (pt.code == code) {
                    return pt.typeName;
                }
            }
        }
        return AUTO_RENEWING_SUBS.typeName;
    }
}
