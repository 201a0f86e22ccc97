/*
 * Confirms sending a favourite into a chat. Before the dialog shows, onCreate looks up the chat's
 * name from the user or team provider. It then parses the favourite's JSON by its type into a line
 * of text or a picture preview. Send hands the untouched content and type back through
 * ConfirmClick.
 */
package com.netease.nim.uikit.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.http.bean.ImageBean;
import com.netease.nim.uikit.http.bean.TextBean;
import com.netease.nim.uikit.http.bean.VideoBean;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;

/**
 * "Send to": the chat's name and a preview of the favourite (its text, or the picture of an image or
 * a video); send hands the favourite back, cancel closes.
 */
public class SendCollectDialog extends Dialog {

    private final SessionTypeEnum sessionType;
    private final String account;
    private final String content;
    private final int type;
    private final ConfirmClick confirmClick;

    public SendCollectDialog(@NonNull Context context, SessionTypeEnum sessionType, String account, String content, int type, ConfirmClick confirmClick) {
        super(context, R.style.TrillDialog);
        this.sessionType = sessionType;
        this.account = account;
        this.content = content;
        this.type = type;
        this.confirmClick = confirmClick;
    }

    public interface ConfirmClick {
        void confirmClick(String content, int type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_collect_dialog);
        // The raw account id is the name shown when the provider has no record for it.
        String name = account;
        // Only P2P looks up a user; every other session type is looked up as a team id.
        if (sessionType == SessionTypeEnum.P2P) {
            UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
            if (info != null) {
                name = info.getName();
            }
        } else {
            Team team = NimUIKit.getTeamProvider().getTeamById(account);
            if (team != null) {
                name = team.getName();
            }
        }
        ((TextView) findViewById(R.id.to_name)).setText(name);
        TextView text = findViewById(R.id.content_text);
        ImageView image = findViewById(R.id.content_img);
        Gson gson = new Gson();
        // Type 1 shows the text itself with no picture. Type 3 is read as an ImageBean and
        // labelled as a picture. Any other type, such as 4, is read as a VideoBean, labelled as a
        // video, and its file is loaded into the preview.
        if (type == 1) {
            text.setText(gson.fromJson(content, TextBean.class).getContent());
            image.setVisibility(View.GONE);
        } else {
            String path = type == 3 ? gson.fromJson(content, ImageBean.class).getPath() : gson.fromJson(content, VideoBean.class).getPath();
            text.setText(type == 3 ? "[图片]" : "[视频]");
            Glide.with(getContext()).load(new File(path)).into(image);
        }
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the content and type exactly as given; the dialog stays open unless the
                // callback dismisses it.
                confirmClick.confirmClick(content, type);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
