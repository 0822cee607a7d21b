// Stand-in for Umeng's update SDK (com.umeng.update): what an update check found.
package com.umeng.update;

public class UpdateResponse {
    public String version;
}
