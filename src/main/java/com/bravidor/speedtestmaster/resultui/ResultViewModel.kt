/*
 * Fills the data-binding fields of a result screen from one stored test Record, turning raw
 * speeds, latency, jitter, loss, addresses and network type into display text. bindRecord does
 * this in one pass, so it must run before the fields hold values. Each absent or non-positive
 * metric gets the DATA_MISSING placeholder instead of a number. The online-device count and the
 * Wi-Fi detection state come straight from UIRepository's LiveData, so they update apart from
 * bindRecord. For Wi-Fi results outside the domestic channel, updateCongestedCount asks a lazily
 * created WifiChannelScanner how many other networks crowd the current channel, once location
 * permission and service are confirmed.
 */
package com.bravidor.speedtestmaster.resultui

import android.content.Context
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.application.ChannelUtil
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.base.UIRepository
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory
import com.bravidor.speedtestmaster.db.Record
import com.bravidor.speedtestmaster.nord.NordConfigProvider
import com.bravidor.speedtestmaster.premium.PremiumStatus
import com.bravidor.speedtestmaster.result.base.TestResultSource
import com.bravidor.speedtestmaster.utils.FormatterUtils
import com.bravidor.speedtestmaster.utils.PermissionUtil
import com.bravidor.speedtestmaster.utils.SpeedTestUtils

/**
 * Placeholder text for any slot whose source value is absent, non-positive or "unknown".
 */
private const val DATA_MISSING = "\u2014 \u2014"

class ResultViewModel : ViewModel() {
    val speedColor = ObservableField(SpeedTestUtils.getColor(R.color.colorPrimary))
    val resultTitle = ObservableField<String>()
    val statusText = ObservableField<String>()
    val downloadValue = ObservableField<String>()
    val downloadUnit = ObservableField<String>()
    val uploadValue = ObservableField<String>()
    val uploadUnit = ObservableField<String>()
    val latencyText = ObservableField<String>()
    val jitterText = ObservableField<String>()
    val lossText = ObservableField<String>()
    val shareText = ObservableField<String>()
    val visibleFlag = ObservableField(false)
    val countText = ObservableField<String>()
    val downloadBand = ObservableField<String>()
    val isp = ObservableField<String>()
    val internalIp = ObservableField<String>()
    val externalIp = ObservableField<String>()
    val loadingFlag = ObservableField(false)
    val progressFlag = ObservableField(false)
    val latencyDescription = ObservableField<String>()
    val ssidText = ObservableField<String>()
    val downloadSizeLabel = ObservableField<String>()
    val downloadTime = ObservableField<String>()
    val uploadSizeLabel = ObservableField<String>()
    val uploadTime = ObservableField<String>()
    val isWifi = ObservableField(false)
    /**
     * Maps each new online-device list to its size as text, so an empty list shows "0".
     */
    val onlineDeviceCount: LiveData<String> =
        Transformations.map(UIRepository.onlineDevices) { list -> list.size.toString() }
    val wifiDetectComplete: MutableLiveData<Boolean> = UIRepository.isWifiDetectComplete
    val wifiLevelText = ObservableField<String>()
    val congestedCount = ObservableField<String>()
    val wifiWarningVisible = ObservableField(false)
    val locationPermissionGranted = ObservableField(false)
    /**
     * Holding the Lazy separately means the scanner, and its WifiManager lookup, is not built
     * until updateCongestedCount first needs a count.
     */
    private val wifiScannerLazy = lazy { WifiChannelScanner() }
    private val wifiScanner: WifiChannelScanner by wifiScannerLazy
    val scanFinished = MutableLiveData(false)
    val nordVisible = ObservableField(false)

    /**
     * Writes the display fields from the record, and source decides whether Wi-Fi details appear,
     * since history entries never show them. A field that no branch touches keeps its earlier
     * value; for example, speedColor stays teal after a Netflix-mode record has been bound.
     */
    fun bindRecord(context: Context, record: Record, source: TestResultSource) {
        // Netflix-mode results switch the speed color to teal, and any other mode keeps the color
        // already held, which starts as the primary color.
        if (record.testScene == TestModeRouter.NETFLIX.ordinal) {
            speedColor.set(SpeedTestUtils.getColor(R.color.color_teal))
        }
        resultTitle.set(SpeedTestUtils.getResultTitle(record))
        val unitState = UnitStateFactory.getUnitState()
        val speedFormatter = unitState.speedFormatter
        // formatTrafficForMap returns a map whose "data" entry holds the numeric speed in the unit
        // picked by the current unit state, and the unit name shown beside it comes from the same
        // state.
        val downloadPair = speedFormatter.formatTrafficForMap(record.downloadSpeed)
        downloadValue.set(FormatterUtils.formatFloat(downloadPair["data"]))
        downloadUnit.set(unitState.getUnitName(context))
        val uploadPair = speedFormatter.formatTrafficForMap(record.uploadSpeed)
        // An upload speed of zero or less means upload was not measured, so both the value and the
        // unit are blanked rather than showing "0".
        val hasUploaded = record.uploadSpeed > 0
        if (!hasUploaded) {
            uploadValue.set(DATA_MISSING)
            uploadUnit.set("")
        } else {
            uploadValue.set(FormatterUtils.formatFloat(uploadPair["data"]))
            uploadUnit.set(unitState.getUnitName(context))
        }
        // A latency of 0 or less counts as missing; otherwise the whole-number value gets an "ms"
        // suffix and is placed into the ping string resource.
        if (record.latency <= 0) {
            latencyText.set(DATA_MISSING)
        } else {
            latencyText.set(
                java.lang.String.format(
                    context.getString(R.string.result_ping),
                    FormatterUtils.formatInt(record.latency) + "ms"
                )
            )
        }
        if (record.stddev.isNullOrEmpty()) {
            jitterText.set(DATA_MISSING)
        } else {
            // 无法解析为数字时直接使用原始值
            try {
                val formatStddev = FormatterUtils.getDecimalFormatByPattern("#")
                    .format(record.stddev.toDouble())
                jitterText.set(
                    java.lang.String.format(
                        context.getString(R.string.result_jitter),
                        "$formatStddev" + "ms"
                    )
                )
            } catch (e: Throwable) {
                jitterText.set(
                    java.lang.String.format(
                        context.getString(R.string.result_jitter),
                        "${record.stddev}" + "ms"
                    )
                )
            }
        }
        if (record.packetLoss.isNullOrEmpty()) {
            lossText.set(DATA_MISSING)
        } else {
            lossText.set(
                java.lang.String
                    .format(
                        context.getString(R.string.result_loss),
                        FormatterUtils.formatPercent(record.packetLoss)
                    )
            )
        }
        downloadBand.set(FormatterUtils.formatBand(record.downloadSpeed))
        if (record.isp.isNullOrEmpty()) {
            isp.set(DATA_MISSING)
        } else
            isp.set(record.isp)
        // Both null or empty and the literal "unknown" count as missing for the internal address,
        // and the external address follows the same rule.
        if (record.internalIp.isNullOrEmpty() || record.internalIp == "unknown") {
            internalIp.set(DATA_MISSING)
        } else
            internalIp.set(record.internalIp)
        if (record.externalIp.isNullOrEmpty() || record.externalIp == "unknown") {
            externalIp.set(DATA_MISSING)
        } else
            externalIp.set(record.externalIp)
        // Estimated transfer times use fixed sizes, 1 GB for download and 5 MB for upload, and
        // calculateTime derives them from the record's speeds.
        downloadSizeLabel.set(context.getString(R.string.result_download_test_size, "1GB"))
        downloadTime.set(SpeedTestUtils.calculateTime(1, record.downloadSpeed, "GB"))
        uploadSizeLabel.set(context.getString(R.string.result_upload_test_size, "5MB"))
        uploadTime.set(SpeedTestUtils.calculateTime(5, record.uploadSpeed, "MB"))
        // Wi-Fi details show only when the record is not from history and its netType equals 2.
        val isWifiConnect = TestResultSource.HISTORY != source && record.netType == 2.toShort()
        isWifi.set(isWifiConnect)
        if (isWifiConnect) {
            wifiLevelText.set(
                context.getString(
                    AppUtil.getWifiLevelTypeByRssi(record.signalStrength).titleRes
                )
            )
            wifiLevelText.set(
                context.getString(AppUtil.getWifiLevelTypeByRssi(AppUtil.getRssi(context)).titleRes)
            )
            // The congestion warning and count appear only outside the domestic channel, and the
            // record's netTypeName is passed as the SSID to match against scan results.
            if (!ChannelUtil.isDomestic()) {
                wifiWarningVisible.set(true)
                updateCongestedCount(record.netTypeName)
            }
        }
        // The Nord promotion shows only for users without premium access and only when a loaded
        // Nord config asks for it, so a null config hides it; each time it is shown, one event is
        // logged.
        val premiumNotActive = !PremiumStatus.hasAccess()
        nordVisible.set(premiumNotActive && (NordConfigProvider.config?.isShow ?: false))
        if (nordVisible.get() == true) {
            AppUtil.logEvent("nord_result_show")
        }
    }

    /**
     * Refreshes the permission state first so the view can react to it; without location
     * permission and service, no scan happens and the count keeps its last value.
     */
    fun updateCongestedCount(ssid: String) {
        locationPermissionGranted.set(PermissionUtil.checkLocationPermissionAndService())
        if (locationPermissionGranted.get() == true) {
            congestedCount.set(wifiScanner.countOverlapping(ssid).toString())
        }
    }
}
