/*
 * Runs a browsing test that loads a list of URLs in a WebView one after another and marks the
 * current one in a list. loadItems fills items from the "CN" array of the app's browsing-URL JSON.
 * The Start button hides itself and loads the first URL with a 6-second timeout. A finished page
 * or the timeout clears the active flag and posts message 0, which advances currentIndex and loads
 * the next URL. The handler, the WebViewClient and the adapter share items and currentIndex, all
 * on the main thread, and no timing is recorded.
 */
package com.bravidor.speedtestmaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowsingTestFragment extends Fragment implements View.OnClickListener {


    private Context context;

    private View rootView;

    WebView webView;

    private Button startButton;
    BrowsingTestFragment.WebTestAdapter adapter;

    private ListView listView;

    private boolean resumed = false;
    List<TestItem> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity()==null)
            return super.onCreateView(inflater, container, savedInstanceState);
        // Reusing the cached root keeps the same WebView and list; inflating again would also run
        // loadItems and add every URL to items a second time.
        if (rootView != null)
            return rootView;
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_browsing_testing, null);
        initViews();
        return rootView;
    }

    /**
     * Index into items of the URL being loaded; it reaches items.size() after the last URL, and
     * readers check for that.
     */
    int currentIndex = 0;
    // 0: move on to the next URL, 1: the current URL timed out
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 advances to the next URL. Past the last item nothing is scheduled, so the
            // run ends there.
            switch (msg.what) {
                case 0:
                    currentIndex++;
                    if (currentIndex < items.size()) {
                        items.get(currentIndex).setActive(true);
                        adapter.notifyDataSetChanged();
                        // A load error is ignored here; the timeout set below still moves the run
                        // on.
                        try {
                            webView.loadUrl(items.get(currentIndex).getUrl());
                        } catch (Exception e) {

                        }
                        // Each URL gets 6 * 1000 = 6000 ms before message 1 abandons it.
                        handler.sendEmptyMessageDelayed(1, 6 * 1000);
                    }
                    break;
                // On timeout the flag is cleared before stopLoading, so any onPageFinished that
                // follows returns early and cannot advance the index a second time.
                case 1:
                    items.get(currentIndex).setActive(false);
                    adapter.notifyDataSetChanged();
                    webView.stopLoading();
                    handler.sendEmptyMessage(0);
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // Drops pending timeouts and advances so no message touches the WebView after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listview);
        webView = rootView.findViewById(R.id.wv);
        startButton = rootView.findViewById(R.id.btStart);
        startButton.setOnClickListener(this);
        loadItems();
        setupWebView();
    }

    private void setupWebView(){

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ignores page finishes after the run has ended, and finishes for a URL that
                // already timed out or already finished once (a redirect can finish more than
                // once). Without this check one URL could advance the index twice.
                if (currentIndex >= items.size() || !items.get(currentIndex).isActive())
                    return;
                items.get(currentIndex).setActive(false);
                adapter.notifyDataSetChanged();

                // Cancels this URL's pending timeout so it cannot fire against the next URL.
                handler.removeMessages(1);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * A missing "CN" key or any other JSON error is swallowed, which leaves items empty and the
     * list with no header or adapter.
     */
    private void loadItems() {
        SpeedTestApplication app = (SpeedTestApplication) getActivity().getApplication();
        JSONObject browsingUrls = app.getBrowsingUrls(context);
        try {
            JSONArray list = browsingUrls.getJSONArray("CN");
            for (int i = 0; i < list.length(); i++) {
                TestItem item = new TestItem();
                item.setUrl(list.getString(i));
                items.add(item);
            }

            View headerView = LayoutInflater.from(context).inflate(R.layout.fragment_testing_header_view, null);
            ((TextView) headerView.findViewById(R.id.title)).setText("BrowsedURLs");
            LinearLayout layout = headerView.findViewById(R.id.dataLayout);
            ((TextView) layout.getChildAt(0)).setText("Time");
            ((TextView) layout.getChildAt(1)).setText("Weight");
            ((TextView) layout.getChildAt(2)).setText("PR");
            listView.addHeaderView(headerView);
            adapter = new BrowsingTestFragment.WebTestAdapter(context, items);
            listView.setAdapter(adapter);

        } catch (Exception e) {
        }

    }

    /**
     * Built with no backing array: getCount and getView read the shared items list. That is why
     * notifyDataSetChanged after flipping an active flag redraws the arrows.
     */
    public class WebTestAdapter extends ArrayAdapter<String> {
        private Context context;
        private List<TestItem> items;


        public WebTestAdapter(Context context, List items) {
            super(context, 0);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_urltest_view, null);
            }
            TextView urlTextView = convertView.findViewById(R.id.title);
            TestItem item = items.get(position);
            urlTextView.setText(item.getUrl());
            // Visibility is set in both branches because a recycled row keeps the arrow state of
            // the URL it showed before.
            if (item.isActive()) {
                convertView.findViewById(R.id.arrowIcon).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.arrowIcon).setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Requires at least one item and an adapter, which loadItems only provides when the JSON was
     * read.
     */
    private void startTest(){
        currentIndex = 0;
        items.get(currentIndex).setActive(true);
        adapter.notifyDataSetChanged();
        webView.loadUrl(items.get(currentIndex).getUrl());
        handler.sendEmptyMessageDelayed(1, 6 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btStart:
                // Hiding the button prevents a second run from starting while messages from this
                // one are still queued.
                v.setVisibility(View.INVISIBLE);
                startTest();
                break;
        }
    }
}
