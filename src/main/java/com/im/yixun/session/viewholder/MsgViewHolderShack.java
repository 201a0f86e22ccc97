/*
 * Binds a message to a single image in R.layout.shack_item, choosing the drawable by whether the
 * current account sent it, with transparent bubble backgrounds on both sides.
 */
package com.im.yixun.session.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.im.yixun.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * des:定义一个接收自定消息窗口视图
 */

public class MsgViewHolderShack extends MsgViewHolderBase {

    private ImageView chatImg;
    private LinearLayout decorView;

    public MsgViewHolderShack(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {

        chatImg = findViewById(R.id.chat_image);
        decorView = findViewById(R.id.decorView);
    }

    @Override
    public void bindContentView() {
        // Messages sent from the current account load R.drawable.shake_oth, and all others load
        // R.drawable.shake_me. Glide loads into chatImg on every bind, replacing the image a
        // reused holder showed before.
        if (message.getFromAccount().equals(NimUIKit.getAccount())) {
            Glide.with(context).load(R.drawable.shake_oth).into(chatImg);
        } else {
            Glide.with(context).load(R.drawable.shake_me).into(chatImg);
        }
        shake();
    }

    public void shake() {
    }


    @Override
    public int getContentResId() {
        return R.layout.shack_item;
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
