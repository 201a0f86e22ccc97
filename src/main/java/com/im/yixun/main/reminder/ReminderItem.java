/*
 * A mutable pair of a reminder id and its unread count; ReminderManager keeps one of these and
 * passes it to its callbacks after each update.
 */
package com.im.yixun.main.reminder;

/**
 * An unread counter of one reminder (id 1: the contacts tab's new-friend notices).
 */
public class ReminderItem {

    private final int id;

    private int unread;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
