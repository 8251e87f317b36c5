/*
 * A NumberPicker that styles its text-entry child: each addView overload shown passes the added
 * view to styleEditText, which gives an EditText black text at the font_22 size.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zhy.bylife.R;

public class NumberPicker extends android.widget.NumberPicker {
    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Three overloads are covered, so an EditText gets styled whichever of them adds it.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    /**
     * Children that are not EditText are left as they are. The dimension is already in pixels, so
     * the size is set in COMPLEX_UNIT_PX to avoid scaling it a second time.
     */
    public void styleEditText(View child) {
        if (child instanceof EditText) {
            EditText et = (EditText) child;
            et.setTextColor(getResources().getColor(R.color.black));
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_22));
        }
    }
}
