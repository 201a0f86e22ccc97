/*
 * Shows one product passed in the launching intent under "shopInfo" and lets the user add it to a
 * cart list saved through SharePreferenceUtils under the key "buyList", either staying on the page
 * or going on to BuyShopActivity. onCreate reads the product, keeps its original price as
 * unitPrice and loads the saved cart, then wires the views and fills them. Both buttons reload the
 * cart, merge the product into it by image path and save the list back. add_buy then shows a
 * toast; buy starts the purchase screen with request code 1001, and the cart is read again when
 * that screen returns.
 */
package com.im.yixun.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;
import com.im.yixun.utils.StatusBarUtil;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.netease.nim.uikit.common.activity.UI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShopDetailsActivity extends UI implements View.OnClickListener {

	/**
	 * The product on display; this same object is changed and stored in the cart on each tap.
	 */
	private ShopListInfo shopListInfo;
	/**
	 * Price as received, kept because shopListInfo's money is later overwritten with line totals.
	 */
	private String unitPrice;
	private TextView add_buy, money, shop_title, xiaoliang_num, buy;
	private ImageView shop_img, shop_img2;
	/**
	 * Local copy of the saved cart; each button rereads it rather than relying on this copy.
	 */
	private List<ShopListInfo> buyList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
		setContentView(R.layout.activity_shop_details);

		// getExtras() must be non-null and hold a ShopListInfo under "shopInfo", or this line
		// throws.
		shopListInfo = (ShopListInfo) getIntent().getExtras().getSerializable("shopInfo");
		unitPrice = shopListInfo.getMoney();
		shopListInfo.setCount(1);

		// The stored list can come back null when nothing was saved yet, hence the fallback below.
		buyList = SharePreferenceUtils.getList(this, "buyList");
		if (buyList == null) {
			buyList = new ArrayList<>();
		}

		initActionBar();
		initView();
		initData();
	}

	private void initData() {
		money.setText(shopListInfo.getMoney());
		shop_title.setText(shopListInfo.getTitle());
		xiaoliang_num.setText(shopListInfo.getSales());
		// Glide decodes the image once as a bitmap, and that one result fills both image views.
		Glide.with(this)
				.asBitmap()
				.load(shopListInfo.getImgPath())
				.into(new SimpleTarget() {
					public void showBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						if (resource != null) {
							shop_img.setImageBitmap(resource);
							shop_img2.setImageBitmap(resource);
						}
					}

					@Override
					public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
						showBitmap((Bitmap) resource, transition);
					}
				});
	}

	private void initView() {
		shop_img = findViewById(R.id.shop_img);
		shop_img2 = findViewById(R.id.shop_img2);
		money = findViewById(R.id.money);
		shop_title = findViewById(R.id.shop_title);
		xiaoliang_num = findViewById(R.id.xiaoliang_num);
		buy = findViewById(R.id.buy);
		add_buy = findViewById(R.id.add_buy);
		buy.setOnClickListener(this);
		add_buy.setOnClickListener(this);
	}

	private void initActionBar() {
		findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = findViewById(R.id.tv_title_center);
		title.setText("商品详情");
	}

	@Override
	public void onClick(View view) {
		// Each tap starts from one unit at unit price; an entry still in the cart raises it below.
		shopListInfo.setCount(1);
		shopListInfo.setMoney(unitPrice);
		switch (view.getId()) {
			case R.id.add_buy:
				// Reread so the merge works on the latest saved cart, not on the list read in
				// onCreate.
				buyList = SharePreferenceUtils.getList(this, "buyList");
				if (buyList == null) {
					buyList = new ArrayList<>();
				}
				// an item already in the cart is replaced by one with its count raised by one
				for (int i = 0; i < buyList.size(); i++) {
					// Cart entries and the product are matched by image path only, not by title or
					// price.
					if (buyList.get(i).getImgPath().equals(shopListInfo.getImgPath())) {
						shopListInfo.setCount(buyList.get(i).getCount() + 1);
						// Line total is unit price times count, for example "12.5" with count 3
						// gives "37.5"; unitPrice must be a plain decimal number.
						shopListInfo.setMoney(new BigDecimal(unitPrice).multiply(new BigDecimal(shopListInfo.getCount())).toString());
						buyList.remove(i);
					}
				}
				// The product goes at the end of the list, whether new or replacing a removed
				// entry.
				buyList.add(shopListInfo);
				// The whole list is written back under the same key, replacing what was stored.
				SharePreferenceUtils.putList(this, "buyList", buyList);
				ToastUtil.showToast(this, "添加成功");
				break;
			case R.id.buy:
				// Same merge as add_buy; only the step after saving differs.
				buyList = SharePreferenceUtils.getList(this, "buyList");
				if (buyList == null) {
					buyList = new ArrayList<>();
				}
				// an item already in the cart is replaced by one with its count raised by one
				for (int i = 0; i < buyList.size(); i++) {
					if (buyList.get(i).getImgPath().equals(shopListInfo.getImgPath())) {
						shopListInfo.setCount(buyList.get(i).getCount() + 1);
						shopListInfo.setMoney(new BigDecimal(unitPrice).multiply(new BigDecimal(shopListInfo.getCount())).toString());
						buyList.remove(i);
					}
				}
				buyList.add(shopListInfo);
				SharePreferenceUtils.putList(this, "buyList", buyList);
				// Request code 1001 is the one onActivityResult checks.
				startActivityForResult(new Intent(this, BuyShopActivity.class), 1001);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			// Only requestCode is checked, so the cart is reloaded whatever resultCode the
			// purchase screen returns.
			buyList = SharePreferenceUtils.getList(this, "buyList");
		}
	}
}
