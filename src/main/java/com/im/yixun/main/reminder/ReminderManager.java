/*
 * A singleton that owns the contacts ReminderItem and a list of UnreadNumChangedCallback.
 * MainActivity and SystemMessageActivity set the count through updateContactUnreadNum, which
 * stores it and calls each registered callback with the same item. A screen stays in the list
 * until it unregisters.
 */
package com.im.yixun.main.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when an unread count changes.
 */
public class ReminderManager {

    /** The reminder of the contacts tab's new-friend notices. */
    public static final int CONTACT = 1;

    private static final ReminderManager INSTANCE = new ReminderManager();

    private final ReminderItem contact = new ReminderItem(CONTACT);

    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();

    public static ReminderManager getInstance() {
        return INSTANCE;
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        // A second registration of the same callback is ignored, so each screen is notified once
        // per update.
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        callbacks.remove(cb);
    }

    /** Sets the new-friend count and tells every registered screen. */
    public void updateContactUnreadNum(int unread) {
        contact.setUnread(unread);
        // Iterates over a copy, so a callback may register or unregister while the callbacks are
        // being notified without breaking the loop.
        for (UnreadNumChangedCallback cb : new ArrayList<>(callbacks)) {
            // Every callback receives the same shared item, which the next update overwrites.
            cb.onUnreadNumChanged(contact);
        }
    }

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }
}
