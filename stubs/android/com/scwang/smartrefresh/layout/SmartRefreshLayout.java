// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout): pulling up past the end of the content starts a load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** How far the finger must pull up, in dp, to start a load-more (the default footer height). */
    private static final float TRIGGER_DP = 60f;
    /** The content follows the finger at half speed, as the library does. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Ends the load-more state and moves the content back. */
    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        moveContent(0f);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (loadMoreListener != null && !loading && downY - event.getY() > touchSlop
                        && !canScrollDown(this)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return loadMoreListener != null && !loading && !canScrollDown(this);
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                moveContent(-Math.max(0f, downY - event.getY()) * DRAG_RATE);
                return true;
            case MotionEvent.ACTION_UP:
                float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
                boolean pulled = dragging && (downY - event.getY()) * DRAG_RATE >= trigger;
                dragging = false;
                if (pulled && loadMoreListener != null && !loading) {
                    // The content stays lifted by the footer's height until finishLoadMore().
                    loading = true;
                    moveContent(-trigger);
                    loadMoreListener.onLoadMore(this);
                } else if (!loading) {
                    moveContent(0f);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!loading) {
                    moveContent(0f);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    /** True while some visible child (or a child of it) can still scroll its content further down. */
    private static boolean canScrollDown(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollDown(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
