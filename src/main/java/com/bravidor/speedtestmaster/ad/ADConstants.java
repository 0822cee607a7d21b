/*
 * Holds the GDT app ID that both GDT ad classes pass to the SDK.
 */
package com.bravidor.speedtestmaster.ad;

public class ADConstants {
    public static String GDT_APPID = "YOUR_GDT_APP_ID";
}
