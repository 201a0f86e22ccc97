/*
 * Orders team members for an alphabetical member list. Members are compared first by the letter
 * PinYinStringHelper.getAlpha gives each display name, with "#" placed after every letter, then by
 * the full pinyin of the names.
 */
package com.im.yixun.main.activity;

import com.im.yixun.utils.PinYinStringHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.Comparator;

/**
 * Team members by the first letter of their display name, "#" last, then by the name's pinyin.
 */
public class SortComparator implements Comparator<TeamMember> {

    @Override
    public int compare(TeamMember a, TeamMember b) {
        String nameA = TeamHelper.getTeamMemberDisplayName(a.getTid(), a.getAccount());
        String nameB = TeamHelper.getTeamMemberDisplayName(b.getTid(), b.getAccount());
        String letterA = PinYinStringHelper.getAlpha(nameA), letterB = PinYinStringHelper.getAlpha(nameB);
        if (!letterA.equals(letterB)) {
            // For example, with letters "#" and "B" the result is 1, so the "#" name sorts after
            // "B"; two "#" names have equal letters and fall through to the pinyin comparison.
            if ("#".equals(letterA)) return 1;
            if ("#".equals(letterB)) return -1;
            return letterA.compareTo(letterB);
        }
        return PinYinStringHelper.getPingYin(nameA).compareTo(PinYinStringHelper.getPingYin(nameB));
    }
}
