/*
 * Sends a nudge message and shakes the sender's own screen. In a team, only members whose type is
 * neither Normal nor Apply may do this, and everyone else gets a toast. One-to-one and other
 * sessions skip the check. Both allowed paths do the same work in the same order: send a custom
 * nudge message with the localized text, vibrate, then run a horizontal shake animation on the
 * activity's top content view.
 */
package com.im.yixun.session.action;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.im.yixun.R;
import com.im.yixun.session.extension.ShackAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

/**
 * 点击加号进行拍一拍操作
 */

public class ShackAction extends BaseAction {
    private Team team;
    public ShackAction() {
        super(R.drawable.shack, R.string.input_panel_shack);
    }


    @Override
    public void onClick() {
        if (getSessionType() == SessionTypeEnum.Team ) {

            String myAccount = NimUIKit.getAccount();
            // Fetches the current user's own member record in this team (null for a non-member).
            TeamMember teamMember = NimUIKit.getTeamProvider().getTeamMember(getAccount(), myAccount);
            TeamMemberType type = teamMember == null ? null : teamMember.getType();
            // Non-members, normal members and pending applicants are refused with a toast; every
            // other member type proceeds.
            if (type == null || type == TeamMemberType.Normal || type == TeamMemberType.Apply) {
                ToastHelper.showToast(getActivity(), "仅群主和管理员可操作");
            } else {
                // A new attachment is made per click, so each nudge is its own message.
                ShackAttachment attachment = new ShackAttachment();
                String body = attachment.toJson(true);
                // The JSON body only feeds a debug log, under the same tag the red packet action
                // uses.
                Log.d("红包BODY", body);
                String content = getActivity().getString(R.string.shack);
                final CustomMessageConfig config = new CustomMessageConfig();
                IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, attachment, config);
                // send message
                sendMessage(message);

                // android.R.id.content is the frame holding the activity's layout. Its first child
                // is that layout's root, so the whole screen content moves.
                ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
                View viewToAnimate = rootView.getChildAt(0);
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern alternates off and on times in milliseconds: wait 100, buzz 400,
                // wait 100, buzz 400. Repeat index -1 plays it once.
                vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
                // Moves the view from its place toward 150 pixels to the right, with no vertical
                // change.
                TranslateAnimation anim = new TranslateAnimation(0, 150, 0, 0);
                anim.setDuration(2000);
                anim.setRepeatMode(Animation.REVERSE);
                // CycleInterpolator(5) runs five sine cycles across the 2000 ms. The view swings
                // right and left of its place five times, about 400 ms per cycle, and ends back
                // where it began.
                anim.setInterpolator(new CycleInterpolator(5));
                viewToAnimate.startAnimation(anim);
            }
        } else {

            ShackAttachment attachment = new ShackAttachment();
            String body = attachment.toJson(true);
            Log.d("红包BODY", body);
            String content = getActivity().getString(R.string.shack);
            final CustomMessageConfig config = new CustomMessageConfig();
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, attachment, config);
            // send message
            sendMessage(message);

            ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            View viewToAnimate = rootView.getChildAt(0);
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
            TranslateAnimation anim = new TranslateAnimation(0, 150, 0, 0);
            anim.setDuration(2000);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setInterpolator(new CycleInterpolator(5));
            viewToAnimate.startAnimation(anim);
        }
    }



}
