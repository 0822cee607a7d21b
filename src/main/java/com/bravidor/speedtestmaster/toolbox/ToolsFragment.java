/*
 * Toolbox tab that lists the tools and opens the one the user taps. onCreateView inflates the
 * layout once and keeps it, and initView wires the RecyclerView to a ToolsAdapter. onViewCreated
 * asks the adapter to rebind its ad rows when a network is connected. A tap logs the router's
 * click event, calls ToolBoxActivity.start with the matching ToolType ordinal and builds a toolbox
 * interstitial. From onActivityCreated until onDestroyView, a SHOW_TOOLBOX_INTERSTITIAL_AD
 * notification shows that interstitial on the UI thread.
 */
package com.bravidor.speedtestmaster.toolbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.ADType;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseAdFragment;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class ToolsFragment extends BaseAdFragment {
    private static final String TAG = "ToolsFragment";
    private RecyclerView recyclerView;
    private ToolsAdapter adapter;
    private View containerView;
    private java.util.Observer interstitialObserver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // containerView outlives onDestroyView, so returning to the tab reuses the same views and
        // adapter. The two analytics events below are still logged on every call.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_tools, null);
            initView();
        }
        AppUtil.logEvent("TabTools_Show");
        AppUtil.logEvent("ad_can_show");
        return containerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d(TAG, "onViewCreated");
        // Rebinding ad rows lets an ad that loaded after the first bind appear; offline, this step
        // is skipped.
        if (adapter != null && AppUtil.isNetworkConnected(getContext())) {
            adapter.notifyAd();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addObservers();
    }

    private void initView() {
        // Without a context nothing is built and adapter stays null, which the null check in
        // onViewCreated allows for.
        if (getContext() == null) {
            return;
        }
        recyclerView = containerView.findViewById(R.id.rv_tool_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ToolsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(o -> {
            // The adapter passes the bound ToolsRouter. ToolBoxActivity reads the ordinal of the
            // ToolType of the same name.
            ToolsRouter router = (ToolsRouter) o;
            AppUtil.logEvent(router.getClickLogEvent());
            // ToolType.valueOf throws IllegalArgumentException when no ToolType has the router's
            // name. Ad rows get no click listener, so NATIVE_AD never reaches this line.
            openTool(ToolType.valueOf(router.name()).ordinal());
        });
    }

    private void addObservers() {
        // The lambda is kept in a field so onDestroyView can remove the very same observer
        // instance.
        NotificationCenter.getInstance().addObserver(EventType.SHOW_TOOLBOX_INTERSTITIAL_AD, interstitialObserver = (o, arg) ->
                getActivity().runOnUiThread(() -> {
                    // runOnUiThread puts the show on the main thread, whatever thread posted the
                    // event.
                    showInterstitialAd(ADType.INTERSTITIAL, getString(R.string.interstitial_toolbox_ad_unit_id));
                }));
    }

    @Override
    public void onDestroyView() {
        // Added again by onActivityCreated when the view is made anew.
        NotificationCenter.getInstance().removeObserver(EventType.SHOW_TOOLBOX_INTERSTITIAL_AD, interstitialObserver);
        super.onDestroyView();
    }

    /**
     * The interstitial is built as the tool opens; showing it is left to the
     * SHOW_TOOLBOX_INTERSTITIAL_AD observer.
     */
    private void openTool(int toolOrdinal) {
        ToolBoxActivity.start(getContext(), toolOrdinal);
        buildAd(ADType.INTERSTITIAL, getString(R.string.interstitial_toolbox_ad_unit_id));
    }

    @Override
    protected List<AdScene> getAdSceneTypes() {
        return null;
    }

    @Override
    protected void logEvent() {

    }
}
