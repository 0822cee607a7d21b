/*
 * Holds the string constants used as event names, with no methods and no state. Each constant is a
 * public static final String set to a literal, so Java copies its value into every class that
 * reads it, and those classes must be recompiled to see a changed value. The values mix lowercase
 * snake case, capitalized page prefixes and camel case. A value does not always match the spelling
 * or case of its constant's name, so any code that compares, filters or reports these strings must
 * go by the value, not the name.
 */
package com.bravidor.speedtestmaster.utils;

/**
 * 事件记录类
 */
public class FireEvents {

    /**
     * The values of CLEAR_CACHE and FB_MEDIATION_INIT are just their names in lowercase. A new
     * constant that reuses an existing value could not be told apart from it by value.
     */
    public static final String CLEAR_CACHE = "clear_cache";
    public static final String FB_MEDIATION_INIT = "fb_mediation_init";
    
    /**
     * APP_START's value is "launch", not a form of its name, so searching recorded strings for
     * "app_start" finds nothing. Look the event up by its value.
     */
    public static final String APP_START = "launch";
    public static final String GO_TO_FOREGROUND = "go_to_foreground";
    
////////////////////////////////////////////////////////// ad 打点分析
    public static final String AD_LOAD = "ad_load_c";//没有大写
    /**
     * In the ad group, the load, load success, load fail, impression, click, close and back values
     * end in "_c", while ad_can_show, ad_show and ad_about_to_show do not. Renaming a value to add
     * or drop that suffix makes it a different string.
     */
    public static final String AD_CAN_SHOW = "ad_can_show";//没有大写
    public static final String AD_LOAD_SUCCESS = "ad_load_success_c";
    public static final String AD_LOAD_FAIL = "ad_load_fail_c";
    public static final String AD_IMPRESSION = "ad_impression_c";
    public static final String AD_SHOW = "ad_show";
    public static final String AD_ABOUT_TO_SHOW = "ad_about_to_show";
    public static final String AD_CLICK = "ad_click_c";
    public static final String AD_CLOSE = "ad_close_c";
    public static final String AD_BACK = "ad_back_c";
////////////////////////////////////////////////////////// splash 打点分析
    public static final String SPLASH_START = "splash_start";
    /**
     * The five splash values are all lowercase and match their constant names one to one. They
     * cover a start, a finish and three ad outcomes named not ready, skip and auto close.
     */
    public static final String SPLASH_FINISH = "splash_finish";
    public static final String AD_SPLASH_NOT_READY = "ad_splash_not_ready";
    public static final String AD_SPLASH_SKIP = "ad_splash_skip";
    public static final String AD_SPLASH_AUTO_CLOSE = "ad_splash_auto_close";
////////////////////////////////////////////////////////// webview 打点分析
    public static final String WEBVIEW_MULTI_PROCESS = "webview_multi_process";
////////////////////////////////////////////////////////// api 打点分析
    public static final String API_LOAD_RES_FAIL = "api_load_res_fail";
    /**
     * The three API values share the prefix "api_load_res_" and differ only in their last word. A
     * prefix check on that string matches all three.
     */
    public static final String API_LOAD_RES_START = "api_load_res_start";
    public static final String API_LOAD_RES_SUCCEE = "api_load_res_succee";
////////////////////////////////////////////////////////// Permission 打点分析
    public static final String PERMISSION_REQUEST_FAIL = "permission_request_fail";//授权失败
    public static final String PERMISSION_REQUEST_START = "permission_request_start";//请求授权事件
    public static final String PERMISSION_REQUEST_SUCCESS = "permission_request_success";//授权成功
////////////////////////////////////////////////////////// 分享 打点分析
    public static final String SHARE_REWARD_SUCCESS = "share_reward_success";
////////////////////////////////////////////////////////// 首页 打点分析
    public static final String UPGRADE_DIALOG_CLICK = "Upgrade_Dialog_Click";
    /**
     * Home page values keep mixed case, such as "Upgrade_Dialog_Click" and "connectWifi_Click".
     * String.equals is case sensitive, so "connectwifi_click" would not equal CONNECT_WIFI_CLICK.
     */
    public static final String SHOW_UPGRADE_DIALOG = "Show_Upgrade_Dialog";
    public static final String CONNECT_WIFI_CLICK = "connectWifi_Click";
    public static final String CONNECT_WIFI_SHOW = "connectWifi_Show";
    public static final String DATAMONITOR_CLICK = "dataMonitor_Click";
    public static final String DATAMONITOR_SHOW = "dataMonitor_Show";
    public static final String REALTIME_SPEED_CLICK = "realTimeSpeed_Click";
    public static final String REALTIME_SPEED_SHOW = "realTimeSpeed_Show";
    public static final String SWITCH_NETWORK_CLICK = "switchNetwork_Click";
    public static final String SWITCH_NETWORK_SHOW = "switchNetwork_Show";
    public static final String SWITCH_NETWORK_TOAST_SHOW = "switchNetworkToast_Show";
////////////////////////////////////////////////////////// tips 打点分析
    public static final String TIPS_SHOW = "tips_show";
////////////////////////////////////////////////////////// 测速页面 打点分析
    public static final String TEST_START = "Test_start";
    /**
     * Test values follow the pattern Test_<stage>_<result>, with the stages ping, download and
     * upload and the results start, succ and fail. Only download and upload also have a timeout
     * value; ping has none.
     */
    public static final String PING_TEST_START = "Test_ping_start";
    public static final String DOWNLOAD_TEST_START = "Test_download_start";
    public static final String UPLOAD_TEST_START = "Test_upload_start";
    public static final String PING_TEST_SUCCESS = "Test_ping_succ";
    public static final String DOWNLOAD_TEST_SUCCESS = "Test_download_succ";
    public static final String UPLOAD_TEST_SUCCESS = "Test_upload_succ";
    /**
     * TEST_SUCCESS_ALL ("Test_succ_all") and TEST_SUCCESS ("Test_succ") are separate values. The
     * shorter one is a prefix of the longer, so a startsWith("Test_succ") check matches both.
     */
    public static final String TEST_SUCCESS_ALL = "Test_succ_all";
    public static final String PING_TEST_FAILED = "Test_ping_fail";
    public static final String DOWNLOAD_TEST_FAILED = "Test_download_fail";
    public static final String UPLOAD_TEST_FAILED = "Test_upload_fail";
    public static final String TEST_SUCCESS = "Test_succ";
    public static final String DOWNLOAD_TEST_TIMEOUT = "Test_download_timeout";
    public static final String UPLOAD_TEST_TIMEOUT = "Test_upload_timeout";
////////////////////////////////////////////////////////// test10 打点分析
    public static final String TEST10_PUSH = "test10_push";
    /**
     * These values sit apart from TEST10_SUCCESS and TEST10_EXPIRE further down. All five share
     * the lowercase prefix "test10_".
     */
    public static final String TEST10_RESULT_SHOW = "test10_result_show";
    public static final String TEST10_TEST_AGAIN = "test10_test_again";
////////////////////////////////////////////////////////// Test: 打点
    public static final String TEST_FAIL_NONETALERT_SHOW = "Test_Fail_NoNetAlert_Show";
    /**
     * TEST_UPLOAD_CLICKSTOP also starts with "Test_upload_", so a prefix filter for upload-stage
     * values picks it up along with the upload start, succ, fail and timeout values.
     */
    public static final String TEST_UPLOAD_CLICKSTOP = "Test_upload_clickStop";
////////////////////////////////////////////////////////// NORD: 打点
    public static final String NORD_RESULT_SHOW = "nord_result_show";
    /**
     * The six nord values are lowercase and pair a show with a click for result, tool and
     * intervel. Within each pair the values differ only in their last word.
     */
    public static final String NORD_RESULT_CLICK = "nord_result_click";
    public static final String NORD_TOOL_SHOW = "nord_tool_show";
    public static final String NORD_TOOL_CLICK = "nord_tool_click";
    public static final String NORD_INTERVEL_CLICK = "nord_intervel_click";
    public static final String NORD_INTERVEL_SHOW = "nord_intervel_show";

////////////////////////////////////////////////////////// Page Result: 打点
    public static final String PAGE_RESULT_SHOW = "Page_Result_Show";
    /**
     * Page result values begin with "Page_Result_" except the two share values, which begin with
     * "Page_result_". A case-sensitive prefix check on "Page_Result_" therefore misses
     * PAGE_RESULT_SHARE and PAGE_RESULT_SHARE2.
     */
    public static final String PAGE_RESULT_CLICK_RETEST = "Page_Result_Click_Retest";
    public static final String PAGE_RESULT_SLIDE_HALF = "Page_Result_slide_half";
    public static final String PAGE_RESULT_BACK = "Page_Result_Back";
    public static final String PAGE_RESULT_SHARE = "Page_result_Share";
    public static final String PAGE_RESULT_SHARE2 = "Page_result_Share2";
    public static final String PAGE_RESULT_TIME_CLICK = "Page_Result_time_click";
    public static final String PAGE_RESULT_TOOLS_CLICK = "Page_Result_tools_click";
////////////////////////////////////////////////////////// TabTools页面：打点事件： 
    public static final String TABTOOLS_SHOW = "TabTools_Show";
    /**
     * Each TabTools click value names a tool that has its own page constants further down: Ping,
     * WifiSignal, WifiSquat, DataMonitor and WifiChannel.
     */
    public static final String TABTOOLS_CLICK_PING = "TabTools_Click_Ping";
    public static final String TABTOOLS_CLICK_WIFISIGNAL = "TabTools_Click_WifiSignal";
    public static final String TABTOOLS_CLICK_WIFISQUAT = "TabTools_Click_WifiSquat";
    public static final String TABTOOLS_CLICK_DATAMONITOR = "TabTools_Click_DataMonitor";
    public static final String TABTOOLS_CLICK_WIFI_CHANNEL = "TabTools_Click_WifiChannel";
////////////////////////////////////////////////////////// Page Ping 页面：打点事件：
    //点击打点事件：
    public static final String PAGE_PING_CLICK_START = "Page_Ping_Click_Start";
    /**
     * The click values in this block all start with "Page_Ping_Click_" followed by a target. The
     * targets run from start, stop and delete through the category filters hot, game, social,
     * video and other.
     */
    public static final String PAGE_PING_CLICK_STOP = "Page_Ping_Click_Stop";
    public static final String PAGE_PING_CLICK_DELETE = "Page_Ping_Click_Delete";
    public static final String PAGE_PING_CLICK_CUSTOMIZED = "Page_Ping_Click_Customized";
    public static final String PAGE_PING_CLICK_HOT = "Page_Ping_Click_Hot";
    public static final String PAGE_PING_CLICK_GAME = "Page_Ping_Click_Game";
    public static final String PAGE_PING_CLICK_SOCIAL = "Page_Ping_Click_Social";
    public static final String PAGE_PING_CLICK_VIDEO = "Page_Ping_Click_Video";
    public static final String PAGE_PING_CLICK_OTHER = "Page_Ping_Click_Other";
    public static final String PAGE_PING_CLICK_REFRESH = "Page_Ping_Click_Refresh";
    public static final String PAGE_PING_CLICK_LTIPS = "Page_Ping_Click_LTips";
    public static final String PAGE_PING_CLICK_PTIPS = "Page_Ping_Click_PTips";
    public static final String PAGE_PING_SHOW = "Page_Ping_Show";
    public static final String PAGE_PING_RESULT_SHOW = "Page_Ping_Result_Show";
    public static final String PAGE_PING_DISAPPEAR = "Page_Ping_Disappear";
    public static final String PAGE_PING_TIMEOUT = "Page_Ping_Timeout";
    //自定义打点事件：
    public static final String PAGE_PING_EDITURL = "Page_Ping_EditURL";
    public static final String PAGE_PING_DELETE_COMPLETE = "Page_Ping_DeleteComplete";
    //无网，模版1打点事件：
    public static final String PAGE_PING_NONETWORK01_SHOW = "Page_Ping_NoNetwork01_Show";
    public static final String PAGE_PINGL_NONETWORK01_CLICK = "Page_Pingl_NoNetwork01_Click";
    //无网，通用打点事件：
    public static final String PAGE_PING_NONETWORK_SHOW = "Page_Ping_NoNetwork_Show";
    /**
     * The NoNetwork01 and plain NoNetwork values differ only by the "01" in the value. The same
     * pairing appears again for the WifiSquat and WifiSignal pages.
     */
    public static final String PAGE_PING_NONETWORK_CLICK = "Page_Ping_NoNetwork_Click";
////////////////////////////////////////////////////////// Page WifiSquat 页面：打点事件：
    public static final String PAGE_WIFISQUAT_SHOW = "Page_WifiSquat_Show";
    /**
     * Every WifiSquat value, including the refresh value at the end of the group, uses the exact
     * prefix "Page_WifiSquat_".
     */
    public static final String PAGE_WIFISQUAT_START = "Page_WifiSquat_Start";
    public static final String PAGE_WIFISQUAT_CLICK_MARK = "Page_WifiSquat_Click_Mark";
    public static final String PAGE_WIFISQUAT_DISAPPEAR = "Page_WifiSquat_Disappear";
    public static final String PAGE_WIFISQUAT_NONETWORK01_SHOW = "Page_WifiSquat_NoNetwork01_Show";
    public static final String PAGE_WIFISQUAT_NONETWORK01_CLICK = "Page_WifiSquat_NoNetwork01_Click";
    //无网，通用打点：
    public static final String PAGE_WIFISQUAT_NONETWORK_SHOW = "Page_WifiSquat_NoNetwork_Show";
    public static final String PAGE_WIFISQUAT_NONETWORK_CLICK = "Page_WifiSquat_NoNetwork_Click";
    public static final String PAGE_WIFISQUAT_REFRESH_SHOW = "Page_WifiSquat_Refresh_Show";
////////////////////////////////////////////////////////// Page WifiSignal 页面：打点事件：
    public static final String PAGE_WIFISIGNAL_CLICK_START = "Page_WifiSignal_Click_Start";
    /**
     * The WifiSignal group has no show value of its own. Its click values cover start, stop,
     * record and tips.
     */
    public static final String PAGE_WIFISIGNAL_CLICK_STOP = "Page_WifiSignal_Click_Stop";
    public static final String PAGE_WIFISIGNAL_CLICK_RECORD = "Page_WifiSignal_Click_Record";
    public static final String PAGE_WIFISIGNAL_CLICK_TIPS = "Page_WifiSignal_Click_Tips";
    public static final String PAGE_WIFISIGNAL_DISAPPEAR = "Page_WifiSignal_Disappear";
    public static final String PAGE_WIFISIGNAL_NONETWORK01_SHOW = "Page_WifiSignal_NoNetwork01_Show";
    public static final String PAGE_WIFISIGNAL_NONETWORK01_CLICK = "Page_WifiSignal_NoNetwork01_Click";
    //无网，通用打点：
    public static final String PAGE_WIFISIGNAL_NONETWORK_SHOW = "Page_WifiSignal_NoNetwork_Show";
    public static final String PAGE_WIFISIGNAL_NONETWORK_CLICK = "Page_WifiSignal_NoNetwork_Click";
////////////////////////////////////////////////////////// Page DataMonitor：打点分析
    public static final String PAGE_DATA_MONITOR_SHOW = "Page_DataMonitor_Show";

////////////////////////////////////////////////////////// Page history：打点分析
    public static final String PAGE_HISTORYDETAIL_SHOW = "Page_historydetail_show";
    /**
     * History values mix case: VIPALERT_SHOW and ROBOT_CLICK use "Page_History_" with a capital H,
     * while the rest use a lowercase h. The detail value is "Page_historydetail_show", with no
     * underscore after history.
     */
    public static final String PAGE_HISTORY_SHOW = "Page_history_show";
    public static final String PAGE_HISTORY_VIPALERT_SHOW = "Page_History_VipAlert_Show";
    public static final String PAGE_HISTORY_DELETE = "Page_history_delete";
    public static final String PAGE_HISTORY_EXPORT = "Page_history_export";
    public static final String PAGE_HISTORY_ORDER = "Page_history_order";
    public static final String PAGE_HISTORY_ROBOT_CLICK = "Page_History_Robot_Click";
////////////////////////////////////////////////////////// Page settings 页面：打点事件：
    public static final String PAGE_SETTINGS_SHOW = "Page_settings_show";
    /**
     * Speed and data each have a separate open value and close value, so a toggle is recorded as
     * one of two strings rather than one string plus a state.
     */
    public static final String PAGE_SETTINGS_SPEED_OPEN = "Page_settings_speed_open";
    public static final String PAGE_SETTINGS_SPEED_CLOSE = "Page_settings_speed_close";
    public static final String PAGE_SETTINGS_DATA_OPEN = "Page_settings_data_open";
    public static final String PAGE_SETTINGS_DATA_CLOSE = "Page_settings_data_close";
    public static final String PAGE_SETTINGS_SCALE = "Page_settings_scale";
    public static final String PAGE_SETTINGS_SHARE_CLICK = "Page_settings_share_click";
////////////////////////////////////////////////////////// Page WifiChannel页面：打点事件：
    public static final String PAGE_WIFICHANNEL_SHOW = "Page_WifiChannel_Show";
    /**
     * Every value in this block starts with "Page_WifiChannel_", even where the constant name
     * splits it as WIFI_CHANNEL.
     */
    public static final String PAGE_WIFI_CHANNEL_NO_WIFI_SHOW = "Page_WifiChannel_NoWifi_Show";
    public static final String PAGE_WIFI_CHANNEL_CLICK_AP = "Page_WifiChannel_ClickAp";
    public static final String PAGE_WIFI_CHANNEL_SORT = "Page_WifiChannel_Sort";
    public static final String PAGE_WIFI_CHANNEL_NO_WIFI_CLICK = "Page_WifiChannel_NoWifi_Click";
    public static final String PAGE_WIFI_CHANNEL_TIPS_CLICK = "Page_WifiChannel_Tips_Click";
    public static final String PAGE_WIFI_CHANNEL_DISAPPEAR = "Page_WifiChannel_Disappear";
    public static final String PAGE_WIFI_CHANNEL_SLIDE_BOTTOM = "Page_WifiChannel_Slide_Bottom";
    //空WiFi:
    public static final String PAGE_WIFI_CHANNEL_EMPTY_SHOW = "Page_WifiChannel_Empty_Show";
////////////////////////////////////////////////////////// 权限弹框 允许
    public static final String PERMISSION1_WIFICHANNEL_ALLOW = "Permission1_WifiChannel_Allow";
    /**
     * The 1 and 2 in these names are also in the values ("Permission1_..." and "Permission2_..."),
     * which matches the pair of show values below.
     */
    public static final String PERMISSION2_WIFICHANNEL_ALLOW = "Permission2_WifiChannel_Allow";
////////////////////////////////////////////////////////// 权限弹框 展示
    public static final String PERMISSION1_WIFICHANNEL_SHOW = "Permission1_WifiChannel_Show";
    public static final String PERMISSION2_WIFICHANNEL_SHOW = "Permission2_WifiChannel_Show";
////////////////////////////////////////////////////////// traffic ad 广告点击
    public static final String TRAFFIC_AD_CLICK = "TrafficAd_click";
    /**
     * The plain TrafficAd values end in lowercase ("TrafficAd_click"), while the tool and setting
     * variants end in capitals ("Tool_TrafficAd_Click").
     */
    public static final String TRAFFIC_AD_SHOW = "TrafficAd_show";

    //工具页广告点击
    public static final String TOOL_TRAFFIC_AD_CLICK = "Tool_TrafficAd_Click";
    public static final String TOOL_TRAFFIC_AD_SHOW = "Tool_TrafficAd_Show";

    //设置 广告点击
    public static final String SETTING_TRAFFIC_AD_CLICK = "Setting_TrafficAd_Click";
    public static final String SETTING_TRAFFIC_AD_SHOW = "Setting_TrafficAd_Show";

    /**
     * The ALERT_PIRACY_ and ALERT_PRIVACY_ values differ by one letter, "piracy" against
     * "privacy". Picking the wrong constant still compiles and yields the other value.
     */
    public static final String ALERT_PIRACY_SHOW = "alert_piracy_show";
    public static final String ALERT_PIRACY_CLICK = "alert_piracy_click";
    public static final String ALERT_PRIVACY_SHOW = "alert_privacy_show";
    public static final String ALERT_PRIVACY_ALLOW = "alert_privacy_allow";

////////////////////////////////////////////////////////// 评分弹框 打点分析
    public static final String RATE_VIEW_SHOW = "RateView_show";
    /**
     * RATE_VIEW_CLICK_1 and RATE_VIEW_CLICK_5 carry their number in the value ("RateView_click_1",
     * "RateView_click_5"), separate from the plain "RateView_click".
     */
    public static final String RATE_VIEW_CLICK = "RateView_click";
    public static final String RATE_VIEW_CLICK_1 = "RateView_click_1";
    public static final String RATE_VIEW_CLICK_5 = "RateView_click_5";
    public static final String RATE_VIEW_CLOSE = "RateView_close";
////////////////////////////////////////////////////////// 激励广告弹框 打点分析
    public static final String REWARDEDAD_ALERT_SHOW = "rewardedad_alert_show";
    /**
     * All six values in this group share the lowercase prefix "rewardedad_alert_".
     */
    public static final String REWARDEDAD_ALERT_WATCH_IMP = "rewardedad_alert_watch_imp";
    public static final String REWARDEDAD_ALERT_CLICK_WATCH = "rewardedad_alert_click_watch";
    public static final String REWARDEDAD_ALERT_REWARDED = "rewardedad_alert_rewarded";
    public static final String REWARDEDAD_ALERT_SHARE = "rewardedad_alert_share";
    public static final String REWARDEDAD_ALERT_CLICK_CLOSE = "rewardedad_alert_click_close";

    /**
     * These values begin with the camel-case "adRemove_", while the constant names split it as
     * ADREMOVE_ for the first two and AD_REMOVE_ for the third.
     */
    public static final String ADREMOVE_SUBSCRIBE_1_MONTH_SHOW = "adRemove_subscribe_1month_show";
    public static final String ADREMOVE_SUBSCRIBE_1_MONTH_UPGRADE = "adRemove_subscribe_1month_upgrade";
    public static final String AD_REMOVE_SUBSCRIBE_SUCCEED = "adRemove_subscribe_succeed";

////////////////////////////////////////////////////////// launchVip 弹框 打点分析
    public static final String LAUNCHVIP_02_SHOW = "launchVip_02_show";//没有大写
    /**
     * The show constants are declared in the order 02, 03, 04, 01. Each value carries its own
     * number, so the order of declaration has no effect.
     */
    public static final String LAUNCHVIP_03_SHOW = "launchVip_03_show";//没有大写
    public static final String LAUNCHVIP_04_SHOW = "launchVip_04_show";//没有大写
    public static final String LAUNCHVIP_01_SHOW = "launchVip_01_show";//没有大写
    public static final String LAUNCHVIP_04_SUBSCRIBE = "launchVip_04_subscribe";//没有大写
    public static final String LAUNCHVIP_04_SUBSCRIBE_SUCCEED = "launchVip_04_subscribe_succeed";//没有大写

////////////////////////////////////////////////////////// test10 打点分析
    public static final String TEST10_SUCCESS = "test10_success";//没有大写
    public static final String TEST10_EXPIRE = "test10_expire";//没有大写

    ////////////////////////////////////////////////////////// 自动诊断
    public static final String PAGE_AUTODIAGNOSE_DISAPPEAR = "Page_AutoDiagnose_Disappear";
    /**
     * Auto diagnose values use the prefix "Page_AutoDiagnose_", with "Click_" added only for the
     * two button values.
     */
    public static final String PAGE_AUTODIAGNOSE_CLICK_TESTAGAIN = "Page_AutoDiagnose_Click_TestAgain";
    public static final String PAGE_AUTODIAGNOSE_CLICK_SOLUTION = "Page_AutoDiagnose_Click_Solution";
    public static final String PAGE_AUTODIAGNOSE_SUCC = "Page_AutoDiagnose_Succ";

}
