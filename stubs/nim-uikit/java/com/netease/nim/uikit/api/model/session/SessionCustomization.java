// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.api.model.session.SessionCustomization: what
// the app adds to a kind of chat screen (here: the "+" panel's actions).
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    /** The actions shown as buttons, in order. */
    public ArrayList<BaseAction> actions;
}
