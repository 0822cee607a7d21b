/*
 * Plain data holder with public fields describing a partner app: names, package, download and icon
 * URLs, icon name, brief, size and local path. selected starts false. toString joins every field
 * into one bracketed string, labeling the size as mb.
 */
package com.bravidor.speedtestmaster.wifianalysis;

public class PartnerInfo {

    public String name;
    public String packageName;
    public String appName;
    public String downUrl;
    public String iconUrl;
    public String iconName;
    public String brief;
    public String sizeMb;
    public String localPath;

    public boolean selected = false;
    @Override public String toString() {
        return
                "[name="
                        + name
                        + ",packageName="
                        + packageName
                        + ",appName="
                        + appName
                        + ",downUrl="
                        + downUrl
                        + ",iconUrl="
                        + iconUrl
                        + ",iconName="
                        + iconName
                        + ",brief="
                        + brief
                        + ",mb="
                        + sizeMb
                        + ",localPath="
                        + localPath
                        + "]";
    }
}
