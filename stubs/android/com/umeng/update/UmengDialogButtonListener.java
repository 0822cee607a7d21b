// Stand-in for Umeng's update SDK (com.umeng.update): the button chosen in the update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
