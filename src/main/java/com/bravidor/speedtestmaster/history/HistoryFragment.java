/*
 * Shows the saved speed-test records as a sortable, pageable list, with multi-select deletion,
 * export, a robot tip popup and a button that starts a new test. Records are read from the local
 * database on an IO thread and merged into the fragment's own list, re-sorted by the chosen column
 * and handed to the adapter. For premium users, scrolling past the local records fetches older
 * ones from the remote sync service, and deletions are mirrored there. The view is inflated once
 * and cached, so later onCreateView calls only refresh the unit labels and check whether new
 * records appeared.
 */
package com.bravidor.speedtestmaster.history;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.application.ChannelUtil;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseAdFragment;
import com.bravidor.speedtestmaster.base.TestStartSourceType;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.base.unit.UnitState;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.db.DbProvider;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.event.MessageDispatcher;
import com.bravidor.speedtestmaster.export.RecordExporter;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.sort.ComparatorFactory;
import com.bravidor.speedtestmaster.sort.RecordComparator;
import com.bravidor.speedtestmaster.sync.RecordQueryHandler;
import com.bravidor.speedtestmaster.sync.RemoteRecordSync;
import com.bravidor.speedtestmaster.sync.SyncCallback;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.category.CategoryResolver;
import com.bravidor.speedtestmaster.premium.category.PremiumActivator;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.result.base.TestResultSource;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class HistoryFragment extends BaseAdFragment implements View.OnClickListener {

    private static final String TAG = "HistoryFragment";

    private Handler handler;
    private ActionMode actionMode;
    private ListView listView;
    private int sortColumn;
    private TextView sortTabFifth;
    private TextView sortTabFirst;
    private TextView sortTabSecond;
    private TextView sortTabThird;
    private TextView sortTabFourth;
    private View rootView;
    private boolean sortAscending = false;
    private LinearLayout listLayout;
    private LottieAnimationView robotView;
    private ConstraintLayout contentLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private CompositeDisposable disposables;
    /**
     * Holds the local database reads from queryRecords; it is final and only cleared in onDestroy,
     * while disposables is handed to the remote sync and cleared on every onStop.
     */
    private final CompositeDisposable queryDisposables = new CompositeDisposable();
    private UnitState unitState;
    private Runnable hideTipRunnable;
    private AutofitTextView startTestButton;
    private SmartRefreshLayout refreshLayout;

    /**
     * Records read per load-more page; currentPage starts at 1 and is incremented before each page
     * query, so the first load-more asks for page 2.
     */
    private int pageSize = 30;
    private int currentPage = 1;
    private PopupWindow tipPopup;
    /**
     * Database record count after the last local query; loadMore compares it with the adapter
     * size, and refreshIfChanged subtracts it from the current count to size its refresh query.
     */
    private int recordCount;
    /**
     * Fragment-owned list that every query appends or prepends to, re-sorts and passes to the
     * adapter; deleteSelectedRecords indexes it by list position.
     */
    private List<Record> records = new ArrayList<>();
    private HistoryAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Prepares the exporter's headers while a context is available, before the export button
        // can be pressed.
        RecordExporter.getInstance().initHeaders(context);
    }

    @Override
    protected List<AdScene> getAdSceneTypes() {
        return null;
    }

    private void loadMore() {
        // While the adapter holds fewer rows than the database count, the next local page is read;
        // once they match, only a VIP user with a known last-record time goes on to a remote
        // fetch, and everyone else just ends the load-more gesture.
        if (adapter.getCount() < recordCount) {
            LogUtil.d(TAG, "loadMore local");
            currentPage++;
            queryRecords(true, -1);
        } else {
            CategoryResolver.getInstance().resolveCategory(userCategory -> {
                if (userCategory == UserCategory.VIP) {
                    // The last shown record's time marks where the remote fetch should continue;
                    // an empty value means there is nothing to continue from, so loading ends.
                    final String testedAt = adapter.getLastRecordTime();
                    LogUtil.d(TAG, "testedAt: " + testedAt);
                    if (!TextUtils.isEmpty(testedAt)) {
                        LogUtil.d(TAG, "loadMore remote");
                        currentPage++;
                        fetchRemoteRecords(testedAt);
                        return;
                    }
                }
                LogUtil.d(TAG, "loadMore complete");
                finishLoading();
            });
        }
    }

    private void finishLoading() {
        refreshLayout.finishLoadMore();
    }

    /**
     * Reads records on an IO thread and delivers them on the main thread: load-more reads page
     * currentPage of size pageSize and appends, while a refresh reads changedSize records from
     * offset 0 and prepends; changedSize is only used by the refresh branch, so load-more callers
     * pass -1.
     */
    private void queryRecords(boolean loadMore, int changedSize) {
        DisposableObserver<List<Record>> observer = new DisposableObserver<List<Record>>() {
            @Override
            public void onComplete() {
                LogUtil.d(TAG, "====>Rx query local complete");
                // After each successful read the cached count is refreshed from the database, so
                // loadMore and refreshIfChanged compare against the latest total before the empty
                // or list layout is chosen.
                recordCount = DbUtils.getRecordListCount();
                refreshEmptyState();
            }

            @Override
            public void onError(Throwable error) {
                LogUtil.d(TAG, "Rx query local error");
                // Only a load-more call has a gesture to end on failure; a refresh failure leaves
                // the current list and layout untouched.
                if (loadMore) {
                    finishLoading();
                }
            }

            @Override
            public void onNext(List<Record> list) {
                LogUtil.d(TAG, "Rx query local next");
                if (loadMore) {
                    updateLoadMoreUI(list);
                } else {
                    updateRefreshUI(list);
                }
            }
        };

        queryDisposables.add(Observable.<List<Record>>create(emitter -> {
            try {
                emitter.onNext(loadMore ? DbUtils.getRecordList(currentPage, pageSize) : DbUtils.getRecordList(0, changedSize));
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The robot icon is shown and animated only when ChannelUtil.isDomestic returns false.
        if (!ChannelUtil.isDomestic()) {
            robotView.setVisibility(View.VISIBLE);
            robotView.playAnimation();
        }

        // If the empty layout is already showing, the start button is re-evaluated now that the
        // activity exists and its running-test state can be read.
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            updateStartButton();
        }
    }

    private void resetSortTabColors() {
        sortTabFifth.setTextColor(SpeedTestUtils.getColor(R.color.light_6A6A6F));
        sortTabFirst.setTextColor(SpeedTestUtils.getColor(R.color.light_6A6A6F));
        sortTabThird.setTextColor(SpeedTestUtils.getColor(R.color.light_6A6A6F));
        sortTabSecond.setTextColor(SpeedTestUtils.getColor(R.color.light_6A6A6F));
        sortTabFourth.setTextColor(SpeedTestUtils.getColor(R.color.light_6A6A6F));
    }

    /**
     * Hides the start button while MainActivity reports a speed test in progress, and shows it
     * otherwise or when the host is another activity.
     */
    private void updateStartButton() {
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isSpeedTestRunning()) {
            startTestButton.setVisibility(View.GONE);
        } else {
            startTestButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateUnitText() {
        // Without a context the unit name cannot be resolved, so the labels and the stored state
        // stay as they were.
        if (getContext() == null) {
            return;
        }

        final UnitState newState = UnitStateFactory.getUnitState();
        // The adapter's formatter is rebuilt only when the unit actually changed since the last
        // call, for example when the user switched units and came back; the second and fourth tabs
        // are always relabelled.
        if (unitState != null && unitState.getState() != newState.getState()) {
            if (adapter != null) {
                adapter.refreshFormatter();
            }
        }

        sortTabSecond.setText(newState.getUnitName(getContext()));
        sortTabFourth.setText(newState.getUnitName(getContext()));
        unitState = newState;
    }

    private void setupListView() {
        // Modal multi-choice makes a long press start an action mode with delete and select-all
        // items; contentLayout is hidden while that mode is active and shown again when it ends.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        confirmDelete(false);
                        return true;
                    case R.id.menu_select:
                        // Select-all toggles: if every row is already checked it unchecks them
                        // all, otherwise it checks them all; the return value tells the mode
                        // whether rows are now checked.
                        boolean checkAll = isAllChecked();
                        for (int index = adapter.getCount() - 1; index >= 0; index--) {
                            listView.setItemChecked(index, !checkAll);
                        }
                        return !checkAll;
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (getActivity() != null) {
                    actionMode = mode;
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    // The custom action-bar view carries its own back button, which restores
                    // contentLayout and finishes the mode, since the normal header is hidden while
                    // editing.
                    View closeButton = inflater.inflate(R.layout.layout_history_actionbar, null);
                    closeButton.findViewById(R.id.history_back).setOnClickListener(v -> {
                        contentLayout.setVisibility(View.VISIBLE);
                        mode.finish();
                    });
                    actionMode.setCustomView(closeButton);
                    getActivity().getMenuInflater().inflate(R.menu.history_action_mode_menu, menu);
                    contentLayout.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                contentLayout.setVisibility(View.VISIBLE);
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                if (getActivity() != null) {
                    getActivity().setTitle("");
                }
                mode.setTitle(R.string.title_edit);
                // Returning false reports that the menu was not changed; only the titles are set
                // here.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            final Record historyRecord = (Record) parent.getItemAtPosition(position);

            // A null item means the tapped position did not map to a record, so no result page is
            // opened.
            if (historyRecord == null) {
                return;
            }

            final SpeedTestResult.Builder builder = new SpeedTestResult.Builder();
            builder.setRecord(historyRecord);
            // The result is built from the stored record, flagged with isDetached() and marked as
            // coming from history; a native result ad is preloaded before the dispatcher is asked
            // to show the result page.
            builder.setPassed(isDetached());
            builder.setSource(TestResultSource.HISTORY);
            final SpeedTestResult result = builder.build();

            getAdInvocation().preloadAd(AdScene.NATIVE_RESULT);

            MessageDispatcher.getInstance().sendMessage(EventType.SHOW_TEST_RESULT_PAGE, result);
        });

        adapter = new HistoryAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void showRobotTip() {
        if (getActivity() == null) {
            return;
        }
        dismissTipPopup();
        // Picks one tip string at random from the robot_tips array; any previous popup is
        // dismissed first so only one tip shows at a time.
        String[] tips = getResources().getStringArray(R.array.robot_tips);
        int index = RandomUtil.getRandom(0, tips.length - 1);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.popup_tips, null);
        TextView tipView = contentView.findViewById(R.id.tips);
        tipView.setText(tips[index]);
        tipPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Aligns the popup's right edge with the robot's content edge: for a 120 px robot with 10
        // px right padding and a 300 px popup, xOff is 120 - 300 - 10 = -190, so the popup spans
        // from -190 to 110 relative to the robot's left edge.
        int xOff = robotView.getMeasuredWidth() - contentView.getMeasuredWidth() - robotView.getPaddingRight();
        int yOff = DensityUtil.dip2px(getActivity(), 8);
        LogUtil.d(TAG, "xOff: " + xOff + " width: " + robotView.getWidth());
        tipPopup.showAsDropDown(robotView, xOff, yOff);
    }

    private void confirmDelete(boolean deleteAll) {
        if (getContext() == null) {
            return;
        }
        // deleteAll true clears every record and comes from the delete icon; false deletes only
        // the checked rows and comes from the action mode's delete item.
        new AlertDialog.Builder(getContext()).setMessage(R.string.dialog_delete).setPositiveButton(R.string.dialog_ok,
                (dialog, which) -> {
                    if (deleteAll) {
                        clearAllRecords();
                    } else {
                        deleteSelectedRecords();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    private void sortBy(int column) {
        // Sorting an empty or missing list does nothing and leaves the stored column and order
        // unchanged.
        if (CollectionUtils.isEmpty(adapter.getRecords())) {
            return;
        }

        try {

            AppUtil.logEvent("Page_history_order");

            // Tapping the same column again toggles the order
            if (this.sortColumn == column) {
                // For example, tapping column 2 when column 1 was active sets sortAscending to
                // false; tapping column 2 again flips it to true. sortColumn starts at 0, which
                // matches no tab, so the first tap of any tab sets it to false.
                this.sortAscending = !this.sortAscending;
            } else {
                this.sortAscending = false;
            }
            final RecordComparator comparator = ComparatorFactory.getInstance().createComparator(column, this.sortAscending);
            // Sorts the adapter's list in place and then notifies it; the chosen column and order
            // are kept so sortRecords applies the same ordering to records loaded later.
            Collections.sort(adapter.getRecords(), comparator);
            this.sortColumn = column;
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans positions from the end and stops at the first unchecked row; an empty list counts as
     * all checked.
     */
    private boolean isAllChecked() {
        for (int position = adapter.getCount() - 1; position >= 0; position--) {
            if (!listView.isItemChecked(position)) {
                return false;
            }
        }

        return true;
    }

    private void sortRecords(final List<Record> records) {
        try {
            // Reapplies the current column and order after new records are merged, so loaded pages
            // keep the ordering the user picked.
            Collections.sort(records, ComparatorFactory.getInstance().createComparator(sortColumn, sortAscending));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteRemoteRecords(final List<Long> remoteIds) {
        // Remote deletion is requested only for VIP users; for others the collected ids are
        // dropped and only the local deletion takes effect.
        CategoryResolver.getInstance().resolveCategory(userCategory -> {
            if (userCategory == UserCategory.VIP) {
                RemoteRecordSync.getInstance().syncDeletedRecords(remoteIds);
            }
        });
    }

    private void updateLoadMoreUI(List<Record> list) {
        LogUtil.d(TAG, "updateLoadMoreUI currentPage:" + currentPage + " records size:" + list.size());
        // An active selection is ended before rows are appended, since checked positions would no
        // longer match the grown list.
        if (actionMode != null) {
            actionMode.finish();
        }

        if (!CollectionUtils.isEmpty(list)) {
            records.addAll(list);
            sortRecords(records);
            adapter.updateRecords(records);
        }

        finishLoading();
    }

    private void updateRefreshUI(final List<Record> list) {
        LogUtil.d(TAG, "updateRefreshUI Query local records size:" + list.size());
        if (!CollectionUtils.isEmpty(list)) {
            // Refresh results are prepended and then the whole list is re-sorted, so the final
            // position of each new record depends on the active sort column.
            records.addAll(0, list);
            sortRecords(records);
            adapter.updateRecords(records);
            LogUtil.d(TAG, "current records size:" + list.size());
        }
    }

    private void refreshEmptyState() {
        // The loading layout is hidden after the first query finishes; an absent adapter or one
        // with no rows shows the empty layout and start button, otherwise the list and refresh
        // layouts.
        loadingLayout.setVisibility(View.GONE);
        if (adapter == null || adapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            updateStartButton();
            listLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshIfChanged() {
        if (getActivity() == null) {
            return;
        }

        // A refresh query runs only while the application's reviewPrompted flag is set, and the
        // flag is cleared first so one change is not handled twice. For example, with recordCount
        // 10 and 12 rows now in the database, changedSize is 2 and queryRecords(false, 2) reads 2
        // records from offset 0.
        if (SpeedTestApplication.getInstance().reviewPrompted) {
            SpeedTestApplication.getInstance().reviewPrompted = false;
            final int changedSize = DbUtils.getRecordListCount() - recordCount;
            LogUtil.d(TAG, "changed size:" + changedSize);
            queryRecords(false, changedSize);
        }
    }

    private void clearAllRecords() {
        // The records are read asynchronously through the content provider so their remote ids can
        // be collected before DbUtils.clear() removes them; everything in the callback runs after
        // that query returns.
        final RecordQueryHandler queryHandler = new RecordQueryHandler(SpeedTestApplication.getInstance().getContentResolver(), records -> {
            List<Long> ids = new ArrayList<>();
            LogUtil.d(TAG, "records.size: " + records.size());
            for (final Record record : records) {
                // Only records with a positive remote id are collected, since others have nothing
                // to delete remotely.
                if (record != null && record.getRecordId() > 0) {
                    ids.add(record.getRecordId());
                }
            }

            DbUtils.clear();
            deleteRemoteRecords(ids);
            this.records.clear();
            adapter.updateRecords(this.records);
            recordCount = DbUtils.getRecordListCount();
            refreshEmptyState();
        });
        queryHandler.startQuery(0, null, DbProvider.CONTENT_URI_RECORD, null, null, null, null);
    }

    private void deleteSelectedRecords() {
        List<Long> ids = new ArrayList<>();
        // Walks positions from the end so that removing an item from records does not shift the
        // positions still to be visited; each checked record is deleted from the database and from
        // the list.
        for (int position = adapter.getCount() - 1; position >= 0; position--) {
            if (listView.isItemChecked(position)) {
                final Record record = records.get(position);

                if (record != null && record.getRecordId() > 0) {
                    ids.add(record.getRecordId());
                }

                DbUtils.deleteRecord(record);
                records.remove(position);
            }
        }
        // The collected remote ids are sent in one call after the loop, then the action mode is
        // closed, the adapter gets the reduced list, and the count is re-read so the empty state
        // reflects the remaining rows.
        deleteRemoteRecords(ids);
        contentLayout.setVisibility(View.VISIBLE);
        if (actionMode != null) {
            actionMode.finish();
        }
        LogUtil.d(TAG, "recordList.size:" + records.size());
        adapter.updateRecords(records);
        recordCount = DbUtils.getRecordListCount();
        refreshEmptyState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_export:
                AppUtil.logEvent("Page_history_export");
                RecordExporter.getInstance().exportRecords(getContext());
                break;
            case R.id.iv_delete:
                AppUtil.logEvent("Page_history_delete");
                confirmDelete(true);
                break;
            case R.id.robot_icon:

                // Only VIP users get the tip popup; others are sent to the premium screen with
                // HISTORY_ICON as the source.
                CategoryResolver.getInstance().resolveCategory(userCategory -> {
                    if (userCategory == UserCategory.VIP) {
                        AppUtil.logEvent("Page_History_Robot_Click");
                        if (handler != null) {
                            // The pending hide is removed and posted again so the newest tip stays
                            // visible for the full 2000 ms rather than ending on an older tip's
                            // timer.
                            handler.removeCallbacks(hideTipRunnable);
                            handler.postDelayed(hideTipRunnable, 2000);
                        }
                        showRobotTip();
                    } else {
                        PremiumActivity.start(getContext(), PremiumSource.HISTORY_ICON.getValue());
                    }
                });
                break;

            case R.id.speed_test_id:
                // Posting the source value asks whichever observer watches the auto-speed-test
                // LiveData to start a test.
                UIRepository.INSTANCE.getAutoSpeedTest().postValue(TestStartSourceType.HISTORY.getValue());
                break;
            // Each tab resets all tab colours, highlights itself in white and sorts by its column
            // number, 1 to 5 from first to fifth.
            case R.id.tab_first:
                resetSortTabColors();
                sortTabFirst.setTextColor(Color.WHITE);
                sortBy(1);
                break;
            case R.id.tab_layout_second:
                resetSortTabColors();
                sortTabSecond.setTextColor(Color.WHITE);
                sortBy(2);
                break;
            case R.id.tab_layout_third:
                resetSortTabColors();
                sortTabThird.setTextColor(Color.WHITE);
                sortBy(3);
                break;
            case R.id.tab_layout_fourth:
                resetSortTabColors();
                sortTabFourth.setTextColor(Color.WHITE);
                sortBy(4);
                break;
            case R.id.tab_fifth:
                resetSortTabColors();
                sortTabFifth.setTextColor(Color.WHITE);
                sortBy(5);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // The inflated view is reused across view recreations; in that case the list keeps its
        // state and only the unit labels and any newly added records are refreshed.
        if (rootView != null) {
            updateUnitText();
            refreshIfChanged();
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_history, null);
        unitState = UnitStateFactory.getUnitState();
        disposables = new CompositeDisposable();
        handler = new Handler();
        // The hide runnable is created once so onClick can remove and repost the same instance on
        // the handler.
        hideTipRunnable = this::dismissTipPopup;
        initViews();
        setupListView();
        AppUtil.logEvent("Page_history_show");
        recordCount = DbUtils.getRecordListCount();
        LogUtil.d(TAG, "lastRecordListSize:" + recordCount);
        // A premium user first gets a remote fetch with no start time, which clears reviewPrompted
        // beforehand; a non-premium user directly reads the first local page.
        CategoryResolver.getInstance().resolveCategory(new PremiumActivator(new PremiumActivator.Callback() {
            @Override
            public void onPremium() {
                if (getActivity() == null) {
                    return;
                }
                SpeedTestApplication.getInstance().reviewPrompted = false;
                fetchRemoteRecords(null);
            }

            @Override
            public void onNotPremium() {
                queryRecords(true, -1);
            }
        }));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment checks for records added while it was away.
        refreshIfChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing cancels a remote fetch in progress but keeps the container usable for later
        // fetches; onDestroy disposes it for good and sets it to null.
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // An open action mode is finished with the view, and the tip popup is dismissed so it is
        // not left showing once the view is gone.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
        dismissTipPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        queryDisposables.clear();
    }

    private void dismissTipPopup() {
        // tipPopup is reset only when it was showing; a popup that was created but not shown keeps
        // its reference until the next dismiss call.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    private void fetchRemoteRecords(String testedAt) {
        LogUtil.d(TAG, "fetch remote data");
        // On success, completion reads page currentPage from the local database and appends it;
        // the remote results reach the list only through that local query.
        RemoteRecordSync.getInstance().fetchRemoteRecords(testedAt, disposables, new SyncCallback() {
            @Override
            public void onFailed() {
                // An empty time marks the initial fetch, which falls back to reading local
                // records; a failed load-more fetch steps the page back and ends the gesture.
                if (TextUtils.isEmpty(testedAt)) {
                    queryRecords(true, -1);
                } else {
                    currentPage--;
                    finishLoading();
                }
            }

            @Override
            public void onComplete() {
                queryRecords(true, -1);
            }
        });
    }

    private void initViews() {
        contentLayout = rootView.findViewById(R.id.content_view);
        listLayout = rootView.findViewById(R.id.list_layout);
        final ImageView deleteImageView = rootView.findViewById(R.id.iv_delete);
        final ImageView exportImageView = rootView.findViewById(R.id.btn_export);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        startTestButton = rootView.findViewById(R.id.speed_test_id);
        // Only the second and fourth tab labels are looked up here besides the others, because
        // updateUnitText writes the unit name into them; their clicks are taken by the enclosing
        // layouts, while the first and fifth tabs are clickable directly.
        sortTabSecond = rootView.findViewById(R.id.tab_second);
        sortTabFourth = rootView.findViewById(R.id.tab_fourth);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        listView = rootView.findViewById(R.id.list_view);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        robotView = rootView.findViewById(R.id.robot_icon);
        sortTabFifth = rootView.findViewById(R.id.tab_fifth);
        sortTabFirst = rootView.findViewById(R.id.tab_first);
        sortTabThird = rootView.findViewById(R.id.tab_third);
        RelativeLayout tabThirdLayout = rootView.findViewById(R.id.tab_layout_third);
        RelativeLayout tabSecondLayout = rootView.findViewById(R.id.tab_layout_second);
        RelativeLayout tabFourthLayout = rootView.findViewById(R.id.tab_layout_fourth);
        exportImageView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        sortTabFifth.setOnClickListener(this);
        sortTabFirst.setOnClickListener(this);
        tabThirdLayout.setOnClickListener(this);
        tabSecondLayout.setOnClickListener(this);
        tabFourthLayout.setOnClickListener(this);
        robotView.setOnClickListener(this);
        startTestButton.setOnClickListener(this);
        // Pulling up at the end of the list triggers loadMore; each path through it must
        // eventually call finishLoading so the footer stops spinning.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());
        // Called last because it needs the tab views found above to write the unit labels.
        updateUnitText();
    }

}
