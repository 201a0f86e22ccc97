/*
 * Plays a local video full screen, with the file path taken from the launching intent's "path"
 * extra. A MediaController attached to the VideoView supplies play, pause and seeking, and the
 * back arrow simply finishes the activity.
 */
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.UI;

/** Plays a saved video with the platform's media controls (extra path: the video file). */
public class MediaControllerTestActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_controller);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("path"));
        // VideoView keeps this start request and begins playback once the file is prepared.
        video.start();
    }
}
