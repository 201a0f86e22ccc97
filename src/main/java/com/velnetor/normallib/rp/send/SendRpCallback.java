/*
 * Handles each page of sent red-packet history for SendRpActivity, writing results straight into
 * that activity's fields. It reads and changes page, maxPage, historyList, historyFooter and the
 * adapter. The first page also fills the summary header: total sent, nickname and avatar, and a
 * title with the count enlarged and coloured. Every successful response advances page and appends
 * its items just before a footer entry whose hasMore flag the list reflects. A null response, a
 * server-reported failure and onFail all end in a toast.
 */
package com.velnetor.normallib.rp.send;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.velnetor.normallib.JrmfClient;
import com.velnetor.normallib.R;
import com.velnetor.normallib.base.fragment.DialogDisplay;
import com.velnetor.normallib.base.http.OkHttpModelCallBack;
import com.velnetor.normallib.base.interfaces.IJrmfUserInfoProvider;
import com.velnetor.normallib.base.utils.ImageLoadUtil;
import com.velnetor.normallib.base.utils.StringUtil;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.velnetor.normallib.rp.bean.RpSendHistory;
import com.velnetor.normallib.rp.http.model.SendRpResponse;

import java.util.ArrayList;

class SendRpCallback extends OkHttpModelCallBack<SendRpResponse> {

    /**
     * The screen being updated. Its own activity field supplies the Context for dialogs and
     * toasts.
     */
    final SendRpActivity activity;


    SendRpCallback(SendRpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(SendRpResponse response) {
        // The loading dialog is closed before the finishing check, so it closes on every path.
        DialogDisplay.getInstance().dialogCloseLoading(activity.activity);
        // Once the screen is finishing, no views or lists are touched.
        if (activity.activity.isFinishing()) {
            return;
        }
        if (response == null) {
            // A null body is reported as a network error.
            ToastUtil.showToast(activity.activity, activity.getString(R.string.network_error));
        } else {
            if (response.isSuccess()) {
                if (activity.page == 1) {
                    activity.sendMoneyView.setText(StringUtil.formatMoney(response.sendMoney));
                    IJrmfUserInfoProvider userInfoProvider = JrmfClient.getJrmfUserInfoProvider();
                    if (userInfoProvider != null) {
                        // When a provider exists, name and avatar come through UserInfoCallback.
                        // The response's nickName and avatar are used only when there is no
                        // provider.
                        userInfoProvider.getUserInfo(activity.userId, new UserInfoCallback(this));
                    } else {
                        activity.nickNameView.setText(response.nickName);
                        if (StringUtil.isNotEmpty(response.avatar)) {
                            ImageLoadUtil.getInstance().loadImage(activity.avatarView, response.avatar);
                        }
                    }


                    String title = "发出红包{num}个".replace("{num}", "" + response.sendCount);
                    SpannableString spannableTitle = new SpannableString(title);
                    // The span runs from after the four-character prefix to before the final
                    // character. For sendCount 12 the title has 7 characters, so the span covers
                    // indexes 4 to 6, which is "12".
                    spannableTitle.setSpan(new RelativeSizeSpan(1.5f), 4, title.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableTitle.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.jrmf_rp_title_bar)), 4, title.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    activity.titleView.setText(spannableTitle);

                    // maxPage is taken only from the first page's response.
                    activity.maxPage = response.maxPage;
                }

                // page advances on every successful response, including an empty one.
                activity.page++;
                if (response.sendHistoryList != null && response.sendHistoryList.size() > 0) {

                    if (activity.historyFooter == null) {
                        activity.historyFooter = new RpSendHistory();
                        // hasMore is set only when the footer is first created, true when that
                        // page has 10 or more items.
                        activity.historyFooter.hasMore = response.sendHistoryList.size() > 9;
                    }
                    if (activity.historyList == null) {
                        activity.historyList = new ArrayList<>();
                    }
                    // The footer is added once and stays as the last element.
                    if (!activity.historyList.contains(activity.historyFooter)) {
                        activity.historyList.add(activity.historyFooter);
                    }
                    // Inserting at size - 1 keeps the footer last. For [a, b, F], new items go in
                    // at index 2.
                    activity.historyList.addAll(activity.historyList.size() - 1, response.sendHistoryList);
                    // The whole list is refreshed rather than only the inserted range.
                    activity.adapter.notifyDataSetChanged();
                } else {
                    // An empty page means nothing more is left to load, so the footer's hasMore is
                    // turned off.
                    if (activity.historyFooter != null) {
                        activity.historyFooter.hasMore = false;
                        activity.adapter.notifyDataSetChanged();
                    }
                }

            } else {
                // A server-reported failure shows its message, and no list state changes.
                ToastUtil.showToast(activity.activity, response.respmsg);
            }
        }
    }

    @Override
    public void onFail(String exception) {
        // A transport failure leaves page, the list and the footer as they were.
        DialogDisplay.getInstance().dialogCloseLoading(activity.activity);
        ToastUtil.showToast(activity.activity, activity.getString(R.string.network_error));

    }

}
