/*
 * Binds each ShopListInfo to a shop_list_item row for BaseQuickAdapter: Glide loads the image from
 * its path, and the title, price and sales text are set as given.
 */
package com.im.yixun.shop;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ShopListAdapter extends BaseQuickAdapter<ShopListInfo, BaseViewHolder> {

	/**
	 * Context handed to Glide for each image load in convert.
	 */
	private Context context;

	public ShopListAdapter(List<ShopListInfo> data, Context context) {
		super(R.layout.shop_list_item, data);
		this.context = context;
	}


	@Override
	protected void convert(BaseViewHolder helper, ShopListInfo item) {
		RoundedImageView view = helper.getView(R.id.shop_img);
		Glide.with(context).load(item.getImgPath()).into(view);
		helper.setText(R.id.shop_title, item.getTitle());
		// The money text shows the item's stored price as given.
		helper.setText(R.id.money, item.getMoney());
		helper.setText(R.id.xiaoliang_num, item.getSales());
	}
}
