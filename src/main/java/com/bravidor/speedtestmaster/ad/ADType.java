/*
 * Integer codes for the ad kinds, passed to AdManage.buildAD as its type argument. ADTypeDef is
 * kept in source only.
 */
package com.bravidor.speedtestmaster.ad;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ADType {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ADTypeDef {}
    public static final int INTERSTITIAL = 0;
    public static final int NATIVE = 1;
    public static final int REWARD = 2;
    public static final int SPLASH = 3;
    public static final int TOOLBOX = 4;
}
