// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.StatusBarNotificationConfig: a plain bean
// with the notification settings (the app stores it as JSON and hands it back to NIMClient).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Play a sound for a new message. */
    public boolean ring = true;
    /** Vibrate for a new message. */
    public boolean vibrate = true;
    /** Sound URI; null means the system default. */
    public String notificationSound;
    /** Hide the message text in the notification. */
    public boolean hideContent;
    /** Show only the app name as the notification title. */
    public boolean titleOnlyShowAppName;
    /** LED colour and timing; -1 means the system default. */
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    /** Do-not-disturb period, "HH:mm". */
    public boolean downTimeToggle;
    public String downTimeBegin;
    public String downTimeEnd;
}
