/*
 * Renders a chat message whose attachment carries a friend account as a card with that friend's
 * avatar and name, and opens the friend's profile when the card is tapped. inflateContentView
 * caches the three views that bindContentView later fills, so it must run first or the bind step
 * hits null fields. The content layout comes from getContentResId, and both bubble backgrounds are
 * transparent, so only the card layout's own look shows.
 */
package com.im.yixun.session.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.session.extension.CallingCardAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class MsgViewHolderCallingCard extends MsgViewHolderBase {
    private HeadImageView headImg;
    private TextView name;
    private RelativeLayout callingCard;

    public MsgViewHolderCallingCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        headImg = findViewById(R.id.head_image);
        name = findViewById(R.id.name);
        callingCard = findViewById(R.id.calling_card);
    }

    @Override
    public void bindContentView() {
        // The cast assumes every message routed to this holder carries a CallingCardAttachment;
        // any other attachment type throws ClassCastException here.
        CallingCardAttachment attachment = (CallingCardAttachment) message.getAttachment();
        // Declared final so the anonymous callback and click listener below can capture it.
        final String friendAccount = attachment.getFriendAccount();
        headImg.loadBuddyAvatar(friendAccount);
        // The cached user info is tried first. The async fetch runs only on a cache miss, with the
        // name empty until it is back; its reply is shown only while this holder still shows this
        // card. On failure a toast shows the result code and the name stays empty.
        NimUserInfo friendUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(friendAccount);
        if (friendUserInfo == null) {
            name.setText("");
            NimUIKit.getUserInfoProvider().getUserInfoAsync(friendAccount, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    onUserInfoResult(success, result, code);
                }

                public void onUserInfoResult(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        // The message field is read when the reply arrives, not at bind time, so a
                        // reference comparison tells whether the holder has since been rebound to
                        // another message.
                        if (attachment == message.getAttachment()) {
                            name.setText(result.getName());
                        }
                    } else {
                        ToastHelper.showToast(context, "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        } else {
            name.setText(friendUserInfo.getName());
        }

        // A new listener is set on every bind, replacing the previous one, so a tap always opens
        // the account of the card currently bound.
        callingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.start(context, friendAccount);
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.calling_card_item;
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
}
