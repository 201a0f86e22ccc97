/*
 * Shows which group members have and have not read a message. start puts the message in the
 * intent, and onCreate reads it back, shows its text and asks the IM cloud for the receipt detail.
 * On success the result is stored and the user info of every listed account is fetched in one
 * call. Only then does the pager get its adapter. getAckInfo and getTeamId give out the stored
 * receipts and the message's session id. Each callback first checks that the activity is still
 * alive, since it may have closed while waiting.
 */
package com.im.yixun.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.im.yixun.R;
import com.im.yixun.session.adapter.AckMsgTabPagerAdapter;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Who of the group has read a message sent with a read receipt: the read and unread tabs, each
 * with the members' names.
 */
public class AckMsgInfoActivity extends UI {

    private static final String EXTRA_MESSAGE = "message";

    private IMMessage message;
    private TeamMsgAckInfo ackInfo;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, AckMsgInfoActivity.class);
        // The message travels as a Serializable extra and is cast back in onCreate.
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ack_msg_info_activity);
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        ((TextView) findViewById(R.id.ack_msg_text)).setText(message.getContent());
        final ViewPager pager = findViewById(R.id.ack_msg_pager);
        NIMClient.getService(TeamService.class).fetchTeamMessageReceiptDetail(message)
                .setCallback(new RequestCallbackWrapper<TeamMsgAckInfo>() {
                    @Override
                    public void onResult(int code, TeamMsgAckInfo result, Throwable exception) {
                        // The request can finish after the user has left this screen; this check
                        // keeps the toast and pager code from running on a finished activity.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // 200 is the success code; any other code shows a toast and leaves the
                        // pager without an adapter.
                        if (code != 200) {
                            ToastHelper.showToast(AckMsgInfoActivity.this, getString(R.string.ack_msg_detail_failed));
                            return;
                        }
                        // Stored before the pager is set up, so getAckInfo is not null once the
                        // tabs exist.
                        ackInfo = result;
                        // the members' names are read first, so that the tabs show them by name
                        List<String> accounts = new ArrayList<>(result.getAckAccountList());
                        // Read accounts come first, then unread ones, so a single request covers
                        // both tabs.
                        accounts.addAll(result.getUnAckAccountList());
                        NIMClient.getService(UserService.class).fetchUserInfo(accounts)
                                .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                                    @Override
                                    public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                                        // The tabs are shown whatever the user-info result code
                                        // is; only a closed activity stops them.
                                        if (!isFinishing() && !isDestroyed()) {
                                            showTabs(pager);
                                        }
                                    }
                                });
                    }
                });
    }

    private void showTabs(ViewPager pager) {
        AckMsgTabPagerAdapter adapter = new AckMsgTabPagerAdapter(getSupportFragmentManager(), this, pager);
        // The offscreen limit equals the adapter's cache count, so that many pages beside the
        // current one are kept rather than rebuilt.
        pager.setOffscreenPageLimit(adapter.getCacheCount());
        pager.setAdapter(adapter);
    }

    /** The receipts, once read from the IM cloud; null before. */
    public TeamMsgAckInfo getAckInfo() {
        return ackInfo;
    }

    public String getTeamId() {
        // For a group message the session id is the group's id.
        return message.getSessionId();
    }
}
