package com.bravidor.speedtestmaster.ad;

/**
 * @desc  广告状态的区分
 */
public enum AdStatus {
    // 可以展示
    SUCCESS(0),
    // 广告加载未完成
    LOAD_NOT_COMPLETED(1),
    // 广告加载失败
    LOAD_FAILED(2),
    // 广告展示频率限制
    FREQUENCY_LIMIT(3),
    // 广告缓存过期
    CACHE_EXPIRED(4),
    // 展示评分框
    SHOW_RATE_BOX(5),
    // 广告已销毁
    DESTROY(6);

    /**
     * Each code equals the declaration order. Store getCode() rather than ordinal() if the order
     * may change.
     */
    private int code;

    private AdStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
