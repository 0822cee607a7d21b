/*
 * Lets the user type a host or URL, or pick one of up to ten recent entries, and hands it to the
 * parent PingTestFragment to ping. History is a string list in shared preferences under
 * "history_ping_url_list": refreshHistory loads it into historyUrls and the grid, addToHistory
 * moves an entry to the front and saves, and clearHistory stores null and reloads. submitUrl
 * validates with Patterns.WEB_URL, records the entry, calls startPingForUrl and then triggers the
 * activity's back press, which in PingActivity pops the parent's child back stack when it has
 * entries.
 */
package com.bravidor.speedtestmaster.toolbox.ping;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class PingInputFragment extends Fragment {
    private ClearEditText urlInput;
    private ImageView clearButton;
    private RelativeLayout historyContainer;
    private GridView historyGrid;
    private RecyclerView historyList;
    /**
     * Inflated once and reused; onCreateView returns the same view on later calls, so bindViews
     * and setupListeners run only the first time.
     */
    private View rootView;
    /**
     * Newest first; refreshHistory replaces it with the stored list, so grid positions index into
     * whichever list was loaded last.
     */
    private List<String> historyUrls = new ArrayList<>();
    /**
     * Kept so that a second tap on the clear button does not open another dialog while one is
     * already showing.
     */
    private AlertDialog deleteDialog;

    public PingInputFragment() {
    }

    private void clearHistory() {
        // Stores null as the list; refreshHistory then reads it back, and an empty or null result
        // hides the history area.
        BaseSharedPreferencesUtil.setList("history_ping_url_list", null);
        refreshHistory();
    }

    private void setupListeners() {
        AppUtil.toggleInputMethod();
        // Tapping anywhere on the page outside the input hides the keyboard.
        rootView.setOnClickListener(v -> {
            if (getActivity() != null) {
                AppUtil.hideSoftInputKeyboard(getActivity());
            }
        });
        urlInput.requestFocus();
        urlInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (urlInput.getText() != null) {
                    String inputUrl = urlInput.getText().toString();
                    if (TextUtils.isEmpty(inputUrl)) {
                        Toast.makeText(SpeedTestApplication.getInstance(), R.string.enter_an_url_or_ip, Toast.LENGTH_LONG).show();
                    } else {
                        submitUrl(inputUrl, true);
                    }
                }
                // The Done action is consumed in every case, including empty input; any other
                // editor action returns false and gets default handling.
                return true;
            }
            return false;
        });
        historyGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores a position past the end of the current list, for example after historyUrls
            // has been replaced by a shorter one.
            if (!CollectionUtils.isEmpty(historyUrls) && historyUrls.size() > position) {
                submitUrl(historyUrls.get(position), true);
            }
        });
        clearButton.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Ping_Click_Delete");
            confirmDelete();
        });
    }

    private void bindViews() {
        urlInput = rootView.findViewById(R.id.url_input);
        clearButton = rootView.findViewById(R.id.clear_btn);
        historyContainer = rootView.findViewById(R.id.history_container);
        historyGrid = rootView.findViewById(R.id.history_grid);
        historyList = rootView.findViewById(R.id.history_list);
    }

    private void addToHistory(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Removing first means a re-entered URL moves to the front instead of appearing twice,
        // e.g. [a, b, c] plus b gives [b, a, c]; an eleventh entry pushes the oldest one off the
        // end.
        historyUrls.remove(url);
        historyUrls.add(0, url);
        if (historyUrls.size() > 10) {
            historyUrls.remove(historyUrls.size() - 1);
        }
        // The grid is not refreshed here; refreshHistory in onViewCreated shows the change the
        // next time the view is created.
        BaseSharedPreferencesUtil.setList("history_ping_url_list", historyUrls);
    }

    private void confirmDelete() {
        if (getContext() == null) {
            return;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        deleteDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.sure_to_clear_history)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    AppUtil.logEvent("Page_Ping_DeleteComplete");
                    clearHistory();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void refreshHistory() {
        if (getContext() == null) {
            return;
        }
        // Replaces the in-memory list with the stored one; CollectionUtils.isEmpty counts null as
        // empty, so nothing stored hides the history area.
        historyUrls = BaseSharedPreferencesUtil.getList("history_ping_url_list");
        boolean isEmpty = CollectionUtils.isEmpty(historyUrls);
        if (!isEmpty) {
            historyContainer.setVisibility(View.VISIBLE);
            historyGrid.setVisibility(View.VISIBLE);
            ArrayAdapter<String> historyAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_list_item, historyUrls);
            historyGrid.setAdapter(historyAdapter);
        } else {
            historyContainer.setVisibility(View.GONE);
            historyGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Invalid input stops here after a toast. Valid input is only acted on when this fragment is
     * nested in a PingTestFragment; otherwise even the history stays unchanged.
     */
    private void submitUrl(String url, boolean addToHistory) {
        if (getActivity() == null) {
            return;
        }
        if (!isValidUrl(url)) {
            return;
        }
        if (getParentFragment() instanceof PingTestFragment) {
            if (addToHistory) {
                addToHistory(url);
            }
            ((PingTestFragment) getParentFragment()).startPingForUrl(url);
            AppUtil.hideSoftInputKeyboard(getActivity());
            // The back press closes this input screen once the ping has been started on the
            // parent.
            getActivity().onBackPressed();
        }
    }

    private boolean isValidUrl(String url) {
        // Only non-empty text that fails the pattern is rejected, so an empty string counts as
        // valid here; the Done handler rejects empty input before it reaches this check.
        if (!TextUtils.isEmpty(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            Toast.makeText(SpeedTestApplication.getInstance(), R.string.wrong_url_or_ip, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ping_input, null);
            bindViews();
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the cached root view is returned, so the
        // grid reflects history saved since the last time.
        refreshHistory();
    }
}
