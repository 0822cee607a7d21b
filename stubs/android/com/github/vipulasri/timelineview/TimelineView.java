// Stand-in for the TimelineView library (com.github.vipulasri:timelineview, not served by the
// registry): a marker on a vertical line, the line cut above the first row and below the last.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    public static final int NORMAL = 0, START = 1, END = 2, ONLYONE = 3;

    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private int type = NORMAL;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        line.setColor(0xFF9EA3AE);
    }

    /** START for the first row, END for the last, ONLYONE for a single row, else NORMAL. */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) {
            return ONLYONE;
        }
        return position == 0 ? START : position == total - 1 ? END : NORMAL;
    }

    public void initLine(int viewType) {
        type = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        this.marker = marker;
        line.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        if (type == NORMAL || type == END) {
            canvas.drawLine(x, 0, x, y, line);
        }
        if (type == NORMAL || type == START) {
            canvas.drawLine(x, y, x, getHeight(), line);
        }
        if (marker != null) {
            int half = Math.min(getWidth(), getHeight()) / 4;
            marker.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            marker.draw(canvas);
        }
    }
}
