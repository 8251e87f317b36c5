/*
 * Shows an hour wheel and a minute wheel inflated from a layout and reports the choice as text to
 * a MessageSink. The cancel button sends "取消"; the confirm button sends "hour:minute". Hours run
 * from startHour to endHour without padding, and minutes run from "00" to "59".
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;

import java.lang.reflect.Field;

/**
 * 时间选择器
 */
public class TimePickerView extends FrameLayout {
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private MessageSink listener;
    private String[] hourValues;
    private String[] minuteValues;

    /**
     * Private, so callers must use the constructor that takes the hour range and listener.
     */
    private TimePickerView(Context context) {
        super(context);
    }

    public TimePickerView(int startHour, int endHour, Context context, MessageSink listener) {
        super(context);
        this.listener = listener;
        inflate(context, R.layout.bs_window_time, this);
        findViewById(R.id.tv_time_window_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.listener != null)
                    TimePickerView.this.listener.send("取消");
            }
        });
        findViewById(R.id.tv_time_window_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TimePickerView.this.listener != null) {
                    // Picker values are indexes into the displayed arrays. With startHour 8, hour
                    // index 2 and minute index 5, the message is "10:05".
                    String hour = hourValues[hourPicker.getValue()];
                    String minute = minuteValues[minutePicker.getValue()];
                    TimePickerView.this.listener.send(hour + ":" + minute);
                }
            }
        });

        //时
        hourValues = new String[endHour + 1 - startHour];
        // The hour array holds endHour - startHour + 1 entries, so endHour must not be below
        // startHour; a range of 8 to 22 gives 15 hours.
        int len = hourValues.length;
        for (int i = 0; i < len; ++i) {
            hourValues[i] = "" + (startHour + i);
        }
        // Both pickers are set up by the same helper, so each reports an index rather than the
        // hour or minute itself.
        hourPicker = (NumberPicker) findViewById(R.id.np_time_window_hour);
        setupPicker(hourPicker, hourValues);

        //分
        minuteValues = new String[60];
        len = minuteValues.length;
        for (int i = 0; i < len; ++i) {
            if (i < 10)
                minuteValues[i] = "0" + i;
            else
                minuteValues[i] = "" + i;
        }
        minutePicker = (NumberPicker) findViewById(R.id.np_time_window_minute);
        setupPicker(minutePicker, minuteValues);
    }

    /**
     * The displayed values are set first and the range is 0 to length - 1, so every value is an
     * index into the array.
     */
    private void setupPicker(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        //取消输入
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //反射修改分割线颜色
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Finds the private divider field by name. If NumberPicker has no such field nothing
        // changes, and a failed set is ignored, so the default divider stays.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.gray_background)));
                } catch (Exception e) {
                }
            }
        }
    }
}
