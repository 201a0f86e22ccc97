// Stand-in for the QR scanner library com.yzq.zxinglibrary (not served by Maven Central): its scanner screen
// com.yzq.zxinglibrary.android.CaptureActivity. There is no camera here: the text a code would hold is typed
// into the box (id android.R.id.edit), and "确定" returns it under Constant.CODED_CONTENT with RESULT_OK.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yzq.zxinglibrary.common.Constant;

public class CaptureActivity extends Activity {

    /**
     * The ZxingConfig that callers pass under Constant.INTENT_ZXING_CONFIG is never read here, so
     * beep, shake, bar-code and colour options have no effect, unlike the library's scanner, which
     * applies them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("扫一扫：输入二维码的内容");
        root.addView(hint);
        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        root.addView(text);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(Constant.CODED_CONTENT, text.getText().toString()));
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
