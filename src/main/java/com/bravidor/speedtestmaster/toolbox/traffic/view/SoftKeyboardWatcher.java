package com.bravidor.speedtestmaster.toolbox.traffic.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard comes up or goes down, from how much of the root view the window
 * still shows.
 */
public class SoftKeyboardWatcher {
    public interface SoftKeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private final View root;
    private SoftKeyboardListener listener;
    private boolean shown;

    public SoftKeyboardWatcher(View root, Activity activity) {
        this.root = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayout);
    }

    public void setListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    private void onLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        int covered = screenHeight - visible.bottom;
        // A keyboard covers well over a quarter of the screen; bars and insets cover less.
        boolean nowShown = covered > screenHeight / 4;
        if (nowShown == shown || listener == null) {
            return;
        }
        shown = nowShown;
        if (shown) {
            listener.onKeyboardShown(covered);
        } else {
            listener.onKeyboardHidden();
        }
    }
}
