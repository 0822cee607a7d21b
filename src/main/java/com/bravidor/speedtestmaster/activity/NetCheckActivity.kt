/*
 * Runs a five-step network diagnosis on screen: the network setting, signal strength, a DNS
 * lookup, HTTP reachability of test sites and one host. A percentage counter and a timeline list
 * show progress. Control passes through checkHandler on the main thread: each item is marked
 * Checking, its test runs as a task submitted to TaskManager, and the task posts back a counter
 * animation whose end calls finishItemChecking to move on. currCheckingId, currProgress,
 * currTargetProgress and the items' states are shared by these steps, so the order start, check,
 * animate, finish must hold. A failed setting, connectivity or server check ends the run early at
 * 100, while a weak signal or a DNS failure lets it continue.
 */
package com.bravidor.speedtestmaster.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import com.google.android.material.snackbar.Snackbar
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.core.Constant
import com.bravidor.speedtestmaster.core.TaskManager
import com.bravidor.speedtestmaster.model.CheckItemData
import com.bravidor.speedtestmaster.model.NetCheckState
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity
import com.bravidor.speedtestmaster.utils.DensityUtil
import com.bravidor.speedtestmaster.utils.NetworkOperate
import com.bravidor.speedtestmaster.utils.SpeedTestUtils
import com.bravidor.speedtestmaster.utils.VectorDrawableUtils
import me.grantland.widget.AutofitTextView
import org.xbill.DNS.Address
import java.net.UnknownHostException
import kotlin.math.roundToInt

class NetCheckActivity : SwipeBackActivity() {
    /**
     * Index into checkingItems of the item under test, from 0 to MAX_CHECK_ITEM - 1. It is set to
     * 0 when MSG_START_NET_CHECK arrives and by resetProgress, and finishItemChecking raises it by
     * one.
     */
    var currCheckingId = 0
    /**
     * Percentage shown in tvCheckPercent; autoProgress raises it by one per step until it reaches
     * currTargetProgress.
     */
    private var currProgress = 0
    /**
     * Value the counter animation is heading for, set by showProgressSmoothly. doFinishNetChecking
     * shows it directly, so the counter lands on the final target even when the animation was cut
     * short.
     */
    private var currTargetProgress = 0

    /**
     * Latest prompt built by makePromptInfo. It is displayed only later by showPromptInfo, so a
     * prompt made during one item appears when the next item starts or when the run finishes.
     */
    private var currSnackBar :Snackbar?=null

    /**
     * One entry per check, in the order of the CHECK_ITEM_* ids, because the adapter and
     * doNetChecking both index it by position.
     */
    private lateinit var checkingItems :ArrayList<CheckItemData>

    /**
     * Text sizes in sp: 18 for the row being checked, 14 for every other row.
     */
    private var FONT_SIZE_18 = 18f
    private var FONT_SIZE_14 = 14f

    companion object {
        /**
         * Handled by checkHandler: starts the run from the first item.
         */
        const val MSG_START_NET_CHECK = 1000
        /**
         * Handled by checkHandler: ends the run through doFinishNetChecking.
         */
        const val MSG_FINISH_NET_CHECK = 1001 + 99

        /**
         * These ids are also list positions and the cases of doNetChecking. They must stay 0 to 4
         * in this order to match buildCheckItemList and MAX_CHECK_ITEM.
         */
        const val CHECK_ITEM_NET_SETTINGS = 0
        const val CHECK_ITEM_NET_STRENGTH = 1
        const val CHECK_ITEM_NET_DNS = 2
        const val CHECK_ITEM_NET_CONNECTIVITY = 3
        const val CHECK_ITEM_NET_SERVER = 4

        /**
         * The counter goes from 0 to this value. With MAX_CHECK_ITEM of 5, each item owns a band
         * of 100 / 5 = 20 points.
         */
        const val MAX_PROGRESS_LEVEL = 100
        const val MAX_CHECK_ITEM = 5

        /**
         * Codes passed to detectResultStatistic from the failing or warning branches of the
         * checks.
         */
        const val STATISTIC_EVENT_NETWORK_SETTINGS_ERROR = 1
        const val STATISTIC_EVENT_STRENGTH_WEAK = 2
        const val STATISTIC_EVENT_DNS_ERROR = 3
        const val STATISTIC_EVENT_CONNECTIVITY_ERROR = 4
        const val STATISTIC_EVENT_SERVER_ERROR = 5
        
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it uses the
     * looper of the thread creating the activity. Background tasks post to it so that view updates
     * run on that thread.
     */
    @SuppressLint("HandlerLeak")
    val checkHandler = object :Handler() {
        override fun handleMessage(msg: Message?) {
            // The message is nullable here; a null message or any other code is ignored.
            when (msg?.what) {
                MSG_START_NET_CHECK -> {
                    currCheckingId = CHECK_ITEM_NET_SETTINGS
                    startCheckingItem()
                }

                MSG_FINISH_NET_CHECK -> {
                    doFinishNetChecking()
                }

                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enables the up arrow handled in onOptionsItemSelected. The non-null assertion requires a
        // theme that provides an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_check)
        // Must come after setContentView, because it looks up tvCheckPercent and ivNetChecking.
        startCheckingAnim()
        // The adapter keeps this same list, so later state changes appear through
        // notifyDataSetChanged without building a new adapter.
        checkingItems = buildCheckItemList()

        val rvCheckListView :RecyclerView = findViewById(R.id.rvCheckListView)
        rvCheckListView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        val checkItemAdapter = CheckItemAdapter(this,checkingItems)
        rvCheckListView.adapter = checkItemAdapter

        // The run starts 800 ms after creation: this posted call sends MSG_START_NET_CHECK to
        // checkHandler.
        checkHandler.postDelayed(object : Runnable{
            override fun run() {
                startNetChecking()
            }
        },800)

        val tvQuickTest :AutofitTextView? = findViewById(R.id.tvQuickTest)
        tvQuickTest?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Returns action code 2 to the calling activity under "extra_action" and closes
                // this screen. The advanced button below returns 3 the same way.
                setResult(RESULT_OK, Intent().apply { putExtra("extra_action", 2) })
                finish()
            }
        })

        val tvAdvancedTest :AutofitTextView? = findViewById(R.id.tvAdvancedTest)
        tvAdvancedTest?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setResult(RESULT_OK, Intent().apply { putExtra("extra_action", 3) })
                finish()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // The up arrow and the back key both close the screen with the same left-in, right-out
            // transition.
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out)
    }

    /**
     * Binds the rows of checkingItems to a timeline layout. A row's look is rebuilt entirely from
     * the item's currState on every bind, since updateCheckList refreshes all rows.
     */
    inner class CheckItemAdapter(val context :Context ,
        private val checkItems :ArrayList<CheckItemData>) : RecyclerView.Adapter<CheckItemViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckItemViewHolder {
            // Inflated with no parent, so the root has no layout params; CheckItemViewHolder
            // supplies them through onRecycleViewItemViewCreated.
            val view = View.inflate(context, R.layout.check_item_layout, null)
            return CheckItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return checkItems.size
        }

        /**
         * Uses the timeline library's position-based type, which differs for the first, last and
         * middle rows, so initLine can draw the matching connectors.
         */
        override fun getItemViewType(position: Int): Int {
            return  TimelineView.getTimeLineViewType(position,itemCount);
        }


        override fun onBindViewHolder(holder: CheckItemViewHolder, position: Int) {
            bindView(holder,checkItems[position],position)
        }

        /**
         * True when the row above is still None or Checking, the two states whose timeline stays
         * visible. Always false for position 0.
         */
        private fun isPrevLineShowTimeLineView(position: Int) :Boolean{
            if (position > 0) {
                val prevItem = checkItems[position -1]
                return prevItem.currState == NetCheckState.None || prevItem.currState == NetCheckState.Checking
            }

            return false
        }


        private fun bindView(holder :CheckItemViewHolder,
                             checkItemData :CheckItemData ,
                             position: Int) {

            holder.checkItemName?.setText(getString(checkItemData.checkName))

            // When the previous row has already settled, the line is first initialised as START
            // and then with this row's own type.
            if (!isPrevLineShowTimeLineView(position)) {
                // Example: with item 0 Success and item 1 Checking, position 1 is first set to
                // START. Position 0 always takes this branch because it has no row above.
                holder.timeLineView?.initLine(TimelineView.START)
            }
            holder.timeLineView?.initLine(getItemViewType(position))

            // Set only in the Checking branch; used below to choose the active marker.
            var currCheckingItem = false
            // Every branch sets visibility, colour, weight and size each time, because a recycled
            // holder keeps whatever the previous item left.
            when (checkItemData.currState) {
                NetCheckState.None -> {
                    holder.timeLineView?.visibility = View.VISIBLE

                    holder.checkStateIcon?.visibility = View.GONE
                    holder.checkItemName?.apply {
                        setTextColor(buildColorStateList(R.color.text_gray2))
                        setTypeface(null,Typeface.NORMAL)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP,FONT_SIZE_14)
                    }
                }
                NetCheckState.Checking -> {
                    currCheckingItem = true
                    holder.timeLineView?.visibility = View.VISIBLE

                    holder.checkStateIcon?.visibility = View.GONE
                    holder.checkItemName?.apply {
                        setTextColor(buildColorStateList(android.R.color.white))
                        setTypeface(null,Typeface.BOLD)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP,FONT_SIZE_18)
                    }
                }
                // The settled states hide the timeline and show the icon stored on the item for
                // that result.
                NetCheckState.Success -> {
                    holder.timeLineView?.visibility = View.GONE

                    holder.checkStateIcon?.apply {
                        visibility = View.VISIBLE
                        setImageResource(checkItemData.successIcon)
                    }

                    holder.checkItemName?.apply {
                        setTextColor(buildColorStateList(R.color.green_color2))
                        setTypeface(null,Typeface.NORMAL)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP,FONT_SIZE_14)
                    }
                }
                NetCheckState.Warning -> {
                    holder.timeLineView?.visibility = View.GONE

                    holder.checkStateIcon?.apply {
                        visibility = View.VISIBLE
                        setImageResource(checkItemData.warningIcon)
                    }

                    holder.checkItemName?.apply {
                        setTextColor(buildColorStateList(R.color.yellow_color))
                        setTypeface(null,Typeface.NORMAL)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP,FONT_SIZE_14)
                    }
                }
                NetCheckState.Failed -> {
                    holder.timeLineView?.visibility = View.GONE

                    holder.checkStateIcon?.apply {
                        visibility = View.VISIBLE
                        setImageResource(checkItemData.failedIcon)
                    }

                    holder.checkItemName?.apply {
                        setTextColor(buildColorStateList(R.color.orange_color))
                        setTypeface(null,Typeface.NORMAL)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP,FONT_SIZE_14)
                    }

                }
            }

            // The row under test gets the active marker drawable tinted dark gray, and every other
            // row gets the plain marker. Both pass text_gray2 as the marker colour.
            holder.timeLineView?.setMarker(
                if (currCheckingItem)
                    VectorDrawableUtils.getDrawable(context, R.drawable.ic_marker_active, android.R.color.darker_gray)
                else
                    ContextCompat.getDrawable(context, R.drawable.ic_marker),
                ContextCompat.getColor(context, R.color.text_gray2))

        }

        /**
         * Resolves one colour resource into a single-colour ColorStateList for setTextColor.
         */
        private fun buildColorStateList(@ColorRes colorRes :Int) :ColorStateList{
            return ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
        }

    }

    /**
     * Views are looked up once per holder. The fields are nullable, and every use in bindView goes
     * through a safe call.
     */
    inner class CheckItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var timeLineView: TimelineView? = null

        var checkStateIcon : ImageView? = null

        var checkItemName : TextView? = null

        init {
            timeLineView = itemView.findViewById(R.id.tlvTimeLine)
            checkItemName = itemView.findViewById(R.id.tvCheckItemName)
            checkStateIcon = itemView.findViewById(R.id.ivStateIcon)

            onRecycleViewItemViewCreated(itemView)
        }
    }

    /**
     * method of adding layoutparams to inflated viewgroup.
     */
    private fun onRecycleViewItemViewCreated(view: View) {
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Sends MSG_START_NET_CHECK at once, so resetting currCheckingId and starting the first item
     * both run on checkHandler's thread.
     */
    private fun startNetChecking() {
        checkHandler.sendEmptyMessage(MSG_START_NET_CHECK)
    }

    /**
     * Queues MSG_FINISH_NET_CHECK, so doFinishNetChecking runs on checkHandler after the current
     * task returns. Reached from the early-failure branches and from finishItemChecking after the
     * last item.
     */
    fun finishNetChecking() {
        tempLog("finishNetChecking: ")
        checkHandler.sendEmptyMessage(MSG_FINISH_NET_CHECK)
    }

    /**
     * Marks the current item Checking and refreshes the list at once. 300 ms later it runs that
     * item's test and shows any pending prompt, which is how a warning built for the previous item
     * becomes visible.
     */
    fun startCheckingItem() {
        tempLog("startCheckingItem: ")
        checkingItems[currCheckingId].currState = NetCheckState.Checking
        updateCheckList()
        checkHandler.postDelayed(object : Runnable{
            override fun run() {
                doNetChecking(currCheckingId)
                showPromptInfo()
            }
        },300)
    }


    /**
     * Called 300 ms after an item's animation reaches its target with checkFinish set. With
     * MAX_CHECK_ITEM of 5, ids 0 to 3 move on to the next item and id 4 ends the run.
     */
    private fun finishItemChecking() {
        tempLog("finishItemChecking: ")
        if (currCheckingId < MAX_CHECK_ITEM - 1) {
            currCheckingId ++
            startCheckingItem()
        } else {
            finishNetChecking()
        }

    }

    /**
     * Refreshes every row, since one item's state change also alters the next row's timeline
     * through isPrevLineShowTimeLineView.
     */
    private fun updateCheckList() {
        tempLog("updateCheckList: ")
        val rvCheckListView: RecyclerView = findViewById(R.id.rvCheckListView)
        rvCheckListView.adapter?.notifyDataSetChanged()
    }

    /**
     * Stops the spinner, refreshes the rows and shows any prompt. It then cancels the pending
     * counter step and puts the counter straight on currTargetProgress. resetProgress afterwards
     * sets currProgress and currCheckingId back to 0.
     */
    fun doFinishNetChecking() {
        tempLog("doFinishNetChecking: ")
        stopCheckingAnim()
        updateCheckList()
        showPromptInfo()
        findViewById<TextView>(R.id.tvCheckPercent).removeCallbacks(autoProgressRunnable)
        showProgress(currTargetProgress)
        resetProgress()

        // After 500 ms, flPromptFrame replaces the list only when no item is Failed. A Warning
        // item does not block the swap, and after any failure the list stays visible.
        checkHandler.postDelayed(object : Runnable{
            override fun run() {
                var noFailedItem = checkingItems.none { checkItem ->checkItem.currState == NetCheckState.Failed }
                if (noFailedItem) {
                    val rvCheckListView :RecyclerView = findViewById(R.id.rvCheckListView)
                    rvCheckListView.visibility = View.GONE

                    val flPromptFrame :ConstraintLayout = findViewById(R.id.flPromptFrame)
                    flPromptFrame.visibility = View.VISIBLE
                }
            }
        },500)

    }

    /**
     * Builds and stores an indefinite Snackbar without showing it; showPromptInfo displays it. An
     * icon is set only for Warning and Failed. Each call replaces the stored Snackbar, so later
     * calls to showPromptInfo show only the latest one.
     */
    fun makePromptInfo(@StringRes promptId :Int, netCheckState: NetCheckState) {
        currSnackBar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinatorLayout), getString(promptId), Snackbar.LENGTH_INDEFINITE)

        val snackBarTextView :TextView = currSnackBar!!.view.findViewById(R.id.snackbar_text)
        currSnackBar!!.view.setBackgroundColor(ContextCompat.getColor(this, R.color.green_color2))
        snackBarTextView.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.check_item_background)))
        if (netCheckState == NetCheckState.Warning) {
            snackBarTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.net_check_prompt_problem, 0, 0, 0)
        } else if (netCheckState == NetCheckState.Failed) {
            snackBarTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.net_check_prompt_failed, 0, 0, 0)
        }

        // The 10 is converted by DensityUtil.getPixel before it is used as the gap between icon
        // and text.
        snackBarTextView.compoundDrawablePadding = DensityUtil.getPixel(this, 10)

    }

    private fun showPromptInfo() {
        currSnackBar?.show()
    }


    /**
     * Each item drives the counter through its own 20-point band: first to the band's middle at
     * once, then to the band's end when its test passes. For checkItemId 2, targetProgress = 3 ×
     * 20 = 60 and midTargetProgress = round(2.5 × 20) = 50.
     */
    private fun doNetChecking(checkItemId: Int) {
        val currCheckItem = checkingItems[checkItemId]
        val targetProgress = (checkItemId + 1) * (MAX_PROGRESS_LEVEL / MAX_CHECK_ITEM)
        val midTargetProgress = ((checkItemId + 0.5f) * (MAX_PROGRESS_LEVEL / MAX_CHECK_ITEM)).roundToInt()
        tempLog("doNetChecking: $checkItemId, targetProgress: $targetProgress, midTargetProgress: $midTargetProgress")
        tempLog(" list states: ${checkingItems.map { it.currState }}")

        // Runs while the test is still in progress and with checkFinish false, so reaching the
        // midpoint does not advance the run.
        showProgressSmoothly(midTargetProgress, 1000)

        // Each test runs as a TaskManager task; its progress and finish calls are posted back
        // through checkHandler.
        when (checkItemId) {
            CHECK_ITEM_NET_SETTINGS -> {
                TaskManager.getInstance().submit(object : Runnable {
                    override fun run() {
                        tempLog("doNetChecking.CHECK_ITEM_NET_SETTINGS ")
                        // network type 0: no network
                        if (NetworkOperate.getNetworkType() == Constant.NO_NET) {
                            currCheckItem.currState = NetCheckState.Failed
                            checkHandler.post(object : Runnable{
                                override fun run() {
                                    tempLog("doNetChecking.CHECK_ITEM_NET_SETTINGS NO_NET")
                                    // The 100 ms are spread over the remaining points by integer
                                    // division. For example, with the counter at 10, 100 / 90
                                    // gives 1 ms per step.
                                    showProgressSmoothly(MAX_PROGRESS_LEVEL, 100, false)
                                    finishNetChecking();
                                }
                            })
                            detectResultStatistic(STATISTIC_EVENT_NETWORK_SETTINGS_ERROR)
                        } else {
                            currCheckItem.currState = NetCheckState.Success
                            checkHandler.post(object :Runnable{
                                override fun run() {
                                    tempLog("doNetChecking.CHECK_ITEM_NET_SETTINGS Success")
                                    // checkFinish true means that reaching 20 schedules
                                    // finishItemChecking, which starts the signal strength item.
                                    showProgressSmoothly(targetProgress, 1000, true)
                                }
                            })
                        }
                    }
                })

            }

            CHECK_ITEM_NET_STRENGTH -> {
                TaskManager.getInstance().submit(object : Runnable {
                    override fun run() {
                        // network type 2: Wi-Fi, 1: cellular
                        if (NetworkOperate.getNetworkType() == Constant.NET_WIFI) {
                            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                            val wifiInfo = wifiManager.connectionInfo
                            // The levels run 0 to 4 over 5 buckets. Levels 0 and 1 count as weak
                            // and give a Warning that does not stop the run.
                            val signalLevel = WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
                            if (signalLevel < 2) {
                                currCheckItem.currState = NetCheckState.Warning
                                makePromptInfo(currCheckItem.failedPrompt, NetCheckState.Warning)
                                detectResultStatistic(STATISTIC_EVENT_STRENGTH_WEAK)
                            } else {
                                currCheckItem.currState = NetCheckState.Success
                            }
                        } else if (NetworkOperate.getNetworkType() == Constant.NET_MOBILE) {
                            // A result of 0 or below is treated as weak.
                            val signalStrength: Int = SpeedTestUtils.getSignalStrength(false)
                            if (signalStrength <= 0) {
                                currCheckItem.currState = NetCheckState.Warning
                                makePromptInfo(currCheckItem.failedPrompt, NetCheckState.Warning)
                                detectResultStatistic(STATISTIC_EVENT_STRENGTH_WEAK)
                            } else {
                                currCheckItem.currState = NetCheckState.Success
                            }

                        }
                        // Posted for every outcome. For a network type that is neither Wi-Fi nor
                        // mobile, the state is left unchanged and the run still moves on.
                        checkHandler.post(object :Runnable{
                            override fun run() {
                                showProgressSmoothly(targetProgress, 1000, true)
                            }
                        })
                    }
                })
            }

            CHECK_ITEM_NET_DNS -> {
                TaskManager.getInstance().submit(object : Runnable {
                    override fun run() {
                        // Runs on the task's thread; checkNetDns posts its own progress.
                        checkNetDns(currCheckItem,targetProgress)
                    }
                })
            }

            CHECK_ITEM_NET_CONNECTIVITY -> {
                TaskManager.getInstance().submit(object : Runnable {
                    override fun run() {
                        // Blocks this task while up to three sites are tried, each with a 2000
                        // timeout.
                        val connectivity :Boolean = isNetConnectSuccess()
                        if (connectivity) {
                            currCheckItem.currState = NetCheckState.Success
                            checkHandler.post(object :Runnable{
                                override fun run() {
                                    // If the counter has reached the midpoint 70, 2000 / (80 - 70)
                                    // gives 200 ms per step.
                                    showProgressSmoothly(targetProgress, 2000, true)
                                }
                            })

                        } else {
                            currCheckItem.currState = NetCheckState.Failed
                            makePromptInfo(currCheckItem.failedPrompt, NetCheckState.Failed)
                            checkHandler.post(object :Runnable{
                                override fun run() {
                                    // The same early end as the no-network case: the counter runs
                                    // to 100 and the server item is never checked.
                                    showProgressSmoothly(MAX_PROGRESS_LEVEL, 100, false)
                                    finishNetChecking();
                                }
                            })

                            detectResultStatistic(STATISTIC_EVENT_CONNECTIVITY_ERROR)
                        }
                    }
                })
            }

            CHECK_ITEM_NET_SERVER -> {
                TaskManager.getInstance().submit(object : Runnable {
                    override fun run() {
                        val serverUrl = "probe.example"
                        // This is the last item, so on success reaching 100 with checkFinish set
                        // ends the run through finishItemChecking.
                        val connectSuccess = SpeedTestUtils.isHostReachable(serverUrl, 2000)
                        if (connectSuccess) {
                            currCheckItem.currState = NetCheckState.Success
                            checkHandler.post(object :Runnable{
                                override fun run() {
                                    showProgressSmoothly(targetProgress, 2000, true)
                                }
                            })

                        } else {
                            currCheckItem.currState = NetCheckState.Failed
                            makePromptInfo(currCheckItem.failedPrompt, NetCheckState.Failed)
                            checkHandler.post(object :Runnable{
                                override fun run() {
                                    // The counter runs to 100 over 200 ms. finishNetChecking is
                                    // called directly here rather than through finishItemChecking.
                                    showProgressSmoothly(MAX_PROGRESS_LEVEL, 200, false)
                                    finishNetChecking();
                                }
                            })

                            detectResultStatistic(STATISTIC_EVENT_SERVER_ERROR)
                        }
                    }
                })
            }

        }
    }

    /**
     * Runs on a TaskManager thread. It resolves the name from the system property "host.bing.com",
     * or "bing.com" when that property is unset, using dnsjava's Address.getByName. A non-null
     * answer marks the item Success and returns early.
     */
    fun checkNetDns(currCheckItem :CheckItemData ,targetProgress :Int) {
        try {
            val address = Address.getByName(System.getProperty("host.bing.com", "bing.com"))
            if (address != null) {
                currCheckItem.currState = NetCheckState.Success
                checkHandler.post(object :Runnable{
                    override fun run() {
                        showProgressSmoothly(targetProgress, 2000, true)
                    }
                })

                return
            }
        } catch (e: UnknownHostException) {

        }
        // Unlike the other failures, a DNS failure still animates to this item's own target with
        // checkFinish true, so the run goes on to the connectivity check.
        currCheckItem.currState = NetCheckState.Failed
        makePromptInfo(currCheckItem.failedPrompt, NetCheckState.Failed)
        checkHandler.post(object :Runnable{
            override fun run() {
                showProgressSmoothly(targetProgress, 100, true)
            }
        })

        detectResultStatistic(STATISTIC_EVENT_DNS_ERROR)
    }

    /**
     * Tries the sites from R.array.connection_check_sites in order. It returns true at the first
     * site for which SpeedTestUtils.isHttpResponseCode204 returns true. An empty array, or three
     * misses, gives false.
     */
    fun isNetConnectSuccess() : Boolean{
        var successful = false
        val appContext = applicationContext
        val sites = appContext.resources.getStringArray(R.array.connection_check_sites)
        val timeout = 2000
        // only the first three sites are tried
        for ((index, site) in sites.withIndex()) {
            if (index >= 3) {
                break
            }
            successful = SpeedTestUtils.isHttpResponseCode204(site, timeout)
            if (successful) {
                return successful
            }
        }
        return successful
    }

     /**
      * Cancels any running counter animation and restarts it toward endProgress, spreading
      * duration over the remaining points by integer division. Example: from 50 to 60 over 1000 ms
      * gives 1000 / 10 = 100 ms per step. When the counter already equals endProgress, diff is 0
      * and interval stays 0, which avoids a division by zero.
      */
     fun showProgressSmoothly(endProgress: Int, duration: Long, checkFinish :Boolean = false) {
        val tvCheckPercent = findViewById<TextView>(R.id.tvCheckPercent)
        tvCheckPercent.removeCallbacks(autoProgressRunnable)
        currTargetProgress = endProgress
        var interval = 0L
        var diff = currTargetProgress - currProgress
        if (diff != 0) {
            interval = duration/diff.toLong()
        }

        autoProgress(interval, checkFinish)
    }

    /**
     * Takes one step before comparing with the target, so a call made at the target moves the
     * counter one above it. Below the target it reschedules itself on tvCheckPercent through the
     * shared autoProgressRunnable. At or past the target with checkFinish set, it calls
     * finishItemChecking after 300 ms.
     */
    private fun autoProgress(interval :Long, checkFinish :Boolean = false){
        currProgress += 1
        showProgress(currProgress)
        if (currProgress < currTargetProgress) {
            val textView = findViewById<TextView>(R.id.tvCheckPercent)
            textView.postDelayed(autoProgressRunnable.with(interval, checkFinish), interval)
        } else if (checkFinish){
            checkHandler.postDelayed(object : Runnable {
                override fun run() {
                    finishItemChecking()
                }
            }, 300)
        }
        tempLog("autoProgress currProgress:$currProgress,  currTargetProgress:$currTargetProgress, autoEnd:$checkFinish")
    }

    /**
     * Receives one of the STATISTIC_EVENT_* codes; the body is empty.
     */
    fun detectResultStatistic(result: Int) {
    }

    /**
     * Sets the counter and the item index back to 0; item states are left as they are.
     */
    private fun resetProgress() {
        currProgress = 0
        currCheckingId = CHECK_ITEM_NET_SETTINGS
    }

    /**
     * One reused runnable: with() stores the next interval and checkFinish on the instance and
     * returns it. Because of this, at most one counter step is pending, and
     * removeCallbacks(autoProgressRunnable) on tvCheckPercent cancels it.
     */
    private val autoProgressRunnable = object : Runnable {
        private var interval = 0L
        private var checkFinish = false
        fun with(interval :Long,checkFinish :Boolean): Runnable{
            this.interval = interval
            this.checkFinish = checkFinish

            return this
        }

        override fun run() {
            autoProgress(interval, checkFinish)
        }
    }

    /**
     * Positions match the CHECK_ITEM_* ids. The settings item gets 0 as its prompt, because its
     * failure path builds no prompt.
     */
    private fun buildCheckItemList() :ArrayList<CheckItemData>{
        return arrayListOf<CheckItemData>(
           makeCheckItem(CHECK_ITEM_NET_SETTINGS,R.string.network_settings,0),
           makeCheckItem(CHECK_ITEM_NET_STRENGTH,R.string.signal_strength,R.string.network_strength_poor_hint),
           makeCheckItem(CHECK_ITEM_NET_DNS,R.string.network_dns_state,R.string.network_dns_error_hint),
           makeCheckItem(CHECK_ITEM_NET_CONNECTIVITY,R.string.internet_connection,R.string.network_connectivity_poor_hint),
           makeCheckItem(CHECK_ITEM_NET_SERVER,R.string.server_connection,R.string.network_server_error_hint)
        )
    }

    /**
     * Every item shares the same three state icons; only the name and the prompt text differ.
     */
    private fun makeCheckItem(checkItemId :Int ,
                              @StringRes checkName: Int,
                              @StringRes failedPrompt: Int) : CheckItemData {
        return CheckItemData(checkItemId,checkName,
            R.drawable.net_check_state_success,
            R.drawable.net_check_state_warning,
            R.drawable.net_check_state_failed,
            failedPrompt)
    }

    /**
     * Shows 0 and starts the rotation on ivNetChecking; stopCheckingAnim clears the rotation when
     * the run ends.
     */
    private fun startCheckingAnim() {
        val tvCheckPercent : TextView = findViewById(R.id.tvCheckPercent)
        tvCheckPercent.setText("0")

        val ivNetChecking :ImageView= findViewById(R.id.ivNetChecking)
        val rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
        ivNetChecking.startAnimation(rotateAnim)
    }

    private fun stopCheckingAnim() {
        val ivNetChecking : View = findViewById(R.id.ivNetChecking)
        ivNetChecking.clearAnimation()
    }

    /**
     * Values above MAX_PROGRESS_LEVEL are not shown, which keeps the text in range if autoProgress
     * steps past the target.
     */
    private fun showProgress(progress: Int) {
        if (progress <= MAX_PROGRESS_LEVEL) {
            val tvCheckPercent :TextView = findViewById(R.id.tvCheckPercent)
            tvCheckPercent.setText(progress.toString())
        }
    }

    fun tempLog(logStr :String) {

    }


}
