/*
 * Shows a two-step chain of dialogs. The first holds three NumberPicker wheels over an android.icu
 * calendar of the chosen mode; the second holds a TimePicker. The Builder holds all options.
 * show() creates the calendar and the wheels, its OK button turns the wheel values into a Date,
 * and showTime reads Gregorian fields from that Date through java.util.Calendar before calling the
 * listener. The one icu calendar is shared by the wheel listener, daysInMonth and the OK handler,
 * and each clears and sets it before use, so its state between uses carries no meaning.
 */
package com.beldetec.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.icu.text.DateFormatSymbols;
import android.icu.util.GregorianCalendar;
import android.icu.util.IslamicCalendar;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picker for scheduled orders, in the Gregorian or the Hijri (Umm al-Qura)
 * calendar. Builder.show() opens a dialog with day, month and year wheels, then a time dialog.
 * <p>
 * Whatever the mode, the listener gets the picked moment in the Gregorian calendar, in the fields
 * of java.util.Calendar: monthOfYear counts from 0 (January), hour is 0-11 (Calendar.HOUR) and
 * AM_PM is "AM" or "PM"; second is always 0. Uses android.icu, so it needs API 24.
 */
public class MyCalendarView {

    public enum Mode {
        Gregorian, Hijri
    }

    public enum Language {
        English, Arabic
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second, String AM_PM);
    }

    public static class Builder {
        private Activity activity;
        private Mode mode = Mode.Gregorian;
        private Language language = Language.English;
        private int minGregorianYear = 1900, maxGregorianYear = 2100;
        /**
         * Hijri years are counted in the Hijri era. These defaults are on a different scale from
         * the Gregorian ones and apply only in Hijri mode.
         */
        private int minHijriYear = 1318, maxHijriYear = 1523;
        private boolean enableScrolling = true;
        /**
         * The listener may stay null; the time dialog then closes without calling anyone.
         */
        private OnDateSetListener onDateSetListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Arabic gives Arabic month names, titles and buttons; English gives English ones.
         */
        public Builder setUILanguage(Language language) {
            this.language = language;
            return this;
        }

        /**
         * The years are stored as given. With a range of 2000 to 2010, and this year later than
         * 2010, show() runs the wheel from 2000 to this year plus one.
         */
        public Builder setMinMaxGregorianYear(int minYear, int maxYear) {
            minGregorianYear = minYear;
            maxGregorianYear = maxYear;
            return this;
        }

        public Builder setMinMaxHijriYear(int minYear, int maxYear) {
            minHijriYear = minYear;
            maxHijriYear = maxYear;
            return this;
        }

        /**
         * Whether the wheels wrap around, e.g. from December back to January.
         */
        public Builder setEnableScrolling(boolean enableScrolling) {
            this.enableScrolling = enableScrolling;
            return this;
        }

        public Builder setOnDateSetListener(OnDateSetListener onDateSetListener) {
            this.onDateSetListener = onDateSetListener;
            return this;
        }

        /**
         * The wheels start at today. The year wheel runs over the given range, stretched to take in
         * this year and the next, so a range set years ago still reaches today and the coming weeks.
         * Cancel in either dialog ends the pick without a callback.
         */
        public void show() {
            final android.icu.util.Calendar calendar;
            // Umm al-Qura is set explicitly. ICU's default Islamic calculation differs, so without
            // this line month lengths and today's date could shift.
            if (mode == Mode.Hijri) {
                IslamicCalendar islamicCalendar = new IslamicCalendar();
                islamicCalendar.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
                calendar = islamicCalendar;
            } else {
                calendar = new GregorianCalendar();
            }
            // The locale affects only the month names on the wheel; titles and buttons come from
            // text().
            Locale locale = language == Language.Arabic ? new Locale("ar") : Locale.ENGLISH;
            // thisYear is in the calendar's own era, so a Hijri year is compared with the Hijri
            // range and a Gregorian year with the Gregorian one.
            int thisYear = calendar.get(android.icu.util.Calendar.YEAR);
            int minYear = Math.min(thisYear, mode == Mode.Hijri ? minHijriYear : minGregorianYear);
            int maxYear = Math.max(thisYear + 1, mode == Mode.Hijri ? maxHijriYear : maxGregorianYear);

            final NumberPicker dayPicker = new NumberPicker(activity);
            final NumberPicker monthPicker = new NumberPicker(activity);
            final NumberPicker yearPicker = new NumberPicker(activity);
            // The range is set before setValue so that thisYear lies inside it. A NumberPicker's
            // range starts as 0 to 0.
            yearPicker.setMinValue(minYear);
            yearPicker.setMaxValue(maxYear);
            // today, and the month read below, must be taken before daysInMonth runs, because
            // daysInMonth clears the shared calendar.
            int today = calendar.get(android.icu.util.Calendar.DAY_OF_MONTH);
            yearPicker.setValue(thisYear);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // copyOf makes the names array exactly twelve long, to match the twelve values of the
            // 1-12 range.
            monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(calendar, locale).getMonths(), 12));
            // ICU's MONTH counts from 0 and the wheel from 1. The +1 here and the -1 in
            // daysInMonth and in the OK handler convert between them.
            monthPicker.setValue(calendar.get(android.icu.util.Calendar.MONTH) + 1);
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(daysInMonth(calendar, yearPicker.getValue(), monthPicker.getValue()));
            dayPicker.setValue(Math.min(today, dayPicker.getMaxValue()));

            // The day range follows both month and year changes, since February's length and a
            // Hijri month's length depend on the year. Lowering the maximum pulls the day down:
            // day 31, on a switch to a 30-day month, becomes 30.
            NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    dayPicker.setMaxValue(daysInMonth(calendar, yearPicker.getValue(), monthPicker.getValue()));
                }
            };
            monthPicker.setOnValueChangedListener(monthLength);
            yearPicker.setOnValueChangedListener(monthLength);

            LinearLayout wheels = new LinearLayout(activity);
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            // Width 0 with weight 1 gives the three wheels equal shares of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (NumberPicker picker : new NumberPicker[]{dayPicker, monthPicker, yearPicker}) {
                picker.setWrapSelectorWheel(enableScrolling);
                // FOCUS_BLOCK_DESCENDANTS keeps each wheel's inner text field from taking focus,
                // so no keyboard opens and values change only by scrolling.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                wheels.addView(picker, params);
            }

            new AlertDialog.Builder(activity)
                    .setTitle(text("Select date", "اختر التاريخ"))
                    .setView(wheels)
                    .setPositiveButton(text("OK", "موافق"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // clear() drops the time of day and whatever daysInMonth left behind,
                            // so the Date falls at the start of the picked day.
                            calendar.clear();
                            // In Hijri mode these are Hijri fields. getTime() turns them into an
                            // instant, which lets showTime read Gregorian fields from it.
                            calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                            showTime(calendar.getTime());
                        }
                    })
                    .setNegativeButton(text("Cancel", "إلغاء"), null)
                    .show();
        }

        /**
         * Second step: the time of day for the picked date, then the callback.
         */
        private void showTime(final Date date) {
            final TimePicker timePicker = new TimePicker(activity);
            timePicker.setIs24HourView(false);
            new AlertDialog.Builder(activity)
                    .setTitle(text("Select time", "اختر الوقت"))
                    .setView(timePicker)
                    .setPositiveButton(text("OK", "موافق"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar picked = Calendar.getInstance();
                            picked.setTime(date);
                            // getCurrentHour is 0-23 even in the 12-hour view. 13:05 becomes hour
                            // 1, minute 5, "PM", and midnight becomes hour 0, "AM".
                            int hourOfDay = timePicker.getCurrentHour();
                            if (onDateSetListener != null)
                                onDateSetListener.onDateSet(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH),
                                        hourOfDay % 12, timePicker.getCurrentMinute(), 0, hourOfDay < 12 ? "AM" : "PM");
                        }
                    })
                    .setNegativeButton(text("Cancel", "إلغاء"), null)
                    .show();
        }

        /**
         * Moves the calendar to day 1 of the given month so getActualMaximum reports that month's
         * length, for example 29 or 30 for a Hijri month. It overwrites the shared calendar, so
         * callers must read any current values first.
         */
        private static int daysInMonth(android.icu.util.Calendar calendar, int year, int month) {
            calendar.clear();
            calendar.set(year, month - 1, 1);
            return calendar.getActualMaximum(android.icu.util.Calendar.DAY_OF_MONTH);
        }

        /**
         * Only two languages exist, so anything other than Arabic shows English.
         */
        private String text(String english, String arabic) {
            return language == Language.Arabic ? arabic : english;
        }
    }
}
