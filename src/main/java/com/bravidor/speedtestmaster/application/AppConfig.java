/*
 * Static constants and switches shared across the app: a log tag and app type code, a classic-mode
 * check fixed to true, an ADB debug-test switch with a mutable test type and URL, debug download
 * sources, trimming fractions for upload and download speed samples, and rating-prompt settings.
 */
package com.bravidor.speedtestmaster.application;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppConfig {
    public static final String TAG = "SpeedTest";

    public static final String APP_TYPE = "1";

    /**
     * Always returns true, so any branch on it takes the classic path.
     */
    public static boolean isClassic() {
        return true;
    }
    /**
     * 调试使用ADB命令测试
     */
    public static final boolean ADB_TEST_ENABLE = false;

    public static int sAdbTestType;

    public static String sAdbTestUrl;

    public static final int TEST_NONE = 0;
    public static final int TEST_PING = 1;
    public static final int TEST_UPLOAD = 2;
    public static final int TEST_DOWNLOAD = 3;

    /**
     * Source retention only: the marker serves compile-time checks of test-type ints, is absent at
     * runtime, and lists no values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestType {}

    public static final String[] DEBUG_DOWNLOAD_URLS
            = new String[]{"http://122.229.136.10/speedtest2/random4000x4000.jpg",
            "http://ltetest1.139site.com/speedtest/random4000x4000.jpg",
            "http://hzsp1.zj186.com/speedtest/random4000x4000.jpg",
            "http://122.229.136.10/speedtest/random4000x4000.jpg",
            "http://ltetest2.139site.com/speedtest/random4000x4000.jpg",
            "http://hzsp2.zj186.com/speedtest/random4000x4000.jpg"};

    /**
     * Upload drops a larger low share than download (0.5 against 0.3) and no high share (0.0
     * against 0.1); with 20 samples that is 10 low and 0 high for upload, 6 low and 2 high for
     * download.
     */
    public static final float UPLOAD_LOW_TRIMMED_PERCENT = 0.5F; //上传速度丢弃最低值低于总采样的百分比
    public static final float UPLOAD_HIGH_TRIMMED_PERCENT = 0.0F; //上传速度丢弃最高值高于总采样的百分比

    public static final float DOWNLOAD_LOW_TRIMMED_PERCENT = 0.3F; //下载速度丢弃最低值低于总采样的百分比
    public static final float DOWNLOAD_HIGH_TRIMMED_PERCENT = 0.1F; //下载速度丢弃最高值高于总采样的百分比

    /**
     * 评分引导相关参数
     */
    public static final boolean RATE_SKIP_FIRST = true;
    public static final int RATE_STAR_FILTER = 5;
    public static final int RATE_SHOW_FREQ = 3;
    public static final int MAX_STAR = 5;
}
