/*
 * Hosts a ViewPager it builds itself and listens to that pager's page changes. Touch events land
 * on the container, are shifted so the gesture starts at the container's centre, and are handed to
 * the pager. Selecting page 1 broadcasts resume_draw_wifi_signal and any other page broadcasts
 * pause_draw_wifi_signal, with pages 1 and 2 also logged to both analytics agents. While a scroll
 * is in progress, each scroll step redraws the container.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 内部创建一个居中、宽度为屏幕85%的ViewPager的容器View，
 * 并把自身收到的触摸事件平移后转发给该ViewPager。
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    boolean scrolling = false;
    private Point center = new Point();
    private Point touchOffset = new Point();
    Context context;


    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PagerContainer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        //Disable clipping of children so non-visible pages are visible
        setClipChildren(false);
        viewPager = new ViewPager(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        /*
         * 获取屏幕宽度
         */
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        // Width is 85% of the full display, not of the container: a 1080-pixel-wide screen gives
        // (int)(1080 * 0.85) = 918 pixels, centred on both axes.
        FrameLayout.LayoutParams params = new LayoutParams((int) (((double) width) * 0.85), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(viewPager, params);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    //Register the page change listener once inflated
    @Override
    protected void onFinishInflate() {
        // Android calls this only after inflation from XML, so a container built in code never
        // registers itself as the listener.
        try {
            viewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // True while dragging or settling and false once idle; onPageScrolled reads it.
        scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
        // Clipping is off, so pages outside the pager's bounds are drawn by the container, and
        // invalidating keeps them in step while the pager moves.
        if (scrolling) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int pos) {
        final Intent intent = new Intent();

        if (pos == 1) {
            MobclickAgent.onEvent(getContext(), "Stat_3_0_0_slide_to_analyze_wifi");
            TCAgent.onEvent(getContext(), "Stat_3_0_0_slide_to_analyze_wifi");
            intent.setAction("resume_draw_wifi_signal");
            getContext().sendBroadcast(intent);
        } else{
            if (pos == 2){
                MobclickAgent.onEvent(getContext(), "Stat_3_0_0_slide_to_native_ad");
                TCAgent.onEvent(getContext(), "Stat_3_0_0_slide_to_native_ad");
            }
            intent.setAction("pause_draw_wifi_signal");
            getContext().sendBroadcast(intent);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This centre is the target point for relocated touches; it stays (0, 0) until the first
        // size change.
        center.x = w / 2;
        center.y = h / 2;
    }

    float downRawX;
    float lastRawX;

    //Move touch events so the touch-down point maps to the center, then forward them to the ViewPager.
    //Events starting left of the ViewPager are ignored when the current child is tagged 0.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX =ev.getRawX();
                lastRawX =ev.getRawX();
                // The offset is recorded only on the down event, so every later event in the
                // gesture is shifted by the same amount.
                touchOffset.x = (int) ev.getX();
                touchOffset.y = (int) ev.getY();
                break;
        }

        // With centre (540, 300) and a down at (100, 250), the shift is (440, 50), so a move to
        // (80, 250) reaches the pager as (520, 300), keeping drag distances intact.
        ev.offsetLocation(center.x - touchOffset.x, center.y - touchOffset.y);
        View child = viewPager.getChildAt(viewPager.getCurrentItem());
        // Any tag on the current child must be an Integer for this cast; returning false on the
        // down event means the rest of that gesture is not delivered here.
        if (child != null && child.getTag() != null && (int) child.getTag() == 0 && downRawX <viewPager.getX()){
            return false;
        }
        return viewPager.dispatchTouchEvent(ev);
    }
}
