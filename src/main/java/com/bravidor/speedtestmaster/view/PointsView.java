/*
 * While running, draws a ring of dot bitmaps over the image. The first dot sits at the bottom
 * center and each further dot is rotated 30 degrees more about the view center. The dot bitmap is
 * decoded once and reused until it is recycled, and one matrix is reset and reused on every draw.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravidor.speedtestmaster.R;

public class PointsView extends ImageView {

    private int dotCount = 0;
    private Paint paint = new Paint();
    private Matrix dotMatrix = new Matrix();
    private boolean running = false;
    private Bitmap dotBitmap;

    public PointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadBitmap() {
        // Decoding again after recycling keeps a freed bitmap from reaching drawBitmap.
        if (dotBitmap == null || dotBitmap.isRecycled()) {
            dotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.dot_icon);
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            loadBitmap();

            dotMatrix.reset();
            paint.setAntiAlias(true);

            // The horizontal offset uses 0.4 of the bitmap width rather than half. The vertical
            // offset rests the bitmap's bottom on the view's bottom edge.
            dotMatrix.preTranslate(getWidth() / 2 - dotBitmap.getWidth() * 0.4f, getHeight() - dotBitmap.getHeight());
            canvas.drawBitmap(dotBitmap, dotMatrix, paint);
            // Counting starts at 1 because the first dot is already drawn. A dotCount of 0 or 1
            // still draws that one dot, and 12 fills the circle at 0 to 330 degrees.
            for (int i = 1; i < dotCount; i++) {
                dotMatrix.postRotate(30, getWidth() / 2, getHeight() / 2);
                canvas.drawBitmap(dotBitmap, dotMatrix, paint);
            }
        }
    }
}
