/*
 * Sits between a fragment and its view: attachToFragment adds the view as the only draggable
 * child, and ViewDragHelper turns edge drags into horizontal moves of it. Each move updates
 * scrollPercentage and tells the listeners; on release the view settles fully open or fully out.
 * When the helper goes idle with the view fully out, listeners get onFinish and the fragment is
 * removed from its parent fragment manager. Listeners are only added, never removed.
 */
package com.bravidor.speedtestmaster.swipe2finish.enhance;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a fragment's view so that dragging it from the left edge past a third of its width slides
 * it out and removes the fragment; listeners follow the drag.
 */
public class SwipeBackEnhanceLayout extends FrameLayout {
    /**
     * Compared with scrollPercentage on release; e.g. width 900, a slow release at left 310
     * (0.344) slides out, at 290 (0.322) slides back.
     */
    private static final float FINISH_FRACTION = 1 / 3f;

    private final ViewDragHelper dragHelper;
    private final List<OnSwipeListener> listeners = new ArrayList<>();
    private Fragment fragment;
    private View content;
    /**
     * Content's left edge as a fraction of this layout's width, from 0 (in place) to 1 (fully
     * out).
     */
    private float scrollPercentage;

    public interface OnSwipeListener {
        void onDragStateChange(int state);

        void onEdgeTouch(int edgeFlag);

        void onDragScrolled(float scrollPercentage);

        void onFinish();
    }

    public SwipeBackEnhanceLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Must be called before any drag, since tryCaptureView only accepts the view stored here.
     */
    public void attachToFragment(Fragment fragment, View view) {
        this.fragment = fragment;
        this.content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSwipeListener(OnSwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Lets the helper take the gesture from children once an edge drag starts.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always reports the event as handled so the helper keeps receiving the rest of the
        // gesture.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Moves the view one step of the settle animation per frame until it reaches its target.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the attached view and only a touch starting at the left edge begin a drag.
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the view between its resting place and one full width to the right.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            for (OnSwipeListener listener : listeners) {
                listener.onEdgeTouch(edgeFlags);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (OnSwipeListener listener : listeners) {
                listener.onDragStateChange(state);
            }
            // Removal waits until settling ends fully out, and the isAdded check stops a second
            // removal; commitAllowingStateLoss keeps it from throwing after state has been saved.
            if (state == ViewDragHelper.STATE_IDLE && scrollPercentage >= 1f && fragment != null && fragment.isAdded()) {
                for (OnSwipeListener listener : listeners) {
                    listener.onFinish();
                }
                fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Zero width gives 0 instead of dividing by zero; e.g. width 900, left 450 gives 0.5.
            scrollPercentage = getWidth() == 0 ? 0 : (float) left / getWidth();
            for (OnSwipeListener listener : listeners) {
                listener.onDragScrolled(scrollPercentage);
            }
        }

        @Override
        public void onViewReleased(@NonNull View child, float xvel, float yvel) {
            // Any rightward fling, or a position past a third of the width, sends it out;
            // otherwise it returns to 0.
            int left = xvel > 0 || scrollPercentage > FINISH_FRACTION ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
