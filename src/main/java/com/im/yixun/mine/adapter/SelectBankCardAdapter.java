package com.im.yixun.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.BankCardListBean;

import java.util.List;

/**
 * Binds bank cards to a selection list: each row shows the bank name with the short card number in
 * brackets and a check mark only for the selected card.
 */
public class SelectBankCardAdapter extends BaseQuickAdapter<BankCardListBean.ResultsDTO, BaseViewHolder> {
    public SelectBankCardAdapter(@Nullable List<BankCardListBean.ResultsDTO> data) {
        super(R.layout.select_bank_card_item2,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankCardListBean.ResultsDTO item) {
        // A card from bank "X" with short number "1234" reads "X(1234)".
        helper.setText(R.id.bank_name,item.getBankName()+"("+item.getShortCardNo()+")");

        ImageView select = helper.getView(R.id.select);
        // Set on every bind in both directions, so a recycled row never keeps the check mark of an
        // earlier card.
        select.setVisibility(item.isSelect()?View.VISIBLE:View.GONE);
    }
}
