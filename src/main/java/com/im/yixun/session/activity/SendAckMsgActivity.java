/*
 * Collects the text of a read-receipt message for a group and hands it back to the caller.
 * startActivity opens this screen for a result, with the group id in the intent. Tapping send
 * returns RESULT_OK with the text, while leaving any other way returns no text.
 */
package com.im.yixun.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.im.yixun.R;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;

/**
 * Types the text of a read-receipt message for a group; returns it as the extra "extra_content".
 */
public class SendAckMsgActivity extends UI {

    private static final String EXTRA_TEAM_ID = "team_id";
    public static final String EXTRA_CONTENT = "extra_content";

    public static void startActivity(Activity activity, String teamId, int requestCode) {
        Intent intent = new Intent(activity, SendAckMsgActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_ack_msg_activity);
        final EditText content = findViewById(R.id.ack_msg_content);
        findViewById(R.id.ack_msg_send).setOnClickListener(v -> {
            String text = content.getText().toString();
            // Whitespace-only input is refused, but the text sent back is the untrimmed original,
            // spaces included.
            if (TextUtils.isEmpty(text.trim())) {
                ToastHelper.showToast(this, getString(R.string.ack_msg_empty));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CONTENT, text));
            showKeyboard(false);
            finish();
        });
    }
}
