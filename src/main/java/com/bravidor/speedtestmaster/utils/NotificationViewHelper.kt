/*
 * Drives one ongoing notification whose custom layout has a network-speed area and a
 * mobile-traffic area. All methods share one lazily built RemoteViews that the builder holds, so
 * text, visibility and click intents set on it appear only on the next notify. visibleFlags
 * records which areas are enabled: the enable methods flip a bit and show or hide the area, then
 * post while any bit is set or cancel at zero. The populate methods write values and repost, and
 * every post and cancel uses the same ID.
 */
package com.bravidor.speedtestmaster.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.service.TrafficBean
import com.bravidor.speedtestmaster.vo.TrafficMainVO

/**
 * 通知栏UI的帮助类
 */
object NotificationViewHelper {

    /**
     * A fixed ID lets each notify replace the previous notification and lets cancel remove it.
     */
    const val SPEED_TRAFFIC_NOTICE_ID = 190725
    private const val CHANNEL_ID = "speed_traffic_monitor"
    private const val CHANNEL_NAME = "speed_traffic_monitor_job"
    /**
     * Distinct bits let both areas be on together: both set gives 0x03.
     */
    private const val SPEED_VISIBLE_FLAG = 0x01 // 网速通知栏显示的标志
    private const val TRAFFIC_VISIBLE_FLAG = 0x02 // 流量通知栏显示的标志
    /**
     * A value of 0 means neither area is enabled, which is the condition for cancelling the
     * notification.
     */
    @Volatile var visibleFlags = 0x0 // 当前视图可视状态的flag标志

    /**
     * 配置的通知栏rmt View
     */
    private val notificationView: RemoteViews by lazy {
        // Created once from the application's package; every setter in this object mutates this
        // same instance.
        val sta = SpeedTestApplication.getInstance()
        val packageName = sta.packageName
        RemoteViews(packageName, R.layout.layout_toolbox_background_service)
    }

    /**
     * 通知栏管理器
     */
    private val notificationMgr: NotificationManager by lazy {
        SpeedTestApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * 通知栏builder
     */
    val notificationBuilder: NotificationCompat.Builder by lazy {
        // Built on first use; on Android O and above it first creates the channel, and that
        // channel's LOW importance then governs instead of PRIORITY_MAX.
        NotificationCompat.Builder(SpeedTestApplication.getInstance(), CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_no_back)
            .setContent(notificationView)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationMgr.createNotificationChannel(NotificationChannel(CHANNEL_ID
                        , CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW))
                    setChannelId(CHANNEL_ID)
                }
                // Runs during the builder's first creation, so the MIUI padding and background are
                // applied once.
                setMarginForXiaomi()
            }
    }

    // 如果两个可视视图都消失了,没必要显示
    private fun checkToStopNotification() {
        // Failures from the notification manager are swallowed.
        runCatching {
            if (visibleFlags == 0x0) {
                notificationMgr.cancel(SPEED_TRAFFIC_NOTICE_ID)
            }
        }
    }

    // 激活可视状态enable
    private fun enableVisibleFlag(flag: Int, enable: Boolean) {
        // Sets the bit with OR or clears it by AND with the inverted flag: 0x03 with TRAFFIC
        // disabled becomes 0x03 and 0xFFFFFFFD, which is 0x01.
        visibleFlags = if (enable) flag or visibleFlags else flag.inv() and visibleFlags
    }

    // 查看flag是否被激活
    private fun isVisible(flag: Int): Boolean {
        // The infix and binds tighter than !=, so this tests (flag and visibleFlags) != 0.
        return flag and visibleFlags != 0
    }

    /**
     * 小米设置：在MIUI上去除内边距并设置透明背景
     */
    private fun setMarginForXiaomi() {
        try {
            // Any failure is printed and ignored, which leaves the layout's own padding and
            // background.
            if (OSUtil.getInstance().isMIUI()) {
                notificationView.setViewPadding(R.id.rll_container, 0, 0, 0, 0)
                notificationView.setInt(R.id.rll_container, "setBackgroundColor", android.R.color.transparent)
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * enable the network speed view
     * @param enable = true, 显示
     * @param enable = false, 不显示
     */
    fun enableSpeedView(enable: Boolean) {
        runCatching {
            enableVisibleFlag(SPEED_VISIBLE_FLAG, enable)
            notificationView.setViewVisibility(R.id.rll_network_speed, if (enable) View.VISIBLE else View.GONE)
            if (visibleFlags != 0x0) {
                // Posting happens while any area is visible. Disabling hides the area, and the
                // notification is re-shown only when another area still has its flag set.
                notificationMgr.notify(SPEED_TRAFFIC_NOTICE_ID, notificationBuilder.build())
            }
            // When the last area has just been disabled, the notify above is skipped and this call
            // removes the notification.
            checkToStopNotification()
        }
    }

    /**
     * enable the mobile-traffic view
     * @param enable = true, 显示
     * @param enable = false, 不显示
     */
    fun enableTrafficView(enable: Boolean) {
        runCatching {
            enableVisibleFlag(TRAFFIC_VISIBLE_FLAG, enable)
            notificationView.setViewVisibility(R.id.rll_mobile_traffic, if (enable) View.VISIBLE else View.GONE)
            if (visibleFlags != 0x0) {
                notificationMgr.notify(SPEED_TRAFFIC_NOTICE_ID, notificationBuilder.build())
            }
            checkToStopNotification()
        }
    }

    /**
     * 流量通知栏标志flag是否激活
     * @return "true, 标志位激活;"
     * @return "false, 标志位没有激活,不显示流量通知栏"
     */
    fun isTrafficShow(): Boolean = isVisible(TRAFFIC_VISIBLE_FLAG)

    /**
     * //安卓通知栏设置：刷新网速
     * @param speed 上传和下载网速
     */
    fun populateSpeedView(speed: TrafficBean) {
        LogUtil.d("NotificationViewHelper", "populateSpeedView: ${speed.upload}, ${speed.download}")
        notificationView.setTextViewText(R.id.tv_upload_value, speed.upload)
        notificationView.setTextViewText(R.id.tv_download_value, speed.download)
        // Only the post is guarded, and it goes out even when visibleFlags is 0, which shows the
        // notification again.
        runCatching {
            notificationMgr.notify(SPEED_TRAFFIC_NOTICE_ID, notificationBuilder.build())
        }
    }

    fun populateTrafficView(traffic: TrafficMainVO) {
        LogUtil.d("NotificationViewHelper", "populateTrafficView: ${traffic.mobileUsedToday}, ${traffic.wifiUsedToday}")
        // Negative values skip the update and keep the previous text; for example, a
        // mobileUsedToday of -1 leaves the last mobile value shown.
        if (traffic.mobileUsedToday >= 0) {
            val result = TrafficUtil.getConcatNumberUnit(traffic.mobileUsedToday, traffic.mobileUsedTodayUnit)
            notificationView.setTextViewText(R.id.tv_mobile_value, result)
        }
        if (traffic.wifiUsedToday >= 0) {
            val result = TrafficUtil.getConcatNumberUnit(traffic.wifiUsedToday, traffic.wifiUsedTodayUnit)
            notificationView.setTextViewText(R.id.tv_wifi_value, result)
        }
        runCatching {
            notificationMgr.notify(SPEED_TRAFFIC_NOTICE_ID, notificationBuilder.build())
        }
    }

    /**
     * @param pendingIntent
     * 为网速View设置点击click事件
     */
    fun setSpeedAreaClickPendingIntent(pendingIntent: PendingIntent) {
        // The intent is stored in the shared layout only, so the click takes effect from the next
        // notify.
        notificationView.setOnClickPendingIntent(R.id.rll_network_speed, pendingIntent)
    }

    /**
     * @param pendingIntent
     * 为流量区域View设置点击click事件
     */
    fun setTrafficAreaClickPendingIntent(pendingIntent: PendingIntent) {
        notificationView.setOnClickPendingIntent(R.id.rll_mobile_traffic, pendingIntent)
    }
}
