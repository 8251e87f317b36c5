/*
 * An EditText that passes text through AppUtils.cleanHtmlBreaks when it is set, pasted or read,
 * and also strips newlines in single-line mode. The multiLine flag, changed by setMultiLineMode,
 * is read by setText, by the paste handler and by the Enter-key listener, so all three follow the
 * current mode. Each constructor installs a watcher that empties whitespace-only input, and after
 * XML inflation the cursor drawable is swapped through reflection.
 */
package com.zhy.bylife.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.util.AppUtils;

import java.lang.reflect.Field;

public class MyEditText extends EditText {

    /**
     * When false, newlines are removed from set and pasted text, and the Enter key is consumed.
     */
    private boolean multiLine = true;

    public MyEditText(Context context) {
        super(context);
        addTrimWatcher();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTrimWatcher();
    }


    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTrimWatcher();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes an empty string instead of reaching the base class.
        if (text == null) {
            super.setText("", type);
        } else {
            String str = text.toString();
            if (!TextUtils.isEmpty(str)) {
                String txt = AppUtils.cleanHtmlBreaks(str);
                if (!multiLine) {
                    txt = txt.replaceAll("\n", "");
                }
                super.setText(txt, type);
            } else {
                super.setText(text, type);
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // On paste, the system clipboard itself is rewritten with the cleaned text before the
        // default paste runs, so it keeps the cleaned version afterwards.
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String txt = AppUtils.cleanHtmlBreaks(clipboard.getText().toString());
            clipboard.setText(!multiLine ? txt.replaceAll("\n", "") : txt);
        }

        return super.onTextContextMenuItem(id);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sets a private TextView field by reflection to use bs_cursor. If the field is missing or
        // can't be written, the exception is ignored and the default cursor stays. This runs only
        // for views inflated from XML.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, R.drawable.bs_cursor);
        } catch (Exception ignored) {
        }
    }

    public String getString() {
        String text = AppUtils.cleanHtmlBreaks(getText().toString());
        // One replaceAll pass turns three newlines into two, so it loops until no newlines are
        // doubled: "a\n\n\nb" becomes "a\n\nb", then "a\nb".
        while (text.contains("\n\n")) {
            text = text.replaceAll("\n\n", "\n");
        }
        return text;
    }

    public String getStringNoNewline() {
        return AppUtils.cleanHtmlBreaks(getText().toString()).replaceAll("\n", "");
    }


    private void addTrimWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length check ends the recursion: clear() fires this callback again with an
                // empty editable, which then does nothing.
                if (editable.length() > 0 && "".equals(editable.toString().trim())) {
                    editable.clear();
                }
            }
        });
    }

    /**
     * Each call installs a new editor-action listener, replacing any earlier one. The listener
     * returns true, consuming the event, only for an Enter key event in single-line mode; IME
     * actions that arrive with a null event are not consumed.
     */
    public void setMultiLineMode(boolean enabled) {
        multiLine = enabled;
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !multiLine;
            }
        });
    }

}
