/*
 * Binds each bill record to a row. Sent records (type 1) show the packet kind from redType and
 * their create time. Other records show the name of the user named by axCode and their update
 * time. Every row shows the amount with grouping and two decimals. A name lookup may finish after
 * its row has been rebound, so the row's tag is checked before the row is written.
 */
package com.im.yixun.redpacket;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.RedPacketBillBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.DecimalFormat;
import java.util.List;

public class RedPacketBillAdapter extends BaseQuickAdapter<RedPacketBillBean.ResultsDTO,BaseViewHolder> {
    private Context context;
    public RedPacketBillAdapter(@Nullable List<RedPacketBillBean.ResultsDTO> data, Context context) {
        super(R.layout.red_packet_bill_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketBillBean.ResultsDTO item) {
        int type = item.getType();
        int redType = item.getRedType();
        String axCode = item.getAxCode();
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        // Marks the row's item, so a late name lookup skips a row since bound to another item.
        helper.itemView.setTag(item);
        if(type == 1){//发出红包
            // redType 1 and 2 have their own labels and any other value takes the third; the
            // pin_type mark shows only for 2.
            if(redType == 1){
                helper.setText(R.id.name, "普通红包");
                helper.setVisible(R.id.pin_type, false);
            }else if(redType == 2){
                helper.setText(R.id.name, "拼手气红包");
                helper.setVisible(R.id.pin_type, true);
            }else{
                helper.setText(R.id.name, "专属红包");
                helper.setVisible(R.id.pin_type, false);
            }
        }else{//收到
            // A cached user is used at once; otherwise the name is fetched asynchronously and the
            // row keeps its previous text until then.
            final NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(axCode);
            if (userInfo == null) {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(axCode, new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        handleUserInfoResult(success, result, code);
                    }

                    public void handleUserInfoResult(boolean success, NimUserInfo result, int code) {
                        if (success) {
                            // The tag is compared by reference, so only a row still bound to this
                            // same item object is updated.
                            if (helper.itemView.getTag() == item) {
                                updateUI(result, helper, redType);
                            }
                        } else {
                            ToastHelper.showToast(context, "getUserInfoFromRemote failed:" + code);
                        }
                    }
                });
            } else {
                updateUI(userInfo, helper, redType);
            }
        }
        // Sent rows show the record's create time and received rows its update time, both as the
        // server's strings.
        if(type == 1){
            helper.setText(R.id.date, item.getCreateTime());
        }else{
            helper.setText(R.id.date, item.getUpdateTime());
        }
        // 0.5 shows as 0.50 and 12345 as 12,345.00.
        helper.setText(R.id.money, decimalFormat.format(item.getMoney()));
    }

    /**
     * Used only for received rows: puts the looked-up user's name on the name line and shows
     * pin_type only for redType 2.
     */
    private void updateUI(NimUserInfo userInfo, BaseViewHolder helper, int redType) {
        helper.setText(R.id.name, userInfo.getName());
        if(redType == 2){
            helper.setVisible(R.id.pin_type, true);
        }else{
            helper.setVisible(R.id.pin_type, false);
        }
    }
}
