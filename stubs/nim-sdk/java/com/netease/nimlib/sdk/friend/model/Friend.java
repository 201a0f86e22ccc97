// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.friend.model.Friend: only the members the app calls.
package com.netease.nimlib.sdk.friend.model;

public interface Friend {
    String getAccount();

    /** The alias the signed-in account gave this friend, "" when none. */
    String getAlias();
}
