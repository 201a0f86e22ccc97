// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.model.CustomMessageConfig: only the members the app calls.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Per-message switches; all on by default. The IM cloud stand-in keeps them with the message. */
public class CustomMessageConfig implements Serializable {
    /** kept in the cloud's history */
    public boolean enableHistory = true;
    /** synced to the receiver's other devices */
    public boolean enableRoaming = true;
    /** synced to the sender's other devices */
    public boolean enableSelfSync = true;
}
