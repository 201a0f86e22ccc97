/*
 * Builds the account security screen from repeated row layouts. Each row gets its title text and
 * has its divider hidden. The first four rows also expose a checkbox switch, and the remaining
 * rows are plain entries. Only the blacklist row and the account-deregistration row react to
 * clicks, each opening another screen.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.contact.activity.BlackListActivity;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;

public class SafeActivity extends UI {

    /**
     * Each row shares the same child ids (item_title, sb_top_chat, divider), so every lookup is
     * done on the row itself. A lookup on the activity would return the first row's children.
     */
    private LinearLayout allowAddMe,needRenZheng,allowPhoneSearch,allowAccountSearch,changePsw,changePhone,blackListView,zhuXiao;
    /**
     * Switches taken from the first four rows. They are only looked up here, with no listener or
     * checked state set.
     */
    private CheckBox addMeSwitch,needRenZhengSwitch,allowPhoneSearchSwitch,allowAccountSearchSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        //允许他人加我为好友
        allowAddMe = findViewById(R.id.allow_add_me);
        ((TextView)allowAddMe.findViewById(R.id.item_title)).setText("允许他人加我为好友");
        // Scoped to this row so the field holds this row's own switch.
        addMeSwitch = allowAddMe.findViewById(R.id.sb_top_chat);
        allowAddMe.findViewById(R.id.divider).setVisibility(View.GONE);
        //需要好友认证
        needRenZheng = findViewById(R.id.need_renzheng);
        ((TextView)needRenZheng.findViewById(R.id.item_title)).setText("需要好友认证");
        needRenZhengSwitch = needRenZheng.findViewById(R.id.sb_top_chat);
        needRenZheng.findViewById(R.id.divider).setVisibility(View.GONE);
        //允许通过手机号搜索我
        allowPhoneSearch = findViewById(R.id.allow_phone_search);
        ((TextView)allowPhoneSearch.findViewById(R.id.item_title)).setText("允许通过手机号搜索我");
        allowPhoneSearchSwitch = allowPhoneSearch.findViewById(R.id.sb_top_chat);
        allowPhoneSearch.findViewById(R.id.divider).setVisibility(View.GONE);
        //允许通过亿迅号搜索我
        allowAccountSearch = findViewById(R.id.allow_account_search);
        ((TextView)allowAccountSearch.findViewById(R.id.item_title)).setText("允许通过亿迅号搜索我");
        allowAccountSearchSwitch = allowAccountSearch.findViewById(R.id.sb_top_chat);
        allowAccountSearch.findViewById(R.id.divider).setVisibility(View.GONE);
        //修改密码
        changePsw = findViewById(R.id.change_psw);
        ((TextView)changePsw.findViewById(R.id.item_title)).setText("修改密码");
        // The password and phone rows set only a title and hide the divider; no click handler is
        // attached to them here.
        changePsw.findViewById(R.id.divider).setVisibility(View.GONE);
        //修改手机号
        changePhone = findViewById(R.id.change_phone);
        ((TextView)changePhone.findViewById(R.id.item_title)).setText("修改手机号");
        changePhone.findViewById(R.id.divider).setVisibility(View.GONE);
        //黑名单
        blackListView = findViewById(R.id.black_list_view_a);
        ((TextView)blackListView.findViewById(R.id.item_title)).setText("黑名单");
        blackListView.findViewById(R.id.divider).setVisibility(View.GONE);
        blackListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the blacklist screen, with this activity as the launching context.
                BlackListActivity.start(SafeActivity.this);
            }
        });
        //注销帐号
        zhuXiao = findViewById(R.id.zhuxiao);
        ((TextView)zhuXiao.findViewById(R.id.item_title)).setText("注销帐号");
        zhuXiao.findViewById(R.id.divider).setVisibility(View.GONE);
        zhuXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account deregistration flow with an explicit intent.
                startActivity(new Intent(SafeActivity.this,LogoutActivity.class));
            }
        });
    }
}
