// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.api.model.session.SessionCustomization: what
// the app adds to a kind of chat screen (here: the "+" panel's actions and the title bar's option buttons).
package com.netease.nim.uikit.api.model.session;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    /** The actions shown as buttons, in order. */
    public ArrayList<BaseAction> actions;

    /** The option buttons of the chat (its menu), in order. */
    public ArrayList<OptionsButton> buttons;

    /** An option button of the chat: its icon, and what a tap does. */
    public abstract static class OptionsButton implements Serializable {
        public int iconId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
