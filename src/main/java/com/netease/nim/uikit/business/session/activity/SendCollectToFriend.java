/*
 * Lists the signed-in account's friends and, on a tap, forwards one favourite to that friend as a
 * one-to-one message. The favourite arrives in the intent as JSON plus a numeric type. send parses
 * the JSON into the matching bean and builds a text, audio, image or video message from it. The
 * send result comes back through a callback: success closes the page, while failure keeps it open
 * so another friend can be tapped.
 */
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.im.yixun.bean.FriendBean;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.adapter.FriendAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.http.bean.AudioBean;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Forwards a favourite (extras content: its JSON, type: 1 text, 2 voice, 3 image, 4 video) to the
 * friend tapped in the list, as a message of that kind.
 */
public class SendCollectToFriend extends UI {

    private String content;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_collect_to_friend);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras are read once here and used by every later send; a missing type reads as 0.
        content = getIntent().getStringExtra("content");
        type = getIntent().getIntExtra("type", 0);
        List<FriendBean> friends = new ArrayList<>();
        for (Friend friend : NIMClient.getService(FriendService.class).getFriends()) {
            // A friend's own alias wins; without one, TeamHelper supplies the display name for the
            // account, with no team id given.
            String name = TextUtils.isEmpty(friend.getAlias())
                    ? TeamHelper.getTeamMemberDisplayName(null, friend.getAccount()) : friend.getAlias();
            friends.add(new FriendBean(friend.getAccount(), name));
        }
        FriendAdapter adapter = new FriendAdapter(this, friends);
        adapter.setOnItemClickListener(new FriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String account) {
                send(account);
            }
        });
        ((ListView) findViewById(R.id.friend_list)).setAdapter(adapter);
    }

    /**
     * Each tap sends at once, so two quick taps send two copies. Any type other than 1, 2 or 3,
     * including the default 0, is parsed as a video favourite.
     */
    private void send(String account) {
        Gson gson = new Gson();
        IMMessage message;
        if (type == 1) {
            message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, gson.fromJson(content, TextBean.class).getContent());
        } else if (type == 2) {
            AudioBean audio = gson.fromJson(content, AudioBean.class);
            message = MessageBuilder.createAudioMessage(account, SessionTypeEnum.P2P, new File(audio.getPath()), audio.getDuration());
        } else if (type == 3) {
            ImageBean image = gson.fromJson(content, ImageBean.class);
            message = MessageBuilder.createImageMessage(account, SessionTypeEnum.P2P, new File(image.getPath()), image.getPathName());
        } else {
            VideoBean video = gson.fromJson(content, VideoBean.class);
            File file = new File(video.getPath());
            // The bean holds no dimensions, so width and height go as 0, and the file's own name
            // is passed as the last argument.
            message = MessageBuilder.createVideoMessage(account, SessionTypeEnum.P2P, file, video.getDuration(), 0, 0, file.getName());
        }
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // Only code 200 counts as sent; any other code is shown in the toast, and the page
                // stays open.
                if (code == 200) {
                    ToastHelper.showToast(SendCollectToFriend.this, "已发送");
                    finish();
                } else {
                    ToastHelper.showToast(SendCollectToFriend.this, "发送失败：" + code);
                }
            }
        });
    }
}
