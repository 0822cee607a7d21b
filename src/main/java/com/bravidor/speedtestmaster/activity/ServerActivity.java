/*
 * Lists servers from the GetServerInfoTask singleton and returns the tapped one to the caller as
 * the "server" extra with RESULT_OK. If the task has no sorted list yet, mHandler polls every 500
 * ms until servers exist and are sorted, or until selectNearestServers returns true. Polling stops
 * in onStop and resumes in onRestart while no list is shown. ServerAdapter highlights the caller's
 * current server and the task's best server, and dims rows whose positions are in the static
 * selectedArray. When the caller passed no server, a listener on the task redraws the list once a
 * best server is found.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.friend.GetServerInfoTask;
import com.bravidor.speedtestmaster.friend.Server;
import com.bravidor.speedtestmaster.stat.StatAgent;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends SwipeBackActivity {

    private static final int MESSAGE_SHOW_SERVER_LIST = 0;
    Context context;

    /**
     * Server the caller passed under "server". It stays null when none was given, which changes
     * row colouring and decides whether the best-server listener is installed.
     */
    Server currentServer;

    List<Server> serverList;

    ServerAdapter serverAdapter;

    GetServerInfoTask serverInstance;

    /**
     * Static, so tapped positions stay shared across instances for the life of the process. It
     * stores positions, not server ids, so a dimmed row tracks a position even if the list order
     * changes.
     */
    public static List<Integer> selectedArray = new ArrayList<>();

    private LinearLayout progressBarLayout;

    ListView serverListView;

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With no servers yet, another poll runs in 500 ms. With servers but no sorted
                // list, selectNearestServers is tried, and if it returns false no further poll is
                // scheduled. The list view check guards the callback before initView has run.
                case MESSAGE_SHOW_SERVER_LIST:
                    if (null != serverListView) {
                        if (serverInstance.hasServers()) {
                            if (serverInstance.isSorted() || serverInstance.selectNearestServers()) {
                                serverList = serverInstance.getServers();
                                setListViewAdapter();
                            }
                        } else {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SERVER_LIST, 500);
                        }
                    }
                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position is recorded so later lists dim that row.
            selectedArray.add(position);

            boolean isContain = false;
            for (Integer i : selectedArray) {
                if (i == position) {
                    isContain = true;
                }
            }
            if (!isContain) {
                selectedArray.add(position);
            }

            // The logged position is one-based: the top row is reported as "1".
            StatAgent.logEventWithParam(context, "Stat_4_0_5_friend_select_server", String.valueOf((position + 1)));

            Intent returnIntent = new Intent();
            // Server is passed as a Parcelable extra, and the caller reads it back under "server".
            returnIntent.putExtra("server", (Parcelable) serverList.get(position));
            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. Any non-empty bundle is read for "server", so
        // currentServer may still be null when that key is absent.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && !getIntent().getExtras().isEmpty()) {
            currentServer = getIntent().getExtras().getParcelable("server");
        }

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.title_select_server));
        context = this;

        // A shared singleton, so a list loaded by earlier screens is shown at once.
        serverInstance=GetServerInfoTask.getInstance(context);

        setContentView(R.layout.activity_load_server);

        initView();
    }

    private void initView() {
        serverListView = findViewById(R.id.lv_server);
        progressBarLayout = findViewById(R.id.layout_progress);

        serverListView.setOnItemClickListener(itemClickListener);

        // Fast path when the task already holds a sorted list. The show-list event is logged only
        // here, not when the list arrives through polling.
        if (serverInstance.hasServers() && serverInstance.isSorted()) {
            serverList = serverInstance.getServers();
            setListViewAdapter();

            StatAgent.logEvent(context, "Stat_4_0_5_server_list_show");
        } else {
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SERVER_LIST, 500L);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling resumes if the list was not shown before the activity stopped.
        if (serverList == null) {
            mHandler.removeMessages(MESSAGE_SHOW_SERVER_LIST);
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SERVER_LIST, 500L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the pending poll so none runs while the activity is stopped; onRestart queues a
        // new one if needed.
        mHandler.removeMessages(MESSAGE_SHOW_SERVER_LIST);
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity's listener so the task stops calling into its adapter after
        // destruction.
        serverInstance.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed on key down and finishes with the slide-out transition; other keys go
        // to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Builds a new adapter over serverList and hides the progress layout. A best-server listener
     * is only added when the caller gave no current server. Its callback runs the adapter refresh
     * through runOnUiThread.
     */
    final void setListViewAdapter() {
        serverAdapter = new ServerAdapter();
        progressBarLayout.setVisibility(View.INVISIBLE);
        serverListView.setAdapter(serverAdapter);

        if (currentServer == null) {
            serverInstance.setListener(new GetServerInfoTask.FindServerListener() {
                @Override
                public void onBestServerFound() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    public class ServerAdapter extends BaseAdapter {
        /**
         * Pattern "#0.0" gives one decimal and at least one integer digit: 12.345 becomes "12.3",
         * and 0.04 becomes "0.0".
         */
        private final DecimalFormat format;

        public ServerAdapter() {
            format = new DecimalFormat();
            format.applyPattern("#0.0");
        }

        @Override
        public int getCount() {
            // Caps the list at 50 rows. Example: 120 servers give 50 rows, and servers past index
            // 49 cannot be picked.
            int count;
            if (serverList.size() <= 50) {
                count = serverList.size();
            } else {
                count = 50;
            }
            return count;
        }

        @Override
        public Server getItem(int position) {
            return serverList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position, which matches how selectedArray and the click handler
            // identify rows.
            return position;
        }

        @Override
        public View getView(int position, View dataView, ViewGroup parent) {
            ViewHolder viewHolder;

            // New rows cache their views in a ViewHolder on the tag. Each branch below sets
            // colour, opacity and marker visibility, so a recycled row keeps no state from its
            // previous server.
            if (dataView == null) {
                dataView = getLayoutInflater().inflate(R.layout.item_server, null);
                viewHolder = new ViewHolder();

                viewHolder.countryTextView = dataView.findViewById(R.id.tv_server_cc);
                viewHolder.distanceTextView = dataView.findViewById(R.id.tv_server_distance);
                viewHolder.nameTextView = dataView.findViewById(R.id.tv_server_sponsor);
                viewHolder.currentServerImageView = dataView.findViewById(R.id.iv_current_server);
                viewHolder.kmTextView = dataView.findViewById(R.id.tv_server_km);

                dataView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) dataView.getTag();
            }

            Server server = serverList.get(position);

            viewHolder.countryTextView.setText(server.getName());
            viewHolder.nameTextView.setText(server.getCc());
            viewHolder.distanceTextView.setText(format.format(server.getDistance()));
            // Servers are matched by getId() both against the current server and against
            // getBestServerId(). The marker state set here is overwritten by the branches below.
            if (currentServer != null && server.getId().equals(currentServer.getId())) {
                viewHolder.currentServerImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.currentServerImageView.setVisibility(View.GONE);
            }

            // The current server's row always uses the primary colour at full opacity. Its marker
            // shows only if it is also the task's best server.
            if (currentServer != null && server.getId().equals(currentServer.getId())) {
                viewHolder.countryTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                viewHolder.distanceTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                viewHolder.nameTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                viewHolder.kmTextView.setTextColor(getResources().getColor(R.color.md_light_primary));

                if (!TextUtils.isEmpty(serverInstance.getBestServerId())
                        && serverInstance.getBestServerId().equalsIgnoreCase(server.getId())) {
                    viewHolder.currentServerImageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.currentServerImageView.setVisibility(View.GONE);
                }

                viewHolder.countryTextView.setAlpha(1f);
                viewHolder.distanceTextView.setAlpha(1f);
                viewHolder.nameTextView.setAlpha(1f);
                viewHolder.kmTextView.setAlpha(1f);
            } else {
                // The best server gets the marker and full opacity. Its text uses the primary
                // colour only when no current server was given, and black otherwise.
                if (!TextUtils.isEmpty(serverInstance.getBestServerId())
                        && serverInstance.getBestServerId().equalsIgnoreCase(server.getId())) {
                    viewHolder.currentServerImageView.setVisibility(View.VISIBLE);
                    if (currentServer == null) {
                        viewHolder.countryTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                        viewHolder.distanceTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                        viewHolder.nameTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                        viewHolder.kmTextView.setTextColor(getResources().getColor(R.color.md_light_primary));
                    } else {
                        viewHolder.countryTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                        viewHolder.distanceTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                        viewHolder.nameTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                        viewHolder.kmTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    }

                    viewHolder.countryTextView.setAlpha(1f);
                    viewHolder.distanceTextView.setAlpha(1f);
                    viewHolder.nameTextView.setAlpha(1f);
                    viewHolder.kmTextView.setAlpha(1f);
                } else {
                    // Any other row has black text and no marker, dimmed to 0.65 opacity if its
                    // position was tapped before. Example: with selectedArray holding 3, row 3 is
                    // dimmed unless it is the current or best server.
                    boolean isSelected = false;
                    for (Integer i : selectedArray) {
                        if (i.intValue() == position) {
                            isSelected = true;
                        }
                    }
                    if (isSelected) {
                        viewHolder.countryTextView.setAlpha(0.65f);
                        viewHolder.distanceTextView.setAlpha(0.65f);
                        viewHolder.nameTextView.setAlpha(0.65f);
                        viewHolder.kmTextView.setAlpha(0.65f);
                    } else {
                        viewHolder.countryTextView.setAlpha(1f);
                        viewHolder.distanceTextView.setAlpha(1f);
                        viewHolder.nameTextView.setAlpha(1f);
                        viewHolder.kmTextView.setAlpha(1f);
                    }

                    viewHolder.countryTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    viewHolder.distanceTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    viewHolder.nameTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    viewHolder.kmTextView.setTextColor(getResources().getColor(R.color.md_black_1000));
                    viewHolder.currentServerImageView.setVisibility(View.GONE);
                }
            }

            return dataView;
        }
    }

    /**
     * The views of one server row, kept in the row's tag.
     */
    static class ViewHolder {
        TextView countryTextView;
        TextView distanceTextView;
        TextView nameTextView;
        ImageView currentServerImageView;
        TextView kmTextView;
    }
}
