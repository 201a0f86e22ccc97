/*
 * Shows a red-packet message as a send-side or receive-side bubble and drives the claim flow when
 * it is tapped. A tap calls getRedPacketDetail, which queries the server with the packet id and
 * the stored access token. Its callback chooses between a clickable or non-clickable dialog, the
 * detail screen, an error toast and a login-expired prompt, and posts that choice as a Message to
 * handler. handler does that UI work; from the clickable dialog, clickRed calls openRedPacket,
 * which posts to the same handler again. When a packet counts as opened, the open flag is saved
 * into the message so bindContentView dims the bubble to alpha 0.6.
 */
package com.im.yixun.session.viewholder;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketDetailBean;
import com.im.yixun.http.APIModel;
import com.im.yixun.http.HttpClient;
import com.im.yixun.login.PswLoginActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.redpacket.RedPacketDetailActivity;
import com.im.yixun.session.extension.RedPacketAttachment;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.im.yixun.weight.DefaultTitleDialog;
import com.im.yixun.weight.OpenRedPacketDialog;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.utils.ActivityCollectorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class MsgViewHolderRedPacket extends MsgViewHolderBase {


    /**
     * One bubble per direction; bindContentView shows exactly one of sendView and revView and
     * hides the other.
     */
    private RelativeLayout sendView;
    private TextView sendContentText;
    private RelativeLayout revView;
    private TextView revContentText;
    /**
     * Last dialog built by showRedDialog; handler case 2 dismisses it before opening the detail
     * screen, so a successful open closes it.
     */
    private OpenRedPacketDialog openRedPacketDialog;
    /**
     * Kept in a field so the button callbacks created with it can dismiss it.
     */
    private DefaultTitleDialog defaultTitleDialog;

    public MsgViewHolderRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {

        sendContentText = findViewById(R.id.tv_bri_mess_send);
        sendView = findViewById(R.id.bri_send);
        revContentText = findViewById(R.id.tv_bri_mess_rev);
        revView = findViewById(R.id.bri_rev);

    }

    @Override
    public void bindContentView() {

        RedPacketAttachment redPacketAttachment = (RedPacketAttachment) message.getAttachment();
        Log.d("红包列表", redPacketAttachment.toJson(true));
        // isReceivedMessage picks the bubble; both branches set visibility, text and alpha on
        // every bind, so a reused holder never keeps the previous message's state.
        if (!isReceivedMessage()) {
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            sendContentText.setText(redPacketAttachment.getRpContent());
            // An opened packet is drawn at alpha 0.6, an unopened one at full opacity; the later
            // setAlpha calls in the callbacks use the same 0.6.
            if (redPacketAttachment.isOpen()) {
                sendView.setAlpha(0.6f);
            } else {
                sendView.setAlpha(1.0f);
            }

        } else {
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            revContentText.setText(redPacketAttachment.getRpContent());
            if (redPacketAttachment.isOpen()) {
                revView.setAlpha(0.6f);
            } else {
                revView.setAlpha(1.0f);
            }
        }
    }

    @Override
    protected int leftBackground() {
        // Both sides return a transparent colour resource in place of the bubble background the
        // base class asks for.
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    public int getContentResId() {
        return R.layout.red_packet_item;
    }

    @Override
    public void onItemClick() {
        // 红包消息气泡点击事件处理
        RedPacketAttachment redPacketAttachment = (RedPacketAttachment) message.getAttachment();
        Log.d("红包ID", redPacketAttachment.getRpId());
        getRedPacketDetail(redPacketAttachment);
    }

    /**
     * ***************************** 获取红包的状态 ****************************************
     */
    private void getRedPacketDetail(final RedPacketAttachment redPacketAttachment) {
        // The holder may show another message by the time the server answers, so the clicked one
        // is kept for the dialog, the dimming and the stored open flag.
        final IMMessage packetMessage = message;
        // The packet id is sent as the query parameter bizNo, and the token stored under
        // "access_token" goes in the header.
        HashMap<String, String> params = new HashMap<>();
        params.put("bizNo", redPacketAttachment.getRpId());
        HttpClient.getInstance(context).getWithHeader(APIModel.GET_RED_PACKET, params, SharedPreferencesUtil.getInstance(context).getSP("access_token"), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read once as a string, then mapped onto RedPacketDetailBean by Gson.
                String string = response.body().string();
                Gson gson = new Gson();
                Log.d("红包状态", string);
                RedPacketDetailBean redPacketDetailBean = gson.fromJson(string, RedPacketDetailBean.class);
                // errorCode 0 means the lookup succeeded; after that, redStatus and optStatus
                // choose the path.
                if (redPacketDetailBean.getErrorCode() == 0) {
                    // Only when both redStatus and optStatus are 0 is the packet offered for
                    // opening without dimming the bubble.
                    if (redPacketDetailBean.getResults().getRedStatus() == 0) {
                        if (redPacketDetailBean.getResults().getOptStatus() == 0) {
                            // A null redpackInfoResp yields what 3, the dialog with isClick false;
                            // a non-null one yields what 0, the dialog with isClick true.
                            if (redPacketDetailBean.getResults().getRedpackInfoResp() == null) {
                                // 不可点开的红包弹窗
                                Message message = new Message();
                                message.what = 3;
                                message.obj = packetMessage;
                                handler.sendMessage(message);
                            } else {
                                // 可点开的红包弹窗
                                Message message = new Message();
                                message.what = 0;
                                message.obj = packetMessage;
                                handler.sendMessage(message);
                            }
                        } else {
                            // Any other optStatus is treated as already handled: the bubble is
                            // dimmed immediately while its row still shows it, without waiting
                            // for a rebind.
                            if (MsgViewHolderRedPacket.this.message == packetMessage) {
                                if (!isReceivedMessage()) {
                                    sendView.setAlpha(0.6f);
                                } else {
                                    revView.setAlpha(0.6f);
                                }
                            }
                            if (redPacketDetailBean.getResults().getRedpackInfoResp() == null) {
                                // 不可点开的红包弹窗
                                Message message = new Message();
                                message.what = 3;
                                message.obj = packetMessage;
                                handler.sendMessage(message);
                            } else {
                                // 跳转到详情页面，并标记为已打开
                                Message message = new Message();
                                message.what = 2;
                                message.obj = redPacketAttachment.getRpId();
                                handler.sendMessage(message);
                                // The open flag is written back into the clicked message and stored
                                // through MsgService, so bindContentView still dims the bubble
                                // after the view is recycled or reloaded.
                                redPacketAttachment.setOpen(true);
                                packetMessage.setAttachment(redPacketAttachment);
                                NIMClient.getService(MsgService.class).updateIMMessage(packetMessage);//部分更新。
                                NIMClient.getService(MsgService.class).updateIMMessageStatus(packetMessage);
                            }

                        }
                    } else {
                        // A nonzero redStatus follows the same path as a nonzero optStatus: dim if
                        // the row still shows this message, then either the non-clickable dialog
                        // or the detail screen with the open flag stored.
                        if (MsgViewHolderRedPacket.this.message == packetMessage) {
                            if (!isReceivedMessage()) {
                                sendView.setAlpha(0.6f);
                            } else {
                                revView.setAlpha(0.6f);
                            }
                        }
                        if (redPacketDetailBean.getResults().getRedpackInfoResp() == null) {
                            // 不可点开的红包弹窗
                            Message message = new Message();
                            message.what = 3;
                            message.obj = packetMessage;
                            handler.sendMessage(message);
                        } else {
                            // 跳转到详情页面，并标记为已打开
                            Message message = new Message();
                            message.what = 2;
                            message.obj = redPacketAttachment.getRpId();
                            handler.sendMessage(message);
                            redPacketAttachment.setOpen(true);
                            packetMessage.setAttachment(redPacketAttachment);
                            NIMClient.getService(MsgService.class).updateIMMessage(packetMessage);//部分更新。
                            NIMClient.getService(MsgService.class).updateIMMessageStatus(packetMessage);
                        }
                    }
                } else if (redPacketDetailBean.getErrorCode() == 1100902) {
                    handler.sendEmptyMessage(4);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = redPacketDetailBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }

    /**
     * des:根据红包状态弹框、提示或跳转
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The type of msg.obj depends on what: 0 and 3 carry the clicked IMMessage, 1 and 2 a
            // String, and 4 carries nothing.
            switch (msg.what) {
                case 0:
                    // 可点开的红包弹窗
                    IMMessage packetMessage = (IMMessage) msg.obj;
                    showRedDialog(packetMessage, (RedPacketAttachment) packetMessage.getAttachment(), true);
                    break;
                case 1:
                    // 报错提示
                    ToastHelper.showToast(context, (String) msg.obj);
                    break;
                case 2:
                    // Null when no dialog has been shown yet, as on the direct path from
                    // getRedPacketDetail to the detail screen.
                    if (openRedPacketDialog != null) {
                        openRedPacketDialog.dismiss();
                    }
                    String rpId = (String) msg.obj;
                    // 跳转到详情页面
                    Intent intent = new Intent(context, RedPacketDetailActivity.class);
                    intent.putExtra("redPacketId", rpId);
                    context.startActivity(intent);
                    break;
                case 3:
                    // 不可点开的红包弹窗
                    IMMessage packetMessageTemp = (IMMessage) msg.obj;
                    showRedDialog(packetMessageTemp, (RedPacketAttachment) packetMessageTemp.getAttachment(), false);
                    break;
                case 4:
                    // 登录失效提示
                    defaultTitleDialog = new DefaultTitleDialog(context, "登录失效", "当前帐号登录已失效，是否重新登录？", "确认", "取消", new DefaultTitleDialog.ConfirmClick() {
                        @Override
                        public void confirmClick() {
                            MainActivity.logout(context, false);
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(context).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                            PswLoginActivity.start(context);
                        }
                    }, new DefaultTitleDialog.CancelClick() {
                        @Override
                        public void onCancelClick() {
                            MainActivity.logout(context, false);
                            NIMClient.getService(AuthService.class).logout();
                            SharedPreferencesUtil.getInstance(context).clear();
                            defaultTitleDialog.dismiss();
                            ActivityCollectorUtil.finishAllActivity();
                        }
                    });
                    defaultTitleDialog.show();
                    // The window is widened to the full screen width, keeps its content height and
                    // is centred; this runs after show().
                    Window window = defaultTitleDialog.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wl.gravity = Gravity.CENTER;
                    window.setAttributes(wl);
                    break;
            }
        }
    };

    /**
     * Replaces openRedPacketDialog on each call. isClick is true for handler case 0 and false for
     * case 3; the listener captures packetMessage so a later open updates the clicked message, not
     * whatever the holder shows by then.
     */
    private void showRedDialog(final IMMessage packetMessage, final RedPacketAttachment redPacketAttachment, boolean isClick) {
        openRedPacketDialog = new OpenRedPacketDialog(context, redPacketAttachment.getRpContent(), redPacketAttachment.getRpId(), packetMessage.getFromAccount(), isClick, new OpenRedPacketDialog.OnClickRedListener() {
            @Override
            public void clickRed() {
                // 打开红包
                openRedPacket(packetMessage, redPacketAttachment);
            }

            @Override
            public void clickTail() {
                // 跳转到详情页面
                Intent intent = new Intent(context, RedPacketDetailActivity.class);
                intent.putExtra("redPacketId", redPacketAttachment.getRpId());
                context.startActivity(intent);
            }
        });
        openRedPacketDialog.show();
    }

    /**
     * ***************************** 打开红包 ****************************************
     */
    private void openRedPacket(final IMMessage packetMessage, final RedPacketAttachment redPacketAttachment) {

        // The packet id is passed to postWithHeader2 with the same stored access token as the
        // lookup.
        HttpClient.getInstance(context).postWithHeader2(APIModel.OPEN_RED_PACKET, redPacketAttachment.getRpId(), SharedPreferencesUtil.getInstance(context).getSP("access_token"), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                Gson gson = new Gson();
                Log.d("打开红包", string);
                RedPacketDetailBean openRedPacketBean = gson.fromJson(string, RedPacketDetailBean.class);
                if (openRedPacketBean.getErrorCode() == 0) {
                    // redStatus 2 or 0 counts as a successful open: dim if still bound, go to the
                    // detail screen, and store the open flag in the message.
                    if (openRedPacketBean.getResults().getRedStatus() == 2 || openRedPacketBean.getResults().getRedStatus() == 0) {
                        // 跳转到详情页面，并标记为已打开
                        if (MsgViewHolderRedPacket.this.message == packetMessage) {
                            if (!isReceivedMessage()) {
                                sendView.setAlpha(0.6f);
                            } else {
                                revView.setAlpha(0.6f);
                            }
                        }
                        Message message = new Message();
                        message.what = 2;
                        message.obj = redPacketAttachment.getRpId();
                        handler.sendMessage(message);
                        redPacketAttachment.setOpen(true);
                        packetMessage.setAttachment(redPacketAttachment);
                        NIMClient.getService(MsgService.class).updateIMMessage(packetMessage);//部分更新。
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(packetMessage);
                    } else if (openRedPacketBean.getResults().getRedStatus() == 3) {
                        // 当前用户不可领取
                        if (MsgViewHolderRedPacket.this.message == packetMessage) {
                            if (!isReceivedMessage()) {
                                sendView.setAlpha(0.6f);
                            } else {
                                revView.setAlpha(0.6f);

                            }
                        }
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "当前用户不可领取改红包";
                        handler.sendMessage(message);

                    }
                } else if (openRedPacketBean.getErrorCode() == 1100902) {
                    handler.sendEmptyMessage(4);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = openRedPacketBean.getErrorStr();
                    handler.sendMessage(message);
                }
            }

            @Override
            public void failed(IOException e) {

            }
        });
    }


}
