package com.im.yixun.session.fragment.tab;

import com.netease.nimlib.sdk.team.model.TeamMsgAckInfo;

import java.util.List;

/** The members who have not read the message yet. */
public class UnreadAckMsgTabFragment extends AckMsgTabFragment {
    @Override
    protected List<String> accounts(TeamMsgAckInfo info) {
        return info.getUnAckAccountList();
    }
}
