/*
 * Displays one saved image full screen: the "path" extra names a local file that Glide decodes
 * into the ImageView, and the back arrow finishes the activity.
 */
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.UI;

import java.io.File;

/** Shows a saved picture (extra path: the image file). */
public class WatchImageActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_image);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView image = findViewById(R.id.image);
        // The path extra is required, since new File rejects null with a NullPointerException.
        Glide.with(this).load(new File(getIntent().getStringExtra("path"))).into(image);
    }
}
