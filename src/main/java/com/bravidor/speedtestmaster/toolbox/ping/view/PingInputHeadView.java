/*
 * Provides the header input row of the ping tool: a ClearEditText whose hint is the default ping
 * URL, plus a cancel button. Focus changes show or hide cancel and move the field's right margin
 * to match. Cancel and the keyboard's send action both hide the keyboard and reset the hint color.
 * Cancel also clears the text. lock and restore switch the field between a locked grey state and
 * an editable white state. getText reads the current entry.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.view.ClearEditText;

public class PingInputHeadView extends LinearLayout {
    private ClearEditText editText;
    private TextView cancel;

    public PingInputHeadView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_ping_input, this);
        editText = findViewById(R.id.editText);
        cancel = findViewById(R.id.cancel);
        editText.setHint(AppUtil.getDefaultPingUrl());

        // The margin shrinks to 13dp while cancel is visible and returns to 20dp when cancel is
        // gone; the cast assumes the field sits in a RelativeLayout.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cancel.setVisibility(VISIBLE);
                ((RelativeLayout.LayoutParams) editText.getLayoutParams()).rightMargin = DensityUtil.dip2px(getContext(), 13f);
            } else {
                ((RelativeLayout.LayoutParams) editText.getLayoutParams()).rightMargin = DensityUtil.dip2px(getContext(), 20f);
                cancel.setVisibility(GONE);
            }
        });

        // Clears only the typed text; the hint still shows the default URL afterwards.
        cancel.setOnClickListener((v) -> {
            hideSoftInputKeyboard();
            editText.setHintTextColor(getResources().getColor(R.color.solid_white));
            editText.setText("");
        });

        // Only IME_ACTION_SEND is consumed by returning true; any other action returns false so
        // default handling runs.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                hideSoftInputKeyboard();
                editText.setHintTextColor(getResources().getColor(R.color.solid_white));
                return true;
            }
            return false;
        });
    }

    /**
     * The keyboard is hidden only when the context is an Activity, using the currently focused
     * view's window token.
     */
    private void hideSoftInputKeyboard() {
        //隐藏软键盘
        if (getContext() instanceof Activity) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // editText.cancel() runs 100 ms later on the view's message queue, after the hide request
        // has been issued.
        postDelayed(() -> {
            editText.cancel();
        }, 100);
    }

    /**
     * Locks the field and greys both the text and the hint; restore reverses the lock and the
     * colors.
     */
    public void lock() {
        editText.setLocked(true);
        editText.cancel();
        editText.setTextColor(getResources().getColor(R.color.text_gray2));
        editText.setHintTextColor(getResources().getColor(R.color.text_gray2));
    }

    public void restore() {
        editText.setLocked(false);
        editText.setTextColor(getResources().getColor(R.color.solid_white));
        editText.setHintTextColor(getResources().getColor(R.color.solid_white));
    }

    /**
     * Returns the typed text, which is empty when the user typed nothing, even though the hint
     * shows a URL.
     */
    public String getText() {
        return editText.getText().toString();
    }
}
