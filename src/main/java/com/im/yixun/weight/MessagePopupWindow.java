/*
 * Builds a popup menu from the popu_message layout. Every LinearLayout row gets the same click
 * listener and a dark gray tint, and all rows are sized to the widest one. The host activity's
 * window is dimmed to 0.7 alpha, and the dismiss listener restores full opacity. Callers tell rows
 * apart through the View passed to their listener.
 */
package com.im.yixun.weight;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.im.yixun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagePopupWindow extends PopupWindow {

    public MessagePopupWindow(final FragmentActivity activity, View.OnClickListener listener) {
        super(activity);
        ViewGroup contentView = (ViewGroup) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popu_message, null);

        ColorStateList colors = ColorStateList.valueOf(Color.DKGRAY);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View child = contentView.getChildAt(i);

            if (child instanceof LinearLayout) {
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural width
                // before any layout pass.
                child.measure(0, 0);
                widths.add(child.getMeasuredWidth());

                LinearLayout ll = (LinearLayout) child;
                ll.setOnClickListener(listener);
                for (int j = 0; j < ll.getChildCount(); j++) {
                    View item = ll.getChildAt(j);
                    if (item instanceof ImageView) {
                        // Icons and text share one ColorStateList, so every state shows
                        // Color.DKGRAY.
                        ImageViewCompat.setImageTintList((ImageView) item, colors);
                    } else if (item instanceof TextView) {
                        ((TextView) item).setTextColor(colors);
                    }
                }

            }
        }
        // Needs at least one LinearLayout child, since Collections.max throws
        // NoSuchElementException on an empty list. Example: rows measuring 180, 240 and 200 px all
        // get width 240.
        int width = Collections.max(widths);
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View child = contentView.getChildAt(i);

            if (child instanceof LinearLayout) {
                // The cast depends on the parent of these rows being a LinearLayout, because a
                // child's layout params take the parent's type.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.width = width;
                child.setLayoutParams(params);
            }
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Buttom_Popwindow);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dimming happens in the constructor, not on show, so the activity stays dimmed from
        // construction until this popup is dismissed.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        // Calling setOnDismissListener again would replace this listener, and the alpha would then
        // no longer be restored.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

    }

}
