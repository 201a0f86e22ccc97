/*
 * Shows a two-column grid of product entries for one category and opens a details screen when an
 * entry is tapped. The category comes from the "type" string in the launching Intent. onCreate
 * sets up the header and binds the views, then calls initData. initData fills the seed list from
 * one of eight builders, copies it into the displayed list, and wires the grid, the refresh and
 * load-more handlers and the click handler. Those handlers share the two list fields: refresh
 * resets the display to one copy of the seed, and load-more appends another copy, with every entry
 * built from literal values in this class.
 */
package com.im.yixun.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends UI {
    /**
     * Bound in initView and set up in initData, so it is null until initView has run; any use
     * before that throws NullPointerException.
     */
    private RecyclerView shop_list;
    /**
     * Wraps the grid and delivers the pull-to-refresh and load-more callbacks set in initData;
     * each handler closes its own gesture with finishRefresh or finishLoadMore once the list has
     * been updated.
     */
    private SmartRefreshLayout smart_refresh;
    /**
     * shopList is the seed for the chosen type and is filled once. shownList is what the adapter
     * shows, and refresh and load-more replace or extend it.
     */
    private List<ShopListInfo> shopList = new ArrayList<>(), shownList = new ArrayList<>();
    /**
     * Category key from the "type" extra. Only "1" to "8" select a seed builder; any other
     * non-null value leaves the seed empty. It must be non-null, because initData switches on it
     * and a switch on a null String throws NullPointerException.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        // Must come before initActionBar and initView, since both look up views in this layout and
        // findViewById finds nothing before a content view is set.
        setContentView(R.layout.activity_shop_list);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key; a null title reaches setText in
        // initActionBar, which shows it as empty text.
        String title = intent.getStringExtra("title");
        type=intent.getStringExtra("type");
        initActionBar(title);
        // The order matters: initView must run before initData, which dereferences shop_list and
        // smart_refresh when it installs the layout manager, adapter and listeners.
        initView();
        initData();
    }

    /**
     * Runs once per onCreate. It picks a seed builder by type and copies the seed into shownList.
     * It then sets up the grid and creates one adapter over that copy, and attaches the refresh,
     * load-more and click handlers. The builders only add to shopList and never clear it, so the
     * seed holds exactly one builder's entries only because this runs a single time.
     */
    private void initData() {
        // Seed sizes by key: "1" gives 8 entries, "2" gives 10, "3", "4" and "5" give 8 each, "6"
        // gives 18, "7" gives 9 and "8" gives 12.
        switch (type){
            case "1":
                initOneData();
                break;
            case "2":
                initTwoData();
                break;
            case "3":
                initThreeData();
                break;
            case "4":
                initFourData();
                break;
            case "5":
                initFiveData();
                break;
            case "6":
                initSixData();
                break;
            case "7":
                initSevenData();
                break;
            case "8":
                initEightData();
                break;
            // Any other key, such as "0" or "9", leaves shopList empty. The copy below is then
            // empty and the grid shows nothing. Refresh and load-more keep it at zero items, since
            // appending an empty seed adds nothing.
            default:
                break;
        }
        // shownList must be a separate copy of shopList. Load-more appends shopList onto
        // shownList, so the seed list stays fixed and only the displayed list grows. Take type "1"
        // with 8 items: two load-mores show 8, then 16, then 24. If both names pointed to one
        // list, each load would double it instead: 8, 16, 32.
        shownList = new ArrayList<>(shopList);
        // Two columns, so a seed of 10 (type "2") fills 5 full rows, while a seed of 9 (type "7")
        // leaves the fifth row with one cell; after one load-more that becomes 18 items in 9 full
        // rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ShopListActivity.this, 2);
        shop_list.setLayoutManager(gridLayoutManager);
        // DensityUtils.dp2px converts 13dp to pixels for the current screen density, so the gap
        // keeps the same physical size on each device. The first argument repeats the span count
        // of 2 given to the layout manager above.
        shop_list.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dp2px(this, 13.0F), false));
        // Both listeners below capture this adapter. The adapter is not rebuilt on refresh or
        // load-more: each handler passes it the current shownList instead.
        ShopListAdapter shopListAdapter = new ShopListAdapter(shownList,ShopListActivity.this);
        // The adapter starts on the list object shownList refers to at this moment; later
        // reassignments of the field reach it only through setNewData.
        shop_list.setAdapter(shopListAdapter);
        // pull to refresh: show the initial items again
        smart_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A fresh copy again, not shopList itself, so the load-mores that follow append to
                // this copy and leave the seed at its fixed size. Example for type "1": after two
                // load-mores the grid holds 24, and a refresh brings it back to 8. The load-more
                // handler reads the field through the enclosing activity, so from now on it
                // appends to this new copy.
                shownList = new ArrayList<>(shopList);
                // Reassigning the field does not change the list the adapter holds, so the new
                // copy must be handed over here or the grid would keep showing the longer old
                // list.
                shopListAdapter.setNewData(shownList);
                // The whole list is replaced, so every visible cell is rebound rather than a
                // changed range being reported.
                shopListAdapter.notifyDataSetChanged();
                // The data is ready synchronously, so the refresh gesture is closed straight away
                // with no wait for any request.
                smart_refresh.finishRefresh();
            }
        });
        // load more: append the initial items once more
        smart_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Adds the same ShopListInfo objects again, so shownList holds repeated references
                // to one set of instances, and tapping any copy of an entry passes the same
                // object. Nothing limits growth: each load adds the full seed, so type "6" goes
                // from 18 to 36 to 54.
                shownList.addAll(shopList);
                // Passing the field again keeps the adapter and shownList on the same list,
                // including after a refresh has replaced the list object.
                shopListAdapter.setNewData(shownList);
                shopListAdapter.notifyDataSetChanged();
                // Closes the load-more gesture; nothing here marks the data as complete, so each
                // later pull appends another full copy.
                smart_refresh.finishLoadMore();
            }
        });
        // position indexes the adapter's current data, which is shownList after any refresh or
        // load-more; it can therefore exceed the seed size, for example position 12 with type "1"
        // after one load-more.
        shopListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // ShopDetailsActivity opens above this screen, which stays on the back stack with
                // its current list length and scroll state for when the user returns.
                Intent intent = new Intent(ShopListActivity.this, ShopDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The cast to Serializable succeeds only if ShopListInfo implements Serializable;
                // otherwise tapping throws ClassCastException. The entry is stored in the Bundle
                // under the "shopInfo" key.
                bundle.putSerializable("shopInfo", (Serializable) shopListAdapter.getData().get(position));
                intent.putExtras(bundle);
                // Started without requesting a result, so nothing from the details screen flows
                // back into this grid.
                startActivity(intent);
            }
        });
    }

    /**
     * Seed builder for type "1", adding 8 entries. Each ShopListInfo takes five strings: a title,
     * a price written with two decimals, a numeric string, an image address and a second text.
     * Like every builder here it only adds, so it relies on shopList being empty on entry.
     */
    private void initOneData() {
        shopList.add(new ShopListInfo("iPhone12","6799.00","4728",
                "https://img10.360buyimg.com/n1/s450x450_jfs/t1/132022/23/12216/60913/5f86195bEacd08599/c5dc348d3f943324.jpg"
                ,"iPhone12"));
        shopList.add(new ShopListInfo("【现货抢购 年货节购机享好礼*】HONOR/荣耀30S双模5G麒麟820全网通3倍光学变焦拍照智能上网手机正品6400万全焦段四摄",
                "2399.00","1100","https://img.alicdn.com/imgextra/i4/1114511827/O1CN01tEkyyd1PMoGnlB25h_!!1114511827.jpg_430x430q90.jpg",
                "荣耀30S双模5G麒麟820全网通3倍光学变焦拍照智能上网手机正品6400万全焦段四摄"));
        shopList.add(new ShopListInfo("HUAWEI Mate 40 全网通5G手机",
                "5899.00","5100",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/15/86/fbf0eece-e05e-4c4f-8a47-6d7efa06bbc8.jpg",
                "HUAWEI Mate 40 全网通5G手机"));
        shopList.add(new ShopListInfo("iQOO U1x【新品速发 爆款秒杀】 5000mAh大电池4G快充手机",
                "997.00","2878",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/617039/2020/1020/141/d11c8a5d-d009-4ba9-8139-61e01f469598.jpg",
                "iQOO U1x【新品速发 爆款秒杀】 5000mAh大电池4G快充手机"));
        shopList.add(new ShopListInfo("平板 M6&M6高能版 8.4英寸加速游戏体验平板电脑",
                "2069.00","10000",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/2020/10/22/111/a783d498-edf5-4272-b094-d7dd5b795a27.jpg",
                "平板 M6&M6高能版 8.4英寸加速游戏体验平板电脑"));
        shopList.add(new ShopListInfo("微软 Surface Pro 7 二合一平板电脑 轻薄本i3 4G 128G",
                "5477.00","3517",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/620083/2020/1112/167/efe35203-c0b4-48c8-b035-8916036756ce.jpg",
                "微软 Surface Pro 7 二合一平板电脑 轻薄本i3 4G 128G"));
        shopList.add(new ShopListInfo("热销 小新Air14 六核锐龙R5-4600U性能版办公学习手提笔记本电脑",
                "3699.00","410",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/615214/2020/0908/153/f74c515b-7d1a-4e82-9fcb-ea18e6e10e3d.jpg",
                "热销 小新Air14 六核锐龙R5-4600U性能版办公学习手提笔记本电脑"));
        shopList.add(new ShopListInfo("飞行堡垒8【爆款享五件套】十代酷睿i5/i7独显 游戏本笔记本电脑",
                "5739.00","5100",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/620329/2020/0923/41/e714c70b-8b55-447e-a012-eaf7d2226c08.jpg",
                "飞行堡垒8【爆款享五件套】十代酷睿i5/i7独显 游戏本笔记本电脑"));
    }

    /**
     * Seed builder for type "2", adding 10 entries with the same argument order as initOneData.
     */
    private void initTwoData() {
        shopList.add(new ShopListInfo("【新年礼物】CHANEL 香奈儿炫亮魅力唇膏丝绒系列哑光口红58 57",
                "330.00","6781",
                "https://img.alicdn.com/imgextra/i3/4207517744/O1CN01RPRpOu274niVyRqok_!!0-item_pic.jpg_430x430q90.jpg",
                "CHANEL 香奈儿炫亮魅力唇膏丝绒系列哑光口红58 57"));
        shopList.add(new ShopListInfo("智能车载香水汽车内香薰车上持久淡香氛车用品除味香膏高档摆件男祛味除醛 持久清香 健康认证 孕婴可用",
                "238.00","10000",
                "https://img.alicdn.com/imgextra/i3/2567333748/O1CN01Sql6o01dYd4tcwkOL_!!2567333748.jpg_430x430q90.jpg",
                "智能车载香水汽车内香薰车上持久淡香氛车用品除味香膏高档摆件男祛味除醛 持久清香 健康认证 孕婴可用"));
        shopList.add(new ShopListInfo("小黑裙香体露40ml 抑汗清新去异味淡香走珠 止汗露",
                "16.00","1100",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/113612/2021/0120/130/0644147f-f0f0-4511-adbe-7cc08d9d3f8b.jpg",
                "小黑裙香体露40ml 抑汗清新去异味淡香走珠 止汗露"));
        shopList.add(new ShopListInfo("【超值礼盒】兰蔻 女士香水套装5件套 小瓶装",
                "288.00","6781",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/2021/01/14/145/954c021f-47b4-45c2-b5d7-ba528b6ad6ac.jpg",
                "【超值礼盒】兰蔻 女士香水套装5件套 小瓶装"));
        shopList.add(new ShopListInfo("卡姿兰口红","99.00","564685",
                "https://img11.360buyimg.com/n1/jfs/t1/147165/5/17030/125887/5fc8b02bEbb8cc63e/cf2ebe59354589b5.jpg",
                "卡姿兰口红"));
        shopList.add(new ShopListInfo("小迷糊眼膜贴","9.90","2321",
                "https://img11.360buyimg.com/n1/jfs/t1/143108/28/3755/96145/5f1a4ad4E02837289/f5ead1e3790dbccf.jpg",
                "小迷糊眼膜贴"));
        shopList.add(new ShopListInfo("【韩国原装进口】吕 防脱修护去屑洗发水400ml 棕吕绿吕红吕多色",
                "29.00","57556",
                "https://a.vpimg3.com/upload/merchandise/pdcimg/2020/06/10/129/205196251591762019747.jpg",
                "【韩国原装进口】吕 防脱修护去屑洗发水400ml 棕吕绿吕红吕多色"));
        shopList.add(new ShopListInfo("阿道夫精油系列洗发水洗发露女洗头膏",
                "45.00","45645",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/614153/2020/1204/173/58e8cdd3-0711-4dd0-ac01-843c6d29ec2f.jpg",
                "阿道夫精油系列洗发水洗发露女洗头膏"));
        shopList.add(new ShopListInfo("补水面膜","44.50","4564",
                "https://img14.360buyimg.com/n5/s450x450_jfs/t1/130187/36/19862/101651/5fd7134cEbafc4bb8/b87bd6516343e076.jpg",
                "补水面膜"));
        shopList.add(new ShopListInfo("B5玻尿酸遮瑕气垫BB霜14g*2 持久不脱妆遮痘印遮黑眼圈",
                "119.00","5678",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/1000000001/2021/0115/56/b0cf9374-c4fe-4690-8fcd-b8e259596af9.jpg",
                "B5玻尿酸遮瑕气垫BB霜14g*2 持久不脱妆遮痘印遮黑眼圈"));
    }

    /**
     * Seed builder for type "3", adding 8 entries; the second text is not always equal to the
     * title, so code that shows one cannot assume it repeats the other.
     */
    private void initThreeData() {
        shopList.add(new ShopListInfo("毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套",
                "278.00","2000",
                "https://img.alicdn.com/imgextra/i3/2206516588213/O1CN01HOAwxR2AXbW9x2GIR_!!0-item_pic.jpg_430x430q90.jpg",
                "毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套"));
        shopList.add(new ShopListInfo("仿羊羔毛拼接棉衣女2020冬季新款韩版保暖舒适面包服外套女",
                "165.00","15487",
                "https://a.vpimg2.com/upload/merchandise/pdcvop/00107361/10010265/373967821-238486102527709201-238486102527713320-1.jpg",
                "仿羊羔毛拼接棉衣女2020冬季新款韩版保暖舒适面包服外套女"));
        shopList.add(new ShopListInfo("冬装韩版女装气质中长款加厚棉衣棉服",
                "237.00","54545",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2019/09/25/95/104b27dd-9349-45b4-a218-348ecf5b97ae.jpg",
                "冬装韩版女装气质中长款加厚棉衣棉服"));
        shopList.add(new ShopListInfo("冬季新款韩版拼接宽松长款毛衣女打底裙子过膝V领针织连衣裙冬",
                "87.00","5121",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/08/22/179/65ea86ea-b2ec-4f4e-9a2e-029413c9275d.jpg",
                "冬季新款韩版拼接宽松长款毛衣女打底裙子过膝V领针织连衣裙冬"));
        shopList.add(new ShopListInfo("连衣裙","148.00","6566",
                "https://img14.360buyimg.com/n1/s350x449_jfs/t1/133796/10/13882/106985/5f99692bE77598bcf/ea32637556a70902.jpg!cc_350x449.jpg",
                "连衣裙"));
        shopList.add(new ShopListInfo("高领毛衫","39.00","54654",
                "https://img11.360buyimg.com/n1/s350x449_jfs/t1/129053/17/16022/301549/5f929546Eefa6c714/842ff2430891b922.jpg!cc_350x449.jpg",
                "高领毛衫"));
        shopList.add(new ShopListInfo("秋冬连衣裙","79.00","66878",
                "https://img14.360buyimg.com/n1/s350x449_jfs/t1/132355/17/18874/222345/5fcb6f35Ed50f3996/18da4d9201ff0629.jpg!cc_350x449.jpg",
                "卫衣"));
        shopList.add(new ShopListInfo("羊绒大衣","1495.00","62456",
                "https://img12.360buyimg.com/n1/s350x449_jfs/t1/71049/18/10559/346076/5d8053a2Efb1aa049/30a0343aa92f8034.jpg!cc_350x449.jpg",
                "羊绒大衣"));
    }

    /**
     * Seed builder for type "4", adding 8 entries with the same five-string argument order.
     */
    private void initFourData() {
        shopList.add(new ShopListInfo("【爆款】字母潮流运动包男式斜挎包女单肩包相机包胸包",
                "44.00","3517",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/104218/2019/1126/197/53b05c1f-6be7-4976-8909-81eca0d1cb85.jpg",
                "【爆款】字母潮流运动包男式斜挎包女单肩包相机包胸包"));
        shopList.add(new ShopListInfo("爆款【头层牛皮】多功能柔软手感休闲单肩包男包斜挎包真皮男包",
                "285.00","410",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/100857/2020/1024/75/4a375313-036b-412b-8574-12f5c775f21e.jpg",
                "爆款【头层牛皮】多功能柔软手感休闲单肩包男包斜挎包真皮男包"));
        shopList.add(new ShopListInfo("男女同款大容量潮流撞色印花两用单肩斜挎包",
                "75.00","5100",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/2020/03/20/166/c8895fb0-6281-43d4-b6ad-72e2cac973af.jpg",
                "男女同款大容量潮流撞色印花两用单肩斜挎包"));
        shopList.add(new ShopListInfo("防泼水休闲男士斜挎包多功能胸包斜跨胸前潮牌小背包",
                "107.00","5121",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/600871/2020/0321/27/ac80c526-2c4d-4b56-b011-9a5ab944802b.jpg",
                "防泼水休闲男士斜挎包多功能胸包斜跨胸前潮牌小背包"));
        shopList.add(new ShopListInfo("男女同款时尚撞色印花轻便小巧单肩斜挎包日常通勤包",
                "94.00","6566",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/2020/03/20/42/34c514c1-adef-4d31-9e6d-33343d3baf1e.jpg",
                "男女同款时尚撞色印花轻便小巧单肩斜挎包日常通勤包"));
        shopList.add(new ShopListInfo("男女同款户外轻便印花胸包斜跨腰包",
                "69.00","54654",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/618313/2020/0710/48/2b99b190-da6b-461e-ab0e-eeb1955b5010.jpg",
                "男女同款户外轻便印花胸包斜跨腰包"));
        shopList.add(new ShopListInfo("瑞士军刀拉杆箱轻盈灵动弹性抗撞颜值款PP材质软箱旅行箱",
                "150.00","66878",
                "https://a.vpimg3.com/upload/merchandise/pdcpos/1100000535/2018/1224/72/88bad427-37d4-483b-aea0-efd87b7d2971.jpg",
                "瑞士军刀拉杆箱轻盈灵动弹性抗撞颜值款PP材质软箱旅行箱"));
        shopList.add(new ShopListInfo("【爆款】登机箱20寸男行李箱24寸旅行箱密码箱万向轮拉杆箱女",
                "199.00","62456",
                "https://a.vpimg3.com/upload/merchandise/pdcpos/1100000011/2020/0603/136/1844eb4b-48ba-4aa1-89be-24d29e154c12.jpg",
                "【爆款】登机箱20寸男行李箱24寸旅行箱密码箱万向轮拉杆箱女"));
    }

    /**
     * Seed builder for type "5", adding 8 entries; two columns give 4 full rows.
     */
    private void initFiveData() {
        shopList.add(new ShopListInfo("工装外套","138.00","12504",
                "https://img11.360buyimg.com/n1/s350x449_jfs/t1/138268/2/13122/94852/5fa1487aE0e58baa6/52ccb5f6ea457bc5.jpg!cc_350x449.jpg",
                "工装外套"));
        shopList.add(new ShopListInfo("衣恋PLORY秋冬男撞色条纹袖口潮流棒球服外套",
                "379.00","2878",
                "https://a.vpimg4.com/upload/merchandise/pdcimg/2018/10/23/199/20691331540280779190.jpg",
                "衣恋PLORY秋冬男撞色条纹袖口潮流棒球服外套"));
        shopList.add(new ShopListInfo("【商场同款羊毛呢西装】秋冬新款柔软保暖外套男式羊毛呢西服",
                "198.00","65465",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/2020/10/13/96/8ec464ff-a585-4458-832a-afac9cdac97a.jpg",
                "【商场同款羊毛呢西装】秋冬新款柔软保暖外套男式羊毛呢西服"));
        shopList.add(new ShopListInfo("【轻奢立体肌理】春秋新款雅痞彩纱弹力保暖两粒扣商务休闲西装男",
                "79.00","35465",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/2020/11/23/147/aabe65c8-dc2f-445a-acb3-0d938fa5aa12.jpg",
                "【轻奢立体肌理】春秋新款雅痞彩纱弹力保暖两粒扣商务休闲西装男"));
        shopList.add(new ShopListInfo("MIFFY 上衣男新款港风休闲外套潮牌帅气加绒时尚男式外套",
                "169.00","23121",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/618680/2020/1102/160/37fca60b-0d3f-4f4e-813d-be41ce4ecc28.jpg",
                "MIFFY 上衣男新款港风休闲外套潮牌帅气加绒时尚男式外套"));
        shopList.add(new ShopListInfo("羊羔绒外套男款立领加厚情侣款摇粒绒拼接开衫夹克抓绒衣疆北面布",
                "206.00","146456",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/612262/2020/1116/126/e2a1d1e2-2acb-411b-a768-0aa32f7a2d8b.jpg",
                "羊羔绒外套男款立领加厚情侣款摇粒绒拼接开衫夹克抓绒衣疆北面布"));
        shopList.add(new ShopListInfo("2020秋冬新款时尚拼色百搭潮流男士休闲羊羔毛外套",
                "215.00","21321",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/10/22/51/b0ad16b2-6fc2-47c2-8e56-7fe4097972d5.jpg",
                "2020秋冬新款时尚拼色百搭潮流男士休闲羊羔毛外套"));
        shopList.add(new ShopListInfo("加厚羊羔绒外套男款秋冬立领保暖棉服青年宽松加绒夹克潮牌抓绒衣",
                "179.00","56485",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/612262/2020/1230/118/615c86f1-014f-4303-aeda-46782e797917.jpg",
                "加厚羊羔绒外套男款秋冬立领保暖棉服青年宽松加绒夹克潮牌抓绒衣"));
    }

    /**
     * Seed builder for type "6", adding 18 entries, the largest seed. Many repeat the values of
     * entries in other builders. Each call still creates a separate ShopListInfo, so they are
     * distinct objects with equal fields, and a change to one would not affect its twin.
     */
    private void initSixData() {
        shopList.add(new ShopListInfo("毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套",
                "278.00","2000",
                "https://img.alicdn.com/imgextra/i3/2206516588213/O1CN01HOAwxR2AXbW9x2GIR_!!0-item_pic.jpg_430x430q90.jpg",
                "毛衣套装两件套秋冬2020年短款毛呢外套搭配高腰牛仔裤洋气三件套"));
        shopList.add(new ShopListInfo("iPhone12","6799.00","4728",
                "https://img10.360buyimg.com/n1/s450x450_jfs/t1/132022/23/12216/60913/5f86195bEacd08599/c5dc348d3f943324.jpg"
                ,"iPhone12"));
        shopList.add(new ShopListInfo("【现货抢购 年货节购机享好礼*】HONOR/荣耀30S双模5G麒麟820全网通3倍光学变焦拍照智能上网手机正品6400万全焦段四摄",
                "2399.00","1100","https://img.alicdn.com/imgextra/i4/1114511827/O1CN01tEkyyd1PMoGnlB25h_!!1114511827.jpg_430x430q90.jpg",
                "荣耀30S双模5G麒麟820全网通3倍光学变焦拍照智能上网手机正品6400万全焦段四摄"));
        shopList.add(new ShopListInfo("【新年礼物】CHANEL 香奈儿炫亮魅力唇膏丝绒系列哑光口红58 57",
                "330.00","6781",
                "https://img.alicdn.com/imgextra/i3/4207517744/O1CN01RPRpOu274niVyRqok_!!0-item_pic.jpg_430x430q90.jpg",
                "CHANEL 香奈儿炫亮魅力唇膏丝绒系列哑光口红58 57"));
        shopList.add(new ShopListInfo("智能车载香水汽车内香薰车上持久淡香氛车用品除味香膏高档摆件男祛味除醛 持久清香 健康认证 孕婴可用",
                "238.00","10000",
                "https://img.alicdn.com/imgextra/i3/2567333748/O1CN01Sql6o01dYd4tcwkOL_!!2567333748.jpg_430x430q90.jpg",
                "智能车载香水汽车内香薰车上持久淡香氛车用品除味香膏高档摆件男祛味除醛 持久清香 健康认证 孕婴可用"));
        shopList.add(new ShopListInfo("【人气爆款】小米4A70英寸超大屏电视4K高清液晶LED屏网络家用人气爆款 70英寸大屏 4K超清 AI语音操控",
                "3999.00","3517",
                "https://img.alicdn.com/imgextra/i2/1714128138/O1CN015PIuwd29zFq2trcZI_!!0-item_pic.jpg_430x430q90.jpg",
                "小米4A70英寸超大屏电视4K高清液晶LED屏网络家用人气爆款 70英寸大屏 4K超清 AI语音操控"));
        shopList.add(new ShopListInfo("【单条内裤】歌瑞尔旗下内裤女时尚舒适中腰平角内裤衩BWM20172中腰平角裤 时尚舒适",
                "45.00","410",
                "https://img.alicdn.com/imgextra/i2/92592768/O1CN01KdX2ak1WJmxzatDl4_!!0-item_pic.jpg_430x430q90.jpg",
                "歌瑞尔旗下内裤女时尚舒适中腰平角内裤衩BWM20172中腰平角裤 时尚舒适"));
        shopList.add(new ShopListInfo("HUAWEI Mate 40 全网通5G手机",
                "5899.00","5100",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/15/86/fbf0eece-e05e-4c4f-8a47-6d7efa06bbc8.jpg",
                "HUAWEI Mate 40 全网通5G手机"));
        shopList.add(new ShopListInfo("工装外套","138.00","12504",
                "https://img11.360buyimg.com/n1/s350x449_jfs/t1/138268/2/13122/94852/5fa1487aE0e58baa6/52ccb5f6ea457bc5.jpg!cc_350x449.jpg",
                "工装外套"));
        shopList.add(new ShopListInfo("iQOO U1x【新品速发 爆款秒杀】 5000mAh大电池4G快充手机",
                "997.00","2878",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/617039/2020/1020/141/d11c8a5d-d009-4ba9-8139-61e01f469598.jpg",
                "iQOO U1x【新品速发 爆款秒杀】 5000mAh大电池4G快充手机"));
        shopList.add(new ShopListInfo("仿羊羔毛拼接棉衣女2020冬季新款韩版保暖舒适面包服外套女",
                "165.00","15487",
                "https://a.vpimg2.com/upload/merchandise/pdcvop/00107361/10010265/373967821-238486102527709201-238486102527713320-1.jpg",
                "仿羊羔毛拼接棉衣女2020冬季新款韩版保暖舒适面包服外套女"));
        shopList.add(new ShopListInfo("冬装韩版女装气质中长款加厚棉衣棉服",
                "237.00","54545",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2019/09/25/95/104b27dd-9349-45b4-a218-348ecf5b97ae.jpg",
                "冬装韩版女装气质中长款加厚棉衣棉服"));
        shopList.add(new ShopListInfo("【降价清仓】七格格短款棉服2020新款冬季派克服棉衣爆款外套",
                "189.00","74546",
                "https://a.vpimg2.com/upload/merchandise/pdcvop/00101724/10001310/688114101-1254610755807264771-1254610755807264780-1.jpg",
                "【降价清仓】七格格短款棉服2020新款冬季派克服棉衣爆款外套"));
        shopList.add(new ShopListInfo("足金Charme可爱系列小牛转运珠",
                "1305.00","7844",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/10/43/c2cced5d-5b67-437c-95de-59a21cba95d3.jpg",
                "足金Charme可爱系列小牛转运珠"));
        shopList.add(new ShopListInfo("足金手链珠牛年本命年生肖牛五福牛黄金手链新年礼物（配手编绳）",
                "1486.00","5745",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/111360/2021/0119/184/d5e32243-d92e-4a98-86f9-9fca1f7a7adb.jpg",
                "足金手链珠牛年本命年生肖牛五福牛黄金手链新年礼物（配手编绳）"));
        shopList.add(new ShopListInfo("红绳款足金黄金手链",
                "1846.00","21232",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2021/01/22/187/06685816-ea1a-493e-83bb-56be3a336599.jpg",
                "红绳款足金黄金手链"));
        shopList.add(new ShopListInfo("新年礼物周生生足金Charme葫芦转运珠福禄健康平安",
                "920.00","72123",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2019/06/27/170/af11e81c-19e8-4ceb-9262-a23dcb6027e9.jpg",
                "新年礼物周生生足金Charme葫芦转运珠福禄健康平安"));
        shopList.add(new ShopListInfo("【正品授权】卡西欧手表大众指针计时防水运动男士手表",
                "299.00","15248",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/610016/2019/0424/138/10fdb4e6-7a37-4202-be01-15f2c8ba78f2.jpg",
                "【正品授权】卡西欧手表大众指针计时防水运动男士手表"));
    }

    /**
     * Seed builder for type "7", adding 9 entries; its first five carry the same values as the
     * last five of initSixData, but as separate objects.
     */
    private void initSevenData() {
        shopList.add(new ShopListInfo("足金Charme可爱系列小牛转运珠",
                "1305.00","7844",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/10/43/c2cced5d-5b67-437c-95de-59a21cba95d3.jpg",
                "足金Charme可爱系列小牛转运珠"));
        shopList.add(new ShopListInfo("足金手链珠牛年本命年生肖牛五福牛黄金手链新年礼物（配手编绳）",
                "1486.00","5745",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/111360/2021/0119/184/d5e32243-d92e-4a98-86f9-9fca1f7a7adb.jpg",
                "足金手链珠牛年本命年生肖牛五福牛黄金手链新年礼物（配手编绳）"));
        shopList.add(new ShopListInfo("红绳款足金黄金手链",
                "1846.00","21232",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2021/01/22/187/06685816-ea1a-493e-83bb-56be3a336599.jpg",
                "红绳款足金黄金手链"));
        shopList.add(new ShopListInfo("新年礼物周生生足金Charme葫芦转运珠福禄健康平安",
                "920.00","72123",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2019/06/27/170/af11e81c-19e8-4ceb-9262-a23dcb6027e9.jpg",
                "新年礼物周生生足金Charme葫芦转运珠福禄健康平安"));
        shopList.add(new ShopListInfo("【正品授权】卡西欧手表大众指针计时防水运动男士手表",
                "299.00","15248",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/610016/2019/0424/138/10fdb4e6-7a37-4202-be01-15f2c8ba78f2.jpg",
                "【正品授权】卡西欧手表大众指针计时防水运动男士手表"));
        shopList.add(new ShopListInfo("千年 【牛转钱坤】本命年黄金吊坠车挂钥匙扣足金平安生肖钱币",
                "59.00","5745",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/634315/2021/0120/57/86882789-eef3-45bf-a5d3-e0177cbccf5e.jpg",
                "千年 【牛转钱坤】本命年黄金吊坠车挂钥匙扣足金平安生肖钱币"));
        shopList.add(new ShopListInfo("925纯银项链锁骨链毛衣链脖子吊坠简约时尚银饰闺蜜生日礼物",
                "69.00","8784",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/113450/2020/1103/172/b32e341d-955f-43bc-b6bc-6ef76e7a5ada.jpg",
                "925纯银项链锁骨链毛衣链脖子吊坠简约时尚银饰闺蜜生日礼物"));
        shopList.add(new ShopListInfo("999纯银项链足银锁骨链简约时尚毛衣链脖子银饰吊坠闺蜜生日礼物",
                "108.00","15487",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/113450/2020/1104/56/3df5530f-295a-4c40-b60e-fe11689957f1.jpg",
                "999纯银项链足银锁骨链简约时尚毛衣链脖子银饰吊坠闺蜜生日礼物"));
        shopList.add(new ShopListInfo("蔻斯琦蝴蝶钛钢不褪色项链女冷淡风设计感颈链锁骨链",
                "25.00","42156",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/11/16/35/b1f1aed8-81b1-420c-b70e-5123ebb5fdae.jpg",
                "蔻斯琦蝴蝶钛钢不褪色项链女冷淡风设计感颈链锁骨链"));
    }

    /**
     * Seed builder for type "8", adding 12 entries, which fill 6 full rows in the two-column grid.
     */
    private void initEightData() {
        shopList.add(new ShopListInfo("【单条内裤】歌瑞尔旗下内裤女时尚舒适中腰平角内裤衩BWM20172中腰平角裤 时尚舒适",
                "45.00","410",
                "https://img.alicdn.com/imgextra/i2/92592768/O1CN01KdX2ak1WJmxzatDl4_!!0-item_pic.jpg_430x430q90.jpg",
                "歌瑞尔旗下内裤女时尚舒适中腰平角内裤衩BWM20172中腰平角裤 时尚舒适"));
        shopList.add(new ShopListInfo("【经典全棉】撞色时尚韩版开衫可外穿纯棉女士家居服女士睡衣女",
                "98.00","54545",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/612662/2020/1110/13/58a589d9-08f5-4789-9058-7839ae80186c.jpg",
                "【经典全棉】撞色时尚韩版开衫可外穿纯棉女士家居服女士睡衣女"));
        shopList.add(new ShopListInfo("女士时尚休闲保暖法兰绒睡衣蝴蝶领结女款家居服",
                "69.00","74546",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/606148/2020/1014/7/0c88a251-35ee-426e-932f-2d7287ccf22d.jpg",
                "女士时尚休闲保暖法兰绒睡衣蝴蝶领结女款家居服"));
        shopList.add(new ShopListInfo("【光腿神器 120D天鹅绒】4条装高腰美腿收腹女式丝袜打底裤袜",
                "49.00","7844",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/604017/2020/0828/198/7660c3d7-7f0a-4e78-96ef-2b334d698ea6.jpg",
                "【光腿神器 120D天鹅绒】4条装高腰美腿收腹女式丝袜打底裤袜"));
        shopList.add(new ShopListInfo("2020新款空姐灰透肤打底裤光腿神器弹力显瘦性感假透肉连裤袜",
                "69.00","5745",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/107806/2020/1224/84/38967db2-3569-4ebb-86af-ce2531da7650.jpg",
                "2020新款空姐灰透肤打底裤光腿神器弹力显瘦性感假透肉连裤袜"));
        shopList.add(new ShopListInfo("蕾丝内衣","99.00","8784",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/2020/11/22/93/7342f846-9c61-4863-8505-f0b7118ee77f.jpg",
                "2020新品轻压三角收腹提臀美体蕾丝美背开档排扣式连体塑身衣"));
        shopList.add(new ShopListInfo("【王牌爆款】轻压收腹提臀平角开档托胸连体塑身衣女",
                "89.00","15487",
                "https://a.vpimg4.com/upload/merchandise/pdcvis/2020/12/12/163/232ac74c-170a-4752-93d6-c1d347cfd3ec.jpg",
                "【王牌爆款】轻压收腹提臀平角开档托胸连体塑身衣女"));
        shopList.add(new ShopListInfo("蕾丝性感内裤","49.00","42156",
                "https://img11.360buyimg.com/n1/jfs/t1/98719/23/14631/277754/5e6895a3Ee485a6e9/a4c08b6e63b9c1f4.jpg",
                "蕾丝性感内裤"));
        shopList.add(new ShopListInfo("【仙气出色】蕾丝调整型宽侧比收副乳胸罩内衣女聚拢文胸",
                "139.00","32132",
                "https://a.vpimg3.com/upload/merchandise/pdcvis/2020/01/03/19/2df7db13-6a24-4039-b59b-eb28952b45fd.jpg",
                "【仙气出色】蕾丝调整型宽侧比收副乳胸罩内衣女聚拢文胸"));
        shopList.add(new ShopListInfo("【聚拢A变C】蕾丝调整型本命年胸罩内衣女小胸聚拢无钢圈文胸",
                "58.00","23412",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/600841/2020/0825/56/aaafa2bd-d136-4480-82e2-550219589031.jpg",
                "【聚拢A变C】蕾丝调整型本命年胸罩内衣女小胸聚拢无钢圈文胸"));
        shopList.add(new ShopListInfo("2021新款乳胶内衣性感蕾丝矫正胸型小胸聚拢调整型文胸内衣",
                "79.00","12454",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/600841/2021/0113/185/5bc5596d-19ba-440a-a3ea-6936be7434c8.jpg",
                "2021新款乳胶内衣性感蕾丝矫正胸型小胸聚拢调整型文胸内衣"));
        shopList.add(new ShopListInfo("减压宽肩带胸罩性感蕾丝背心式调整型无痕聚拢无钢圈内衣文胸",
                "59.00","41231",
                "https://a.vpimg2.com/upload/merchandise/pdcvis/113821/2020/1024/98/a202dd8d-5ad3-4e64-8810-f175b5565305.jpg",
                "减压宽肩带胸罩性感蕾丝背心式调整型无痕聚拢无钢圈内衣文胸"));
    }

    /**
     * Looks up the grid and the refresh layout in the content view set in onCreate; both fields
     * stay null if either id is missing from activity_shop_list.
     */
    private void initView() {
        shop_list = findViewById(R.id.shop_list);
        smart_refresh = findViewById(R.id.smart_refresh);
    }

    /**
     * Wires the header from the layout: the back arrow closes the activity and the centre text
     * shows the title passed in the Intent.
     */
    private void initActionBar(String title) {
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the one below it; both lists belong to this
                // instance, so opening the screen again rebuilds the seed from scratch.
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_center)).setText(title);
    }
}
