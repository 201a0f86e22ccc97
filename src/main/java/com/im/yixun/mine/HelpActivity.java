/*
 * Shows a menu of help topics, where each of the eleven clickable rows opens HelpDetailActivity
 * with an integer "detailsType" extra that picks the topic. onCreate inflates the layout, tints
 * the status bar, makes the back arrow close this screen and then calls initView. initView
 * registers this activity as the one click listener for every row. onClick then turns the clicked
 * row's id into its topic number.
 */
package com.im.yixun.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.yixun.R;
import com.im.yixun.utils.StatusBarUtil;
import com.netease.nim.uikit.common.activity.UI;

/**
 * 功能：帮助中心
 **/

public class HelpActivity extends UI implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.status_bar));

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This runs after setContentView because findViewById can only find views once the layout
        // is inflated. Before that it returns null and the setOnClickListener calls would throw.
        initView();
    }

    private void initView(){
        TextView tv1 = findViewById(R.id.tv1);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv3 = findViewById(R.id.tv3);
        TextView tv4 = findViewById(R.id.tv4);
        TextView tv5 = findViewById(R.id.tv5);
        TextView tv6 = findViewById(R.id.tv6);
        TextView tv7 = findViewById(R.id.tv7);
        TextView tv8 = findViewById(R.id.tv8);
        TextView tv9 = findViewById(R.id.tv9);
        TextView tv10 = findViewById(R.id.tv10);
        TextView tv12 = findViewById(R.id.tv12);

        // Each of these rows must exist in activity_help, or the matching setOnClickListener call
        // below throws a NullPointerException.
        RelativeLayout rl1 = findViewById(R.id.rl1);
        RelativeLayout rl2 = findViewById(R.id.rl2);
        RelativeLayout rl3 = findViewById(R.id.rl3);
        RelativeLayout rl4 = findViewById(R.id.rl4);
        RelativeLayout rl5 = findViewById(R.id.rl5);
        RelativeLayout rl6 = findViewById(R.id.rl6);
        RelativeLayout rl7 = findViewById(R.id.rl7);
        RelativeLayout rl8 = findViewById(R.id.rl8);
        RelativeLayout rl9 = findViewById(R.id.rl9);
        RelativeLayout rl10 = findViewById(R.id.rl10);
        RelativeLayout rl12 = findViewById(R.id.rl12);

        // All rows share this activity as their listener, so onClick can only tell them apart by
        // view id.
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rl4.setOnClickListener(this);
        rl5.setOnClickListener(this);
        rl6.setOnClickListener(this);
        rl7.setOnClickListener(this);
        rl8.setOnClickListener(this);
        rl9.setOnClickListener(this);
        rl10.setOnClickListener(this);
        rl12.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The intent is built once before the switch, so each case only has to add its topic
        // number.
        Intent intent = new Intent(HelpActivity.this,HelpDetailActivity.class);
        switch (view.getId()){
            case  R.id.rl1:
                intent.putExtra("detailsType",1);
                break;
            case  R.id.rl2:
                intent.putExtra("detailsType",2);
                break;
            case  R.id.rl3:
                intent.putExtra("detailsType",3);
                break;
            case  R.id.rl4:
                intent.putExtra("detailsType",4);
                break;
            case  R.id.rl5:
                intent.putExtra("detailsType",5);
                break;
            case  R.id.rl6:
                intent.putExtra("detailsType",6);
                break;
            case  R.id.rl7:
                intent.putExtra("detailsType",7);
                break;
            case  R.id.rl8:
                intent.putExtra("detailsType",8);
                break;
            case  R.id.rl9:
                intent.putExtra("detailsType",9);
                break;
            case  R.id.rl10:
                intent.putExtra("detailsType",10);
                break;
            // rl12 sends 11, not 12, because the topics in HelpDetailActivity run from 1 to 11.
            // For example, tapping rl12 shows that screen's case 11.
            case  R.id.rl12:
                intent.putExtra("detailsType",11);
                break;
        }
        // A view id that matches no case still starts the detail screen, but without the extra.
        // That screen reads the missing extra as 0 and sets no text.
        startActivity(intent);
    }
}
