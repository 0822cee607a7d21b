// Stand-in for Umeng's update SDK (com.umeng.update): the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
