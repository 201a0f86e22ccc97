package com.im.yixun.session.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.im.yixun.common.ui.viewpager.SlidingTabPagerAdapter;
import com.im.yixun.session.activity.AckMsgInfoActivity;
import com.im.yixun.session.model.AckMsgTab;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.model.TeamMsgAckInfo;

import java.util.List;

/**
 * One tab of the read-receipt detail: the group members of its list, by name.
 */
public abstract class AckMsgTabFragment extends Fragment {

    protected AckMsgTab tabData;
    protected SlidingTabPagerAdapter state;

    public void setState(SlidingTabPagerAdapter state) {
        this.state = state;
    }

    public void attachTabData(AckMsgTab tabData) {
        this.tabData = tabData;
    }

    /** The accounts this tab lists. */
    protected abstract List<String> accounts(TeamMsgAckInfo info);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AckMsgInfoActivity activity = (AckMsgInfoActivity) requireActivity();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        TeamMsgAckInfo info = activity.getAckInfo();
        if (info != null) {
            for (String account : accounts(info)) {
                adapter.add(TeamHelper.getTeamMemberDisplayName(activity.getTeamId(), account));
            }
        }
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        return list;
    }
}
