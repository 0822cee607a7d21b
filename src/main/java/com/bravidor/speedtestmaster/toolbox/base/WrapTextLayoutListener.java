/*
 * One-shot global layout listener that rewrites a TextView's text with explicit line breaks at its
 * laid-out width. Each wrapped continuation row is indented with spaces at least as wide as a
 * sample string. It detaches itself on the first layout pass, then wraps and sets the text.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 尝试解决TextView文本缩进的问题
 */
public class WrapTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private TextView textView;
    private String indentSample;

    public WrapTextLayoutListener(TextView textView, String indentSample) {
        this.textView = textView;
        this.indentSample = indentSample;
    }

    /**
     * Example with 100 px available, 30 px per character, and 10 px spaces against a 25 px sample:
     * the indent becomes three spaces (30 px). "ABCDEFG" becomes "ABC", "   DE", "   FG", since F
     * overflows the second row and is retried on the third.
     */
    private String wrapText(TextView textView, String indentSample) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        // Width left for text. If this is 0 or less, no indent is built and each character of a
        // non-empty line ends up on its own row.
        float textWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        String indent = "";
        float indentSpace = 0;
        if (!TextUtils.isEmpty(indentSample)) {
            float sampleWidth = paint.measureText(indentSample);
            // An indent is built only when the sample is narrower than the row; spaces are added
            // until their width reaches the sample's, so it can exceed it by up to one space.
            if (sampleWidth < textWidth) {
                while (indentSpace < sampleWidth) {
                    indent += " ";
                    indentSpace = paint.measureText(indent);
                }
            }
        }

        // Carriage returns are dropped and existing breaks kept; split discards trailing empty
        // pieces, and the end check restores a final break.
        String[] lines = text.replaceAll("\r", "").split("\n");
        StringBuilder modified = new StringBuilder();
        for (String line : lines) {
            float textLength = paint.measureText(line);
            if (textLength <= textWidth) {
                modified.append(line);
            } else {
                float totalWidth = 0;
                for (int i = 0, length = line.length(); i != length; ++i) {
                    char c = line.charAt(i);
                    // A character at the start of a line is always kept so each pass advances.
                    boolean lineStart = totalWidth < 0.1f;
                    // totalWidth is near zero only at a row's start; i != 0 keeps the first row of
                    // each source line unindented.
                    if (totalWidth < 0.1f && i != 0) {
                        modified.append(indent);
                        totalWidth += indentSpace;
                    }
                    totalWidth += paint.measureText(String.valueOf(c));

                    if (totalWidth <= textWidth || lineStart) {
                        modified.append(c);
                    } else {
                        modified.append("\n");
                        totalWidth = 0;
                        // Stepping i back makes the overflowing character the first one on the
                        // next row.
                        i--;
                    }
                }
            }

            modified.append("\n");
        }

        // A newline followed every source line; the last one is removed unless the original ended
        // with one. Empty text gives "\n" here and so an empty result.
        if (!text.endsWith("\n")) {
            modified.deleteCharAt(modified.length() - 1);
        }

        return modified.toString();
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the layout that setText triggers does not wrap the already wrapped text
        // again.
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        String result = wrapText(textView, indentSample);
        // An empty result, as from empty text, leaves the view unchanged.
        if (!TextUtils.isEmpty(result)) {
            textView.setText(result);
        }
    }
}
