/*
 * Shows a saved voice clip's length and plays the file each time the play button is tapped,
 * holding one MediaPlayer at a time. Every tap releases the previous player and prepares a fresh
 * one, so playback restarts from the beginning. onDestroy releases whatever player is left.
 */
package com.netease.nim.uikit.business.session.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.adapter.CollectAdapter;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;

import java.io.IOException;

/** Plays a saved voice message (extras path: the audio file, duration: its length in ms). */
public class PlayAudioActivity extends UI {

    /**
     * Null whenever no player is held; after a clip ends, the finished player stays here until the
     * next tap or onDestroy releases it.
     */
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio);
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("path");
        long duration = getIntent().getLongExtra("duration", 0);
        ((TextView) findViewById(R.id.duration)).setText(CollectAdapter.timeParse(duration));
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing first means repeated taps never leave two players sounding at once.
                stop();
                player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                    player.start();
                } catch (IOException | RuntimeException e) {
                    // Releases the half-built player when setDataSource or prepare failed, for
                    // example on a missing file, before the toast tells the user it cannot play.
                    stop();
                    ToastHelper.showToast(PlayAudioActivity.this, "无法播放");
                }
            }
        });
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
