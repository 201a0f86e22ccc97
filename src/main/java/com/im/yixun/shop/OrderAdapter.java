/*
 * Binds each OrderInfoBean.ResultsDTO to an order_item row. BaseQuickAdapter inflates the layout
 * and calls convert for each position, which loads the image with Glide and fills the title, order
 * number, count, amount, receiver, address and status texts. The list it starts with is the one
 * OrderActivity passes in, later replaced through setNewData.
 */
package com.im.yixun.shop;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.OrderInfoBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderInfoBean.ResultsDTO, BaseViewHolder> {

    /**
     * Used only as the Glide request scope for row images.
     */
    private Context context;

    public OrderAdapter(List<OrderInfoBean.ResultsDTO> data, Context context) {
        super(R.layout.order_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfoBean.ResultsDTO item) {
        RoundedImageView img = helper.getView(R.id.img);
        Glide.with(context).load(item.getImgPath()).into(img);
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.order_num, "订单号：" + item.getBizNo());
        helper.setText(R.id.count, "数量：" + item.getCount());
        helper.setText(R.id.money, "实付金额：" + item.getMoney());
        String address = item.getAddress();
        if (!TextUtils.isEmpty(address)) {
            // address is stored as "receiver-detail"
            String[] split = address.split("-", 2);
            helper.setText(R.id.shouhuoren, split[0]);
            // Without a "-" only the receiver is set. For "A-B-C" the row shows "A" and "B-C", so
            // a detail with its own "-" stays whole.
            if (split.length > 1) {
                helper.setText(R.id.address,split[1]);
            }
        }
        // Status 2 shows the merchant-refunded text; every other value, including unknown ones,
        // shows the paid, awaiting-shipment text.
        if (item.getStatus() == 2) {
            helper.setText(R.id.tuikuan, "订单状态：商家已退款");
        } else {
            helper.setText(R.id.tuikuan, "订单状态：已支付，待发货");
        }
    }
}
