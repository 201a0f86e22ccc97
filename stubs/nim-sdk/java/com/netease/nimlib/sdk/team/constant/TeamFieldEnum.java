// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.team.constant.TeamFieldEnum: the values the app uses.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name
}
