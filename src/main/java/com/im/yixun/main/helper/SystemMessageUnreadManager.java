/*
 * A process-wide holder of the unread system-message count: MainActivity.onResume writes the SDK's
 * count and SystemMessageActivity writes 0 when it opens.
 */
package com.im.yixun.main.helper;

/**
 * The number of unread system messages (new-friend notices), as last read from the SDK.
 */
public class SystemMessageUnreadManager {

    private static final SystemMessageUnreadManager INSTANCE = new SystemMessageUnreadManager();

    /**
     * Starts at 0 and holds only the last value written.
     */
    private int sysMsgUnreadCount;

    public static SystemMessageUnreadManager getInstance() {
        return INSTANCE;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        this.sysMsgUnreadCount = unreadCount;
    }
}
