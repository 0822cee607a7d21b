/*
 * A numeric text field that draws its own prefix at the left, suffix text at the right and colored
 * underline, and can cap the number of decimal digits. The shorter constructors chain to the
 * three-argument one. That constructor reads attributes, drops the background, builds the paints,
 * and widens the padding so typed text clears the prefix and suffix. It also installs the decimal
 * key listener and the trimming watcher. Focus changes, or a call to updateFocus, switch the
 * underline between its two colors.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class DigitFixedEditText extends AppCompatEditText {

    private Paint prefixPaint;
    private Paint rightPaint;
    private Paint underlinePaint;

    private String prefixText;
    private int prefixColor;
    private float prefixTextSize;
    private float prefixGap;
    private String rightText;
    private int rightTextColor;
    private float rightTextSize;
    private float rightGap;
    private int unfocusedLineColor;
    private int focusedLineColor;
    private float underlineWidth;
    private boolean underlineEnabled;
    private int decimalDigits;

    public DigitFixedEditText(Context context) {
        this(context, null);
    }

    /**
     * The call does nothing when the underline is disabled; the paint is still built and keeps its
     * unfocused color.
     */
    private void updateLineColor(boolean isFocus) {
        if (underlineEnabled) {
            underlinePaint.setColor(isFocus ? focusedLineColor : unfocusedLineColor);
            postInvalidate();
        }
    }

    public String getRightText() {
        return rightText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(prefixText)) {
            // Drawing at getScrollX keeps the prefix at the left edge while the text scrolls. The
            // baseline centers a text-size box vertically and lifts it by the underline width:
            // height 100, size 40 and underline 4 give 40 − 4 + 30 = 66.
            canvas.drawText(prefixText, getScrollX(),
                    (float) (prefixPaint.getTextSize() - underlineWidth + (getMeasuredHeight() - prefixPaint.getTextSize()) / 2.0), prefixPaint);
        }
        if (!TextUtils.isEmpty(rightText)) {
            // Reserves the measured text width from the right edge.
            canvas.drawText(rightText, getScrollX() + getWidth() - rightPaint.measureText(rightText),
                    (float) (rightPaint.getTextSize() - underlineWidth + (getMeasuredHeight() - rightPaint.getTextSize()) / 2.0), rightPaint);
        }
        if (underlineEnabled) {
            // Lifting the line by half its width keeps the whole stroke, which is centered on the
            // line, inside the view: height 100 and width 4 give y = 98.
            float lineY = (float) (getHeight() - underlineWidth / 2.0);
            canvas.drawLine(getScrollX(), lineY, getScrollX() + getWidth(), lineY, underlinePaint);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateLineColor(focused);
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        postInvalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (getText() != null) {
            // The cursor goes to the trimmed text's length, so any trailing spaces stay after the
            // cursor.
            setSelection(getText().toString().trim().length());
        }
    }

    public DigitFixedEditText(Context context, AttributeSet attrs) {
        // The theme attribute digEditTextStyle is passed as the default style, so a theme can
        // style every instance.
        this(context, attrs, R.attr.digEditTextStyle);
    }

    /**
     * Defaults are 16 dp black text for both prefix and suffix, gaps of 2 and 4 dp, and an enabled
     * 2 dp underline that is transparent when unfocused and light blue when focused. There is no
     * decimal limit by default.
     */
    protected void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DigitFixedEditText, defStyleAttr, 0);
        prefixText = typedArray.getString(R.styleable.DigitFixedEditText_prefix_text);
        prefixColor = typedArray.getColor(R.styleable.DigitFixedEditText_prefix_color, resolveColor(R.color.black));
        prefixTextSize = typedArray.getDimension(R.styleable.DigitFixedEditText_prefix_text_size, DensityUtil.dip2px(getContext(), 16));
        prefixGap = typedArray.getDimension(R.styleable.DigitFixedEditText_prefix_gap, DensityUtil.dip2px(getContext(), 2));
        rightText = typedArray.getString(R.styleable.DigitFixedEditText_right_text);
        rightTextColor = typedArray.getColor(R.styleable.DigitFixedEditText_right_text_color, resolveColor(R.color.black));
        rightTextSize = typedArray.getDimension(R.styleable.DigitFixedEditText_right_text_size, DensityUtil.dip2px(getContext(), 16));
        rightGap = typedArray.getDimension(R.styleable.DigitFixedEditText_right_gap, DensityUtil.dip2px(getContext(), 4));
        underlineEnabled = typedArray.getBoolean(R.styleable.DigitFixedEditText_underline_enabled, true);
        unfocusedLineColor = typedArray.getColor(R.styleable.DigitFixedEditText_underline_unfocused_color, resolveColor(android.R.color.transparent));
        focusedLineColor = typedArray.getColor(R.styleable.DigitFixedEditText_underline_focused_color, resolveColor(R.color.light_blue));
        underlineWidth = typedArray.getDimension(R.styleable.DigitFixedEditText_underline_width, DensityUtil.dip2px(getContext(), 2));
        decimalDigits = typedArray.getColor(R.styleable.DigitFixedEditText_decimal_digits, 0);
        typedArray.recycle();
        setBackground(null);
        initPaints();
        if (decimalDigits > 0) {
            // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
            setKeyListener(new DigitsKeyListener(false, true));
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newText = editable.toString().trim();
                if (decimalDigits > 0) {
                    // Only the first point is located; with no point, there is nothing to trim.
                    int index = newText.indexOf(".");
                    if (index < 0)
                        return;
                    // Drop the character beyond the allowed number of decimal digits
                    if (newText.length() - index - 1 > decimalDigits) {
                        int mMStart = index + decimalDigits + 1;
                        int mMEnd = index + decimalDigits + 2;
                        editable.delete(mMStart, mMEnd);
                    }
                }
            }
        });
    }

    public DigitFixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void initPaints() {
        prefixPaint = new Paint();
        prefixPaint.setColor(prefixColor);
        prefixPaint.setTextSize(prefixTextSize);
        prefixPaint.setAntiAlias(true);
        rightPaint = new Paint();
        rightPaint.setColor(rightTextColor);
        rightPaint.setTextSize(rightTextSize);
        rightPaint.setAntiAlias(true);
        underlinePaint = new Paint();
        underlinePaint.setColor(unfocusedLineColor);
        underlinePaint.setStrokeWidth(underlineWidth);
        underlinePaint.setAntiAlias(true);
        // Left padding becomes the prefix width plus the existing padding plus the gap, for
        // example 20 + 10 + 2 = 32. With no prefix, it is set to 0. The right side works the same
        // way with the suffix.
        int paddingLeft = TextUtils.isEmpty(prefixText) ? 0
                : (int) (prefixPaint.measureText(prefixText) + getPaddingLeft() + prefixGap);
        int paddingRight = TextUtils.isEmpty(rightText) ? 0
                : (int) (rightPaint.measureText(rightText) + getPaddingRight() + rightGap);
        setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
    }

    /**
     * Lets callers set the underline color without a real focus change.
     */
    public void updateFocus(boolean isFocus) {
        updateLineColor(isFocus);
    }

    private int resolveColor(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }
}
