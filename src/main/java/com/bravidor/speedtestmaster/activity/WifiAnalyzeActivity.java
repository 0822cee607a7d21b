/*
 * Shows a Wi-Fi signal animation (HotPointView) when Wi-Fi is on, and a white panel with an
 * enable-Wi-Fi button when it is off, but only after fine location permission is granted. onCreate
 * either requests that permission and returns, or creates the view and registers a receiver for
 * Wi-Fi state broadcasts; onRequestPermissionsResult repeats that setup after a grant. The
 * receiver switches between the animation and the prompt. onStart resumes the view and runs it on
 * a new thread, onStop pauses it, and onDestroy unregisters the receiver only if it was
 * registered.
 */
package com.bravidor.speedtestmaster.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.wifianalysis.HotPointView;

public class WifiAnalyzeActivity extends SwipeBackActivity {
    /**
     * Request code that onRequestPermissionsResult checks to recognise the location request.
     */
    private static final int REQUEST_LOCATION = 1;
    private RelativeLayout wifiLayout;
    private HotPointView hotPointView;
    /**
     * Set just before registerReceiver so that onDestroy unregisters only a receiver that was
     * registered; unregistering one that was not throws IllegalArgumentException.
     */
    private boolean isBroadcastReceiverRegistered = false;
    private BroadcastReceiver wifiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "wifi_state" is the key of WifiManager.EXTRA_WIFI_STATE. The UNKNOWN default and the
            // enabling or disabling states match no case and change nothing.
            int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    // Undoes showWifiAnim: removes the animation, shows the prompt again and
                    // restores the white background.
                    wifiLayout.removeView(hotPointView);
                    wifiLayout.findViewById(R.id.open_wifi).setVisibility(View.VISIBLE);
                    wifiLayout.findViewById(R.id.no_signal).setVisibility(View.VISIBLE);
                    wifiLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    showWifiAnim();
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.text_wifi_analyz));
        setContentView(R.layout.activity_wifi_analyze);
        wifiLayout = findViewById(R.id.wifi_layout);
        findViewById(R.id.open_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resulting enabled-state broadcast, not this click, is what calls
                // showWifiAnim.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(true);
            }
        });
        // Without permission, a toast explains the request if the user denied it before, and the
        // early return leaves hotPointView null and no receiver registered until
        // onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, getString(R.string.request_location_access), Toast.LENGTH_LONG).show();
            }
            // Activity.requestPermissions needs API 23, which is why onCreate carries
            // @SuppressLint("NewApi").
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // No thread starts here; onStart, which runs after onCreate, resumes the view and starts
        // it.
        hotPointView = new HotPointView(this);
        isBroadcastReceiverRegistered = true;
        // WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
        // state at once, and that first shows either the animation or the prompt.
        registerReceiver(wifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, matches neither branch and
        // leaves the screen without a view or a receiver.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0) {
            boolean success = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!success) {
                finish();
                overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
                return;
            }
            // onStart has already run while hotPointView was null, so the view is resumed and its
            // thread is started here.
            hotPointView = new HotPointView(this);
            hotPointView.resume();
            new Thread(hotPointView).start();
            isBroadcastReceiverRegistered = true;
            registerReceiver(wifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    private void showWifiAnim() {
        // indexOfChild returns -1 for a view that is not a child. Adding a view that already has a
        // parent throws IllegalStateException, so repeated enabled broadcasts must not add it
        // again.
        if (wifiLayout.indexOfChild(hotPointView) == -1) {
            wifiLayout.addView(hotPointView);
            // A transparent background lets the animation show instead of the white one.
            wifiLayout.setBackgroundColor(Color.TRANSPARENT);
            wifiLayout.findViewById(R.id.open_wifi).setVisibility(View.GONE);
            wifiLayout.findViewById(R.id.no_signal).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // If super.onBackPressed throws, finish() still closes the screen, so the slide-out
        // transition below always runs.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Stays null until location permission is granted.
        if (hotPointView != null) {
            hotPointView.resume();
            // A new thread starts on every onStart, paired with the pause() in onStop.
            new Thread(hotPointView).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hotPointView != null)
            hotPointView.pause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when the receiver exists and the flag shows it was registered.
        if (!(wifiStateChangedReceiver == null || !this.isBroadcastReceiverRegistered)) {
            unregisterReceiver(this.wifiStateChangedReceiver);
        }
        super.onDestroy();
    }
}
