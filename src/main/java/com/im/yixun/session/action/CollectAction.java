/*
 * Adds a favourites button to the chat's "+" panel. Clicking it opens the favourites list for
 * picking. The pick comes back through onActivityResult as a "type" number and a "content" JSON
 * string. These are decoded with the same bean classes used when saving, and the result is sent as
 * a message in the current chat.
 */
package com.im.yixun.session.action;

import android.content.Intent;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.activity.CollectActivity;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Picks a favourite (CollectActivity in pick mode) and sends it into the chat: a text as a text
 * message, an image or a video as such a message of its file. Voice favourites are refused there.
 */
public class CollectAction extends BaseAction {
    private static final int REQUEST_CODE_COLLECT = 10;

    public CollectAction() {
        super(R.drawable.message_plus_collect, R.string.input_panel_collect);
    }

    @Override
    public void onClick() {
        CollectActivity.start(getContainer(), makeRequestCode(REQUEST_CODE_COLLECT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_COLLECT) {
            return;
        }
        // A missing "type" reads as 0. Type 2 (voice), or any value other than 1, 3 or 4, leaves
        // message null, so nothing is sent.
        int type = data.getIntExtra("type", 0);
        String content = data.getStringExtra("content");
        Gson gson = new Gson();
        IMMessage message = null;
        if (type == 1) {
            message = MessageBuilder.createTextMessage(getAccount(), getSessionType(), gson.fromJson(content, TextBean.class).getContent());
        } else if (type == 3) {
            ImageBean image = gson.fromJson(content, ImageBean.class);
            // The image keeps the name stored with the favourite as its display name.
            message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), new File(image.getPath()), image.getPathName());
        } else if (type == 4) {
            VideoBean video = gson.fromJson(content, VideoBean.class);
            File file = new File(video.getPath());
            // Width and height are passed as 0, and the display name is the file's last path
            // segment.
            message = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, video.getDuration(), 0, 0, file.getName());
        }
        if (message != null) {
            sendMessage(message);
        }
    }
}
