package com.bravidor.speedtestmaster.wifianalysis;

public class WifiAnalyzConst {
    /**
     * Private and not final, so only this class can read or reassign it.
     */
    private static String startFlag = "startFlag";
}
