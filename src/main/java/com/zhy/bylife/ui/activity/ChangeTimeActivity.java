/*
 * Lets the user pick a set of weekdays plus a morning and an afternoon time, then returns the two
 * times to the calling activity. A single click listener handles the title-bar buttons, the fields
 * on the main layout and the controls inside three popups. Each popup is built the first time it
 * is opened and kept in a field, so later openings reuse the same view and keep the earlier
 * selection. The weekday popup marks a day as selected by making that day's marker view visible,
 * and getWeekText turns those markers into a label. The time popups report back through a
 * MessageSink callback that writes into amText or pmText.
 */
package com.zhy.bylife.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.ui.widget.BasePopupWindow;
import com.zhy.bylife.ui.widget.TimePickerView;

public class ChangeTimeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;

    //选择周
    private BasePopupWindow weekWindow;
    /**
     * Marker views inside the week popup, one per day. They stay null until showWeekWindow first
     * inflates the popup, and a day counts as selected only while its marker is VISIBLE.
     */
    private View sundayView, mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView;
    private TextView weekText;

    //选择上午时间
    private BasePopupWindow amWindow;
    private TextView amText;

    //选择下午时间
    private BasePopupWindow pmWindow;
    private TextView pmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_change_time);

        initViews();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view, on the main layout or in a popup, is routed here by its id.
        switch (v.getId()) {
            case R.id.iv_title_back_include_left:
                finish();
                break;
            case R.id.iv_title_back_include_right:
                //确定
                String beginTime = amText.getText().toString();
                String endTime = pmText.getText().toString();
                // The result is the two time texts joined by "-", whatever they currently show,
                // even if no time was ever picked. It goes back under the key "time" with result
                // code 200.
                Intent intent = new Intent();
                intent.putExtra("time", beginTime + "-" + endTime);
                setResult(200, intent);
                finish();
                break;
            case R.id.ll_change_time_week:
                showWeekWindow();
                break;
            case R.id.tv_week_window_cancel:
                //取消
                weekWindow.dismiss();
                break;
            case R.id.tv_week_window_sure:
                //确定
                String weank = getWeekText();
                // An empty label means no day marker is visible, so the popup stays open until at
                // least one day is chosen.
                if (TextUtils.isEmpty(weank)) {
                    AppUtils.showToast("请先选择星期");
                } else {
                    weekText.setText(weank);
                    weekWindow.dismiss();
                }
                break;
            // Day rows only flip their marker. Nothing is written to weekText until the sure
            // button runs getWeekText, and cancel leaves the markers as they are for the next
            // opening.
            case R.id.ll_week_window_sunday:
                toggleDayVisibility(sundayView);
                break;
            case R.id.ll_week_window_monday:
                toggleDayVisibility(mondayView);
                break;
            case R.id.ll_week_window_tuesday:
                toggleDayVisibility(tuesdayView);
                break;
            case R.id.ll_week_window_wednesday:
                toggleDayVisibility(wednesdayView);
                break;
            case R.id.ll_week_window_thursday:
                toggleDayVisibility(thursdayView);
                break;
            case R.id.ll_week_window_friday:
                toggleDayVisibility(fridayView);
                break;
            case R.id.ll_week_window_saturday:
                toggleDayVisibility(saturdayView);
                break;
            case R.id.tv_change_time_am:
                //选择上午时间
                showAmPicker();
                break;
            case R.id.tv_change_time_pm:
                //选择下午时间
                showPmPicker();
                break;
        }
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        // The root layout is the parent used to inflate the week popup and the anchor for showing
        // every popup.
        rootLayout = (LinearLayout) findViewById(R.id.activity_change_time);

        findViewById(R.id.iv_title_back_include_left).setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.tv_title_back_include_middle);
        titleText.setText("编辑时间");

        TextView sureText = (TextView) findViewById(R.id.iv_title_back_include_right);
        sureText.setText("确定");
        sureText.setOnClickListener(this);

        findViewById(R.id.ll_change_time_week).setOnClickListener(this);
        weekText = (TextView) findViewById(R.id.tv_change_time_week);

        amText = (TextView) findViewById(R.id.tv_change_time_am);
        amText.setOnClickListener(this);

        pmText = (TextView) findViewById(R.id.tv_change_time_pm);
        pmText.setOnClickListener(this);
    }

    /**
     * Flips between VISIBLE and GONE only. A view in any other state (for example INVISIBLE)
     * counts as not visible and becomes VISIBLE.
     */
    private void toggleDayVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the weekday label from the markers. Three fixed ranges are tested first, in this
     * order: all seven days, then Monday to Saturday, then Monday to Friday. Because the all-seven
     * case is checked first, the Monday-to-Saturday label is only reached when Sunday is not
     * visible.
     */
    private String getWeekText() {
        String week = "";
        if (mondayView.getVisibility() == View.VISIBLE
                && tuesdayView.getVisibility() == View.VISIBLE
                && wednesdayView.getVisibility() == View.VISIBLE
                && thursdayView.getVisibility() == View.VISIBLE
                && fridayView.getVisibility() == View.VISIBLE
                && saturdayView.getVisibility() == View.VISIBLE
                && sundayView.getVisibility() == View.VISIBLE) {
            week = "周一至周日";
        } else if (mondayView.getVisibility() == View.VISIBLE
                && tuesdayView.getVisibility() == View.VISIBLE
                && wednesdayView.getVisibility() == View.VISIBLE
                && thursdayView.getVisibility() == View.VISIBLE
                && fridayView.getVisibility() == View.VISIBLE
                && saturdayView.getVisibility() == View.VISIBLE) {
            week = "周一至周六";
        } else if (mondayView.getVisibility() == View.VISIBLE
                && tuesdayView.getVisibility() == View.VISIBLE
                && wednesdayView.getVisibility() == View.VISIBLE
                && thursdayView.getVisibility() == View.VISIBLE
                && fridayView.getVisibility() == View.VISIBLE) {
            week = "周一至周五";
        } else {
            // If no fixed range matches, the visible days are joined with "、" in Monday-to-Sunday
            // order. For example, Tuesday, Thursday and Sunday give "周二、周四、周日", and no visible day
            // gives an empty string.
            if (mondayView.getVisibility() == View.VISIBLE) {
                week = "周一";
            }
            if (tuesdayView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(week)) {
                    week = "周二";
                } else {
                    week += "、周二";
                }
            }
            if (wednesdayView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(week)) {
                    week = "周三";
                } else {
                    week += "、周三";
                }
            }
            if (thursdayView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(week)) {
                    week = "周四";
                } else {
                    week += "、周四";
                }
            }
            if (fridayView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(week)) {
                    week = "周五";
                } else {
                    week += "、周五";
                }
            }
            if (saturdayView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(week)) {
                    week = "周六";
                } else {
                    week += "、周六";
                }
            }
            if (sundayView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(week)) {
                    week = "周日";
                } else {
                    week += "、周日";
                }
            }
        }
        return week;
    }

    /**
     * 设置周
     */
    private void showWeekWindow() {
        // The popup is built only on the first call, so the listeners and the marker fields below
        // are set exactly once.
        if (weekWindow == null) {

            LayoutInflater factory = LayoutInflater.from(this);
            // Passing rootLayout with false lets the inflater use the parent's layout parameters
            // without attaching the view to it. The popup owns the view.
            View view = factory.inflate(R.layout.bs_window_week, rootLayout, false);

            weekWindow = new BasePopupWindow(view);
            weekWindow.setClippingEnabled(false);
            weekWindow.setOutsideTouchable(false);

            //各天
            view.findViewById(R.id.ll_week_window_sunday).setOnClickListener(this);
            view.findViewById(R.id.ll_week_window_monday).setOnClickListener(this);
            view.findViewById(R.id.ll_week_window_tuesday).setOnClickListener(this);
            view.findViewById(R.id.ll_week_window_wednesday).setOnClickListener(this);
            view.findViewById(R.id.ll_week_window_thursday).setOnClickListener(this);
            view.findViewById(R.id.ll_week_window_friday).setOnClickListener(this);
            view.findViewById(R.id.ll_week_window_saturday).setOnClickListener(this);

            //确定和取消
            view.findViewById(R.id.tv_week_window_sure).setOnClickListener(this);
            view.findViewById(R.id.tv_week_window_cancel).setOnClickListener(this);

            // The marker fields are assigned here. This is why toggleDayVisibility and getWeekText
            // can only run after the popup has been shown, which holds because only this popup's
            // controls call them.
            sundayView = view.findViewById(R.id.tv_week_window_sunday);
            mondayView = view.findViewById(R.id.tv_week_window_monday);
            tuesdayView = view.findViewById(R.id.tv_week_window_tuesday);
            wednesdayView = view.findViewById(R.id.tv_week_window_wednesday);
            thursdayView = view.findViewById(R.id.tv_week_window_thursday);
            fridayView = view.findViewById(R.id.tv_week_window_friday);
            saturdayView = view.findViewById(R.id.tv_week_window_saturday);
        }
        weekWindow.showAfterLayout(rootLayout);
    }

    private void showAmPicker() {
        if (amWindow == null) {
            // The picker is given the bounds 0 and 12 for the morning choice. Its callback refers
            // to the amWindow field, which is assigned below before the window can be shown, so
            // the field is set by the time any value is sent.
            TimePickerView picker = new TimePickerView(0, 12, this, new MessageSink() {
                @Override
                public void send(String time) {
                    // The popup closes for any value. A value equal to "取消" leaves the current
                    // morning text unchanged.
                    amWindow.dismiss();
                    if (!"取消".equals(time)) {
                        amText.setText(time);
                    }
                }
            });
            amWindow = new BasePopupWindow(picker);
        }
        amWindow.showAfterLayout(rootLayout);
    }

    private void showPmPicker() {
        if (pmWindow == null) {
            // Same pattern as showAmPicker, with bounds 13 and 23. The result goes into pmText,
            // and a "取消" value again only dismisses the popup.
            TimePickerView picker = new TimePickerView(13, 23, this, new MessageSink() {
                @Override
                public void send(String time) {
                    pmWindow.dismiss();
                    if (!"取消".equals(time)) {
                        pmText.setText(time);
                    }
                }
            });
            pmWindow = new BasePopupWindow(picker);
        }
        pmWindow.showAfterLayout(rootLayout);
    }

}
