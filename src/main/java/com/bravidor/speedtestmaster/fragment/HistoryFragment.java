/*
 * Shows saved speed-test history as a swipeable, multi-selectable list and keeps it in step with
 * the local record database. On first view creation an activation call picks the data path. VIP
 * users on first run pull records from the server, convert them on a background thread and insert
 * them. Every path ends in an asynchronous content-provider query whose results fill a shared
 * mRecords list that the adapter renders. Later view creations and resumes re-query only when the
 * host activity reports a history change. Deleting by swipe or by the multi-choice action mode
 * removes rows from the database and the list, and VIP users also send the server ids.
 */
package com.bravidor.speedtestmaster.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.history.sync.HistorySync;
import com.bravidor.speedtestmaster.bean.GetRecordItem;
import com.bravidor.speedtestmaster.bean.GetRecordsResponse;
import com.bravidor.speedtestmaster.db.DbProvider;
import com.bravidor.speedtestmaster.db.DbUtils;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.http.ApiMethods;
import com.bravidor.speedtestmaster.http.BackCallback;
import com.bravidor.speedtestmaster.http.ObserverOnNextListener;
import com.bravidor.speedtestmaster.http.ProgressObserver;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.proxy.ProxyManager;
import com.bravidor.speedtestmaster.result.base.SpeedTestResult;
import com.bravidor.speedtestmaster.result.base.TestResultSource;
import com.bravidor.speedtestmaster.setting.language.LanguageStateFactory;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own click listener for the sync icon and the character area. Several fields are
 * package-visible because HistoryMultiChoiceListener reads or writes them directly: context,
 * mRecords, mHistoryAdapter, historyListView and actionMode.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HistoryFragment";
    /**
     * Token passed to every startQuery; QueryHandler never checks it, because the fragment issues
     * only this one kind of query.
     */
    private static final int QUERY_DB_TOKEN = 0;

    SwipeMenuListView historyListView;
    /**
     * Ordered newest first. The same list instance is handed to HistoryAdapter, so edits made here
     * show up after notifyDataSetChanged.
     */
    List<Record> mRecords;
    Context context;
    HistoryAdapter mHistoryAdapter;
    ActionMode actionMode;
    private LinearLayout loadingView;
    private ImageView historySync;
    private LottieAnimationView characterAnimationView;
    private View containerView;
    private AlertDialog premiumDialog;
    private CompositeDisposable compositeDisposable;
    private UnitState originUnitState;
    private Handler popupHandler;
    private Runnable popupRunnable;
    private PopupWindow characterPopupWindow;
    private LinearLayout characterView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a host activity there is nothing to cast to SpeedTestActivity, so the
        // superclass's default view is returned.
        if (getActivity() == null) return super.onCreateView(inflater, container, savedInstanceState);
        // containerView is kept in a field past onDestroyView, so a re-created view reuses it. The
        // unit labels are refreshed, and the list is re-queried only if the activity flagged a
        // history change; the flag is reset first so one change triggers one reload.
        if (containerView != null) {
            setUnitState();
            if (((SpeedTestActivity) getActivity()).isHistoryChange()) {
                ((SpeedTestActivity) getActivity()).resetHistoryChange();
                AsyncQueryHandler asyncQueryHandler = new QueryHandler(getActivity().getApplicationContext().getContentResolver());
                asyncQueryHandler.startQuery(QUERY_DB_TOKEN, null, DbProvider.CONTENT_URI_RECORD, null, null, null, "TIME DESC");
            }
            return containerView;
        }
        context = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Inflated with a null parent, so the root takes no layout params from the container and
        // the same view can be returned on later calls.
        containerView = inflater.inflate(R.layout.fragment_history_old, null);
        originUnitState = UnitStateFactory.getUnitState(context);
        compositeDisposable = new CompositeDisposable();
        popupHandler = new Handler();
        // Kept as one Runnable instance so onClick can remove it and post it again to restart the
        // auto-dismiss timer.
        popupRunnable = () -> dismissCharacterPopupWindow();
        initView();
        setupListView();
        mFirebaseAnalytics.logEvent("Page_history_show", null);
        // On first run the pending history-change flag is cleared, since the activation load below
        // already fetches the data.
        if (getActivity() != null && BaseSharedPreferencesUtil.isFirstRun(SpeedTestApplication.getInstance())) {
            ((SpeedTestActivity) getActivity()).resetHistoryChange();
        }
        // Activation decides the load path: success goes through queryDatas, which may fetch
        // remote records, and failure goes straight to the local query.
        AppUtil.activate(SpeedTestApplication.getInstance().getApplicationContext(), new BackCallback() {
            @Override
            public void onNext() {
                queryDatas();
            }

            @Override
            public void onFailed() {
                queryLocalDatas();
            }

        });
        return containerView;
    }

    /**
     * First-run is saved before fetching, so a VIP user gets the server import only on the first
     * activated load. Later loads, and every other user category, get the local query.
     */
    private void queryDatas() {
        ProxyManager.getInstance().proxyUser(type -> {
            if (type == UserCategory.VIP && BaseSharedPreferencesUtil.isFirstRun(SpeedTestApplication.getInstance())) {
                BaseSharedPreferencesUtil.saveFirstRun(SpeedTestApplication.getInstance());
                fetchRemoteDatas();
            } else {
                queryLocalDatas();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets visibility by user category. CLASSIC hides both views, VIP shows the character
        // animation and plays it, and any other category shows the sync icon, which opens the
        // premium page.
        ProxyManager.getInstance().proxyUser(type -> {
            historySync = containerView.findViewById(R.id.iv_history_sync);
            characterAnimationView = containerView.findViewById(R.id.av_character);
            switch (type) {
                case CLASSIC:
                    historySync.setVisibility(View.GONE);
                    characterAnimationView.setVisibility(View.GONE);
                    break;
                case VIP:
                    historySync.setVisibility(View.GONE);
                    characterAnimationView.setVisibility(View.VISIBLE);
                    loadAnimation();
                    break;
                default:
                    historySync.setVisibility(View.VISIBLE);
                    characterAnimationView.setVisibility(View.GONE);
                    break;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up records added while the fragment was not resumed; the flag is reset before
        // querying so one change causes one reload.
        if (getActivity() != null && ((SpeedTestActivity) getActivity()).isHistoryChange()) {
            ((SpeedTestActivity) getActivity()).resetHistoryChange();
            queryLocalDatas();
        }
    }

    private void fetchRemoteDatas() {
        // Only a non-empty record list goes to saveRecords. A null response, an empty list, a
        // failure or an error all fall back to showing the local records.
        ObserverOnNextListener<GetRecordsResponse> onNextListener = new ObserverOnNextListener<GetRecordsResponse>() {

            @Override
            public void onNext(GetRecordsResponse getRecordsResponse) {
                if (getRecordsResponse != null && !CollectionUtils.isEmpty(getRecordsResponse.getRecords())) {
                    LogUtil.d("fetch_records: ", getRecordsResponse.getRecords().size() + "");
                    saveRecords(getRecordsResponse.getRecords());
                } else {
                    queryLocalDatas();
                }
            }

            @Override
            public void onFailed() {
                queryLocalDatas();
            }

            @Override
            public void onError(Throwable e) {
                queryLocalDatas();
            }
        };
        // ProgressObserver receives the context for its progress display; the second argument is
        // passed as null.
        ApiMethods.getInstance().fetchRemoteRecords(new ProgressObserver<GetRecordsResponse>(getContext(), onNextListener), null);
    }

    private void saveRecords(final List<GetRecordItem> getRecordItems) {
        // Receives each converted Record on the main thread and writes it through DbUtils.
        // Completion or error then re-queries the database to show the result, but only while the
        // fragment is still added.
        DisposableObserver disposableObserver = new DisposableObserver<Record>() {
            @Override
            public void onNext(Record record) {
                DbUtils.updateRecordTables(record);
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    queryLocalDatas();
                }
            }

            @Override
            public void onComplete() {
                if (isAdded()) {
                    queryLocalDatas();
                }
            }
        };

        ObservableOnSubscribe<Record> subscribe = new ObservableOnSubscribe<Record>() {
            @Override
            public void subscribe(ObservableEmitter<Record> emitter) throws Exception {
                // Items that are null, have no record id, or already exist in the database are
                // skipped, so importing the same data again inserts nothing new.
                for (GetRecordItem getRecordItem : getRecordItems) {
                    if (getRecordItem == null) {
                        continue;
                    }
                    // Each item is converted inside its own try. A bad number in one item, such as
                    // a NumberFormatException from Long.valueOf or Integer.valueOf, is logged and
                    // that item skipped while the rest are still emitted.
                    try {
                        if (TextUtils.isEmpty(getRecordItem.getRecordId())) {
                            continue;
                        }

                        if (DbUtils.hasExistRecord(getRecordItem.getRecordId())) {
                            continue;
                        }
                        Record record = new Record();
                        if (!TextUtils.isEmpty(getRecordItem.getRecordId())) {
                            // The server record id becomes both the local primary key and the
                            // recordId that later deletions report back.
                            record.setId(Long.valueOf(getRecordItem.getRecordId()));
                            record.setRecordId(Long.valueOf(getRecordItem.getRecordId()));
                        } else {
                            record.setId(UUID.randomUUID().timestamp() + RandomUtil.getLongRandom(1L, 100L));
                        }
                        record.setRecordStatus(1);
                        record.setNetType(SpeedTestUtils.parseNetwork(getRecordItem.getNetwork()));
                        // The network name is the raw network string unless an SSID is present, in
                        // which case the SSID replaces it.
                        record.setNetTypeName(getRecordItem.getNetwork());

                        if (!TextUtils.isEmpty(getRecordItem.getSsid())) {
                            record.setNetTypeName(getRecordItem.getSsid());
                        }

                        if (!TextUtils.isEmpty(getRecordItem.getDownload())) {
                            // The server value is divided by 8 with integer division, so "8005"
                            // gives 1000; upload below is converted the same way.
                            record.setDownloadSpeed((Long.valueOf(getRecordItem.getDownload())) / 8);
                        }

                        if (!TextUtils.isEmpty(getRecordItem.getUpload())) {
                            record.setUploadSpeed((Long.valueOf(getRecordItem.getUpload())) / 8);
                        }

                        if (!TextUtils.isEmpty(getRecordItem.getPing())) {
                            record.setLatency(Integer.valueOf(getRecordItem.getPing()));
                        }

                        if (!TextUtils.isEmpty(getRecordItem.getTestedAt())) {
                            // testedAt is read as epoch milliseconds.
                            record.setTime(new Date(Long.valueOf(getRecordItem.getTestedAt())));
                        }

                        if (!TextUtils.isEmpty(getRecordItem.getExternalIp())) {
                            record.setExternalIp(getRecordItem.getExternalIp());
                        }

                        if (!TextUtils.isEmpty(getRecordItem.getInternalIp())) {
                            record.setInternalIp(getRecordItem.getInternalIp());
                        }
                        emitter.onNext(record);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Completion is sent after the whole list, which triggers the observer's single
                // local re-query.
                emitter.onComplete();
            }
        };
        // Emission runs on a new thread and observation on the main thread, so the database writes
        // in onNext happen on the main thread.
        Observable.create(subscribe).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableObserver);
        // Registered so onStop and onDestroy can cancel a conversion still in progress; once
        // onDestroy has nulled the field, the observer is not tracked.
        if (compositeDisposable != null) compositeDisposable.add(disposableObserver);
    }

    private void queryLocalDatas() {
        // Uses the application's resolver, so the query does not depend on the activity. The TIME
        // DESC order is what QueryHandler's prepend step relies on.
        AsyncQueryHandler asyncQueryHandler = new QueryHandler(SpeedTestApplication.getInstance().getContentResolver());
        asyncQueryHandler.startQuery(QUERY_DB_TOKEN, null, DbProvider.CONTENT_URI_RECORD, null, null, null, "TIME DESC");
    }

    private void initView() {
        historyListView = containerView.findViewById(R.id.historyListView);
        loadingView = containerView.findViewById(R.id.loading);
        // The same lookups happen again in onActivityCreated; the click listeners are attached
        // only here.
        historySync = containerView.findViewById(R.id.iv_history_sync);
        historySync.setOnClickListener(this);
        characterAnimationView = containerView.findViewById(R.id.av_character);
        characterView = containerView.findViewById(R.id.ll_character);
        characterView.setOnClickListener(this);
        setUnitState();
    }

    public void loadAnimation() {
        if (characterAnimationView != null) {
            characterAnimationView.playAnimation();
        }
    }

    /**
     * Also drops the reference, so loadAnimation does nothing afterwards.
     */
    public void cancelAnimation() {
        if (characterAnimationView != null) {
            characterAnimationView.cancelAnimation();
            characterAnimationView = null;
        }
    }

    private void showPremiumDialog() {
        if (getContext() == null) return;
        // Prevents a second dialog from stacking on one that is still showing when another query
        // result arrives.
        if (premiumDialog != null && premiumDialog.isShowing()) return;
        AppUtil.logEvent("Page_History_VipAlert_Show");
        premiumDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.premium_dialog_history_intro).setPositiveButton(R.string.ok, (dialog, which) -> {
            PremiumActivity.start(getContext(), PremiumSource.HISTORY_DIALOG.getValue());
        }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_history_sync:
                PremiumActivity.start(getContext(), PremiumSource.HISTORY_ICON.getValue());
                break;
            case R.id.ll_character:
                AppUtil.logEvent("Page_History_Robot_Click");
                try {
                    // Removing the pending callback before posting restarts the 2000 ms
                    // auto-dismiss on every tap, so an earlier tap cannot close the new popup
                    // early.
                    if (popupHandler != null) {
                        popupHandler.removeCallbacks(popupRunnable);
                        popupHandler.postDelayed(popupRunnable, 2000);
                    }
                    showCharacterPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void showCharacterPopupWindow() throws Exception {
        if (getActivity() == null) return;
        // Only one popup exists at a time; any previous one is closed before a new random tip is
        // shown.
        dismissCharacterPopupWindow();
        String[] tips = getResources().getStringArray(R.array.character_dialogue);
        int tipIndex = RandomUtil.getRandom(0, tips.length - 1);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.layout_character_popup, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(tips[tipIndex]);
        // The last argument makes the popup focusable, so a touch outside it can close it.
        characterPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Measuring with 0 specs (UNSPECIFIED) lets the unattached view report its natural size
        // before it is placed.
        view.measure(0, 0);
        // Aligns the popup's right edge with the animation's right content edge. For example, an
        // animation 300 px wide with 20 px right padding and a 200 px popup gives an x offset of
        // 80.
        int xOffset = characterAnimationView.getMeasuredWidth() - view.getMeasuredWidth() - characterAnimationView.getPaddingRight();
        int yOffset = DensityUtil.dip2px(getActivity(), 8);
        LogUtil.d(TAG, "xoff: " + xOffset + " width: " + characterAnimationView.getWidth());
        characterPopupWindow.showAsDropDown(characterAnimationView, xOffset, yOffset);
    }

    /**
     * The field is cleared only when a popup that is showing gets dismissed.
     */
    private void dismissCharacterPopupWindow() {
        if (characterPopupWindow != null && characterPopupWindow.isShowing()) {
            characterPopupWindow.dismiss();
            characterPopupWindow = null;
        }
    }

    /**
     * Compares the current unit setting with the one stored last time; if it changed, the adapter
     * takes a new formatter and redraws. Both header unit labels are then set, and the current
     * setting is stored for the next comparison.
     */
    private void setUnitState() {
        UnitState unitState = UnitStateFactory.getUnitState(context);
        if (originUnitState != null && originUnitState.getState() != unitState.getState()) {
            if (mHistoryAdapter != null) {
                mHistoryAdapter.resetSpeedFormatter();
                mHistoryAdapter.notifyDataSetChanged();
            }
        }
        TextView downloadUnit = containerView.findViewById(R.id.download_unit);
        downloadUnit.setText(unitState.getUnitName());
        TextView uploadUnit = containerView.findViewById(R.id.upload_unit);
        uploadUnit.setText(unitState.getUnitName());
        originUnitState = UnitStateFactory.getUnitState(context);
    }

    private void setupListView() {
        // Each row gets one swipe item, the delete button, so menu index 0 means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(context, 90));
                deleteItem.setIcon(R.mipmap.icon_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        historyListView.setMenuCreator(creator);
        historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletes the database row, reports the recordId only if it is positive,
                        // and removes the row from the list last, so the position still points at
                        // it during the steps before.
                        DbUtils.deleteRecord(mRecords.get(position));
                        List<Long> ids = new ArrayList<>();
                        if (mRecords.get(position) != null && mRecords.get(position).getRecordId() > 0) {
                            ids.add(mRecords.get(position).getRecordId());
                        }
                        syncDeletedDatas(ids);
                        mRecords.remove(position);
                        mHistoryAdapter.notifyDataSetChanged();
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });

        historyListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // A long press enters the multi-select action mode handled by HistoryMultiChoiceListener.
        historyListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        historyListView.setMultiChoiceModeListener(new HistoryMultiChoiceListener(this));

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap posts the record as a SpeedTestResult with source HISTORY through
                // NotificationCenter.
                Record record = mRecords.get(position);
                if (record == null) return;
                SpeedTestResult speedTestResult = new SpeedTestResult.Builder()
                        .setRecord(record)
                        .setPassed(isDetached())
                        .setSource(TestResultSource.HISTORY)
                        .build();
                NotificationCenter.getInstance().postNotification(EventType.SHOW_TEST_RESULT_PAGE, speedTestResult);
            }
        });
    }

    /**
     * Server-side deletion is requested only for VIP users; other categories delete locally only.
     */
    final void syncDeletedDatas(List<Long> ids) {
        ProxyManager.getInstance().proxyUser(type -> {
            if (type == UserCategory.VIP)
                HistorySync.getInstance().syncDeletedDatas(ids);
        });
    }

    /**
     * Returns true for an empty list, since no unchecked row is found.
     */
    final boolean isAllItemChecked() {
        final int count = mHistoryAdapter.getCount();
        for (int i = count - 1; i >= 0; i--) {
            if (!historyListView.isItemChecked(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes current work but leaves the container usable for later subscriptions.
        if (compositeDisposable != null) compositeDisposable.clear();
    }

    @Override
    public void onDestroyView() {
        // Ends multi-select before the list view goes away.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
        dismissCharacterPopupWindow();
    }

    @Override
    public void onDestroy() {
        // After dispose() the container rejects later additions; nulling the field makes
        // saveRecords skip registration.
        super.onDestroy();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    /**
     * Renders each Record as a row, working on the fragment's list rather than a copy.
     */
    class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List<Record> records;
        private SpeedFormatter speedFormatter;
        private DateFormatter dateFormatter;

        public HistoryAdapter(Context context, List<Record> records) {
            this.context = context;
            this.records = records;
            dateFormatter = LanguageStateFactory.getLanguageState(context).getDateFormatter();
            speedFormatter = UnitStateFactory.getUnitState(context).getSpeedFormatter();
        }

        /**
         * Called after a unit change so speeds are shown in the new unit.
         */
        public void resetSpeedFormatter() {
            this.speedFormatter = UnitStateFactory.getUnitState(context).getSpeedFormatter();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Record getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, since records shift position when rows are prepended
            // or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.history_item, null);
            }
            Record record = records.get(position);
            if (record == null) return null;
            Long downloadSpeed = record.getDownloadSpeed();
            Long uploadSpeed = record.getUploadSpeed();
            boolean isUploadSuccess = false;
            Map<String, String> downMap = null;
            Map<String, String> upMap = null;
            // A null or -1 speed is shown as 0; speeds are truncated to int for the formatter.
            if (downloadSpeed != null && downloadSpeed != -1L) {
                downMap = speedFormatter.formatTrafficForMap(downloadSpeed.intValue());
            } else {
                downMap = speedFormatter.formatTrafficForMap(0);
            }
            if (uploadSpeed != null && uploadSpeed != -1L) {
                upMap = speedFormatter.formatTrafficForMap(uploadSpeed.intValue());
                // Upload is shown only when it is positive, and zero or missing upload shows a
                // dash. Download always shows its formatted value.
                isUploadSuccess = uploadSpeed.intValue() > 0;
            } else {
                upMap = speedFormatter.formatTrafficForMap(0);
            }

            // Only NET_MOBILE gets the mobile icon; every other network type gets the Wi-Fi icon.
            if (record.getNetType().shortValue() == Constant.NET_MOBILE) {
                Drawable drawable = getResources().getDrawable(R.mipmap.his_mobile);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) convertView.findViewById(R.id.networkType)).setCompoundDrawables(null, drawable, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.his_wifi);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) convertView.findViewById(R.id.networkType)).setCompoundDrawables(null, drawable, null, null);
            }
            ((TextView) convertView.findViewById(R.id.networkType)).setText(record.getNetTypeName());
            // Date and time use the device's locale formats through android DateFormat, not the
            // dateFormatter field.
            final String date = DateFormat.getDateFormat(context).format(record.getTime().getTime());
            ((TextView) convertView.findViewById(R.id.dateTextView)).setText(date);
            final String time = DateFormat.getTimeFormat(context).format(record.getTime().getTime());
            ((TextView) convertView.findViewById(R.id.timeTextView)).setText(time);
            ((TextView) convertView.findViewById(R.id.ping_detail)).setText(record.getLatency() > 0 ? record.getLatency() + "" : "— —");
            ((TextView) convertView.findViewById(R.id.download_detail)).setText(downMap.get("data"));
            ((TextView) convertView.findViewById(R.id.upload_detail)).setText(isUploadSuccess ? upMap.get("data") : "— —");
            return convertView;
        }
    }

    /**
     * onQueryComplete is delivered on the looper of the thread that created the handler, and it
     * updates views, so the handler must be created on the main thread.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            loadingView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
            // Ends any selection, because checked positions would no longer match the refreshed
            // list.
            if (actionMode != null) {
                actionMode.finish();
            }
            // The first result fills the list. Later results rely on newest-first order: the extra
            // rows at the top are inserted at the front, so with 5 records held and 7 queried,
            // rows 0 and 1 are inserted. When the query returns the same number of rows or fewer,
            // nothing is added.
            if (mRecords == null) {
                mRecords = DbUtils.getRecords(cursor);
            } else {
                // prepend only the records added since the last query
                List<Record> queriedRecords = DbUtils.getRecords(cursor);
                int insertSize = queriedRecords.size() - mRecords.size();
                for (int i = 0; i < insertSize; i++) {
                    mRecords.add(i, queriedRecords.get(i));
                }
            }
            if (mHistoryAdapter != null) {
                mHistoryAdapter.notifyDataSetChanged();
            } else {
                mHistoryAdapter = new HistoryAdapter(context, mRecords);
                historyListView.setAdapter(mHistoryAdapter);
            }
            // GENERAL users with at least 4 records see the premium dialog while the preference
            // allows it; the preference is updated before the dialog is shown.
            ProxyManager.getInstance().proxyUser(type -> {
                int size = mRecords.size();
                if (type == UserCategory.GENERAL && size >= 4 && BaseSharedPreferencesUtil.isShowHistoryPremiumDialog()) {
                    BaseSharedPreferencesUtil.setHistoryPremiumDialog();
                    showPremiumDialog();
                }
            });
        }
    }
}
