/*
 * A row's button records its position in the fragment's threadFlagMap and runs a task on the
 * fragment's thread pool. The task calls measure and reports through the OnSiteSpeedListener, and
 * the fragment's handler then updates the STInfo and calls refresh or reset here. The testing flag
 * is set by startTest and cleared by reset, and it decides whether clicked rows without a result
 * show the testing text. Each getView builds its row from the fragment's lists and registers the
 * row's test view in performMap by position.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.wifianalysis.OnSiteSpeedListener;
import com.bravidor.wifianalysis.STInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The rows of the site speed test. A row's test button loads its site's page once and reports its
 * speed in KB/s. A site the user adds is edited in its row until the next test starts.
 */
class SitesSpeedAdapter extends BaseAdapter {
    /**
     * Applies both to connecting and to each read, so a site that stalls fails within this time at
     * each step.
     */
    static final int TIMEOUT_MS = 10000;
    /**
     * The read loop checks this cap before each read, so up to 8191 bytes more than the cap can be
     * counted.
     */
    static final int MAX_BYTES = 1024 * 1024;
    private final SitesSpeedFragment fragment;
    private final Context context;
    private final OnSiteSpeedListener listener;
    private boolean testing;

    SitesSpeedAdapter(SitesSpeedFragment fragment, Context context, OnSiteSpeedListener listener) {
        this.fragment = fragment;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fragment.lists.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time and convertView is ignored, so the text watcher added
        // below never piles up on a recycled EditText.
        View view = LayoutInflater.from(context).inflate(R.layout.sites_speed_item, parent, false);
        STInfo site = (STInfo) fragment.lists.get(position);
        TextView title = view.findViewById(R.id.site_title);
        EditText url = view.findViewById(R.id.site_url);
        TextView speed = view.findViewById(R.id.site_speed);
        TextView test = view.findViewById(R.id.site_test);
        title.setText(TextUtils.isEmpty(site.recommendApp.title) ? site.recommendApp.url : site.recommendApp.title);
        title.setVisibility(site.userAdded ? View.GONE : View.VISIBLE);
        url.setVisibility(site.userAdded ? View.VISIBLE : View.GONE);
        if (site.userAdded) {
            url.setText(site.recommendApp.url);
            // Edits go straight into the site's address, trimmed, so the next test of this row
            // uses the text as typed.
            url.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    site.recommendApp.url = s.toString().trim();
                }
            });
        }
        if (site.tested) {
            speed.setText(site.speed >= 0 ? site.speed + " KB/s" : context.getString(R.string.sites_speed_test_failed));
        } else {
            // Until a result arrives, the testing text shows only while the adapter is in its
            // testing state and the row has been clicked.
            speed.setText(testing && site.clicked ? context.getString(R.string.sites_speed_test_testing) : "");
        }
        ImageLoader.getInstance().displayImage(site.recommendApp.icon, (ImageView) view.findViewById(R.id.site_icon));
        // Keeps the latest test view for each position; each redraw replaces the previous one.
        fragment.performMap.put(position, test);
        test.setOnClickListener(v -> test(position));
        return view;
    }

    /**
     * Starts the row's test unless it is already running.
     */
    private void test(int position) {
        // A running test keeps its position in threadFlagMap until the handler removes it, so
        // repeated taps start nothing.
        if (fragment.threadFlagMap.containsKey(position)) {
            return;
        }
        STInfo site = (STInfo) fragment.lists.get(position);
        site.clicked = true;
        site.tested = false;
        fragment.threadFlagMap.put(position, Boolean.TRUE);
        // The address is read before the task runs, so edits made while the test is running do not
        // change it.
        String address = site.recommendApp.url;
        Runnable task = () -> {
            int speed = measure(address);
            if (speed < 0) {
                listener.onSiteError(position);
            } else {
                listener.onSiteSpeed(position, speed);
            }
        };
        fragment.runnableList.add(task);
        fragment.threadPoolManager.execute(task);
        // Redraws so that the row can show the testing text while the adapter is in its testing
        // state.
        notifyDataSetChanged();
    }

    /**
     * Loads the site's page (at most MAX_BYTES) and gives its speed in KB/s, or -1 when it can not
     * be loaded. The site's host goes through its host setting (host.NAME).
     */
    static int measure(String address) {
        if (TextUtils.isEmpty(address)) {
            return -1;
        }
        String site = address.replaceFirst("^[a-zA-Z]+://", "");
        int slash = site.indexOf('/');
        String host = slash < 0 ? site : site.substring(0, slash);
        String path = slash < 0 ? "/" : site.substring(slash);
        String base = System.getProperty("host." + host, host);
        // The clock starts before connecting, so the time spent on connection setup lowers the
        // reported speed.
        long start = SystemClock.elapsedRealtime();
        long bytes = 0;
        try {
            // A malformed address or an unreachable site is caught below and gives -1, the same as
            // any other read error.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    (base.matches("^[a-zA-Z]+://.*") ? base : "http://" + base) + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (bytes < MAX_BYTES && (n = in.read(buffer)) > 0) {
                    bytes += n;
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
        // At least 1 ms, so the division never divides by zero. Example: 512000 bytes in 2000 ms
        // gives 512000*1000/1024/2000 = 250 KB/s.
        long millis = Math.max(1, SystemClock.elapsedRealtime() - start);
        return (int) (bytes * 1000 / 1024 / millis);
    }

    void addItem(STInfo site) {
        if (site.recommendApp.category == null) {
            // A site without a category gets the first entry of App.activityName.
            site.recommendApp.category = App.activityName[0];
        }
        fragment.lists.add(site);
        notifyDataSetChanged();
    }

    /**
     * Ends the test state of the rows.
     */
    void reset() {
        // Untested rows lose their testing text, and results already stored stay shown.
        testing = false;
        notifyDataSetChanged();
    }

    void refresh() {
        notifyDataSetChanged();
    }

    void startTest() {
        testing = true;
        notifyDataSetChanged();
    }
}
