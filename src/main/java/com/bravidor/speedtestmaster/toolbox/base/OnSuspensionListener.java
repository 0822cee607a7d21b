/*
 * One-shot layout listener that rewraps a TextView's text by hand once the view's width is known.
 * On the first layout it removes itself. It then breaks each paragraph into lines that fit the
 * usable width, measuring characters one at a time with the view's Paint. Every continuation line
 * starts with spaces at least as wide as the given indent string. The result is set on the view
 * only if it is non-empty.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class OnSuspensionListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView view;
    private String indent;

    public OnSuspensionListener(TextView view, String indent) {
        this.view = view;
        this.indent = indent;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps the layout that setText triggers from calling this method
        // again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        String content = autoSplitText(view, indent);
        if (!TextUtils.isEmpty(content)) {
            view.setText(content);
        }
    }

    /**
     * All widths are in pixels from Paint.measureText; breaks are added as explicit newlines.
     */
    private String autoSplitText(final TextView tv, final String indent) {
        final Paint tvPaint = tv.getPaint(); // 得到TextView的画笔对象
        final String rawText = tv.getText().toString(); // 原始文本
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft()
                - tv.getPaddingRight(); // TextView的可用宽度
        final String indentNewLine; // 每个换行所需要的空格字符串
        float spaceWidth = 0; // 缩进空格字符串的宽度
        // 计算每个换行所需要的空格字符串
        String space = "";
        if (!TextUtils.isEmpty(indent)) {
            // 计算出缩进的长度
            final float indentWidth = tvPaint.measureText(indent);
            // An indent as wide as the line or wider gives no indentation: space stays empty and
            // spaceWidth stays 0.
            if (indentWidth < tvWidth) {
                // Example: an indent measuring 30 px with 8 px spaces ends at 4 spaces (32 px),
                // the first count that is not below 30.
                while (true) { // 累加空格直到长度刚好或者超过缩进长度
                    float sw = tvPaint.measureText(space);
                    if (sw < indentWidth) {
                        space += " "; // 累加空格
                    } else {
                        spaceWidth = sw;
                        break;
                    }
                }
            }
        }
        indentNewLine = space;

        final String[] paragraphs = rawText
                .replaceAll("\r", "")
                .split("\n"); // 去掉\r，按\n拆分段落

        final StringBuilder finalOut = new StringBuilder(); // 最终的输出
        char paragraphChar; // 当前处理的段落字符
        float lineCharsWidth; // 当前行字符所占的长度
        for (String paragraph : paragraphs) {
            // A paragraph that fits is copied as it is, with no indentation.
            if (tvPaint.measureText(paragraph) <= tvWidth) {
                finalOut.append(paragraph);
            } else {
                lineCharsWidth = 0;
                for (int cIndex = 0, len = paragraph.length(); cIndex != len; cIndex++) {
                    paragraphChar = paragraph.charAt(cIndex);
                    // lineCharsWidth is reset to 0 only at a break, so below 0.1 means nothing has
                    // been placed on this line yet.
                    final boolean lineEmpty = lineCharsWidth < 0.1f;
                    // cIndex != 0 keeps the paragraph's first line unindented.
                    if (lineEmpty && cIndex != 0) { // 本行没有字符,那么即接下来处理的是新行的开始字符
                        finalOut.append(indentNewLine); // 增加缩进
                        lineCharsWidth += spaceWidth; // 增加当前行已经输出的宽度
                    }
                    // 加上当前字符在TextView里面占据的长度
                    lineCharsWidth += tvPaint.measureText(String
                            .valueOf(paragraphChar));
                    // A character wider than the whole line still goes onto an empty line, so the
                    // loop cannot break before the same character forever.
                    if (lineCharsWidth <= tvWidth || lineEmpty) { // 当前行还能容纳当前字符，或本行还没有字符
                        finalOut.append(paragraphChar);
                    } else { // 当前字符不能容纳在当前行，那么就换行后重新处理该字符
                        finalOut.append("\n");
                        lineCharsWidth = 0;
                        // The same character is handled again on the new line; with lineCharsWidth
                        // at 0, that pass adds the indent first.
                        cIndex--;
                    }
                }
            }
            finalOut.append("\n"); // 增加换行
        }
        // For empty text, split gives one empty paragraph and the output is a single newline.
        // Deleting it leaves an empty string, which onGlobalLayout does not set.
        if (!rawText.endsWith("\n")) // 如果源文本没有换行那么就删除最后的换行
            finalOut.deleteCharAt(finalOut.length() - 1);
        return finalOut.toString();
    }
}
