package com.im.yixun.mine.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.BankCardListBean;

import java.util.List;

/**
 * Binds bank card entries to rows showing the bank name and short card number. Row backgrounds
 * cycle through three drawables by position, and taps on the delete view go to the adapter's
 * child-click listener.
 */
public class BankCradsAdapter extends BaseQuickAdapter<BankCardListBean.ResultsDTO, BaseViewHolder> {


    public BankCradsAdapter(@Nullable List<BankCardListBean.ResultsDTO> resultsDTOS) {
        super(R.layout.bank_card_item,resultsDTOS);
        // Registering delete_card lets the owner receive its taps through the adapter's
        // child-click callback instead of the whole-row click.
        addChildClickViewIds(R.id.delete_card);

    }

    @Override
    protected void convert(BaseViewHolder helper, BankCardListBean.ResultsDTO item) {
        helper.setText(R.id.type_tv,item.getBankName());
        helper.setText(R.id.bank_num_end,item.getShortCardNo());

        // For positions 0 and up, exactly one of the three tests below matches: 0, 3, 6 get
        // bank_bank_bg; 1, 4 get bank_bank_bg2; 2, 5 get bank_bank_bg1.
        int layoutPosition = helper.getLayoutPosition();
        if ((layoutPosition)%3==0){
            helper.setBackgroundResource(R.id.bank_card_ll,R.drawable.bank_bank_bg);
        }
        if ((layoutPosition+1)%3==0){
            helper.setBackgroundResource(R.id.bank_card_ll,R.drawable.bank_bank_bg1);
        }
        if ((layoutPosition+2)%3==0){
            helper.setBackgroundResource(R.id.bank_card_ll,R.drawable.bank_bank_bg2);
        }

    }


}
