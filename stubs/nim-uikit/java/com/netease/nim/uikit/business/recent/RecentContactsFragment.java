// Stand-in for the IM vendor's UI kit fragment com.netease.nim.uikit.business.recent.RecentContactsFragment (the
// conversations list): a plain list of the signed-in account's conversations, newest first, each row the other
// party's or the group's name, then the last message's text and its time; a tap opens that chat. It reloads
// each time it is shown.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {

    private ArrayAdapter<RecentContact> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<RecentContact>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                RecentContact c = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(SessionActivity.sessionTitle(c.getContactId(), c.getSessionType()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(c.getContent() + "  "
                        + DateFormat.format("MM-dd HH:mm", c.getTime()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            RecentContact c = adapter.getItem(position);
            if (c.getSessionType() == SessionTypeEnum.Team) {
                NimUIKit.startTeamSession(getActivity(), c.getContactId());
            } else {
                NimUIKit.startP2PSession(getActivity(), c.getContactId());
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read only here, when the fragment is shown again, so messages that arrive
        // while it is on screen appear only after it is left and shown again. The kit's own
        // fragment also follows changes to the conversations through an observer and shows unread
        // counts, which this stub does not.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (code != 200 || getView() == null) {
                    return;
                }
                adapter.clear();
                adapter.addAll(result);
                // the other parties whose names are not cached yet: fetched, then shown by name
                List<String> missing = new ArrayList<>();
                for (RecentContact c : result) {
                    if (c.getSessionType() == SessionTypeEnum.P2P && NimUIKit.getUserInfoProvider().getUserInfo(c.getContactId()) == null) {
                        missing.add(c.getContactId());
                    }
                }
                if (!missing.isEmpty()) {
                    NIMClient.getService(UserService.class).fetchUserInfo(missing).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                        @Override
                        public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}
