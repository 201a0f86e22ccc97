/*
 * Lets the user pick friends from the NIM friend list and returns the picks to the caller as a
 * JSON string. onCreate wires the title, back and confirm buttons, then calls initView and
 * initData. initView must run first, because it builds the adapter over callingCardBeans that
 * initData later fills and attaches the tap handler to. Each tap flips a bean's select flag and
 * adds it to or removes it from selectDatas. Confirm serializes selectDatas under "select_friend"
 * with RESULT_OK. The "type" and "toAxCode" extras are only read and stored.
 */
package com.im.yixun.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.im.yixun.R;
import com.im.yixun.bean.CallingCardBean;
import com.im.yixun.session.adapter.FriendCallingCardAdapter;
import com.im.yixun.utils.StatusBarUtil;
import com.im.yixun.weight.SideBarLayout;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class SendCallingCardActivity extends UI {
    private EditText etSearch;
    private RecyclerView recyclerView;
    private FriendCallingCardAdapter friendCallingCardAdapter;
    private SideBarLayout sidebar;
    /**
     * Backing list shared with the adapter, holding one bean per friend account, each starting
     * unselected.
     */
    private List<CallingCardBean>callingCardBeans = new ArrayList<>();
    /**
     * Holds the same bean instances as callingCardBeans that are currently flagged selected.
     */
    private List<CallingCardBean> selectDatas = new ArrayList<>();
    private String toAxCode;
    private SessionTypeEnum sessionTypeEnum;
    /**
     * Launches with no extras, so onCreate reads type as -1 and picks P2P, and toAxCode stays
     * null.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SendCallingCardActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        setContentView(R.layout.activity_add_red_packet_black);

        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText("请选择好友");
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before closing so it does not stay over the previous screen.
                showKeyboard(false);
                finish();
            }
        });
        Intent intent = getIntent();
        int type = intent.getIntExtra("type",-1);
        toAxCode = intent.getStringExtra("toAxCode");
        // Only type 1 means Team, so any other value, including the -1 default when the extra is
        // absent, gives P2P.
        if (type == 1){
            sessionTypeEnum = SessionTypeEnum.Team;
        }else {
            sessionTypeEnum = SessionTypeEnum.P2P;
        }
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm with nothing selected shows a toast and leaves the screen open,
                // returning no result.
                if (selectDatas == null || selectDatas.size()==0){
                    ToastHelper.showToast(SendCallingCardActivity.this,"请先选择好友");
                }else {
                    Intent intent = new Intent();
                    // Gson writes each selected bean, with its account and select flag, into one
                    // JSON array string.
                    intent.putExtra("select_friend",new Gson().toJson(selectDatas));
                    setResult(RESULT_OK,intent);
                    showKeyboard(false);
                    finish();
                }

            }
        });
        initView();
        initData();
    }

    private void initData() {
        // Reads the friend list in one synchronous call, so with no friends the list simply shows
        // empty.
        List<Friend> friendList = NIMClient.getService(FriendService.class).getFriends();
        for (int i = 0;i < friendList.size();i++){
            CallingCardBean callingCardBean = new CallingCardBean(friendList.get(i).getAccount(),false);
            callingCardBeans.add(callingCardBean);
        }
        // The adapter was built over callingCardBeans in initView, so this needs initView to have
        // run first.
        friendCallingCardAdapter.setNewData(callingCardBeans);
        friendCallingCardAdapter.notifyDataSetChanged();
        friendCallingCardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Works on the adapter's current list, which position indexes into.
                List<CallingCardBean> data = friendCallingCardAdapter.getData();
                if (data.get(position).isSelect() == true){
                    data.get(position).setSelect(false);
                    // An empty selection leaves nothing to remove.
                    if (selectDatas == null || selectDatas.size()==0){

                    }else {
                        for (int i = 0;i < selectDatas.size();i++){
                            // Matches by account string, so the entry for the tapped friend is
                            // found even without comparing object identity.
                            if (selectDatas.get(i).getAccount().equals(data.get(position).getAccount())){
                                selectDatas.remove(i);
                            }
                        }
                    }

                }else {
                    data.get(position).setSelect(true);
                    selectDatas.add(data.get(position));
                }
                // Resetting the data and notifying redraws the rows so the changed check state
                // shows.
                friendCallingCardAdapter.setNewData(data);
                friendCallingCardAdapter.notifyDataSetChanged();
            }
        });
    }




    private void initView() {
        etSearch = findViewById(R.id.edit_search);
        recyclerView = findViewById(R.id.recyclerView);
        sidebar = findViewById(R.id.sidebar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object that initData later fills.
        friendCallingCardAdapter = new FriendCallingCardAdapter(callingCardBeans,this);
        recyclerView.setAdapter(friendCallingCardAdapter);
    }
}
