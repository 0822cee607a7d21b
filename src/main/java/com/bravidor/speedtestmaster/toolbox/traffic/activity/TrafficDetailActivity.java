/*
 * Shows the current billing period's mobile data use as a monthly total and as one row per day,
 * and lets the user sort the rows by date or by mobile data. onCreate sets up the action bar and
 * the sort headers, then calls loadUsageData. That method reads the saved traffic setting and, on
 * an io thread, uses its renew day to work out the period. It queries TrafficStatsHelper for the
 * whole period and for each day, and delivers one TrafficDataUsage to the main thread. showUsage
 * fills the views and the adapter, then sorts by the current sortOrder. The loading view marks an
 * unfinished load: onStop clears it and onRestart starts it again.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper;
import com.bravidor.speedtestmaster.toolbox.usage.adapter.TrafficUsageAdapter;
import com.bravidor.speedtestmaster.toolbox.usage.sort.TrafficSortComparator;
import com.bravidor.speedtestmaster.toolbox.usage.sort.TrafficSortOrder;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.DateUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.TrafficUtil;
import com.bravidor.speedtestmaster.view.DotPollingView;
import com.bravidor.speedtestmaster.vo.TrafficDataUsage;
import com.bravidor.speedtestmaster.vo.TrafficDataUsageItem;
import com.bravidor.speedtestmaster.vo.TrafficFormatValue;
import com.bravidor.speedtestmaster.vo.TrafficVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Context.getColor(int), used by the sort header listeners, exists only from API 23 on.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class TrafficDetailActivity extends SwipeBackActivity {

    /**
     * Holds the running load so that onStop can clear it and onDestroy can dispose it. After
     * onDestroy the field is null, and loadUsageData creates a new one if it is called again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read from shared preferences on every load, so a changed renew day applies from the next
     * load on. Its renew day sets the first day of the period.
     */
    private TrafficVO trafficSetting;
    private LinearLayout dateSortLayout;
    private LinearLayout mobileSortLayout;
    private TextView dateSortText;
    private TextView mobileSortText;
    private TextView monthUsageText;
    private TextView monthUnitText;
    private RecyclerView usageList;
    private DotPollingView loadingView;
    private TrafficUsageAdapter usageAdapter;

    /**
     * Newest date first by default. Each header toggles its own key between ascending and
     * descending. Tapping a header while the other key is active always starts at descending.
     */
    private TrafficSortOrder sortOrder = TrafficSortOrder.DATE_DESC;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide when leaving. The back view wired in initActionBar calls this
        // method, so it gets the same animation.
        overridePendingTransition(com.bravidor.speedtestmaster.R.anim.activity_left_in, com.bravidor.speedtestmaster.R.anim.activity_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_detail);
        disposables = new CompositeDisposable();
        initActionBar();
        initSortViews();
        loadUsageData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // A disposed CompositeDisposable also disposes anything added to it later, so the
            // field is nulled and loadUsageData creates a fresh one.
            disposables.dispose();
            disposables = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposables != null) {
            // clear cancels the running load but keeps the container usable. A load cut off here
            // leaves the loading view visible, and onRestart checks for that.
            disposables.clear();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // If the loading view is still visible, the last load reached neither onComplete nor
        // onError, so the data is fetched again.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadUsageData();
        }
    }

    private void initSortViews() {
        dateSortLayout = findViewById(com.bravidor.speedtestmaster.R.id.date_sort_layout);
        mobileSortLayout = findViewById(com.bravidor.speedtestmaster.R.id.mobile_sort_layout);
        dateSortText = findViewById(com.bravidor.speedtestmaster.R.id.date_sort_text);
        mobileSortText = findViewById(com.bravidor.speedtestmaster.R.id.mobile_sort_text);
        monthUsageText = findViewById(com.bravidor.speedtestmaster.R.id.month_usage_text);
        monthUnitText = findViewById(com.bravidor.speedtestmaster.R.id.month_unit_text);
        loadingView = findViewById(com.bravidor.speedtestmaster.R.id.loading);
        usageList = findViewById(com.bravidor.speedtestmaster.R.id.usage_list);
        usageList.setLayoutManager(new LinearLayoutManager(this));
        usageAdapter = new TrafficUsageAdapter(this);
        usageList.setAdapter(usageAdapter);
        dateSortLayout.setOnClickListener(v -> {
            setIconRes(mobileSortText, R.mipmap.ic_sort_none);
            mobileSortText.setTextColor(getColor(R.color.traffic_sort_normal));
            dateSortText.setTextColor(getColor(R.color.traffic_sort_selected));
            // DATE_DESC becomes ascending DATE. Any other order, including the two mobile orders,
            // switches to DATE_DESC.
            if (sortOrder == TrafficSortOrder.DATE_DESC) {
                sortOrder = TrafficSortOrder.DATE;
                setIconRes(dateSortText, R.mipmap.ic_sort_up);
            } else {
                sortOrder = TrafficSortOrder.DATE_DESC;
                setIconRes(dateSortText, R.mipmap.ic_sort_down);
            }
            sortItems();
        });
        mobileSortLayout.setOnClickListener(v -> {
            setIconRes(dateSortText, R.mipmap.ic_sort_none);
            dateSortText.setTextColor(getColor(R.color.traffic_sort_normal));
            mobileSortText.setTextColor(getColor(R.color.traffic_sort_selected));
            // Mirrors the date header: MOBILE_DATA_DESC becomes ascending, and any other order
            // becomes MOBILE_DATA_DESC.
            if (sortOrder == TrafficSortOrder.MOBILE_DATA_DESC) {
                sortOrder = TrafficSortOrder.MOBILE_DATA;
                setIconRes(mobileSortText, R.mipmap.ic_sort_up);
            } else {
                sortOrder = TrafficSortOrder.MOBILE_DATA_DESC;
                setIconRes(mobileSortText, R.mipmap.ic_sort_down);
            }
            sortItems();
        });
    }

    private void sortItems() {
        try {
            // Sorts the adapter's own list in place. Any throwable from sorting is printed, and
            // the refresh below still runs.
            Collections.sort(usageAdapter.getItems(), new TrafficSortComparator(sortOrder));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        usageAdapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.bravidor.speedtestmaster.R.color.traffic_action_bar)));
            // Only the custom view is shown, so the title and back control come from
            // action_bar_traffic instead of the default bar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_traffic);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        findViewById(com.bravidor.speedtestmaster.R.id.back).setOnClickListener(v -> onBackPressed());
        TextView titleText = findViewById(R.id.title);
        titleText.setText(com.bravidor.speedtestmaster.R.string.traffic_detail_title);
        View logo = findViewById(com.bravidor.speedtestmaster.R.id.logo);
        logo.setVisibility(View.GONE);
    }

    private void loadUsageData() {
        // The list stays hidden until the observer's onComplete or onError shows it again.
        loadingView.setVisibility(View.VISIBLE);
        usageList.setVisibility(View.GONE);
        trafficSetting = BaseSharedPreferencesUtil.getObject("traffic_setting", TrafficVO.class);
        final DisposableObserver<TrafficDataUsage> observer = new DisposableObserver<TrafficDataUsage>() {

            @Override
            public void onNext(TrafficDataUsage traffic) {
                showUsage(traffic);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
                usageList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                loadingView.setVisibility(View.GONE);
                usageList.setVisibility(View.VISIBLE);
            }
        };
        // subscribeOn moves the traffic queries to an io thread and observeOn delivers results on
        // the main thread, where the observer touches views.
        Observable.create((ObservableOnSubscribe<TrafficDataUsage>) emitter -> {
            try {
                TrafficDataUsage dataUsage = new TrafficDataUsage();
                Calendar now = Calendar.getInstance();
                now.setTime(new Date());
                // On or before the renew day, the current period began last month. With renew day
                // 15, today 10 March gives February, and today 20 March keeps March. Subtracting a
                // month from January gives December.
                if (now.get(Calendar.DATE) <= trafficSetting.getRenewDate()) {
                    now.add(Calendar.MONTH, -1);
                }
                // A zero-based Calendar month. The year is dropped here and worked out again
                // further down.
                int packageMonth = now.get(Calendar.MONTH);
                //本月使用量
                long[] monthRange = TrafficUtil.getPackageMonthTimeRange(packageMonth, trafficSetting.getRenewDate());
                // The monthly total covers the whole range TrafficUtil returns for that month and
                // renew day, with its first entry as start and its second as end.
                long mobileDataBytes = TrafficStatsHelper.INSTANCE.queryDeviceTraffic(ConnectivityManager.TYPE_MOBILE, monthRange[0], monthRange[1]);
                TrafficFormatValue formatValue = TrafficUtil.formatBytes(mobileDataBytes);
                // If formatBytes returns null, the month total fields stay unset.
                if (formatValue != null) {
                    dataUsage.setUsedThisMonth(String.valueOf(formatValue.getValue()));
                    dataUsage.setUsedThisMonthUnit(formatValue.getUnit());
                }
                //每日流量使用详情
                List<TrafficDataUsageItem> usageItemList = new ArrayList<>();
                final Calendar end = Calendar.getInstance();
                end.setTime(new Date());
                Calendar cur = Calendar.getInstance();
                cur.setTime(new Date());
                // A period month later than the current month means the period began last
                // December. For example, renew day 15 and today 10 January give month 11, so the
                // year is stepped back.
                if (packageMonth > end.get(Calendar.MONTH)) {
                    cur.add(Calendar.YEAR, -1);
                }
                // The day is set to 1 before the month changes so the month cannot roll over.
                // Setting February on 31 March would otherwise land in early March.
                cur.set(Calendar.DATE, 1);
                cur.set(Calendar.MONTH, packageMonth);
                // The period starts at local midnight of the renew date, or of the month's last day
                // when the month is shorter. One item is built per day
                // up to now, so today is included. For example, renew 15 and today 10 March give
                // 15 Feb to 10 Mar, 24 items in a non-leap year.
                cur.set(Calendar.DATE, Math.min(trafficSetting.getRenewDate(), cur.getActualMaximum(Calendar.DATE)));
                cur.set(Calendar.HOUR_OF_DAY, 0);
                cur.set(Calendar.MINUTE, 0);
                cur.set(Calendar.SECOND, 0);
                cur.set(Calendar.MILLISECOND, 0);
                // The loop bound is the current time, not midnight, so today's midnight passes the
                // check and today gets a row.
                while (cur.getTimeInMillis() <= end.getTimeInMillis()) {
                    // Only the last row falls on the same day as now, so only it is flagged as
                    // today.
                    boolean today = SpeedTestUtils.isSameDay(cur.getTimeInMillis(), end.getTimeInMillis());
                    TrafficDataUsageItem item = buildDayItem(cur.getTime(), today);
                    usageItemList.add(item);
                    // Adding a calendar day keeps the local midnight time of day and rolls across
                    // month and year ends.
                    cur.add(Calendar.DAY_OF_YEAR, 1);
                }
                dataUsage.setTrafficDataUsageItemList(usageItemList);
                // A single emission carries both the monthly total and every day row.
                emitter.onNext(dataUsage);
            } catch (Exception e) {
                // The error is passed on only while the observer is still subscribed. After onStop
                // has cleared the load, nothing is delivered.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // If onDestroy has nulled the container, a new one is created so the add below has a
        // target.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        // Registering the observer lets onStop and onDestroy cancel both the load and its view
        // updates.
        disposables.add(observer);
    }

    /**
     * Covers one local day, from the midnight of the given date to the next midnight. The start
     * time and the raw byte count are kept on the item next to the formatted text.
     */
    private TrafficDataUsageItem buildDayItem(Date date, boolean today) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        TrafficDataUsageItem item = new TrafficDataUsageItem();
        long startTime = calendar.getTimeInMillis();
        // A calendar day is added instead of a fixed 24 hours, so the window is still exactly one
        // local day when a daylight saving change makes it 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long endTime = calendar.getTimeInMillis();
        long mobileDataBytes = TrafficStatsHelper.INSTANCE.queryDeviceTraffic(ConnectivityManager.TYPE_MOBILE, startTime, endTime);
        item.setDate(DateUtil.formatTimeToMMdd(startTime));
        item.setToday(today);
        item.setTimeInMillis(startTime);
        item.setMobileDataBytes(mobileDataBytes);
        TrafficFormatValue formatValue = TrafficUtil.formatBytes(mobileDataBytes);
        // If formatBytes returns null, the row keeps its raw byte count but has no formatted value
        // or unit.
        if (formatValue != null) {
            item.setMobileData(String.valueOf(formatValue.getValue()));
            item.setMobileDataUnit(formatValue.getUnit());
        }
        return item;
    }

    private void showUsage(TrafficDataUsage dataUsage) {
        monthUsageText.setText(dataUsage.getUsedThisMonth());
        monthUnitText.setText(dataUsage.getUsedThisMonthUnit());
        usageAdapter.setItems(dataUsage.getTrafficDataUsageItemList());
        // Sorting right after the items are set keeps any order the user chose before or during
        // the load.
        sortItems();
    }

    /**
     * Puts the icon at the end of the text. setCompoundDrawables does not measure the drawable, so
     * the bounds are set first from its minimum size.
     */
    public void setIconRes(TextView textView, @DrawableRes int iconRes) {
        Drawable drawable = getDrawable(iconRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }
}
