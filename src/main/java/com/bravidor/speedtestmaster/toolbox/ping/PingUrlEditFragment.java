/*
 * Lets the user choose a ping target by typing it, tapping a recent entry or tapping a hot
 * resource, then hands that target to the parent PingFragment and closes the screen with a back
 * press. Typed and history targets are stored newest first under "history_ping_url_list", with at
 * most six kept. Hot-resource taps are not stored. The view is inflated and wired once and then
 * cached. onViewCreated reloads the history grid and rebuilds the hot-resource grid every time the
 * view is created.
 */
package com.bravidor.speedtestmaster.toolbox.ping;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.core.ResourceUtil;
import com.bravidor.speedtestmaster.toolbox.ping.adapter.HotResourceAdapter;
import com.bravidor.speedtestmaster.toolbox.ping.vo.HotResource;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.view.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PingUrlEditFragment extends Fragment {

    /**
     * Kept so that a second tap on the clear icon does not stack another dialog while one is still
     * showing.
     */
    private AlertDialog clearDialog;

    /**
     * Inflated once in onCreateView and reused, so the listeners set in initDatas are attached
     * only once for this fragment instance.
     */
    private View parentView;
    private ClearEditText clearEditText;
    private ImageView clear;

    private RelativeLayout historyHeader;
    private GridView history;

    protected NetworkOperate networkOperate;
    private RecyclerView hotResourceGrid;

    /**
     * Mirrors what the history grid shows: showPingUrlHistory replaces it with the stored list,
     * and item clicks index into it by grid position.
     */
    private List<String> historyPingUrlList = new ArrayList<>();
    /**
     * Cleared and rebuilt on each showHotResource call. HotResourceAdapter copies it, so later
     * edits do not reach an adapter that is already shown.
     */
    private List<HotResource> hotResourceList = new ArrayList<>();
    private static final int HISTORY_LIST_CAPACITY = 6;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_ping_url_edit, null);
            initViews();
            initDatas();
        }
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so the history reflects the stored list and the first hot
        // entry reflects the current network.
        showPingUrlHistory();
        showHotResource();
    }

    private void initViews() {
        clearEditText = parentView.findViewById(R.id.editText);
        clear = parentView.findViewById(R.id.iv_clear);
        historyHeader = parentView.findViewById(R.id.rl_history_header);
        history = parentView.findViewById(R.id.gv_history);
        hotResourceGrid = parentView.findViewById(R.id.rv_hot_resource);
    }

    private void initDatas() {
        AppUtil.toggleInputMethod();

        // Tapping anywhere outside the input hides the keyboard. The activity check avoids that
        // call once the fragment is detached.
        parentView.setOnClickListener(v -> {
            if (getActivity() != null) {
                AppUtil.hideSoftInputKeyboard(getActivity());
            }
        });

        clearEditText.requestFocus();
        // Only the keyboard's Done action is handled and consumed. Other actions return false, so
        // default handling still runs. Empty text shows a prompt instead of pinging.
        clearEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (clearEditText.getText() != null) {
                    String url = clearEditText.getText().toString();
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(SpeedTestApplication.getInstance(), R.string.enter_an_url_or_ip, Toast.LENGTH_LONG).show();
                    }
                    else {
                        startPing(url, true);
                    }
                }
                return true;
            }
            return false;
        });

        history.setOnItemClickListener((parent, view, position, id) -> {
            if (!CollectionUtils.isEmpty(historyPingUrlList) && historyPingUrlList.size() > position) {
                startPing(historyPingUrlList.get(position), true);
            }
        });
        clear.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Ping_Click_Delete");
            showClearDialog();
        });
    }

    /**
     * Checks run in order: an attached activity, a valid target, then a PingFragment parent. If
     * any check fails, nothing is saved or started. The target is saved before the handoff because
     * the back press that follows leaves this screen.
     */
    private void startPing(String url, boolean saveToHistory) {
        if (getActivity() == null) {
            return;
        }
        if (!urlValidation(url)) {
            return;
        }
        if (!(getParentFragment() instanceof PingFragment)) {
            return;
        }
        if (saveToHistory) {
            savePingUrlHistory(url);
        }
        ((PingFragment) getParentFragment()).startPing(url);
        AppUtil.hideSoftInputKeyboard(getActivity());
        getActivity().onBackPressed();
    }


    /**
     * Non-empty text must match Patterns.WEB_URL as a whole, or a toast is shown and false is
     * returned. Empty or null text passes here, because the Done handler already rejects empty
     * input.
     */
    private boolean urlValidation(String url) {
        if (!TextUtils.isEmpty(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            Toast.makeText(SpeedTestApplication.getInstance(), R.string.wrong_url_or_ip, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void savePingUrlHistory(String pingUrl) {
        if (TextUtils.isEmpty(pingUrl)) {
            return;
        }
        // Removing first moves a repeated target to the front instead of duplicating it: with [a,
        // b, c], saving b gives [b, a, c].
        historyPingUrlList.remove(pingUrl);
        historyPingUrlList.add(0, pingUrl);
        // Only one entry is dropped: a full list of six plus a new target loses its oldest entry,
        // the last one.
        if (historyPingUrlList.size() > HISTORY_LIST_CAPACITY) {
            historyPingUrlList.remove(historyPingUrlList.size() - 1);
        }
        BaseSharedPreferencesUtil.setList("history_ping_url_list", historyPingUrlList);
    }

    private void clearPingUrlHistory() {
        // Storing null replaces the saved list. The reload then reads the stored value back and
        // sets the visibility of the header and grid from it.
        BaseSharedPreferencesUtil.setList("history_ping_url_list", null);
        showPingUrlHistory();
    }

    /**
     * 最近输入记录
     */
    private void showPingUrlHistory() {
        if (getContext() == null) {
            return;
        }

        historyPingUrlList = BaseSharedPreferencesUtil.getList("history_ping_url_list");
        if (!CollectionUtils.isEmpty(historyPingUrlList)) {
            historyHeader.setVisibility(View.VISIBLE);
            history.setVisibility(View.VISIBLE);
            ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.simple_list_item, historyPingUrlList);
            history.setAdapter(adapter);
        }
        else {
            historyHeader.setVisibility(View.GONE);
            history.setVisibility(View.GONE);
        }
    }

    private void showClearDialog() {
        Context context = getContext();
        if (context != null) {
            if (clearDialog == null || !clearDialog.isShowing()) {
                clearDialog = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.sure_to_clear_history)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            AppUtil.logEvent("Page_Ping_DeleteComplete");
                            clearPingUrlHistory();
                        }).setNegativeButton(R.string.cancel, null)
                        .show();
            }
        }
    }

    /**
     * 热门标签
     */
    private void showHotResource() {
        if (getContext() == null) {
            return;
        }
        List<String> hotUrlList = ResourceUtil.getHotResourceUrls();
        hotResourceList.clear();
        // The network-based entry, when there is one, is placed ahead of all configured entries.
        HotResource gatewayOrRouter = getFirstResource();
        if (gatewayOrRouter != null) {
            hotResourceList.add(gatewayOrRouter);
        }

        List<String> nameAndUrl;
        for (String resource : hotUrlList) {
            // Each configured entry is split on "/". One part is used as both name and target; two
            // parts give name then target, so "Example/example.com" shows Example and pings
            // example.com. With more parts, the entry is still added with neither field set.
            nameAndUrl = Arrays.asList(resource.split("/"));
            if (!CollectionUtils.isEmpty(nameAndUrl)) {
                HotResource hotResource = new HotResource();
                if (nameAndUrl.size() == 1) {
                    hotResource.setName(resource);
                    hotResource.setUrl(resource);
                } else if (nameAndUrl.size() == 2) {
                    hotResource.setName(nameAndUrl.get(0));
                    hotResource.setUrl(nameAndUrl.get(1));
                }
                hotResourceList.add(hotResource);
            }
        }

        hotResourceGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        HotResourceAdapter adapter = new HotResourceAdapter(getContext(), hotResourceList);
        hotResourceGrid.setAdapter(adapter);
        // The tap is logged with the target under a fixed key, then pinged without saving, so this
        // path adds nothing to the history.
        adapter.setOnItemClickListener((Object item) -> {
            if (item instanceof HotResource) {
                String url = ((HotResource) item).getUrl();
                Bundle bundle = new Bundle();
                bundle.putString("热门标签名称", url);
                AppUtil.logEvent("Page_Ping_Click_Hot", bundle);
                startPing(url, false);
            }
        });
    }

    /**
     * Builds an entry from the network type reported by NetworkOperate, which is created on first
     * use. Type 1 uses the local IP labeled R.string.gateway, type 2 uses the gateway IP labeled
     * R.string.router, and any other type returns null, so no entry is prepended.
     */
    private HotResource getFirstResource() {
        String host = null;
        int type = -1;
        HotResource hotResource = null;
        if (networkOperate == null) {
            networkOperate = new NetworkOperate(getContext());
        }
        type = networkOperate.getNetworkType();
        switch (type) {
            case 1:
                host = NetworkUtil.getLocalIp();
                hotResource = new HotResource();
                hotResource.setName(getString(R.string.gateway));
                hotResource.setUrl(host);
                break;
            case 2:
                host = NetworkUtil.getGateWayIp();
                hotResource = new HotResource();
                hotResource.setName(getString(R.string.router));
                hotResource.setUrl(host);
                break;
        }
        return hotResource;
    }

}
