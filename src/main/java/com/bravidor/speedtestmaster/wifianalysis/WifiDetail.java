/*
 * Declares an empty class with no fields or methods.
 */
package com.bravidor.speedtestmaster.wifianalysis;

public class WifiDetail {}
