package com.bravidor.wifianalysis;

/**
 * An app or site the old screens recommend or test: a site has a url and title, an app a
 * download URL and brief; both may name the app's package and an icon URL.
 */
public class RecommendApp {
    public String name;
    public String packageName;
    public String downloadUrl;
    public String iconUrl;
    public String brief;
    public String category;
    public String url;
    public String title;
    public String icon;
}
