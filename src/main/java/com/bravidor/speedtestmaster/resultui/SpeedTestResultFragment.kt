/*
 * Shows one finished speed test record. onCreate reads the record, its source and a network-switch
 * flag from the arguments. onViewCreated then attaches a ResultViewModel, fills texts, sets up ads
 * and click listeners, and binds SpeedTestService. When the service connects, the rank is worked
 * out and a speed-level Lottie file is picked; the file choice sets scanFinished, whose observer
 * slides the animation onto the matching level marker. Back, tools and retest all go through
 * closeResult, which pops this fragment and then posts either the purchase-guide flag or a Rating
 * to UIRepository. record must be set in onCreate before onViewCreated, which dereferences it with
 * !!.
 */
package com.bravidor.speedtestmaster.resultui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.ad.AdScene
import com.bravidor.speedtestmaster.ad.AdConfig.AdConfigBuilder
import com.bravidor.speedtestmaster.ad.family.AdRefreshTimer
import com.bravidor.speedtestmaster.ad.family.FamilyAdConfig
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.base.BaseFragment
import com.bravidor.speedtestmaster.base.Navigator
import com.bravidor.speedtestmaster.base.UIRepository
import com.bravidor.speedtestmaster.base.back.FragmentBackHandler
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter
import com.bravidor.speedtestmaster.application.ChannelUtil
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.bean.FamilyAdBean
import com.bravidor.speedtestmaster.bean.Rating
import com.bravidor.speedtestmaster.core.SpeedTestService
import com.bravidor.speedtestmaster.databinding.SpeedResultBinding
import com.bravidor.speedtestmaster.db.Record
import com.bravidor.speedtestmaster.event.MessageDispatcher
import com.bravidor.speedtestmaster.popup.UnitInfoPopup
import com.bravidor.speedtestmaster.premium.PremiumStatus
import com.bravidor.speedtestmaster.premium.PurchaseGuideManager
import com.bravidor.speedtestmaster.premium.trial.TrialManager
import com.bravidor.speedtestmaster.ratedialog.trigger.DialogTrigger
import com.bravidor.speedtestmaster.ratedialog.trigger.RatingDialogTrigger
import com.bravidor.speedtestmaster.result.base.TestResultSource
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import com.bravidor.speedtestmaster.utils.CommonUtils
import com.bravidor.speedtestmaster.utils.DensityUtil
import com.bravidor.speedtestmaster.utils.FormatterUtils
import com.bravidor.speedtestmaster.utils.LogUtil
import com.bravidor.speedtestmaster.utils.OnlineConfig
import com.bravidor.speedtestmaster.utils.PermissionUtil
import com.bravidor.speedtestmaster.utils.ShareUtil
import com.bravidor.speedtestmaster.utils.SpeedTestUtils
import com.bravidor.speedtestmaster.utils.SpeedFormatterForBand
import com.bravidor.speedtestmaster.view.RtlCompatImageView
import com.bravidor.speedtestmaster.view.ScrollViewExt
import com.bravidor.speedtestmaster.wifidetect.detect.WifiDetector

class SpeedTestResultFragment : BaseFragment(), FragmentBackHandler,
    View.OnClickListener {

    /**
     * Parcelled record read from the arguments under RESULT; onViewCreated, calculateRank and the
     * time dialog all use it with !!, so a result shown without it throws there.
     */
    private var record: Record? = null
    /**
     * Assigned only in onServiceConnected, which is also the only caller of updateRankDisplay, so
     * the rank lookups run with the service present.
     */
    private var speedTestService: SpeedTestService? = null
    /**
     * Latch so Page_Result_slide_half is logged at most once per fragment instance.
     */
    private var scrolledHalf = false
    private var wifiDetector: WifiDetector? = null
    /**
     * HISTORY turns off back-click logging, the rating trigger and the test-again button.
     */
    private var source = TestResultSource.HOME
    private var adHelper: DialogTrigger? = null
    private var tipPopup: UnitInfoPopup? = null
    private var isNetworkSwitched = false
    /**
     * Set when permission is granted but location services are off; from then on each onResume
     * refreshes the congested-channel count after the user returns from settings.
     */
    private var locationPermissionPending = false
    private var serviceConnection: ServiceConnection? = null
    private var binding: SpeedResultBinding? = null
    /**
     * Percentile-style rank, with -1 for unknown; updateRankDisplay scales raw service values down
     * by ten, and both animation methods bucket on it.
     */
    private var rank = -1
    /**
     * Makes calculateRank run its estimate at most once.
     */
    private var rankCalculated = false
    private var testAgainView: View? = null
    private var networkHintView: TextView? = null
    private var testAgainText: TextView? = null
    private var timeEditDialog: AlertDialog? = null
    /**
     * Last values entered in the time dialog; they prefill its inputs the next time it opens.
     */
    private var downloadTime = 1L
    private var uploadTime = 5L
    /**
     * Forwarded inside the Rating posted on close, so the receiver knows the trial-success dialog
     * appeared.
     */
    private var premiumResultShown = false
    private var activeDialog: AlertDialog? = null
    /**
     * Last family ad shown; getNextAd takes it to choose the following one.
     */
    private var familyAd: FamilyAdBean? = null

    /**
     * No ad scenes are declared; the native ad is requested directly in showNativeAd.
     */
    override fun getAdSceneTypes(): List<AdScene>? = null

    override fun logEvent() {
        //nothing
    }

    /**
     * Always consumes the back press, because closeResult pops this fragment itself and also posts
     * the rating or guide signal.
     */
    override fun onBackPressed(): Boolean {
        closeResult()
        return true
    }

    override fun onClick(v: View?) {
        // One handler for the views wired in bindClickListeners and the unit labels in the time
        // dialog.
        when (v?.id) {
            R.id.ivBack -> {
                if (TestResultSource.HISTORY != source) {
                    AppUtil.logEvent("Page_Result_Back")
                }
                closeResult()
            }
            R.id.ivShare -> activity?.let {
                ShareUtil.share(it)
            }
            R.id.clDownload -> {
                // Download and upload tips share one anchor; ping, jitter and packet loss share
                // the other.
                showTipPopup(requireView().findViewById(R.id.anchorTipDownload), R.string.download, R.string.tip_download)
            }
            R.id.clUpload -> {
                showTipPopup(requireView().findViewById(R.id.anchorTipDownload), R.string.upload, R.string.tip_upload)
            }
            R.id.tvPing -> {
                showTipPopup(requireView().findViewById(R.id.anchorTipPing), R.string.ping, R.string.tip_ping)
            }
            R.id.tvJitter -> {
                showTipPopup(requireView().findViewById(R.id.anchorTipPing), R.string.jitter, R.string.tip_jitter)
            }
            R.id.tvPacketLoss -> {
                showTipPopup(requireView().findViewById(R.id.anchorTipPing), R.string.stat_packet_loss, R.string.tip_packet_loss)
            }
            R.id.rlTransferTime -> {
                //修改测试时间
                AppUtil.logEvent("Page_Result_time_click")
                showTimeEditDialog()
            }
            // Flips the unit between GB and MB; TimeEditClickListener later reads this label text
            // both for the size calculation and for the size caption.
            R.id.tvDownLoadSizeUnit, R.id.tvUploadSizeUnit -> {
                val tv = v as TextView
                tv.text = if (tv.text.toString() == "GB") "MB" else "GB"
            }
            R.id.rlTools -> {
                AppUtil.logEvent("Page_Result_tools_click")
                // Closes the result first, then asks the host through LiveData to switch to the
                // tools tab.
                closeResult()
                UIRepository.navigateTabTools.postValue(true)
            }
            R.id.ivChannelInterference -> {
                // 请求定位权限
                val context = activity ?: return
                // With permission already granted, only a disabled location service leads anywhere
                // (to its settings page); if the service is on, the tap does nothing here.
                if (ContextCompat.checkSelfPermission(
                        SpeedTestApplication.getInstance(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    if (!PermissionUtil.isLocationServiceEnable(SpeedTestApplication.getInstance())) {
                        Navigator.navigateLocationServiceSetting(this@SpeedTestResultFragment.context)
                        locationPermissionPending = true
                    }
                } else {
                    // The answer arrives in onRequestPermissionsResult under
                    // LOCATION_PERMISSION_REQUEST_CODE.
                    ActivityCompat.requestPermissions(
                        context,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        LOCATION_PERMISSION_REQUEST_CODE
                    )
                }
            }
            R.id.clNord -> {
                AppUtil.logEvent("nord_result_click")
                CommonUtils.navigateToNord(requireContext())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argument = arguments
        // Without arguments the fragment closes at once and record stays null.
        if (argument == null) {
            closeResult()
            return
        }
        // The source is stored as an ordinal under "history"; a missing value gives ordinal 0.
        source = TestResultSource.fromOrdinal(argument.getInt("history", 0))
        record = argument.getParcelable(RESULT)
        isNetworkSwitched = argument.getBoolean("is_network_switched", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept in a field because most later methods reach the view model through
        // it.
        binding = DataBindingUtil.inflate(inflater, R.layout.speed_result, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activeDialog != null && activeDialog?.isShowing == true) {
            activeDialog?.dismiss()
        }
        wifiDetector?.release()

        // 服务绑定在上层的Activity上, 在此处解除绑定
        if (serviceConnection != null) {
            try {
                // unbindService throws when the connection is not registered, so failures are
                // swallowed.
                activity?.unbindService(serviceConnection!!)
            } catch (e: Throwable) {
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so only the first result is checked.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE
            && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        ) {
            record?.netTypeName?.let {
                binding?.viewModel?.updateCongestedCount(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (locationPermissionPending) {
            record?.netTypeName?.let {
                binding?.viewModel?.updateCongestedCount(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The popup and detector are stopped on every stop; the detector is released only in
        // onDestroy.
        if (tipPopup != null) {
            tipPopup?.dismiss()
        }
        wifiDetector?.stop()
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // The view model is scoped to this fragment, so it outlives view recreation.
        binding?.viewModel = ViewModelProvider(this).get(ResultViewModel::class.java)
        binding?.lifecycleOwner = this

        binding?.viewModel?.bindRecord(rootView.context, record!!, source)

        // Order matters: bindResultTexts inflates the test-again stub through
        // setupTestAgainButton, and only afterwards can bindClickListeners attach a listener to
        // testAgainView.
        bindResultTexts()
        setupResultAds()
        bindClickListeners()
        // Bound last; the connection callback computes the rank and starts the animation.
        bindSpeedTestService()

        // WiFi信号检测
        binding?.viewModel?.isWifi?.get()?.let { isWifi ->
            if (isWifi) {
                // The Wi-Fi detector only runs when the view model reports a Wi-Fi result.
                wifiDetector = WifiDetector()
                wifiDetector?.start(rootView.context)
            }
        }

        // 上层的ScrollView监听
        val scrollView = binding?.scrollView
        // Posted so heights are measured before ScrollSetupRunnable compares them with the screen
        // height.
        scrollView?.post(ScrollSetupRunnable(scrollView, this))

        binding?.viewModel?.scanFinished?.observe(viewLifecycleOwner, Observer { finished ->
            if (finished) {
                // The slide starts 500 ms after the animation file is set.
                binding?.root?.postDelayed({
                    moveBandwidthAnimation()

                }, 500)
                // Resetting to false stops a re-attached observer from receiving true again and
                // sliding the view a second time, since translationXBy is relative.
                binding?.viewModel?.scanFinished?.postValue(false)
            }
        })
    }

    /**
     * Measures how far the content plus the back icon exceeds the screen height. For example, a
     * 2400 px child plus a 100 px icon on a 2000 px screen gives diff 500, so the event is logged
     * once the scroll y passes 250.
     */
    private class ScrollSetupRunnable(
        private val scrollView: ScrollViewExt,
        private val fragment: SpeedTestResultFragment
    ) : Runnable {
        override fun run() {
            val activity = fragment.activity
            if (activity != null) {
                val ivBack = fragment.view?.findViewById<RtlCompatImageView>(R.id.ivBack)
                val diff =
                    scrollView.getChildAt(0).measuredHeight + (ivBack?.measuredHeight ?: 0) - DensityUtil.getExactScreenHeight(
                        activity
                    )
                // When the content fits on screen, no listener is set and the half-scroll event is
                // never logged.
                if (diff > 0) {
                    scrollView.setScrollViewListener(ScrollThresholdListener(diff, this))
                }
            }
        }

        private class ScrollThresholdListener(
            private val diff: Int,
            private val owner: ScrollSetupRunnable
        ) : ScrollViewExt.ScrollViewListener {
            override fun onScrollChanged(v: ScrollViewExt?, x: Int, y: Int, oldx: Int, oldy: Int) {
                if (owner.fragment.scrolledHalf) return
                if (y > diff / 2) {
                    LogUtil.d("SpeedTestResultFragment2", "========>ScrollView.y: $y diff: $diff")
                    AppUtil.logEvent("Page_Result_slide_half")
                    owner.fragment.scrolledHalf = true
                }
            }
        }
    }

    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dlg: DialogInterface, which: Int) {
            dlg.dismiss()
        }
    }

    /**
     * Reads both time inputs and stores them in the fragment. It turns each into a file size with
     * SpeedTestUtils.calculateTime, using the record's speed and the unit label, and writes the
     * size and its caption to the view model.
     */
    private class TimeEditClickListener(
        private val downloadInput: EditText?,
        private val downloadLabel: TextView?,
        private val context: Context,
        private val uploadInput: EditText?,
        private val uploadLabel: TextView?,
        private val fragment: SpeedTestResultFragment
    ) : DialogInterface.OnClickListener {
        override fun onClick(dlg: DialogInterface?, which: Int) {
            // An empty download field skips only the download value; the upload value is still
            // processed.
            downloadInput?.text?.toString()?.let { timeStr ->
                if (timeStr.isEmpty()) {
                    return@let
                }
                // Non-numeric text makes toLong throw before any field changes; the exception is
                // swallowed and the old values stay.
                try {
                    fragment.downloadTime = timeStr.toLong()
                    val fileSize = SpeedTestUtils.calculateTime(
                        timeStr.toLong(),
                        fragment.record!!.downloadSpeed,
                        downloadLabel?.text?.toString()
                    )
                    fragment.binding?.viewModel?.downloadTime?.set(fileSize)
                    // The caption joins the typed number and the unit, for example "10" and "GB"
                    // become "10GB".
                    fragment.binding?.viewModel?.downloadSizeLabel?.set(
                        context.getString(
                            R.string.download_size,
                            timeStr + downloadLabel?.text?.toString()
                        )
                    )
                } catch (e: Throwable) {
                }

            }
            uploadInput?.text?.toString()?.let { timeStr ->
                if (timeStr.isEmpty()) {
                    // This plain return leaves onClick entirely, so the explicit dismiss below is
                    // skipped; AlertDialog buttons still dismiss the dialog themselves.
                    return
                }
                try {
                    fragment.uploadTime = timeStr.toLong()
                    val fileSize = SpeedTestUtils.calculateTime(
                        timeStr.toLong(),
                        fragment.record!!.uploadSpeed,
                        uploadLabel?.text?.toString()
                    )
                    fragment.binding?.viewModel?.uploadTime?.set(fileSize)
                    fragment.binding?.viewModel?.uploadSizeLabel?.set(
                        context.getString(
                            R.string.upload_size,
                            timeStr + uploadLabel?.text?.toString()
                        )
                    )
                } catch (e: Throwable) {
                }
            }
            dlg?.dismiss()
        }
    }

    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dlg: DialogInterface?, which: Int) {
            dlg?.dismiss()
        }
    }

    /**
     * Toggles the soft keyboard; showTimeEditDialog posts it 300 ms after the dialog opens.
     */
    private object ToggleInputRunnable : Runnable {
        override fun run() {
            AppUtil.toggleInputMethod()
        }
    }

    /**
     * Keeps a real rank and only estimates one when rank is -1 or 0. The estimate uses the
     * download speed as formatted by SpeedFormatterForBand, minus its last character. Examples:
     * bandwidth 10 gives 20; 30 gives 45 (factor 1.5 below 40); 60 gives 78; 80 gives 104, capped
     * to 98.
     */
    private fun calculateRank() {
        if (rankCalculated) {
            return
        }
        rankCalculated = true
        if (rank != -1 && rank != 0) {
            return
        }
        //计算模拟rank
        val bandwidthText = SpeedFormatterForBand().formatSpeed(record!!.downloadSpeed.toInt())
        val bandwidth =
            SpeedTestUtils.parseFloat(bandwidthText.substring(0, bandwidthText.length - 1))
                .toInt()

        if (bandwidth < 20) {
            rank = bandwidth * 2
        } else {
            rank = (bandwidth * if (bandwidth < 40) 1.5f else 1.3f).toInt()
            if (rank >= 100) {
                rank = 98
            }
        }
    }

    /**
     * Runs only when the ivIcon view exists. It shows the ad in view-model fields that this screen
     * shares with other content: the name goes to latencyDescription and the description to
     * ssidText, and loadingFlag switches the layout.
     */
    private fun showFamilyAd(ad: FamilyAdBean) {
        view?.findViewById<AppCompatImageView>(R.id.ivIcon)?.let {
            AppUtil.logEvent("TrafficAd_show")
            familyAd = ad
            binding?.viewModel?.loadingFlag?.set(true)
            if (!ad.icon.isNullOrEmpty()) {
                Glide.with(it.context)
                    .load(ad.icon)
                    .transform(RoundedCorners(DensityUtil.dip2px(it.context, 8f)))
                    .into(it)
            }
            if (!ad.name.isNullOrEmpty()) {
                binding?.viewModel?.latencyDescription?.set(ad.name)
            }
            // Shows the progress element when the ad wants stars or has no description.
            binding?.viewModel?.progressFlag?.set(ad.isShowStarRating || ad.desc.isNullOrEmpty())
            binding?.viewModel?.ssidText?.set(ad.desc)
            requireView().findViewById<ConstraintLayout>(R.id.clAppAd).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    AppUtil.logEvent("TrafficAd_click")
                    // After opening the store page, the click moves on to the next ad in rotation.
                    SpeedTestUtils.navigateAppMarket(activity, ad.url)
                    familyAd = ad
                    loadFamilyAd()
                }
            })
        }
    }

    private fun showNativeAd() {
        val activity = activity ?: return
        // A finishing activity gets no ad request.
        if (activity.isFinishing) {
            return
        }
        getAdInvocation().showAd(
            AdScene.NATIVE_RESULT,
            AdConfigBuilder()
                .setContainer(view?.findViewById<FrameLayout>(R.id.adContainer))
                .setLayoutResId(R.layout.admob_native_ad_result)
                .build()
        )
    }

    private fun showTest10SuccessDialog() {
        val context = context ?: return
        if (!isAdded) return
        AppUtil.logEvent("test10_success")
        // The fixed numbers 15 and 30 are formatted into the message; dismissing the dialog clears
        // loadingFlag again.
        AlertDialog.Builder(context)
            .setMessage(
                getString(
                    R.string.test10_success_message,
                    15.toString(),
                    30.toString()
                )
            )
            .setPositiveButton(R.string.got_it, DismissClickListener)
            .setOnDismissListener {
                binding?.viewModel?.loadingFlag?.set(false)
            }
            .show()
    }

    /**
     * @return true: 弹出dialog
     *         false：不弹出
     */
    private fun showAd(slot: String): Boolean {
        // Returns true only when the rating trigger showed a dialog. It is never shown for history
        // entries. Slot "B" is used when the screen opens and "C" on retest.
        if (TestResultSource.HISTORY == source) {
            return false
        }
        if (adHelper == null) {
            adHelper = RatingDialogTrigger()
        }
        return adHelper?.showIfDue(activity, slot) ?: false
    }

    private fun showTipPopup(anchor: View, title: Int, tip: Int) {
        val context = this.context ?: return
        // One popup is created lazily and reused; each call swaps its content and reanchors it.
        if (tipPopup == null) {
            tipPopup = UnitInfoPopup(context)
            tipPopup?.isOutsideTouchable = true
        }
        tipPopup?.showContent(title, tip)
        tipPopup?.showAsDropDown(anchor)
    }

    private fun showTimeEditDialog() {
        // A second tap while the dialog is open does nothing. Otherwise fresh content is inflated
        // each time and prefilled from the stored times.
        if (timeEditDialog?.isShowing == true) {
            return
        }
        val context = this.context ?: return
        val contentView = layoutInflater.inflate(R.layout.transfer_time_edit, null)
        val downloadInput: EditText? = contentView?.findViewById(R.id.input_download)
        val downloadUnit = contentView?.findViewById<TextView>(R.id.tvDownLoadSizeUnit)
        val uploadInput: EditText? = contentView?.findViewById(R.id.input_upload)
        val uploadUnit = contentView?.findViewById<TextView>(R.id.tvUploadSizeUnit)
        downloadInput?.setText(downloadTime.toString())
        uploadInput?.setText(uploadTime.toString())
        // The unit labels route to onClick, which toggles GB/MB.
        downloadUnit?.setOnClickListener(this)
        uploadUnit?.setOnClickListener(this)
        timeEditDialog = AlertDialog.Builder(context)
            .setView(contentView)
            .setPositiveButton(
                R.string.ok,
                TimeEditClickListener(downloadInput, downloadUnit, context, uploadInput, uploadUnit, this)
            )
            .setNegativeButton(R.string.cancel, CancelClickListener)
            .show()
        downloadInput?.isFocusable = true
        downloadInput?.isFocusableInTouchMode = true
        downloadInput?.requestFocus()
        downloadInput?.postDelayed(ToggleInputRunnable, 300)
    }

    private fun observeUpdateAppAd() {
        // Starts the refresh timer; each true on updateAppAd rotates to the next family ad while
        // the view exists.
        AdRefreshTimer.getInstance().start()
        UIRepository.updateAppAd.observe(
            viewLifecycleOwner,
            Observer<Boolean> { updateAppAd ->
                if (updateAppAd) {
                    loadFamilyAd()
                }
            })
    }

    private fun bindResultTexts() {
        // The network-switched hint takes priority over the comparison hint.
        val wifiHintText = if (isNetworkSwitched) {
            getString(R.string.result_hint_network_switched)
        } else {
            getString(R.string.result_hint_compare)
        }
        if (TestResultSource.HISTORY == source) {
            AppUtil.logEvent("Page_historydetail_show")
        } else {
            setupTestAgainButton()
            AppUtil.logEvent("Page_Result_Show")
        }
        // For history entries the test-again stub is never inflated, so these hint and label views
        // are null and the writes do nothing.
        networkHintView?.text = wifiHintText
        binding?.viewModel?.shareText?.set(wifiHintText)
        binding?.viewModel?.visibleFlag?.set(TestResultSource.HISTORY != source)
        val premium = TrialManager.getInstance()
        // The label shows remaining trial tests when there are any, otherwise a generic retest
        // prompt.
        if (premium.hasRemainingTests()) {
            AppUtil.logEvent("test10_result_show")
            binding?.viewModel?.countText?.set(
                getString(
                    R.string.test_again_count,
                    FormatterUtils.formatInt(TrialManager.getInstance().getRemainingTests().toInt())
                )
            )
        } else {
            binding?.viewModel?.countText?.set(getString(R.string.retest_for_more_results))
        }
        testAgainText?.text = binding?.viewModel?.countText?.get()
    }

    private fun bindSpeedTestService() {
        // A recreated view binds again, so the earlier binding is released first.
        if (serviceConnection != null) {
            try {
                activity?.unbindService(serviceConnection!!)
            } catch (e: Throwable) {
            }
        }
        serviceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {}

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The cast relies on SpeedTestService returning its LocalBinder, which holds for
                // an in-process bound service.
                val binder = service as SpeedTestService.LocalBinder
                speedTestService = binder.service
                // The rank must be set before playSpeedAnimation, which picks the animation file
                // from it.
                updateRankDisplay()
                playSpeedAnimation()
            }
        }
        activity?.let {
            val intent = Intent(it, SpeedTestService::class.java)
            // BIND_AUTO_CREATE starts the service if it is not running.
            it.bindService(intent, serviceConnection as ServiceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun closeResult() {
        // popBackStackImmediate throws after state is saved, so errors are ignored; the rating or
        // guide signal below is still posted.
        if (isAdded) {
            try {
                fragmentManager?.popBackStackImmediate()
            } catch (e: Throwable) {
            }
        }
        showRatingOrTestFinish()
    }

    private fun showRatingOrTestFinish() {
        // The count is -1 when no successful test has been stored.
        val count: Long = BaseSharedPreferencesUtil.getLong(KEY_TEST_SUCCEED_COUNT, -1)
        val activity = activity
        val purchaseGuideManager = PurchaseGuideManager.instance
        // The purchase guide and the rating prompt are alternatives; exactly one signal is posted
        // per close.
        if (activity != null && purchaseGuideManager.shouldShowGuide(activity, count)) {
            UIRepository.testFinishFlag.postValue(true)
        } else {
            UIRepository.rating.postValue(Rating(premiumResultShown))
        }
    }

    private fun setupTestAgainButton() {
        val root = binding?.root ?: return
        // A ViewStub inflates only once, so later calls return early.
        if (testAgainView != null) {
            return
        }
        // Remote config value 1 picks the white stub, shows hintLayout and uses the taller bottom
        // spacer; any other value uses the plain stub and hides the hint.
        val position: Int = OnlineConfig.getInt("android_test_again_btn_position", 0)
        val testAgainVisibleFlag = position == 1
        val viewStub = root.findViewById<ViewStub>(if (testAgainVisibleFlag) R.id.vsBtnTestAgainWhite else R.id.vsBtnTestAgain)
        testAgainView = viewStub.inflate()
        networkHintView = testAgainView?.findViewById(R.id.tv_network_hint)
        testAgainText = testAgainView?.findViewById(R.id.tv_retest_again)

        val testScene = record?.testScene
        // Results from the NETFLIX test scene get a red button background.
        if (testScene != null && testScene == TestModeRouter.NETFLIX.ordinal) {
            testAgainView?.findViewById<ConstraintLayout?>(R.id.cvBtnContainer)
                ?.setBackgroundResource(R.drawable.btn_test_again_red_bg)
        }

        // Weight 500 needs the Typeface.create(weight) overload from API 28; older devices fall
        // back to bold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val typeface = Typeface.create(Typeface.DEFAULT, 500, false)
            testAgainText?.typeface = typeface
        } else {
            testAgainText?.typeface = Typeface.DEFAULT_BOLD
        }
        // The bottom spacer's height keeps the last content clear of the test-again button.
        val spaceScrollBottom = binding?.spaceScrollBottom ?: return
        val layoutParams = spaceScrollBottom.layoutParams as ConstraintLayout.LayoutParams
        if (testAgainVisibleFlag) {
            layoutParams.height =
                resources.getDimension(R.dimen.test_again_button_height_with_hint).toInt()
            binding?.hintLayout?.visibility = View.VISIBLE
        } else {
            binding?.hintLayout?.visibility = View.GONE
            layoutParams.height =
                resources.getDimension(R.dimen.test_again_button_height).toInt()
        }
        spaceScrollBottom.layoutParams = layoutParams
    }

    private fun setupResultAds() {
        val premiumManager = TrialManager.getInstance()
        // When unlockIfTestsDone reports the trial finished, the success dialog appears instead of
        // the native ad.
        if (premiumManager.unlockIfTestsDone()) {
            AppUtil.logEvent("test10_result_show")
            premiumResultShown = true
            showTest10SuccessDialog()
        } else {
            AppUtil.logEvent("ad_can_show")
            showNativeAd()
        }
        if (!PremiumStatus.hasAccess()) {
            observeUpdateAppAd()
        }
        // Posted so the rating trigger and family ad run after the view is attached.
        view?.post(object : Runnable {
            override fun run() {
                if (activity != null && isAdded) {
                    showAd("B")
                }
                if (!ChannelUtil.isDomestic()) {
                    loadFamilyAd()
                }
            }
        })
    }

    private fun loadFamilyAd() {
        // Premium users and contexts Glide cannot load into get no family ad.
        if (PremiumStatus.isPremium() || !AppUtil.isGlideLoadable(context)) {
            return
        }
        // A null result means no ad to show, and the current one stays.
        val ad: FamilyAdBean? = FamilyAdConfig.getInstance().getNextAd(familyAd)
        if (ad != null) {
            showFamilyAd(ad)
        }
    }

    private fun retestIfAllowed() {
        // If the rating trigger showed a dialog, no retest starts this time; a later tap retries.
        if (showAd("C")) {
            return
        }
        val premium = TrialManager.getInstance()
        if (premium.hasRemainingTests()) {
            AppUtil.logEvent("test10_test_again")
        }
        AppUtil.logEvent("Page_Result_Click_Retest")
        retest()
    }

    private fun updateRankDisplay() {
        // 历史记录
        if (TestResultSource.HISTORY == source) {
            // For history, the stored rank is used, or the service's rank for the saved download
            // speed when none was stored. Dividing by ten and flooring maps 734 to 73, shown as
            // 0.73 formatted as a percent; -1 stays -1 because floor(-0.1) is -1.
            rank = record?.rank ?: -1
            if (rank == -1) {
                rank = record?.downloadSpeed?.let { speedTestService?.getRankBySpeed(it.toFloat()) }!!
            }
            rank = kotlin.math.floor(rank / 10.0).toInt()

            // Runs before the text is set, so an estimated rank is what the history screen shows.
            calculateRank()
            if (rank == -1) {
                binding?.viewModel?.statusText?.set("— —")
                return
            }
            binding?.viewModel?.statusText?.set(FormatterUtils.formatPercent(rank * 1.0 / 100))
        } else {
            rank = speedTestService?.getCurrentRank() ?: rank
            if (rank != -1) {
                // The live rank is capped at 1000, so after scaling it is at most 100; for example
                // 1200 becomes 100.
                rank = rank.coerceAtMost(1000)
                rank = kotlin.math.floor(rank / 10.0).toInt()
                binding?.viewModel?.statusText?.set(FormatterUtils.formatPercent(rank * 1.0 / 100))
            }
            // Runs after the text is set, so in the live case an estimate only affects the
            // animation, not the label.
            calculateRank()
        }
    }

    private fun retest() {
        // Closes first so the rating or guide signal is posted before message 100004 is
        // dispatched.
        closeResult()
        MessageDispatcher.getInstance().send(100004)
    }

    private fun moveBandwidthAnimation() {
        if (view?.findViewById<LottieAnimationView>(R.id.lavBandwidth) != null) {
            // offset centres the animation within the level1 marker; for example, widths 100 and
            // 60 give 20.
            val offset = (requireView().findViewById<View>(R.id.level1).width - requireView().findViewById<LottieAnimationView>(R.id.lavBandwidth).width) / 2.0f
            val x : Float
            // Same rank buckets as playSpeedAnimation, so the slide ends on the marker that
            // matches the chosen file.
            val levelViewId = when {
                rank < 19 -> {
                    R.id.level1
                }
                rank < 34 -> {
                    R.id.level2
                }
                rank < 50 -> {
                    R.id.level3
                }
                rank < 65 -> {
                    R.id.level4
                }
                rank < 84 -> {
                    R.id.level5
                }
                else -> {
                    R.id.level6
                }
            }
            // Below 19 the animation stays at level1, so only the centring offset applies.
            if(rank<19){
                x=0f
            }else{
                // Distance from level1 to the chosen marker; with offset 20 and a 400 px gap the
                // view moves 420 px.
                x = requireView().findViewById<View>(levelViewId).getX()-requireView().findViewById<View>(R.id.level1).getX()
            }
            // Ranks above 50 slide for 1000 ms, others for 500 ms.
            if(rank>50){
                requireView().findViewById<LottieAnimationView>(R.id.lavBandwidth).animate().translationXBy(offset+x).setDuration(1000)
            }else{
                requireView().findViewById<LottieAnimationView>(R.id.lavBandwidth).animate().translationXBy(offset+x).setDuration(500)
            }

        }
    }

    /**
     * Needs the view to exist. testAgainView is null for history entries, so no retest listener is
     * set there.
     */
    fun bindClickListeners() {
        requireView().findViewById<RtlCompatImageView?>(R.id.ivBack)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<AppCompatImageView?>(R.id.ivShare)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<ConstraintLayout?>(R.id.clDownload)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<ConstraintLayout?>(R.id.clUpload)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<AppCompatTextView?>(R.id.tvPing)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<AppCompatTextView?>(R.id.tvJitter)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<AppCompatTextView?>(R.id.tvPacketLoss)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<RelativeLayout?>(R.id.rlTransferTime)?.setOnClickListener(this@SpeedTestResultFragment)
        // The test-again button has its own listener so that a retest goes through the rating
        // check in retestIfAllowed.
        testAgainView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                retestIfAllowed()
            }
        })
        requireView().findViewById<RelativeLayout?>(R.id.rlTools)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<View?>(R.id.ivChannelInterference)?.setOnClickListener(this@SpeedTestResultFragment)
        requireView().findViewById<ConstraintLayout?>(R.id.clNord)?.setOnClickListener(this@SpeedTestResultFragment)
    }

    fun playSpeedAnimation(){
        // Maps rank to an asset, for example rank 40 gives the motorcycle file; -1 falls into the
        // first bucket.
        val speedAnimationRight = when {
            rank < 19 -> {
                "Animation_SpeedLevel1_Snail.json"
            }
            rank < 34 -> {
                "Animation_SpeedLevel2_Bicycle.json"
            }
            rank < 50 -> {
                "Animation_SpeedLevel3_Motorcycle.json"
            }
            rank < 65 -> {
                "Animation_SpeedLevel4_Car.json"
            }
            rank < 84 -> {
                "Animation_SpeedLevel5_Airplane.json"
            }
            else -> {
                "Animation_SpeedLevel6_Rocket.json"
            }
        }
        view?.findViewById<LottieAnimationView>(R.id.lavBandwidth)?.let {
            it.setAnimation(speedAnimationRight)
        }
        // Triggers the observer set in onViewCreated, which slides the animation into place.
        binding?.viewModel?.scanFinished?.postValue(true)
    }

    companion object {
        /**
         * Argument key for the parcelled Record read in onCreate.
         */
        const val RESULT = "record"
        private const val KEY_TEST_SUCCEED_COUNT = "test_succeed_count"
        /**
         * Must match the check in onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1351
    }
}
