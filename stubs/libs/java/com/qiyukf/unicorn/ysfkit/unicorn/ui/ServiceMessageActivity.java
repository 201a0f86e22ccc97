// Stand-in for the customer-service SDK com.qiyukf.unicorn (QiYu; not served by Maven Central): its chat
// screen. There is no service desk here: a plain screen with the title and a note that no agent is reachable.
package com.qiyukf.unicorn.ysfkit.unicorn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceMessageActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SOURCE = "source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        setTitle(title.getText());
        root.addView(title);
        TextView note = new TextView(this);
        note.setText("客服暂不在线");
        root.addView(note);
        setContentView(root);
    }
}
