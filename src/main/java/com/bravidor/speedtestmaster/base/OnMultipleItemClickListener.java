/*
 * Passes the argument to the subclass's onSingleClick only after checking it against one timestamp
 * shared by every instance.
 */
package com.bravidor.speedtestmaster.base;

import com.bravidor.speedtestmaster.view.listener.ItemClickListener;

/**
 * 防止短时间内重复点击：距上一次有效点击不足 MIN_CLICK_TIME_INTERVAL 毫秒的点击会被忽略。
 * 上次点击时间是静态的，所有实例共用。
 */
@Deprecated
public abstract class OnMultipleItemClickListener implements ItemClickListener<Object> {

    private static long lastClickTime;
    private static final int MIN_CLICK_TIME_INTERVAL = 1000;

    @Override
    public void onItemClick(Object arg) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_TIME_INTERVAL) {
            onSingleClick(arg);
            // The timestamp moves only on a forwarded click, so ignored clicks don't extend the
            // wait: clicks at 0, 600 and 1000 ms forward the first and third.
            lastClickTime = currentTime;
        }
    }

    public abstract void onSingleClick(Object arg);

}
