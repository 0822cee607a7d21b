/*
 * Shows an ad full-screen. A MATCH_PARENT FrameLayout built in code becomes the content view and
 * is passed to the ad provider, and the activity finishes at once when no ad instance comes back.
 */
package com.bravidor.speedtestmaster.activity;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.FrameLayout;

import co.melrenex.ad.base.AdProvider;

public class GotoBackgroundAdActivity extends AppCompatActivity {

    private FrameLayout adContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adContainer = new FrameLayout(this);
        adContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(adContainer);
        showAd();
    }

    /**
     * The ad is requested with id 4, and a non-null instance leaves the activity open.
     */
    private void showAd() {
        // no ad to show for this scenario: close right away
        if (AdProvider.Companion.getAdInstance(4, adContainer) == null) {
            finish();
        }
    }
}
