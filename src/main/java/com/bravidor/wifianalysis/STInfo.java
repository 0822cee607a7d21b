package com.bravidor.wifianalysis;

/**
 * One row of the site speed test: the site, whether the user added it, whether its app is
 * installed, and its measured speed in KB/s once tested.
 */
public class STInfo {
    public RecommendApp recommendApp;
    public boolean userAdded;
    public boolean installed;
    public boolean clicked;
    public int speed;
    public boolean tested;
}
