/*
 * Shows a message and two buttons in a dialog styled by TrillDialog. The text and the confirm
 * callback are fixed at construction and bound to the views when the dialog first shows.
 */
package com.netease.nim.uikit.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.nim.uikit.R;

/**
 * A question with cancel and confirm: confirm hands over to the caller (which dismisses the dialog
 * itself), cancel only closes it.
 */
public class DefaultDialog extends Dialog {

    private final String content;
    private final ConfirmClick confirmClick;

    /**
     * confirmClick must not be null: every confirm tap calls it without a check.
     */
    public DefaultDialog(@NonNull Context context, String content, ConfirmClick confirmClick) {
        super(context, R.style.TrillDialog);
        this.content = content;
        this.confirmClick = confirmClick;
    }

    public interface ConfirmClick {
        void confirmClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on the first show, so the views exist only from then on.
        setContentView(R.layout.default_dialog);
        ((TextView) findViewById(R.id.content)).setText(content);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClick.confirmClick();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
