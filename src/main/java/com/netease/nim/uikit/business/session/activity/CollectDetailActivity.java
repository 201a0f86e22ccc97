package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.adapter.CollectAdapter;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.http.bean.CollectBean;

import java.util.List;

/** The favourites of one category (extras data: the list as JSON, title: the category's name). */
public class CollectDetailActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        List<CollectBean.ResultsDTO> collects = new Gson().fromJson(getIntent().getStringExtra("data"),
                new TypeToken<List<CollectBean.ResultsDTO>>() {
                }.getType());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CollectAdapter(collects, this));
    }
}
