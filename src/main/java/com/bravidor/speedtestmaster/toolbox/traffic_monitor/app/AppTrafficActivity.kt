/*
 * Shows how much mobile and Wi-Fi data each installed app used over a chosen period, with the list
 * sortable by mobile, Wi-Fi or total bytes. onCreate reads the period from the intent and binds
 * the layout and view model. It then checks READ_PHONE_STATE, either fetching at once or asking
 * for the permission and fetching from onRequestPermissionsResult. fetchData builds the item list
 * off the main thread, sorts it, then hands it to the adapter and keeps a copy in trafficList. The
 * sort tabs reorder that copy in place, and the period menu changes the period and fetches again.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.app

import android.Manifest
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.base.BaseActivity
import com.bravidor.speedtestmaster.databinding.TrafficMonitorBinding
import com.bravidor.speedtestmaster.locationdialog.PermissionDialogManager
import com.bravidor.speedtestmaster.premium.PremiumActivity
import com.bravidor.speedtestmaster.premium.PremiumSource
import com.bravidor.speedtestmaster.premium.PremiumStatus
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.SortComparators
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.SortType
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TimeRange
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficPeriod
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper
import com.bravidor.speedtestmaster.utils.PermissionUtil
import com.bravidor.speedtestmaster.view.RtlCompatImageView
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Annotated as needing API level 23 (M) or above.
 */
@RequiresApi(Build.VERSION_CODES.M)
class AppTrafficActivity : BaseActivity() {

    /**
     * Null until onCreate sets the content view, so every use goes through safe calls.
     */
    private var binding: TrafficMonitorBinding? = null
    /**
     * Created on the first tap of the date label and reused afterwards.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * Latest fetch; a new fetch or onDestroy cancels it.
     */
    private var fetchJob: Job? = null

    private val adapter: AppTrafficAdapter by lazy { AppTrafficAdapter() }

    /**
     * Default period, replaced in onCreate by the one from the intent extra.
     */
    private var period = TrafficPeriod.MONTH
    /**
     * Items currently shown, in display order; sort() reorders this list in place and passes it
     * back to the adapter.
     */
    private val trafficList = ArrayList<AppTrafficVO>()
    private val sorter: SortComparators by lazy { SortComparators() }

    /**
     * Current sort column; each item stores its ordinal.
     */
    private var sortType: SortType = SortType.TOTAL

    companion object {
        /**
         * The ordinal must be a valid TrafficPeriod ordinal, because onCreate indexes values() with
         * it. Without premium access, the premium screen opens instead.
         */
        fun start(context: Context?, ordinal: Int) {
            if (PremiumStatus.hasAccess()) {
                // With a null context nothing is started, though the premium branch still gets the
                // null context.
                context?.let {
                    val intent = Intent(it, AppTrafficActivity::class.java)
                    intent.putExtra("ordinal", ordinal)
                    it.startActivity(intent)
                }
            } else {
                PremiumActivity.start(context, PremiumSource.TOOL_DATA.value)
            }
        }
    }

    private fun checkPhonePermission() {
        val context = this
        if (PermissionUtil.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            fetchData()
        } else {
            // If the dialog is declined, onFailed does nothing, so no fetch runs and the list
            // stays empty.
            PermissionDialogManager.showLocationRetry(this, object : RequestCallback {
                override fun onSuccess() {
                    // Request code 1527 must match the check in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                        context,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        1527
                    )
                }

                override fun onFailed() {

                }
            })
        }
    }

    private fun fetchData() {
        binding?.viewModel?.loading?.set(true)
        // The label is updated before the background work starts, so it shows the new period at
        // once.
        binding?.viewModel?.periodLabel?.set(getString(period.getLabelRes()))
        // A fetch for an earlier period is cancelled, so its result cannot overwrite this one.
        fetchJob?.cancel()
        fetchJob = GlobalScope.launch(Dispatchers.IO) {
            // One less than the period's day count goes to daysAgo, so a count of 7 becomes 6.
            val start = TimeRange.daysAgo(period.getDays() - 1)
            val end = TimeRange.now()
            val traffics = TrafficStatsHelper
                .queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, start.timeInMillis, end.timeInMillis)

            // Ordered by time spent in the foreground
            val usageStatsMap: MutableMap<Long, MutableList<UsageStats>> =
                sortedMapOf()

            // Keys are foreground times, and stats with an equal time share a key so all are kept.
            // Iteration runs from least to most foreground time.
            for (stat in traffics) {
                usageStatsMap.getOrPut(stat.totalTimeInForeground) { mutableListOf() }.add(stat)
            }

            val trafficList = ArrayList<AppTrafficVO>()

            val mobileTrafficByUid = TrafficStatsHelper
                .queryTrafficByUid(ConnectivityManager.TYPE_MOBILE, start.timeInMillis,end.timeInMillis)

            val wifiTrafficByUid = TrafficStatsHelper
                .queryTrafficByUid(ConnectivityManager.TYPE_WIFI, start.timeInMillis,end.timeInMillis)


            // flatten walks the stats from least to most foreground time, and the same package can
            // occur more than once.
            for (app in usageStatsMap.values.flatten()) {
                // Packages that are no longer installed are skipped.
                if (!TrafficStatsHelper.isPackageInstalled(app)) {
                    continue
                }
                // A package seen earlier reuses its item, so each package gets at most one entry
                // in the list.
                var dataUsage = trafficList.firstOrNull { vo -> vo.packageName == app.packageName }
                val isNew = dataUsage == null
                if (dataUsage == null) {
                    dataUsage = AppTrafficVO()
                }
                // Both traffic maps are keyed by "u" plus the package's uid; a uid missing from a
                // map counts as 0 bytes.
                val key = "u${TrafficStatsHelper.getPackageUid(app.packageName)}"

                val mobileInfo = mobileTrafficByUid[key] ?: 0L
                val wifiInfo = wifiTrafficByUid[key] ?: 0L

                // For example, 3000 mobile bytes plus 2000 Wi-Fi bytes gives a total of 5000.
                val total = mobileInfo + wifiInfo

                // Apps with no traffic are left out; a new item made for them is dropped before it
                // is added.
                if (total <= 0) {
                    continue
                }

                // Each item holds both formatted strings for display and raw byte counts.
                dataUsage.run {
                    packageName = app.packageName
                    mobileDataUsage = TrafficStatsHelper.formatTraffic(mobileInfo)
                    wifiDataUsage = TrafficStatsHelper.formatTraffic(wifiInfo)
                    totalDataUsage = TrafficStatsHelper.formatTraffic(total)
                    mobileDataUsageBytes = mobileInfo
                    wifiDataUsageBytes = wifiInfo
                    totalDataUsageBytes = total
                    this.sortType = this@AppTrafficActivity.sortType.ordinal
                }


                if (isNew) {
                    trafficList.add(dataUsage)
                }
            }


            // If the comparator throws, the list keeps the order it was built in, which is
            // ascending foreground time.
            runCatching {
                Collections.sort(trafficList, sorter.comparatorFor(sortType))
            }

            // The adapter gets the local list, and the field gets a separate copy of its contents,
            // which later sorts reorder.
            withContext(Dispatchers.Main) {
                binding?.viewModel?.loading?.set(false)
                adapter.setItems(trafficList)
                this@AppTrafficActivity.trafficList.clear()
                this@AppTrafficActivity.trafficList.addAll(trafficList)
            }
        }
    }


    /**
     * Replaces the default bar with a custom view, hides its right icon and wires its back arrow
     * to onBackPressed.
     */
    private fun setupActionBar() {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.bg)))
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.mm_widget_action_bar_base)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        findViewById<ImageView>(R.id.iv_right)?.visibility = View.GONE
        findViewById<RtlCompatImageView>(R.id.back)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.title)?.setText(R.string.app_traffic)
    }

    private fun resetTabStyle(view: TextView?) {
        view?.let {
            setTabDrawable(it, R.drawable.traffic_sort_default)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.text_secondary))
        }
    }

    /**
     * Bounds are set by hand because setCompoundDrawables uses the drawable's own bounds. The
     * drawable sits in the end slot, and a missing resource leaves the view unchanged.
     */
    private fun setTabDrawable(view: TextView, resId: Int) {
        val drawable = ContextCompat.getDrawable(view.context, resId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view.setCompoundDrawables(null, null, drawable, null)
        }
    }

    /**
     * Each of the three header tabs sorts by its own column, and the date label opens the period
     * menu.
     */
    private fun setupListeners() {
        findViewById<ConstraintLayout>(R.id.clMobile)?.setOnClickListener {
            sort(SortType.MOBILE, findViewById(R.id.tvMobile))
        }
        findViewById<ConstraintLayout>(R.id.clWifi)?.setOnClickListener {
            sort(SortType.WIFI, findViewById(R.id.tvWifi))
        }
        findViewById<ConstraintLayout>(R.id.clTotal)?.setOnClickListener {
            sort(SortType.TOTAL, findViewById(R.id.tvTotal))
        }

        findViewById<TextView>(R.id.tvDate)?.setOnClickListener {
            showPeriodMenu(it)
        }
    }

    private fun showPeriodMenu(view: View) {
        if(popupMenu == null) {
            popupMenu = PopupMenu(view.context, view)

            val menu = popupMenu!!

            menu.menuInflater.inflate(R.menu.traffic_monitor_menu, menu.menu)

            // Menu items are listed in reverse order of the periods
            val index = TrafficPeriod.values().size - period.ordinal - 1

            // The checked item is set only when the menu is first built.
            menu.menu.getItem(index)?.isChecked = true

            menu.setOnMenuItemClickListener { item ->
                item.isChecked = !item.isChecked
                // Any item other than today or week selects MONTH. Data is fetched again only when
                // the period actually changes.
                when (item.itemId) {
                    R.id.tr_today -> {
                        if (period != TrafficPeriod.TODAY) {
                            period = TrafficPeriod.TODAY
                            fetchData()
                        }

                    }

                    R.id.tr_week -> {
                        if (period != TrafficPeriod.WEEK) {
                            period = TrafficPeriod.WEEK
                            fetchData()
                        }

                    }

                    else -> {
                        if (period != TrafficPeriod.MONTH) {
                            period = TrafficPeriod.MONTH
                            fetchData()
                        }

                    }

                }
                true
            }

        }

        // Dismissing first means a tap while the menu is open shows it again instead of doing
        // nothing.
        popupMenu?.dismiss()
        popupMenu?.show()
    }

    private fun sort(type: SortType, view: TextView?) {
        // Tapping the active tab does nothing, so the list is not sorted again.
        if(this.sortType == type) {
            return
        }
        this.sortType = type

        // The tab style changes at once, even if the sort below fails.
        highlightTab(view)

        GlobalScope.launch(Dispatchers.Main) {
            // Items are sorted and tagged on the main thread. If the comparator throws, the
            // adapter still gets the list in whatever order it is left.
            runCatching {
                Collections.sort(trafficList, sorter.comparatorFor(type))
                for (t in trafficList) {
                    t.sortType = type.ordinal
                }
            }

            withContext(Dispatchers.Main) {
                adapter.setItems(trafficList)
            }
        }
    }

    /**
     * All three tabs go back to the default style first, so only the given view stays highlighted;
     * a null view leaves every tab plain.
     */
    private fun highlightTab(view: TextView?) {
        resetTabStyle(findViewById(R.id.tvMobile))
        resetTabStyle(findViewById(R.id.tvWifi))
        resetTabStyle(findViewById(R.id.tvTotal))

        view?.let {
            setTabDrawable(it, R.drawable.shape_solid_primary_r_40dp)
            it.setTextColor(ContextCompat.getColor(it.context, android.R.color.white))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, MONTH is used.
        val ordinal = intent?.getIntExtra("ordinal", TrafficPeriod.MONTH.ordinal) ?: TrafficPeriod.MONTH.ordinal
        period = TrafficPeriod.values()[ordinal]
        binding = DataBindingUtil.setContentView(this, R.layout.traffic_monitor)
        binding?.lifecycleOwner = this
        binding?.viewModel = ViewModelProvider(this)[AppTrafficBase::class.java]
        // The label is set before any fetch, so it shows even when permission is never granted.
        binding?.viewModel?.periodLabel?.set(getString(period.getLabelRes()))
        setupActionBar()
        findViewById<RecyclerView>(R.id.rvList)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        setupListeners()
        // This runs last because fetchData needs the binding, view model and adapter already in
        // place.
        checkPhonePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        popupMenu?.dismiss()
        // Cancels any fetch that is still pending.
        fetchJob?.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the permission is denied or the result is empty, nothing is fetched and the list
        // stays empty.
        if (requestCode == 1527) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchData()
            }
        }
    }
}
