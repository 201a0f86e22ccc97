/*
 * Turns each bill record into a list row. The record's type picks the label, sign and colour, the
 * money is formatted with grouped thousands and two decimals, and the creation time is shown as
 * given. The context passed in is used only to look up colours.
 */
package com.im.yixun.mine.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.BillBean;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One row per bill record. Types 1 to 9 each get a label. Money coming in is shown with "+" in
 * app_main_color, and money going out with "-" in color_333333.
 */
public class BillAdapter extends BaseQuickAdapter<BillBean.ResultsDTO, BaseViewHolder> {
    /**
     * Used only to resolve colour resources in convert.
     */
    private Context context;

    /**
     * The list may be null; the base adapter is given the bill_item layout for every row.
     */
    public BillAdapter(@Nullable List<BillBean.ResultsDTO> data,Context context) {
        super(R.layout.bill_item,data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BillBean.ResultsDTO item) {
        int type = item.getType();
        double money = item.getMoney();
        // The same pattern for every type, for example 1234.5 becomes "1,234.50", so type 2 shows
        // "-1,234.50" and type 1 shows "+1,234.50".
        String format = new DecimalFormat("#,##0.00").format(money);
        // For a type outside 1 to 9 no case matches, so the label, amount and colour keep whatever
        // the recycled row last showed.
        switch (type){
            // Types 1, 3, 5, 6 and 9 count as incoming money; types 2, 4, 7 and 8 count as
            // outgoing.
            case 1://用户充值
                helper.setText(R.id.bill_type,"用户充值");
                helper.setText(R.id.money,"+"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.app_main_color));
                break;

            // Outgoing money gets "-" in front of the formatted value, which is the same for all
            // outgoing types.
            case 2://用户提现
                helper.setText(R.id.bill_type,"用户提现");
                helper.setText(R.id.money,"-"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.color_333333));
                break;

            case 3://后台充值
                helper.setText(R.id.bill_type,"后台充值");
                helper.setText(R.id.money,"+"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.app_main_color));
                break;

            case 4://发红包
                helper.setText(R.id.bill_type,"发红包");
                helper.setText(R.id.money,"-"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.color_333333));
                break;

            case 5://领取红包
                helper.setText(R.id.bill_type,"领取红包");
                helper.setText(R.id.money,"+"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.app_main_color));
                break;


            case 6://红包退款
                helper.setText(R.id.bill_type,"红包退款");
                helper.setText(R.id.money,"+"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.app_main_color));
                break;

            // Types 7, 8 and 9 follow the same pattern as the first six.
            case 7://后台手工提现
                helper.setText(R.id.bill_type,"后台手工提现");
                helper.setText(R.id.money,"-"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.color_333333));
                break;
            case 8://商品下单
                helper.setText(R.id.bill_type,"商品下单");
                helper.setText(R.id.money,"-"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.color_333333));
                break;
            case 9://商品退款
                helper.setText(R.id.bill_type,"商品退款");
                helper.setText(R.id.money,"+"+format);
                helper.setTextColor(R.id.money,context.getResources().getColor(R.color.app_main_color));
                break;

        }
        // Set after the switch, so every row, including one with an unknown type, shows its own
        // creation time as the raw string from the record.
        helper.setText(R.id.time, item.getCreateTime());



    }



}
