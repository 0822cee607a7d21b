/*
 * Fixes, per kind of notification, the id to post it under, its channel and the analytics event.
 * Both network-state kinds share one channel but have distinct ids, so each can be shown or
 * replaced on its own.
 */
package com.bravidor.speedtestmaster.service;

/**
 * The app's notifications: each has its own notification id, channel and the event logged when
 * the user opens it.
 */
public enum NotificationType {
    NETWORK_STATE_MOBILE(1001, "network_state", "Network state", "switchNetwork_Click"),
    NETWORK_STATE_WIFI(1002, "network_state", "Network state", "connectWifi_Click"),
    FREE_UNLOCK_PREMIUM(1003, "premium", "Premium", "test10_push_click");

    private final int notificationId;
    private final String channelId;
    private final String channelName;
    private final String logEvent;

    /**
     * Values are fixed per constant; channelName is the label shown for the channel.
     */
    NotificationType(int notificationId, String channelId, String channelName, String logEvent) {
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.channelName = channelName;
        this.logEvent = logEvent;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLogEvent() {
        return logEvent;
    }
}
