/*
 * Shows a red-packet card with the sender's name and avatar, a message and an open button.
 * onCreate binds open_red_packet and fills in the sender from cached NIM user info, or from an
 * async lookup when none is cached. Tapping open plays a frame animation and calls clickRed,
 * leaving it to the listener to close the dialog. The optional detail row calls clickTail, and
 * both it and the close button stop the animation before dismissing.
 */
package com.im.yixun.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.yixun.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class OpenRedPacketDialog extends Dialog {
    private ImageView mOpenIv;
    private int[] mImgResIds = {R.mipmap.icon_open_red_packet1, R.mipmap.icon_open_red_packet2, R.mipmap.icon_open_red_packet3, R.mipmap.icon_open_red_packet4,R.mipmap.icon_open_red_packet5,R.mipmap.icon_open_red_packet6,R.mipmap.icon_open_red_packet7};
    private String redPacketContent;//标题
    private String sendUserAccount;
    private HeadImageView headImage;
    private TextView fromSend;
    /**
     * When false the detail row is GONE, so clickTail cannot be triggered from this dialog.
     */
    private boolean isShowDetail;//是否显示详情
    private String redPacketId;
    private LinearLayout tv_red_tail;

    private OnClickRedListener mOnClickRedListener;
    public OpenRedPacketDialog(@NonNull Context context, String redPacketContent, String redPacketId, String sendUserAccount, boolean isShowDetail, OnClickRedListener mOnClickRedListener) {
        super(context, R.style.TrillDialog);
        this.redPacketContent = redPacketContent;
        this.redPacketId = redPacketId;
        this.sendUserAccount = sendUserAccount;
        this.mOnClickRedListener = mOnClickRedListener;
        this.isShowDetail = isShowDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_red_packet);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAnim();
                dismiss();
            }
        });
        fromSend = findViewById(R.id.from_send);
        TextView title = findViewById(R.id.content);
        title.setText(redPacketContent);
        headImage = findViewById(R.id.head_image);
        mOpenIv = findViewById(R.id.iv_open_rp);
        tv_red_tail = findViewById(R.id.tv_red_tail);
        if(isShowDetail){
            tv_red_tail.setVisibility(View.VISIBLE);
        }else {
            tv_red_tail.setVisibility(View.GONE);
        }

        // A null result means the user is not cached; the async path fills the views when its
        // callback arrives, or shows a toast with the failure code.
        NimUserInfo userInfo= NimUIKit.getUserInfoProvider().getUserInfo(sendUserAccount);
        if(userInfo==null){
            NimUIKit.getUserInfoProvider().getUserInfoAsync(sendUserAccount, new SimpleCallback<NimUserInfo>() {
                @Override
                public void onResult(boolean success, NimUserInfo result, int code) {
                    handleUserInfo(success, result, code);
                }
                private void handleUserInfo(boolean success, NimUserInfo result, int code) {
                    if (success) {
                        updateUI(result);
                    } else {
                        // getContext() supplies the dialog's own context, since this class keeps
                        // no Context field.
                        ToastHelper.showToast(getContext(), "getUserInfoFromRemote failed:" + code);
                    }
                }
            });
        }else {
            updateUI(userInfo);
        }
        tv_red_tail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickRedListener.clickTail();
                stopAnim();
                dismiss();

            }
        });
        mOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation starts before the callback, and the dialog stays open so the
                // listener can show the outcome.
                startAnim();
                if (mOnClickRedListener != null) mOnClickRedListener.clickRed();
            }
        });
    }

    /**
     * Name and avatar come from the same NimUserInfo; for example a name "X" is shown as "X的红包".
     */
    private void updateUI( NimUserInfo  result){
        fromSend.setText(result.getName() + "的红包");

        headImage.loadAvatar(result.getAvatar());
    }

    /**
     * 启动动画
     */
    private void startAnim() {
        // Both animation methods assign lottery_animlist and cast the resulting drawable, so that
        // resource must be an animation-list.
        mOpenIv.setImageResource(R.drawable.lottery_animlist);
        ((AnimationDrawable) mOpenIv.getDrawable()).start();
    }

    /**
     * 停止动画
     */
    private void stopAnim() {
        mOpenIv.setImageResource(R.drawable.lottery_animlist);
        ((AnimationDrawable) mOpenIv.getDrawable()).stop();
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        // The animation is stopped when a listener is registered, before delegating to Dialog, not
        // when the dialog is later dismissed.
        stopAnim();
        super.setOnDismissListener(listener);
    }

    public interface OnClickRedListener {
        void clickRed();
        void clickTail();
    }
}
