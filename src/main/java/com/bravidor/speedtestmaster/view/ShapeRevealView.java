/*
 * Reveals the splash logo from left to right by showing wider and wider crops of it in this
 * ImageView. init picks the Chinese or the default logo from the locale and starts a runnable 200
 * ms later; the runnable then reposts itself every 34 ms. Each tick raises index, recycles the
 * previous crop and builds a new one until index reaches STEP + 2, when the full logo is shown and
 * the reposting stops.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravidor.speedtestmaster.R;

import java.util.Locale;

public class ShapeRevealView extends AppCompatImageView {

    private int index = 0;
    private Bitmap tempBitmap;
    private Bitmap iconBitmap;

    public ShapeRevealView(Context context) {
        this(context, null);
    }

    public ShapeRevealView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRevealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry();

        // The Chinese logo is used only when both the country and the language match Chinese
        // China.
        if (TextUtils.equals(country, Locale.CHINA.getCountry()) && TextUtils.equals(Locale.CHINESE.getLanguage(), language)) {
            iconBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.splash_app_logo_cn)).getBitmap();
        } else {
            iconBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.splash_app_logo_default)).getBitmap();
        }
        postDelayed(bitmapRunnable, 200);
    }

    /**
     * The reveal takes STEP steps, and each step adds w / STEP pixels of width.
     */
    private final static int STEP = 53;

    private Runnable bitmapRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops after index reaches 55, so the last tick shows the uncropped logo.
            if (index < STEP + 2) {
                index++;
                // The previous crop is recycled before it is replaced, so only one crop stays in
                // memory.
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
                tempBitmap = getReducedBitmap(iconBitmap);
                setImageBitmap(tempBitmap);
                postDelayed(bitmapRunnable, 34);
            }
        }
    };

    private Bitmap getReducedBitmap(Bitmap originBitmap) {
        // The final step hands back the original bitmap, so it is never recycled by the runnable.
        if (index == STEP + 2) {
            return iconBitmap;
        }
        int w = originBitmap.getWidth();
        int h = originBitmap.getHeight();
        // The integer division happens first: with w = 530 each step adds 10 px, index 53 gives
        // 530 and index 54 gives 540 with an empty strip on the right.
        Bitmap tempBitmap = Bitmap.createBitmap(w / STEP * index, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        // Drawing at the origin onto the narrower bitmap keeps only the left part of the logo.
        canvas.drawBitmap(originBitmap, 0, 0, null);
        return tempBitmap;
    }

}
