/*
 * Displays one help topic, chosen by the integer "detailsType" extra that HelpActivity sends.
 * onCreate inflates the layout, makes the back arrow finish the screen, and caches the title view
 * and topic number before calling initView. initView fills a heading, the title and the body text
 * with fixed strings for numbers 1 to 11.
 */
package com.im.yixun.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;

public class HelpDetailActivity extends UI {

    /**
     * details and title both get the topic name, and tv1 gets the answer text.
     */
    private TextView details,tv1,title;
    /**
     * Set once in onCreate from the intent, and 0 when the extra is absent.
     */
    private int detailsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // title must be found here, before initView, because initView writes to it without looking
        // it up itself.
        title = findViewById(R.id.title);
        // Defaults to 0 when the extra is missing. Both 0 and any number above 11 match no case,
        // which leaves the views showing their layout text.
        detailsType = getIntent().getIntExtra("detailsType",0);
        initView();
    }

    private void initView(){
        details = findViewById(R.id.details);
        tv1 = findViewById(R.id.tv1);
        // For example, detailsType 11, which HelpActivity sends for row rl12, fills all three
        // views with the topic about lag and clearing the cache.
        switch (detailsType){
            case 1:
                details.setText("提现到账");
                title.setText("提现到账");
                tv1.setText("提现资金一般都是即时到账的（最迟2小时内到账）如果提现资金没有超时还未到账，可以下载银行卡发卡行APP查询入账明细即可看到入账情况");
                break;
            case 2:
                details.setText("银行卡异常");
                title.setText("银行卡异常");
                tv1.setText("打开亿迅进入【我的】界面，点击【我的钱包】--【我的银行卡】即可添加银行卡");
                break;
            case 3:
                details.setText("转账异常");
                title.setText("转账异常");
                tv1.setText("未领取的转账会超过24小时后自动退回至您的账户");
                break;
            case 4:
                details.setText("如何充值");
                title.setText("如何充值");
                tv1.setText("点击【我的】-【我的钱包】-【充值】选择或输入充值的金额-输入支付密码即可充值");
                break;
            case 5:
                details.setText("如何提现");
                title.setText("如何提现");
                tv1.setText("点击【我的】-【我的钱包】-【提现】输入提现金额-选择提现至银行卡-输入支付密码即可提现成功");
                break;
            case 6:
                details.setText("下载链接");
                title.setText("下载链接");
                tv1.setText("亿迅下载链接：www.download.example，您也可以在手机应用商店搜索亿迅直接下载");
                break;
            case 7:
                details.setText("零钱（红包）明细");
                title.setText("零钱（红包）明细");
                tv1.setText("进入【我的】-【我的钱包】点击【账单】或【红包记录】即可查看账单明细");
                break;
            case 8:
                details.setText("添加好友");
                title.setText("添加好友");
                tv1.setText("点击【消息】界面或【通讯录】界面右上角+号，可通过手机号、亿迅号或二维码添加对方为好友");
                break;
            case 9:
                details.setText("如何建群");
                title.setText("如何建群");
                tv1.setText("点击右上角+号-【发起群聊】选择需要邀请的群员，点击完成即可创建群聊");
                break;
            case 10:
                details.setText("如何发红包");
                title.setText("如何发红包");
                tv1.setText("亿迅支持单聊和群聊红包，在聊天界面点击右下角+号，再点击【发红包】即可开始给好友或群发红包（初次发红包需要实名认证，绑定银行卡，设置支付密码）");
                break;
            case 11:
                details.setText("关于卡顿");
                title.setText("关于卡顿");
                tv1.setText("打开软件【个人中心】点击【设置】点清除缓存按钮即可解决，清除缓存不影响聊天记录、图片等重要信息");
                break;
        }
    }
}
