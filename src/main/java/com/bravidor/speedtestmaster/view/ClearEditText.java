/*
 * An edit text that shows a clear icon at its right end only while it has focus and holds text;
 * lifting a touch inside that icon's horizontal strip empties the field. The icon comes from a
 * styleable attribute, with ic_close as the fallback.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.bravidor.speedtestmaster.R;

public class ClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDrawable(context, attrs);
    }

    private void initDrawable(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        // Reads index 0 of the ClearEditText styleable, and uses ic_close when the attribute is
        // not set.
        int drawableId = typedArray.getResourceId(0, R.drawable.ic_close);

        clearDrawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set once here
        // to its intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        typedArray.recycle();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Visibility depends on both focus and length, so both this handler and onTextChanged
        // recompute it.
        setCompoundDrawables(null, null, focused && length() > 0 ? clearDrawable : null, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Deleting the last character hides the icon, and typing into an empty focused field shows
        // it.
        setCompoundDrawables(null, null, hasFocus() && text.length() > 0 ? clearDrawable : null, null);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null) {
            // The hit test checks only the x coordinate: the strip as wide as the icon, ending at
            // the right padding edge. Any height counts.
            if (event.getX() <= getWidth() - getPaddingRight() && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
                setText("");
            }
        }

        // The event always goes on to the normal handling, so the cursor and focus still respond
        // to the same tap.
        return super.onTouchEvent(event);
    }
}
