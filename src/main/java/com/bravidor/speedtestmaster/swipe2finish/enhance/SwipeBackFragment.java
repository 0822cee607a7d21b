package com.bravidor.speedtestmaster.swipe2finish.enhance;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment the user can close by swiping its page away from the left edge.
 */
public class SwipeBackFragment extends Fragment {
    private SwipeBackEnhanceLayout swipeBackLayout;

    /**
     * Wraps the fragment's view in the swipe layout; onCreateView returns the result.
     */
    protected View attachToSwipeBack(View view) {
        swipeBackLayout = new SwipeBackEnhanceLayout(view.getContext());
        swipeBackLayout.attachToFragment(this, view);
        return swipeBackLayout;
    }

    public SwipeBackEnhanceLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
