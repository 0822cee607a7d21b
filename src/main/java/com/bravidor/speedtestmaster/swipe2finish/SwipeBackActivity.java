package com.bravidor.speedtestmaster.swipe2finish;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.base.BaseActivity;

/**
 * An activity the user closes by dragging it off to the right from its left edge. The layout that
 * does the drag wraps the window's content once the activity is created.
 */
public class SwipeBackActivity extends BaseActivity implements SwipeBackActivityBase {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
