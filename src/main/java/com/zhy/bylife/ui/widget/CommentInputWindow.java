/*
 * Full-screen popup with a text field for typing a comment. The text is handed to a MessageSink
 * when the send button or the keyboard's send action is used. show opens the window only for a
 * logged-in user and toggles the soft keyboard; otherwise it starts the login screen. hide clears
 * the text and closes the window. The suppressKeyboard flag is shared by show, hide, the dismiss
 * listener and a layout listener on the parent, and decides whether closing the window toggles the
 * keyboard. Sending neither clears nor closes anything, so the caller calls hide once the message
 * is handled.
 */
package com.zhy.bylife.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zhy.bylife.R;
import com.zhy.bylife.callback.MessageSink;
import com.zhy.bylife.ui.activity.PersonLoginActivity;
import com.zhy.bylife.util.AppUtils;
import com.zhy.bylife.util.PreferenceHelper;

/**
 * 评论输入窗口
 */

public class CommentInputWindow implements View.OnClickListener {
    private Context context;
    private ViewGroup parent;
    /**
     * Set by show and by the layout listener. When the dismiss listener finds it true, it only
     * clears it; when false, it toggles the keyboard.
     */
    private boolean suppressKeyboard;
    private PopupWindow popupWindow;
    private TextView titleView;
    private MessageSink listener;
    private View sendButton;
    private EditText contentInput;
    private InputMethodManager inputMethodManager;

    public CommentInputWindow(Context context, ViewGroup parent, final MessageSink listener) {
        this.parent = parent;
        this.listener = listener;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.bs_window_comment, parent, false);
        // A tap on the root view, outside children with their own handlers, clears the text and
        // closes the window.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Lets the window work with the soft keyboard and be resized by it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!suppressKeyboard) {
                    inputMethodManager.toggleSoftInput(0, 0);
                } else {
                    suppressKeyboard = false;
                }
            }
        });

        this.titleView = (TextView) contentView.findViewById(R.id.tv_comment_window_title);
        View stick = contentView.findViewById(R.id.tv_comment_window_stick);
        GradientDrawable gradientDrawable = (GradientDrawable) stick.getBackground();
        gradientDrawable.setColor(context.getResources().getColor(R.color.green));
        gradientDrawable.setStroke(1, context.getResources().getColor(R.color.green));
        stick.setOnClickListener(this);
        this.sendButton = contentView.findViewById(R.id.tv_comment_window_send);
        this.sendButton.setOnClickListener(this);
        // The send button starts gray; afterTextChanged turns it green while the field has text
        // and back to gray when it is empty.
        GradientDrawable sendBack = (GradientDrawable) this.sendButton.getBackground();
        sendBack.setColor(context.getResources().getColor(R.color.gray));
        sendBack.setStroke(1, context.getResources().getColor(R.color.gray));
        stick.setOnClickListener(this);
        contentInput = (EditText) contentView.findViewById(R.id.et_comment_window_content);
        // Shows a send key on the soft keyboard.
        contentInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key-down each submit the text when it is non-empty.
                // Returning true consumes every editor action, including ones that send nothing.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null &&
                                KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                KeyEvent.ACTION_DOWN == event.getAction())) {
                    String message = contentInput.getText().toString();
                    if (!TextUtils.isEmpty(message)) {
                        listener.send(message);
                    }
                }
                return true;
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                GradientDrawable sendBack = (GradientDrawable) sendButton.getBackground();
                if (editable.length() > 0) {
                    sendBack.setColor(CommentInputWindow.this.context.getResources().getColor(R.color.green));
                    sendBack.setStroke(1,
                            CommentInputWindow.this.context.getResources().getColor(R.color.green));
                } else {
                    sendBack.setColor(CommentInputWindow.this.context.getResources().getColor(R.color.gray));
                    sendBack.setStroke(1,
                            CommentInputWindow.this.context.getResources().getColor(R.color.gray));
                }
            }
        });
        // The cast requires a GradientDrawable background on the input field; it gets a white fill
        // and a thin gray border.
        GradientDrawable contentBack = (GradientDrawable) contentInput.getBackground();
        contentBack.setColor(context.getResources().getColor(R.color.white));
        contentBack.setStroke(1, context.getResources().getColor(R.color.gray_background));
        this.inputMethodManager =
                (InputMethodManager) contentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The first parent layout change after show only clears the flag that show set. The next
        // change closes the window with the flag set, so the dismiss listener skips the keyboard
        // toggle and clears the flag again.
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (suppressKeyboard) {
                    suppressKeyboard = false;
                } else {
                    suppressKeyboard = true;
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_comment_window_stick:
                // Inserts the clipboard text at the cursor after passing it through
                // cleanHtmlBreaks. An empty clipboard does nothing.
                String clipBoard = AppUtils.pasteFromClipboard();
                if (!TextUtils.isEmpty(clipBoard)) {
                    contentInput.getText().insert(contentInput.getSelectionStart(),
                            AppUtils.cleanHtmlBreaks(clipBoard));
                }
                break;
            case R.id.tv_comment_window_send:
                String message = contentInput.getText().toString();
                // Empty input is not sent, and any text stays in the field.
                if (!TextUtils.isEmpty(message)) {
                    listener.send(message);
                }
                break;
        }
    }

    /**
     * 指示评论输入窗口是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 显示评论输入窗口
     * @param titleString 窗口标题
     */
    public void show(String titleString) {
        if ((Boolean) PreferenceHelper.getInstance().get("is_login", false)) {
            // Set before showing, so the next parent layout change only clears it instead of
            // closing the window.
            suppressKeyboard = true;
            titleView.setText(titleString);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            inputMethodManager.toggleSoftInput(1000, 0);
        } else {
            // 要先登录后才能评论
            context.startActivity(new Intent(context, PersonLoginActivity.class));
        }
    }

    public void hide() {
        // Clearing the flag first makes the dismiss listener toggle the keyboard. Clearing the
        // text means the next show starts empty.
        suppressKeyboard = false;
        contentInput.getText().clear();
        popupWindow.dismiss();
    }
}
