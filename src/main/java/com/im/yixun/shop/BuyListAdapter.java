/*
 * Binds each cart entry to a buy_list_item row: a checked or unchecked icon from its selected
 * flag, then title, price and count as text, and the product image loaded by Glide.
 */
package com.im.yixun.shop;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;

import java.util.List;

public class BuyListAdapter extends BaseQuickAdapter<ShopListInfo, BaseViewHolder> {
    private Context context;
    public BuyListAdapter(List<ShopListInfo> data, Context context) {
        super(R.layout.buy_list_item,data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopListInfo item) {
        helper.setImageResource(R.id.selector_img,item.isSelector() ? R.drawable.check : R.drawable.un_check);
        helper.setText(R.id.title,item.getTitle());
        helper.setText(R.id.pay_money,item.getMoney());
        // The count is an int, so it is joined with an empty string to pass text rather than a
        // resource id.
        helper.setText(R.id.num,item.getCount()+"");
        com.bumptech.glide.Glide.with(context).load(item.getImgPath()).into((ImageView) helper.getView(R.id.img));
    }
}
