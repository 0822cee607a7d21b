/*
 * Declares three cipher types: WEP, WPA and no password.
 */
package com.bravidor.speedtestmaster.wifianalysis;

public class WifiConnect {

    public enum WifiCipherType {
        WIFI_CIPHER_WEP, WIFI_CIPHER_WPA, WIFI_CIPHER_NO_PASSWORD
    }
}
