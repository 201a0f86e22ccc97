/*
 * Builds a popup of report actions from the report_message layout and dims the host activity while
 * it is open. Each LinearLayout child of the inflated root becomes one clickable row. Every row is
 * measured at its natural width, gets the caller's click listener, and has its icons and text
 * tinted dark gray. All rows are then widened to the widest one so they line up. The activity
 * window alpha drops to 0.7 in the constructor, and only the dismiss listener sets it back to 1.
 */
package com.netease.nim.uikit.utils;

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

import com.netease.nim.uikit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 举报弹窗
 */
public class ReportPopupWindow extends PopupWindow {


    public ReportPopupWindow(final FragmentActivity context, View.OnClickListener clickListener, String collectType) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.report_message, null);
        ColorStateList color = ColorStateList.valueOf(Color.DKGRAY);
        List<Integer> widthList = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof LinearLayout) {
                //先测量，才能取到子项宽度
                v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int childWidth = v.getMeasuredWidth();
                widthList.add(childWidth);
                LinearLayout ll = (LinearLayout) v;
                // Every row gets the same listener, so the caller tells rows apart by the clicked
                // view.
                ll.setOnClickListener(clickListener);
                for (int j = 0; j < ll.getChildCount(); j++) {
                    View view = ll.getChildAt(j);
                    if (view instanceof ImageView) {
                        ImageViewCompat.setImageTintList(((ImageView) view), color);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setTextColor(color);
                    }
                }
            }
        }
        //所有子项统一为最大宽度
        int maxWidth = Collections.max(widthList);
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof LinearLayout) {
                // This cast requires the inflated root to be a LinearLayout, whose children carry
                // that params type.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();//取控件v当前的布局参数
                params.width = maxWidth;
                v.setLayoutParams(params);
            }
        }
        this.setContentView(group);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        //设置点击空白区域后关闭弹窗
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.Buttom_Popwindow);

        //设置透明背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //弹窗显示时窗口背景变暗
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.7f;
        context.getWindow().setAttributes(params);  //需要popupWindow消失的时候，需要调用，将透明度再设置回去 见setOnDismissListener
        //popupWindow消失 将popupWindow背景还原
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1f;
                context.getWindow().setAttributes(params);
            }
        });
    }
}
