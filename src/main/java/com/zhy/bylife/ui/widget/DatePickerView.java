/*
 * Three wheel pickers for year, month and day that report the chosen date as a string through a
 * MessageSink. Years run from a hundred years back up to the current year. Changing the month
 * swaps in a day list of 28, 29, 30 or 31 entries, and changing the year resets the month to
 * January. Confirm sends the date as year-month-day without zero padding; cancel sends "取消". The
 * initial year comes from the current user's birthday when it parses, otherwise the current year
 * is selected.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatePickerView extends FrameLayout {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private MessageSink listener;
    /**
     * 101 labels, oldest first, so index 100 is the current year. Each label ends with a
     * one-character suffix that is stripped before parsing.
     */
    private String[] yearValues;

    /**
     * Private, so other classes must use the constructor that takes a listener.
     */
    private DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, MessageSink listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.bs_window_date, this);
        findViewById(R.id.tv_date_window_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatePickerView.this.listener != null) {
                    DatePickerView.this.listener.send("取消");
                }
            }
        });
        findViewById(R.id.tv_date_window_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatePickerView.this.listener != null) {
                    // Picker values are indices. The year label loses its last character, and
                    // month and day are each index plus 1. For example, month index 2 and day
                    // index 6 are sent as Y-3-7.
                    String year = yearValues[yearPicker.getValue()];
                    year = year.substring(0, year.length() - 1);
                    int iYear = Integer.parseInt(year);
                    int iMonth = monthPicker.getValue() + 1;
                    int iDay = dayPicker.getValue() + 1;
                    DatePickerView.this.listener.send(iYear + "-" + iMonth + "-" + iDay);
                }
            }
        });

        yearPicker = (NumberPicker) findViewById(R.id.np_date_window_year);
        yearPicker.computeScroll();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Starts 100 years back and counts up through 101 labels, ending at the current year.
        currentYear -= 100;
        yearValues = new String[101];
        for (int i = 0; i <= 100; i++) {
            yearValues[i] = currentYear + "年";
            currentYear++;
        }
        setupPicker(yearPicker, yearValues);
        monthPicker = (NumberPicker) findViewById(R.id.np_date_window_month);
        String[] monthValues = new String[12];
        for (int i = 1; i <= 12; i++) {
            monthValues[i - 1] = i + "";
        }
        setupPicker(monthPicker, monthValues);
        dayPicker = (NumberPicker) findViewById(R.id.np_date_window_day);
        // Four fixed label arrays, built once and swapped into the day picker as the month
        // changes.
        final String[] days31 = new String[31];
        final String[] days30 = new String[30];
        final String[] days28 = new String[28];
        final String[] days29 = new String[29];
        for (int i = 1; i <= 31; i++) {
            days31[i - 1] = i + "";
        }
        for (int i = 1; i <= 30; i++) {
            days30[i - 1] = i + "";
        }
        for (int i = 1; i <= 28; i++) {
            days28[i - 1] = i + "";
        }
        for (int i = 1; i <= 29; i++) {
            days29[i - 1] = i + "";
        }
        setupPicker(dayPicker, days31);
        // Any year change while the month is not January moves back to January and restores the
        // 31-day list, so a February list built for another year is not kept. In January the
        // 31-day list is already in place.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                if (monthPicker.getValue() != 0) {
                    monthPicker.setValue(0);
                    // The longer labels are set before raising the max, so the max never exceeds
                    // the available labels.
                    dayPicker.setDisplayedValues(days31);
                    dayPicker.setMaxValue(days31.length - 1);
                }
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // 新选中的月份（从 1 开始）
                i = i1 + 1;
                if (i == 2) {
                    String year = yearValues[yearPicker.getValue()];
                    year = year.substring(0, year.length() - 1);
                    int iYear = AppUtils.parseIntSafe(year);
                    // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. A
                    // year divisible by 100 but not by 400 therefore gets 28 days.
                    if ((iYear % 4 == 0 && iYear % 100 != 0) || (iYear % 400 == 0)) {
                        // When the list shrinks, the max is lowered before the shorter labels are
                        // set.
                        dayPicker.setMaxValue(days29.length - 1);
                        dayPicker.setDisplayedValues(days29);
                    } else {
                        dayPicker.setMaxValue(days28.length - 1);
                        dayPicker.setDisplayedValues(days28);
                    }
                } else if (i == 4 || i == 6 || i == 9 || i == 11) {
                    dayPicker.setMaxValue(days30.length - 1);
                    dayPicker.setDisplayedValues(days30);
                } else {
                    dayPicker.setDisplayedValues(days31);
                    dayPicker.setMaxValue(days31.length - 1);
                }
            }
        });

        // Defaults to index 100, the current year.
        int yearIndex = 100;
        String defaultBirth = AppUtils.getCurrentUserInfo().user_info.birthday;
        if (!TextUtils.isEmpty(defaultBirth)) {
            try {
                long lBirth = AppUtils.parseDate(defaultBirth);
                Calendar today = Calendar.getInstance();
                Date date = new Date(lBirth);
                int yearToday = today.get(Calendar.YEAR);
                today.setTime(date);
                int yearBirth = today.get(Calendar.YEAR);
                // The index counts back from 100 by the difference in years; a birth year 30 years
                // ago gives 70. Results below 0, or 100 and above, fall back to 100, and a parse
                // error also leaves 100.
                yearIndex = 100 - (yearToday - yearBirth);
                if (yearIndex < 0 || yearIndex >= 100) {
                    yearIndex = 100;
                }
            } catch (Exception ignored) {
            }
        }
        yearPicker.setValue(yearIndex);
    }

    private void setupPicker(NumberPicker picket, String[] dates) {
        picket.setDisplayedValues(dates);
        picket.setMinValue(0);
        picket.setMaxValue(dates.length - 1);
        // Stops the inner text field from taking focus, so values can only be chosen by scrolling,
        // not typed.
        picket.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Reflection looks for the picker's private divider field and replaces it with a gray
        // drawable. If the field is absent or setting it fails, the default divider stays.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable =
                            new ColorDrawable(getResources().getColor(R.color.gray_background));
                    pf.set(picket, colorDrawable);
                } catch (Exception ignored) {
                    // do nothing
                }
            }
        }
    }
}
