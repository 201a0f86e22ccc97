// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.business.team.helper.TeamHelper: only the
// members the app calls.
package com.netease.nim.uikit.business.team.helper;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;

public final class TeamHelper {

    private TeamHelper() {
    }

    /** The picker of the members of a new team: several friends, at most teamCapacity of them, less filter. */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> filter, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "选择联系人";
        option.multi = true;
        option.minSelectNum = 1;
        option.maxSelectNum = teamCapacity;
        option.maxSelectedTip = "最多选择" + teamCapacity + "人";
        option.itemFilter = filter;
        return option;
    }

    /** The member's name: the nickname in the team (when tid is given), else the profile's name, else the account. */
    public static String getTeamMemberDisplayName(String tid, String account) {
        TeamMember member = tid == null ? null : NimUIKit.getTeamProvider().getTeamMember(tid, account);
        if (member != null && !TextUtils.isEmpty(member.getTeamNick())) {
            return member.getTeamNick();
        }
        NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : account;
    }
}
