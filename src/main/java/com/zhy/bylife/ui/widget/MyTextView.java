/*
 * A TextView that runs non-empty text through AppUtils.cleanHtmlBreaks on every setText until
 * setHighlight is called. setHighlight turns formatEnabled off for good and sets a colored span
 * built by AppUtils.buildColorSpan; after that, setText passes text through unchanged.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zhy.bylife.util.AppUtils;

public class MyTextView extends TextView {

    /**
     * Once false, it never turns true again in this class.
     */
    private boolean formatEnabled = true;

    public MyTextView(Context context) {
        super(context);
    }


    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        if (formatEnabled) {
            // Null and empty text skip cleaning and go to the base class as given.
            String str = text == null ? null : text.toString();
            if (!TextUtils.isEmpty(str)) {
                String txt = AppUtils.cleanHtmlBreaks(str);
                super.setText(txt, type);
            } else {
                super.setText(text, type);
            }
        } else {
            formatEnabled = false;
            super.setText(text, type);

        }
    }

    public void setHighlight(String text, int start, int end, @ColorRes int color) {
        // Cleared before setText so the span reaches the base class intact; the formatting branch
        // would call toString() and drop it. Empty text sets nothing, but formatting stays off
        // anyway.
        formatEnabled = false;
        if (!TextUtils.isEmpty(text)) {
            setText(AppUtils.buildColorSpan(AppUtils.cleanHtmlBreaks(text), start, end, getResources().getColor(color)));
        }
    }

}
