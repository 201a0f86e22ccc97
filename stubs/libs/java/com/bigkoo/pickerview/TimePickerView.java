// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.TimePickerView, not served by Maven Central):
// only the members the app calls. A bottom Dialog holding the caller's layout, with one
// android.widget.NumberPicker wheel per chosen slot inside its LinearLayout of id "timepicker".
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {

    /** Called by returnData() with the date of the wheels. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder b;
    private final Dialog dialog;
    private final View root;
    /** year, month (1-12), day, hour, minute, second. */
    private final int[] value = new int[6];
    private final int[] start = new int[6];
    private final int[] end = new int[6];
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        b = builder;
        Context context = builder.context;

        Calendar s = builder.startDate;
        if (s == null) {
            s = Calendar.getInstance();
            s.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        Calendar e = builder.endDate;
        if (e == null) {
            e = Calendar.getInstance();
            e.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        read(s, start);
        read(e, end);
        read(builder.date != null ? builder.date : Calendar.getInstance(), value);

        LinearLayout container = null;
        View content = null;
        if (builder.layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(builder.layoutRes, null);
            if (builder.customListener != null) {
                builder.customListener.customLayout(content);
            }
            int id = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
            View v = id == 0 ? null : content.findViewById(id);
            if (v instanceof LinearLayout) {
                container = (LinearLayout) v;
            }
        }
        if (container == null) {
            // No layout given (or it lacks "timepicker"): the wheels alone.
            LinearLayout bare = new LinearLayout(context);
            if (content != null) {
                LinearLayout column = new LinearLayout(context);
                column.setOrientation(LinearLayout.VERTICAL);
                column.addView(content);
                column.addView(bare);
                content = column;
            } else {
                content = bare;
            }
            container = bare;
        }
        root = content;
        container.removeAllViews();
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 6; i++) {
            if (builder.type[i]) {
                wheels[i] = wheel(context, i);
                container.addView(wheels[i], new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        refresh();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.BOTTOM);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Hands the date of the wheels to the listener (slots without a wheel keep the initial date's value). */
    public void returnData() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                value[i] = wheels[i].getValue();
            }
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value[0], value[1] - 1, value[2], value[3], value[4], value[5]);
        if (b.listener != null) {
            b.listener.onTimeSelect(c.getTime(), root);
        }
    }

    private NumberPicker wheel(Context context, final int slot) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setWrapSelectorWheel(false);
        final String label = b.labels[slot] == null ? "" : b.labels[slot];
        p.setFormatter(v -> (slot == 0 ? String.valueOf(v) : String.format(Locale.US, "%02d", v)) + label);
        // The size takes effect only from API 29, where NumberPicker gains setTextSize; the
        // library's own wheel applies it at every API level.
        if (b.contentSize > 0 && Build.VERSION.SDK_INT >= 29) {
            p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSize,
                    context.getResources().getDisplayMetrics()));
        }
        p.setOnValueChangedListener((picker, oldVal, newVal) -> {
            value[slot] = newVal;
            refresh();
        });
        return p;
    }

    /** Sets each slot's range from the range dates and the slots before it, and keeps values inside. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int min = atStart ? start[i] : naturalMin(i);
            int max = atEnd ? end[i] : naturalMax(i);
            if (i == 2) {
                max = Math.min(max, daysInMonth(value[0], value[1]));
            }
            if (max < min) {
                max = min;
            }
            value[i] = Math.max(min, Math.min(max, value[i]));
            NumberPicker p = wheels[i];
            if (p != null) {
                // In this order no step leaves min above max.
                p.setMinValue(Math.min(p.getMinValue(), min));
                p.setMaxValue(max);
                p.setMinValue(min);
                p.setValue(value[i]);
            }
            atStart = atStart && value[i] == start[i];
            atEnd = atEnd && value[i] == end[i];
        }
    }

    private static int naturalMin(int slot) {
        return slot == 1 || slot == 2 ? 1 : 0;
    }

    private static int naturalMax(int slot) {
        switch (slot) {
            case 0: return 9999;
            case 1: return 12;
            case 2: return 31;
            case 3: return 23;
            default: return 59;
        }
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static void read(Calendar c, int[] out) {
        for (int i = 0; i < 6; i++) {
            out[i] = c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private boolean centerLabel;
        private float lineSpacingMultiplier;
        private int dividerColor;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The picker's layout; it must hold a LinearLayout of id "timepicker" for the wheels. */
        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        /** Which wheels to show: year, month, day, hour, minute, second. */
        public Builder setType(boolean[] type) {
            boolean[] t = new boolean[6];
            for (int i = 0; i < 6 && type != null && i < type.length; i++) {
                t[i] = type[i];
            }
            this.type = t;
            return this;
        }

        /** Text shown after each wheel's numbers. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Accepted; the platform wheel always shows the label with each value. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /** Accepted; the platform wheel has a fixed line spacing. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        /** Accepted; the platform wheel has no divider-colour setter. */
        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        /** Text size of the wheels, in sp (applied from API 29). */
        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        /** The initial date (default: now), kept inside the range. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The selectable range (default: 1900-01-01 to 2100-12-31). */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
