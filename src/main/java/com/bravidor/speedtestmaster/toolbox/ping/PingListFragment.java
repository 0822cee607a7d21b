/*
 * Shows a sectioned list of ping targets and measures each target's minimum round-trip time. Once
 * the view exists, a per-channel JSON config is read on a new thread and turned into section
 * headers and items, which are handed to the adapter. Every item is then pinged in parallel on a
 * shared executor, and each row is updated on the main thread as its result arrives. Network
 * callbacks switch between a no-network view and the content. The activity's title button serves
 * as a refresh control that either reloads the list or pings it again, and subclasses can react
 * through the two empty hooks at the end.
 */
package com.bravidor.speedtestmaster.toolbox.ping;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.toolbox.base.NetworkAwareFragment;
import com.bravidor.speedtestmaster.toolbox.base.NoWiFiEmptyView;
import com.bravidor.speedtestmaster.toolbox.ping.adapter.PingItemAdapter;
import com.bravidor.speedtestmaster.toolbox.ping.util.PingClient;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.OnlineConfig;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.DotPollingView;
import com.bravidor.speedtestmaster.vo.PingItemVO;
import com.bravidor.speedtestmaster.vo.PingResourcesVO;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PingListFragment extends NetworkAwareFragment {

    private static final String TAG = PingListFragment.class.getSimpleName();
    private NoWiFiEmptyView noWifiView;
    private RelativeLayout contentLayout;
    private DotPollingView loadingView;
    private RecyclerView recyclerView;
    protected PingItemAdapter adapter;
    /**
     * Replaced as a whole when a load completes, then shared by the refresh handler and
     * pingAllItems, which writes each item's RTT and loading flag in place.
     */
    protected List<PingItemVO> pingItems = new ArrayList<>();
    /**
     * Found in the host activity and stays null when there is no activity, so every use checks it
     * first.
     */
    private ImageView refreshButton;

    /**
     * Creates the container lazily so it exists before the first add; a null disposable is
     * ignored.
     */
    private void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Blocks the calling thread for the ping. The minimum RTT is returned only when the output is
     * non-empty and packet loss is exactly zero; any loss or empty output gives -1.
     */
    private float parseMinRtt(String url) {
        String result = PingClient.ping(url);
        if (!TextUtils.isEmpty(result)) {
            float packetLossPercentage = PingClient.getPacketLoss(result);
            if (packetLossPercentage == 0f) { // success
                return PingClient.getMinRtt(result);
            }
        }
        return -1;
    }

    private void startRefreshAnimation() {
        if (refreshButton != null) {
            // The animation is loaded again on each call and is stopped in pingAllItems'
            // doFinally.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow);
            refreshButton.startAnimation(animation);
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.fragment_ping_list;
    }

    @Override
    protected void initView(View layout) {
        AppUtil.logEvent("Page_Ping_Show");
        noWifiView = layout.findViewById(R.id.v_no_wifi);
        contentLayout = layout.findViewById(R.id.ll_ping_info_container);
        loadingView = layout.findViewById(R.id.v_dot_polling);
        recyclerView = layout.findViewById(R.id.ping_items_list);
    }

    @Override
    protected void onNetworkNone() {
        super.onNetworkNone();
        noWifiView.setVisibility(View.VISIBLE);
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onNetworkMobile() {
        super.onNetworkMobile();
        noWifiView.setVisibility(View.GONE);
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
        }

        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNetworkWifi() {
        // Wi-Fi gets the same UI as mobile; the Wi-Fi-only section is decided when the list is
        // loaded, not here.
        onNetworkMobile();
    }

    /**
     * Shows the spinner and builds the list off the main thread. The observable emits no items:
     * all data travels through the captured items list and is only read in onComplete on the main
     * thread.
     */
    protected void loadPingItems() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        final List<PingItemVO> items = new ArrayList<>();
        DisposableObserver observer = new DisposableObserver<PingItemVO>() {
            @Override
            public void onNext(PingItemVO pingItemVO) {

            }

            @Override
            public void onComplete() {
                // Replaces the previous list rather than merging into it.
                pingItems = items;
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // An empty result hides the spinner but leaves the adapter as it was; pingItems
                // stays empty, so the next refresh click reloads instead of repinging.
                if (!CollectionUtils.isEmpty(pingItems)) {
                    // Items read from the config start with no loading flag; they wait for the
                    // ping like a refresh does.
                    for (PingItemVO item : pingItems) {
                        item.setLoading(true);
                    }
                    adapter.setItems(pingItems);
                    pingAllItems();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        };

        // The emitter is used only for terminal signals; a missing config or a parse failure goes
        // through the catch block to onError.
        Observable.create(emitter -> {
            try {
                JSONObject jsonObject = OnlineConfig.getJSON("toolbox_ping_resources");
                if (jsonObject == null) {
                    throw new Exception("Ping resources null");
                }
                // getString throws when this channel has no key, and that is handled like a null
                // config.
                String resourcesJson = jsonObject.getString(ChannelUtil.getChannel());
                // An empty value completes with an empty list.
                if (!TextUtils.isEmpty(resourcesJson)) {
                    PingResourcesVO vo = new Gson().fromJson(resourcesJson, PingResourcesVO.class);
                    // The customized entry always comes first under its own header, followed by
                    // the optional sections in a fixed order: game, video, social, other, then the
                    // two sections with literal titles.
                    items.add(createSectionHeader(getString(R.string.toolbox_ping_customized_section)));
                    items.add(new PingItemVO.Builder().name(getString(R.string.ping_customized_item_name)).isCustomizedItem(true).logEvent("Page_Ping_Click_Customized").build());
                    if (!CollectionUtils.isEmpty(vo.getGameUrlList())) {
                        items.add(createSectionHeader(getString(R.string.toolbox_ping_game_section)));
                        items.addAll(vo.getGameUrlList());
                    }
                    if (!CollectionUtils.isEmpty(vo.getVideoUrlList())) {
                        items.add(createSectionHeader(getString(R.string.toolbox_ping_video_section)));
                        items.addAll(vo.getVideoUrlList());
                    }
                    if (!CollectionUtils.isEmpty(vo.getSocialUrlList())) {
                        items.add(createSectionHeader(getString(R.string.toolbox_ping_social_section)));
                        items.addAll(vo.getSocialUrlList());
                    }
                    // The Wi-Fi check happens once, at load time, so the other section appears
                    // only if Wi-Fi was connected when the list was built.
                    if (SpeedTestUtils.isWifiConnected(getContext()) && !CollectionUtils.isEmpty(vo.getOtherUrlList())) {
                        items.add(createSectionHeader(getString(R.string.toolbox_ping_other_section)));
                        items.addAll(vo.getOtherUrlList());
                    }
                    if (!CollectionUtils.isEmpty(vo.getRedEnvelopeUrlList())) {
                        items.add(createSectionHeader("抢红包"));
                        items.addAll(vo.getRedEnvelopeUrlList());
                    }
                    if (!CollectionUtils.isEmpty(vo.getTripUrlList())) {
                        items.add(createSectionHeader("抢车票"));
                        items.addAll(vo.getTripUrlList());
                    }
                }
            } catch (Exception ex) {
                if (!emitter.isDisposed()) {
                    emitter.onError(ex);
                }
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Tracking the observer lets disposal of the container stop its callbacks.
        addDisposable(observer);
    }

    /**
     * Headers have no URL, so pingAllItems leaves them untouched, and they are built not loading
     * so no spinner shows.
     */
    protected PingItemVO createSectionHeader(String title) {
        return new PingItemVO.Builder().isSectionHeader(true).category(title).isLoading(false).build();
    }

    protected void initRefreshButton() {
        if (getActivity() != null) {
            // Uses the title button id shared with the activity; setting the listener replaces any
            // earlier one.
            refreshButton = getActivity().findViewById(R.id.title_refresh_button);
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setImageResource(R.drawable.ic_refresh);
            refreshButton.setOnClickListener(v -> {
                AppUtil.logEvent("Page_Ping_Click_Refresh");
                // With no items loaded a refresh performs a full load; otherwise every row is
                // marked loading again and pinged once more.
                if (CollectionUtils.isEmpty(pingItems)) {
                    loadPingItems();
                } else {
                    for (PingItemVO item : pingItems) {
                        item.setLoading(true);
                    }
                    adapter.setItems(pingItems);
                    pingAllItems();
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshButton();
        if (getView() != null) {
            // Posting defers the check until after this method returns, so the adapter created
            // below exists before loadPingItems' callbacks use it.
            getView().post(() -> {
                if (AppUtil.isNetworkConnected(getContext())) {
                    loadPingItems();
                } else {
                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }
                    noWifiView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            });
        }
        // Must exist before a load's onComplete calls setItems.
        adapter = new PingItemAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each item is pinged on the TaskExecutor pool and its result is written into the item on the
     * worker thread. Items are then merged back and delivered to the main thread for
     * adapter.updateItem; items without a URL pass through unchanged. doFinally stops the refresh
     * spin on completion, error or disposal.
     */
    protected void pingAllItems() {
        startRefreshAnimation();
        addDisposable(Flowable.fromIterable(pingItems)
                .parallel()
                .runOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .doOnNext(vo -> {
                    LogUtil.d(TAG, "========>currentThread:" + Thread.currentThread().getName());
                    if (vo != null && !TextUtils.isEmpty(vo.getUrl())) {
                        // A failed ping stores -1 as the item's minRTT.
                        vo.setMinRTT(parseMinRtt(vo.getUrl()));
                        vo.setLoading(false);
                    }
                })
                .sequential()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    LogUtil.d(TAG, "========>doFinally");
                    if (refreshButton != null) {
                        refreshButton.clearAnimation();
                    }
                })
                .subscribe(vo -> {
                    LogUtil.d(TAG, "========>subscribe currentThread:" + Thread.currentThread().getName());
                    if (adapter != null) {
                        adapter.updateItem(vo);
                    }
                }, throwable -> {
                    LogUtil.d(TAG, "========>Throwable:" + throwable);
                    onPingError();
                }, () -> new Handler().postDelayed(this::onPingRoundFinished, 3000))
        );
    }

    /**
     * No-op hook that subclasses can override.
     */
    protected void onPingRoundFinished() {

    }

    protected void onPingError() {

    }
}
