/*
 * Shows how much mobile and Wi-Fi data the device used, as one row per day and as totals for the
 * chosen period (today, week or month), after getting usage access through AppOpsService.
 * fetchData stores the chosen period, queries TrafficStatsHelper on a background coroutine, then
 * on the main thread fills the adapter and the TrafficViewModel fields that the layout binds to.
 * The period field is the shared state: each menu choice calls fetchData, and a finished query is
 * applied only if its range is still the current period. onViewCreated wires the clicks, loads
 * data once, then either reloads it when access is already granted or shows the permission dialog.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor

import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.api.RequestCallback
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.base.UrlCtrlUtil
import com.bravidor.speedtestmaster.databinding.TrafficMonitorSummaryBinding
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficActivity
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficPeriod
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.util.CalendarUtil
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import com.bravidor.speedtestmaster.utils.DateUtil
import com.bravidor.speedtestmaster.utils.LogUtil
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@RequiresApi(Build.VERSION_CODES.M)
class TrafficFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through ?., so code running
     * after the view is gone, such as a finished query, skips the binding updates.
     */
    private var binding: TrafficMonitorSummaryBinding? = null
    /**
     * Built once on the first showPeriodMenu call and reused after that.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * Holds the last permission dialog so showPermissionDialog can avoid opening a second one over
     * it.
     */
    private var dialog: AlertDialog? = null

    /**
     * One adapter per fragment instance, kept across view recreation and attached again to the
     * list in onViewCreated.
     */
    private val adapter: TrafficAdapter by lazy {
        TrafficAdapter()
    }

    /**
     * Type 0 is mobile and 1 is Wi-Fi, as fetchData uses them. The range runs from the start
     * calendar moved back days - 1 days up to now; for example, days = 7 starts six days before the
     * start calendar.
     */
    private fun queryTraffic(type: Int, days: Int): Long {
        // Gets the whole range's total for one network type in a single query, instead of adding
        // up the daily values that fetchData computes.
        val rangeStart = CalendarUtil.startCalendar
        rangeStart.add(Calendar.DAY_OF_YEAR, -(days - 1))

        LogUtil.d("TrafficFragment", "=========>" + DateUtil.formatTimeToMMdd(rangeStart.timeInMillis))
        return TrafficStatsHelper.queryDeviceTraffic(
            type, rangeStart.timeInMillis, Date().time
        )
    }

    /**
     * Starts as MONTH; fetchData writes it before launching the query, which lets the main-thread
     * step tell whether its result is stale.
     */
    private var period: TrafficPeriod = TrafficPeriod.MONTH

    private val appOpsService: AppOpsService by lazy {
        AppOpsService()
    }

    /**
     * On success the callback logs the event, starts the monitor service, saves the enabled flag,
     * marks permission as granted, reloads the current period and releases the service; onFailed
     * leaves the screen unchanged.
     */
    private fun requestPermission() {
        context?.let {
            appOpsService.start(it, lifecycle, object : RequestCallback {
                override fun onSuccess() {
                    AppUtil.logEvent("Page_DataMonitor_Show")
                    UrlCtrlUtil.startTrafficMonitorService(context)
                    BaseSharedPreferencesUtil.putBoolean("traffic_monitor_enable", true)
                    binding?.viewModel?.permissionGranted?.set(true)
                    fetchData(period)
                    appOpsService.release()
                }

                override fun onFailed() {
                }
            })
        }
    }

    private fun fetchData(timeRange: TrafficPeriod) {
        period = timeRange
        // Loading stays true until a result for the current period arrives; a stale result that is
        // dropped does not clear it.
        binding?.viewModel?.loading?.set(true)
        binding?.viewModel?.periodLabel?.set(getString(timeRange.getLabelRes()))

        // The coroutine is not tied to the fragment's lifecycle, so it can finish after the view
        // is destroyed; the binding writes then do nothing, while the adapter still gets the new
        // list.
        GlobalScope.launch(Dispatchers.Default) {
            val trafficList = arrayListOf<TrafficVO>()
            val startCalendar = CalendarUtil.startCalendar
            val endCalendar = CalendarUtil.endCalendar
            // One entry per day, starting with the current day and going backwards
            for (i in 0 until timeRange.getDays()) {
                // Each pass queries both network types over the window between the start and end
                // calendars; for example, a period of 7 days builds seven rows.
                val mobileTraffic =
                    TrafficStatsHelper.queryDeviceTraffic(ConnectivityManager.TYPE_MOBILE, startCalendar.timeInMillis, endCalendar.timeInMillis)
                val wifiTraffic =
                    TrafficStatsHelper.queryDeviceTraffic(ConnectivityManager.TYPE_WIFI, startCalendar.timeInMillis, endCalendar.timeInMillis)
                val date = DateUtil.formatTimeToMMdd(startCalendar.timeInMillis)
                // The fifth argument is true only for the first row, which is the current day.
                trafficList.add(
                    TrafficVO(
                        date,
                        TrafficStatsHelper.formatTraffic(mobileTraffic),
                        TrafficStatsHelper.formatTraffic(wifiTraffic),
                        TrafficStatsHelper.formatTraffic(mobileTraffic + wifiTraffic),
                        i == 0
                    )
                )
                // Both ends move back one day together, so the next pass covers the day before,
                // with the same window length.
                startCalendar.add(Calendar.DAY_OF_YEAR, -1)
                endCalendar.add(Calendar.DAY_OF_YEAR, -1)
            }
            val mobileTraffic = queryTraffic(ConnectivityManager.TYPE_MOBILE, timeRange.getDays())
            val wifiTraffic = queryTraffic(ConnectivityManager.TYPE_WIFI, timeRange.getDays())
            val mobileUsage = TrafficStatsHelper.formatTraffic(mobileTraffic)
            val wifiUsage = TrafficStatsHelper.formatTraffic(wifiTraffic)
            val totalUsage = TrafficStatsHelper.formatTraffic(mobileTraffic + wifiTraffic)
            // Back on the main thread before touching the adapter or the bound fields.
            withContext(Dispatchers.Main) {
                // A result for a range that is no longer the chosen one is dropped.
                if (timeRange != period) return@withContext
                binding?.viewModel?.loading?.set(false)
                adapter.updateItems(trafficList)
                binding?.viewModel?.mobileUsage?.set(mobileUsage)
                binding?.viewModel?.wifiUsage?.set(wifiUsage)
                binding?.viewModel?.totalUsage?.set(totalUsage)
            }
        }
    }

    /**
     * A new dialog is built only when none exists or the last one is no longer showing, so
     * repeated calls do not stack dialogs.
     */
    private fun showPermissionDialog() {
        if (dialog == null || dialog?.isShowing == false) {
            val dialogLayout = layoutInflater.inflate(R.layout.g_dialog_data, null)
            dialogLayout?.let { layout ->
                layout.findViewById<TextView>(R.id.permityes)?.setOnClickListener {
                    requestPermission()
                    dialog?.dismiss()
                }
                layout.findViewById<TextView>(R.id.pe_cancel)?.setOnClickListener {
                    dialog?.dismiss()
                }
                // Without an attached activity, no dialog is shown.
                activity?.let {
                    dialog = AlertDialog.Builder(it).setView(layout).show()
                }
            }
        }
    }

    /**
     * The click listener maps today and week to their periods, and any other item id to MONTH;
     * each choice reloads data through fetchData.
     */
    private fun showPeriodMenu(view: View) {
        if (popupMenu == null) {
            popupMenu = PopupMenu(view.context, view)
            popupMenu?.menuInflater?.inflate(R.menu.menu_traffic_period, popupMenu?.menu)
            popupMenu?.setOnMenuItemClickListener {
                // Flips the tapped item's checked state before the reload.
                it.isChecked = !it.isChecked
                fetchData(
                    when (it.itemId) {
                        R.id.today -> TrafficPeriod.TODAY
                        R.id.week -> TrafficPeriod.WEEK
                        else -> TrafficPeriod.MONTH
                    }
                )
                true
            }
        }
        // Dismissing first means a repeated tap shows the same menu again, anchored to the view it
        // was first built with.
        popupMenu?.dismiss()
        popupMenu?.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding type is TrafficMonitorSummaryBinding, inflated from fragment_traffic without
        // attaching it to the container.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_traffic, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the popup window and dialog do not outlive the fragment.
        popupMenu?.dismiss()
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the history icon in the host activity while this screen is shown.
        activity?.findViewById<ImageView>(R.id.historyShow)?.visibility = View.GONE

        // The ViewModel is scoped to this fragment, so it survives configuration changes;
        // lifecycleOwner lets the layout observe it.
        binding?.viewModel = ViewModelProvider(this).get(TrafficViewModel::class.java)
        binding?.lifecycleOwner = this
        binding?.viewModel?.periodLabel?.set(getString(period.getLabelRes()))

        requireView().findViewById<RecyclerView>(R.id.rvList)?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter

        requireView().findViewById<View>(R.id.clTotal)?.setOnClickListener {
            // The ordinal is passed, so it depends on the declaration order of TrafficPeriod.
            AppTrafficActivity.start(context, period.ordinal)
        }

        requireView().findViewById<TextView>(R.id.tvPermission)?.setOnClickListener {
            requestPermission()
        }

        requireView().findViewById<TextView>(R.id.tvDate)?.setOnClickListener {
            showPeriodMenu(it)
        }

        // This first load runs whether or not usage access is granted.
        fetchData(period)

        // With access already granted, permission is marked and the data is loaded a second time;
        // without it, the dialog asks the user to grant it.
        if (appOpsService.hasUsageAccess(activity)) {
            AppUtil.logEvent("Page_DataMonitor_Show")
            binding?.viewModel?.permissionGranted?.set(true)
            fetchData(period)
        } else {
            showPermissionDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped here because the view is gone while the fragment instance may live on.
        binding = null
    }
}
