package com.im.yixun.shop;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.c_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.OrderInfoBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Binds one order per row: image, title, order number, quantity, amount paid, receiver, address
 * and status.
 */
public class OrderAdapter extends BaseQuickAdapter<OrderInfoBean.ResultsDTO, BaseViewHolder> {

    private Context context;

    public OrderAdapter(List<OrderInfoBean.ResultsDTO> data, Context context) {
        super(R.layout.order_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfoBean.ResultsDTO item) {
        RoundedImageView img = helper.b(R.id.img);
        c_2.b(context).a(item.getImgPath()).a(img);
        helper.a(R.id.title, item.getTitle());
        helper.a(R.id.order_num, "订单号：" + item.getBizNo());
        helper.a(R.id.count, "数量：" + item.getCount());
        helper.a(R.id.money, "实付金额：" + item.getMoney());
        String address = item.getAddress();
        if (!TextUtils.isEmpty(address)) {
            // address is stored as "receiver-detail"
            String[] split = address.split("-");
            helper.a(R.id.shouhuoren, split[0]);
            // Without a "-" only the receiver is set. For "A-B-C" the row shows "A" and "B", and
            // "C" is dropped.
            if (split.length > 1) {
                helper.a(R.id.address,split[1]);
            }
        }
        // Status 2 shows the order as refunded. Every other value shows it as paid and awaiting
        // shipment.
        if (item.getStatus() == 2) {
            helper.a(R.id.tuikuan, "订单状态：商家已退款");
        } else {
            helper.a(R.id.tuikuan, "订单状态：已支付，待发货");
        }
    }
}
