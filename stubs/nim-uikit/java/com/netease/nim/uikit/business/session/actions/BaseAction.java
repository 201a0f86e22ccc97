// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.business.session.actions.BaseAction: a
// button of the chat screen's "+" panel. Only the members the app calls, plus what the chat screen sets.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public abstract class BaseAction implements Serializable {

    private final int iconResId;
    private final int titleId;
    private transient int index;
    private transient Container container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Container getContainer() {
        return container;
    }

    /** Set by the chat screen before the action is shown. */
    public void setContainer(Container container) {
        this.container = container;
    }

    /** The action's place in the panel, set by the chat screen; makeRequestCode carries it. */
    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public abstract void onClick();

    /** A result of an activity this action started with makeRequestCode(requestCode). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The request code to start an activity with, so that its result comes back to this action with
     * the given code (0-255) as its requestCode.
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }
}
