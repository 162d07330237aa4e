/*
 * Builds a month-and-year picker entirely in code. The Builder gathers texts, colours, sizes and
 * the year range, and build() hands itself to the private constructor, which creates two
 * NumberPickers, two text buttons and the popup's layout. The confirm listener reads the wheels at
 * click time and reports them to the Builder's listener before dismissing. Nothing appears until
 * showPopWin is called.
 */
package com.beldetec.DateWheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Bottom popup with a month wheel (01-12) and a year wheel between a cancel and a confirm button,
 * used to pick a card's expiry. Confirm calls onDatePickCompleted(year, month, day, dateDesc) with
 * month counted from 1, day always 1 (only month and year are picked) and dateDesc as "MM/yyyy",
 * e.g. "03/2030". Cancel or a touch outside closes it without a callback.
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    /**
     * Every setter returns the Builder for chaining; options left unset keep the defaults below,
     * e.g. years 1900 to 2100.
     */
    public static class Builder {
        private Context context;
        private OnDatePickedListener listener;
        private String textConfirm = "Confirm";
        private String textCancel = "Cancel";
        private int btnTextSize = 16;
        private int viewTextSize = 18;
        private int colorCancel = Color.GRAY;
        private int colorConfirm = Color.BLACK;
        private int minYear = 1900;
        private int maxYear = 2100;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            // listener must not be null, because confirm calls it without a check.
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        /**
         * Button text size in sp.
         */
        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        /**
         * Wheel text size in sp; applied from API 29, where NumberPicker takes a text size.
         */
        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * The date the wheels start at, as milliseconds since the epoch in a String; without it
         * they start at today.
         */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }

    private DatePickerPopWin(final Builder builder) {
        super(builder.context);
        Context context = builder.context;
        Calendar chosen = Calendar.getInstance();
        // Long.parseLong throws NumberFormatException for a dateChose that is not a whole number,
        // and the popup is then not built.
        if (builder.dateChose != null)
            chosen.setTimeInMillis(Long.parseLong(builder.dateChose));

        final NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        // Calendar.MONTH counts from 0, so March (2) selects wheel value 3.
        monthPicker.setValue(chosen.get(Calendar.MONTH) + 1);
        final NumberPicker yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(builder.minYear);
        yearPicker.setMaxValue(builder.maxYear);
        yearPicker.setValue(chosen.get(Calendar.YEAR));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        for (NumberPicker picker : new NumberPicker[]{monthPicker, yearPicker}) {
            // Blocks focus on the wheel's inner text field, so tapping a number does not open the
            // soft keyboard.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= 29)
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.viewTextSize, context.getResources().getDisplayMetrics()));
            // Width 0 with weight 1 gives each wheel an equal share of the row; the buttons below
            // are split the same way.
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        TextView cancel = button(context, builder.textCancel, builder.colorCancel, builder.btnTextSize);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = button(context, builder.textConfirm, builder.colorConfirm, builder.btnTextSize);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the listener gets whatever the wheels show when confirm
                // is tapped.
                int month = monthPicker.getValue();
                int year = yearPicker.getValue();
                // Example: month 7 gives a dateDesc of "07/" followed by the year, and day is
                // always passed as 1.
                builder.listener.onDatePickCompleted(year, month, 1, twoDigits(month) + "/" + year);
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Buttons are added first, so they sit above the wheels.
        content.addView(buttons);
        content.addView(wheels);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touches and the back key; with outside touches allowed and
        // a background drawable set, a touch outside the popup dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static String twoDigits(int value) {
        // Pads single digits with a leading zero: 3 gives "03", 12 stays "12".
        return (value < 10 ? "0" : "") + value;
    }

    private static TextView button(Context context, String text, int color, int textSize) {
        TextView button = new TextView(context);
        // 14dp converted to whole pixels, e.g. 42px at density 3.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return button;
    }

    /**
     * Shows the popup at the bottom of the activity's window.
     */
    public void showPopWin(Activity activity) {
        // The decor view supplies the window to attach to; Gravity.BOTTOM with zero offsets puts
        // the popup against the window's bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
