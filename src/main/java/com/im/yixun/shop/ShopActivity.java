/*
 * Shows a shop home screen with a looping two-image banner, eight category tiles and a two-column
 * product grid filled from a hard-coded catalog of 18 items. onCreate sets the layout and runs
 * initView before initBannerData and initDatas, because both use the views that initView looks up.
 * The grid is bound to shownList, which pull-to-refresh resets to one copy of the catalog and
 * load-more extends by another full copy. Tapping a tile opens ShopListActivity with a title and a
 * numeric type string, and tapping a product passes its ShopListInfo to ShopDetailsActivity.
 */
package com.im.yixun.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.im.yixun.R;
import com.im.yixun.bean.ShopListInfo;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.wynsbin.vciv.DensityUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.transformer.ZoomOutPageTransformer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for the eight category tiles, while the back arrow has
 * its own listener.
 */
public class ShopActivity extends UI implements View.OnClickListener{
    private Banner banner;
    /**
     * Banner image URLs, filled in initBannerData and handed to the banner through setDatas.
     */
    private List<String> imgs = new ArrayList<>();
    /**
     * Category tiles, each routed through onClick to ShopListActivity with its own title and type.
     */
    private LinearLayout shuma_lin,meizhuang_lin,woman_lin,xiangbao_lin,man_lin,hot_lin,zhubao_lin,neiyi_lin;
    private RecyclerView shop_list;
    /**
     * shopList is the fixed catalog and is never changed after initDatas. shownList is the list
     * the grid shows and grows on load-more.
     */
    private List<ShopListInfo> shopList = new ArrayList<>();
    private List<ShopListInfo> shownList = new ArrayList<>();
    private SmartRefreshLayout smart_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_shop);
        // The order matters: initView must come after setContentView so findViewById can resolve
        // the views, and before initBannerData and initDatas, which would otherwise call methods
        // on null fields.
        initActionBar();
        initView();
        initBannerData();
        initDatas();
    }

    /**
     * Fills the catalog, binds the grid to shownList and wires refresh, load-more and item clicks
     * to one shared adapter.
     */
    private void initDatas() {
        shopList.add(new ShopListInfo("毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套","278.00","2000","https://img.alicdn.com/imgextra/i3/2206516588213/O1CN01HOAwxR2AXbW9x2GIR_!!0-item_pic.jpg_430x430q90.jpg","毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套"));
        shopList.add(new ShopListInfo("iPhone12","6799.00","4728","https://img10.360buyimg.com/n1/s450x450_jfs/t1/132022/23/12216/60913/5f86195bEacd08599/c5dc348d3f943324.jpg","iPhone12"));
        shopList.add(new ShopListInfo("【现货抢购 年货节购机享好礼*】HONOR/荣耀30S双模5G麒麟820全网通3倍光学变焦拍照智能上网手机正品6400万全焦段四摄","2399.00","1100","https://img.alicdn.com/imgextra/i4/1114511827/O1CN01tEkyyd1PMoGnlB25h_!!1114511827.jpg_430x430q90.jpg","荣耀30S双模5G麒麟820全网通3倍光学变焦拍照智能上网手机正品6400万全焦段四摄"));
        shopList.add(new ShopListInfo("【新年礼物】CHANEL 香奈儿炫亮魅力唇膏丝绒系列哑光口红58 57","330.00","6781","https://img.alicdn.com/imgextra/i3/4207517744/O1CN01RPRpOu274niVyRqok_!!0-item_pic.jpg_430x430q90.jpg","CHANEL 香奈儿炫亮魅力唇膏丝绒系列哑光口红58 57"));
        shopList.add(new ShopListInfo("智能车载香水汽车内香薰车上持久淡香氛车用品除味香膏高档摆件男祛味除醛 持久清香 健康认证 孕婴可用","238.00","10000","https://img.alicdn.com/imgextra/i3/2567333748/O1CN01Sql6o01dYd4tcwkOL_!!2567333748.jpg_430x430q90.jpg","智能车载香水汽车内香薰车上持久淡香氛车用品除味香膏高档摆件男祛味除醛 持久清香 健康认证 孕婴可用"));
        shopList.add(new ShopListInfo("【人气爆款】小米4A70英寸超大屏电视4K高清液晶LED屏网络家用人气爆款 70英寸大屏 4K超清 AI语音操控","3999.00","3517","https://img.alicdn.com/imgextra/i2/1714128138/O1CN015PIuwd29zFq2trcZI_!!0-item_pic.jpg_430x430q90.jpg","小米4A70英寸超大屏电视4K高清液晶LED屏网络家用人气爆款 70英寸大屏 4K超清 AI语音操控"));
        shopList.add(new ShopListInfo("【单条内裤】歌瑞尔旗下内裤女时尚舒适中腰平角内裤衩BWM20172中腰平角裤 时尚舒适","45.00","410","https://img.alicdn.com/imgextra/i2/92592768/O1CN01KdX2ak1WJmxzatDl4_!!0-item_pic.jpg_430x430q90.jpg","歌瑞尔旗下内裤女时尚舒适中腰平角内裤衩BWM20172中腰平角裤 时尚舒适"));
        shopList.add(new ShopListInfo("HUAWEI Mate 40 全网通5G手机","5899.00","5100","https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/15/86/fbf0eece-e05e-4c4f-8a47-6d7efa06bbc8.jpg","HUAWEI Mate 40 全网通5G手机"));
        shopList.add(new ShopListInfo("工装外套","138.00","12504","https://img11.360buyimg.com/n1/s350x449_jfs/t1/138268/2/13122/94852/5fa1487aE0e58baa6/52ccb5f6ea457bc5.jpg!cc_350x449.jpg","工装外套"));
        shopList.add(new ShopListInfo("iQOO U1x【新品速发 爆款秒杀】 5000mAh大电池4G快充手机","997.00","2878","https://a.vpimg4.com/upload/merchandise/pdcvis/617039/2020/1020/141/d11c8a5d-d009-4ba9-8139-61e01f469598.jpg","iQOO U1x【新品速发 爆款秒杀】 5000mAh大电池4G快充手机"));
        shopList.add(new ShopListInfo("仿羊羔毛拼接棉衣女2020冬季新款韩版保暖舒适面包服外套女","165.00","15487","https://a.vpimg2.com/upload/merchandise/pdcvop/00107361/10010265/373967821-238486102527709201-238486102527713320-1.jpg","仿羊羔毛拼接棉衣女2020冬季新款韩版保暖舒适面包服外套女"));
        shopList.add(new ShopListInfo("冬装韩版女装气质中长款加厚棉衣棉服","237.00","54545","https://a.vpimg4.com/upload/merchandise/pdcvis/2019/09/25/95/104b27dd-9349-45b4-a218-348ecf5b97ae.jpg","冬装韩版女装气质中长款加厚棉衣棉服"));
        shopList.add(new ShopListInfo("【降价清仓】七格格短款棉服2020新款冬季派克服棉衣爆款外套","189.00","74546","https://a.vpimg2.com/upload/merchandise/pdcvop/00101724/10001310/688114101-1254610755807264771-1254610755807264780-1.jpg","【降价清仓】七格格短款棉服2020新款冬季派克服棉衣爆款外套"));
        shopList.add(new ShopListInfo("足金Charme可爱系列小牛转运珠","1305.00","7844","https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/10/43/c2cced5d-5b67-437c-95de-59a21cba95d3.jpg","足金Charme可爱系列小牛转运珠"));
        shopList.add(new ShopListInfo("足金手链珠牛年本命年生肖牛五福牛黄金手链新年礼物（配手编绳）","1486.00","5745","https://a.vpimg4.com/upload/merchandise/pdcvis/111360/2021/0119/184/d5e32243-d92e-4a98-86f9-9fca1f7a7adb.jpg","足金手链珠牛年本命年生肖牛五福牛黄金手链新年礼物（配手编绳）"));
        shopList.add(new ShopListInfo("红绳款足金黄金手链","1846.00","21232","https://a.vpimg4.com/upload/merchandise/pdcvis/2021/01/22/187/06685816-ea1a-493e-83bb-56be3a336599.jpg","红绳款足金黄金手链"));
        shopList.add(new ShopListInfo("新年礼物周生生足金Charme葫芦转运珠福禄健康平安","920.00","72123","https://a.vpimg4.com/upload/merchandise/pdcvis/2019/06/27/170/af11e81c-19e8-4ceb-9262-a23dcb6027e9.jpg","新年礼物周生生足金Charme葫芦转运珠福禄健康平安"));
        shopList.add(new ShopListInfo("【正品授权】卡西欧手表大众指针计时防水运动男士手表","299.00","15248","https://a.vpimg4.com/upload/merchandise/pdcvis/610016/2019/0424/138/10fdb4e6-7a37-4202-be01-15f2c8ba78f2.jpg","【正品授权】卡西欧手表大众指针计时防水运动男士手表"));
        // shownList gets its own copies of the item references in a separate list, so later
        // appends to it leave shopList at its 18 items.
        shownList.addAll(shopList);
        GridLayoutManager manager = new GridLayoutManager(this,2);
        shop_list.setLayoutManager(manager);
        // The span count given to the decoration matches the manager's 2 columns, and 13 dp is
        // converted to pixels for the current screen density.
        shop_list.addItemDecoration(new GridSpacingItemDecoration(2 , DensityUtils.dp2px(this,13.0F),false));
        // This one adapter instance is captured by all three listeners below, so each of them acts
        // on the same grid.
        ShopListAdapter shopAdapter = new ShopListAdapter(shownList,this);
        shop_list.setAdapter(shopAdapter);

        smart_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh resets the grid to a fresh copy of the 18 catalog items. Without the
                // copy, shownList would be the catalog itself, and the next load-more would append
                // the catalog into itself and grow it for good.
                shownList = new ArrayList<>(shopList);
                shopAdapter.setNewData(shownList);
                shopAdapter.notifyDataSetChanged();
                smart_refresh.finishRefresh();
            }
        });
        smart_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Each load-more appends another full copy of the catalog, so the grid grows 18,
                // 36, 54 and so on with no end. finishLoadMore is always called, and a later
                // refresh cuts the grid back to 18.
                shownList.addAll(shopList);
                // The list is handed back to the adapter and then fully redrawn, since shownList
                // may have been replaced by a refresh.
                shopAdapter.setNewData(shownList);
                shopAdapter.notifyDataSetChanged();
                smart_refresh.finishLoadMore();
            }
        });

        // position indexes the adapter's current data. After one load-more, position 20 is the
        // third catalog item again, because the items repeat every 18.
        shopAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ShopActivity.this, ShopDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The cast requires ShopListInfo to be Serializable, or the tap fails at runtime.
                // ShopDetailsActivity reads the item under the key "shopInfo".
                bundle.putSerializable("shopInfo",(Serializable) shopAdapter.getData().get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Sets up the banner to show two fixed image URLs. The indicator, timing and transformer are
     * configured before setAdapter and setDatas, and start() comes last to begin auto-looping.
     */
    private void initBannerData() {
        imgs.add("https://b.appsimg.com/upload/momin/2021/01/21/42/1611216352698.jpg");
        imgs.add("https://aecpm.alicdn.com/imgextra/i2/677608399/O1CN01ywbJqs2BunBoZO2Iz_!!677608399-0-alimamazszw.jpg");

        banner.setIndicator(new CircleIndicator(this));
        // Time between automatic page turns, in milliseconds; 3000 is three seconds per image.
        banner.setLoopTime(3000);
        banner.setPageTransformer(new ZoomOutPageTransformer());
        banner.isAutoLoop(true);
        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        // The adapter is created empty and receives the imgs URLs from setDatas on the next line.
        banner.setAdapter(new BannerImageLoader());
        banner.setDatas(imgs);
        banner.start();

    }



    /**
     * Caches every view that later setup code uses and makes the activity the click listener for
     * the eight tiles.
     */
    private void initView() {
        banner = findViewById(R.id.banner);
        shuma_lin = findViewById(R.id.shuma_lin);
        meizhuang_lin = findViewById(R.id.meizhuang_lin);
        woman_lin = findViewById(R.id.woman_lin);
        xiangbao_lin = findViewById(R.id.xiangbao_lin);
        man_lin = findViewById(R.id.man_lin);
        hot_lin = findViewById(R.id.hot_lin);
        zhubao_lin = findViewById(R.id.zhubao_lin);
        neiyi_lin = findViewById(R.id.neiyi_lin);
        shop_list = findViewById(R.id.shop_list);
        smart_refresh = findViewById(R.id.smart_refresh);
        shuma_lin.setOnClickListener(this);
        meizhuang_lin.setOnClickListener(this);
        woman_lin.setOnClickListener(this);
        xiangbao_lin.setOnClickListener(this);
        man_lin.setOnClickListener(this);
        hot_lin.setOnClickListener(this);
        zhubao_lin.setOnClickListener(this);
        neiyi_lin.setOnClickListener(this);
    }
    /**
     * The back arrow closes this activity, and the title bar text is set in code.
     */
    private void initActionBar() {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("商城中心");
    }

    /**
     * Banner adapter whose items are typed as Object, so the String URLs in imgs can be passed
     * straight to Glide.
     */
    public class BannerImageLoader extends BannerImageAdapter<Object> {

        // Banner 2.x takes an adapter; its items start empty and come from setDatas.
        public BannerImageLoader() {
            super(null);
        }

        @Override
        public void onBindView(BannerImageHolder holder, Object path, int position, int size) {
            // Loads each item with the item view's own context into the holder's ImageView.
            displayImage(holder.itemView.getContext(), path, holder.imageView);
        }

        public void displayImage(Context context, Object path, ImageView imageView) {
            // Glide fetches the URL asynchronously and sets the image into the view when it is
            // ready.
            Glide.with(context).load(path).into(imageView);
        }
    }

    @Override
    public void onClick(View v) {

        // The intent is built before the switch, so every click starts ShopListActivity. The
        // switch only adds the extras.
        Intent intent = new Intent(this,ShopListActivity.class);

        // The switch has no default case, so a view that matches none of the eight ids would open
        // the list with no title and no type.
        switch (v.getId()){
            case R.id.shuma_lin:
                intent.putExtra("title","数码产品");
                // type is sent as a String, not an int. For example, the digital tile sends "1"
                // and the underwear tile sends "8".
                intent.putExtra("type",String.valueOf(1));
                break;
            case R.id.meizhuang_lin:
                intent.putExtra("title","美妆护肤");
                intent.putExtra("type",String.valueOf(2));
                break;
            case R.id.woman_lin:
                intent.putExtra("title","大牌女装");
                intent.putExtra("type",String.valueOf(3));
                break;
            case R.id.xiangbao_lin:
                intent.putExtra("title","箱包皮具");
                intent.putExtra("type",String.valueOf(4));
                break;
            case R.id.man_lin:
                intent.putExtra("title","精品男装");
                intent.putExtra("type",String.valueOf(5));
                break;
            case R.id.hot_lin:
                intent.putExtra("title","今日爆款");
                intent.putExtra("type",String.valueOf(6));
                break;
            case R.id.zhubao_lin:
                intent.putExtra("title","腕表珠宝");
                intent.putExtra("type",String.valueOf(7));
                break;
            case R.id.neiyi_lin:
                intent.putExtra("title","内衣配饰");
                intent.putExtra("type",String.valueOf(8));
                break;
        }
        // Both extras are set in the matched case before the activity starts.
        startActivity(intent);
    }
}
