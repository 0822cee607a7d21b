/*
 * Checks whether the device can reach a configured list of hosts and broadcasts a HostStatus when
 * a host's result changes. Each start of the service runs onHandleIntent, which, with no network,
 * broadcasts an unreachable status with an empty host; otherwise it probes hosts in order with an
 * HTTP 204 check. lastResults holds the last reported reachability per host, so an unchanged
 * result is not broadcast again.
 */
package com.bravidor.speedtestmaster.core

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.utils.NetworkOperate
import com.bravidor.speedtestmaster.utils.SpeedTestUtils

class HostConnectionMonitor : IntentService("hostMonitor") {
    /**
     * Keyed by host string; only the reported host of a check is written.
     */
    private val lastResults = mutableMapOf<String, HostReachability>()

    override fun onHandleIntent(intent: Intent?) {
        if (NetworkOperate.getNetworkType() == Constant.NO_NET) {
            reportUnreachable(NetworkOperate.getNetworkType())
        } else {
            checkHostReachability(NetworkOperate.getNetworkType())
        }
    }

    private fun reportUnreachable(networkType: Int) {
        val unreachable = HostReachability(false, networkType)
        Log.d("speedTest-db", " network is currently unreachable")
        // This path neither reads nor writes lastResults, so the broadcast always has wasUp false
        // and previousType 0.
        broadcastStatus("com.bravidor.speedtestmaster.net_connection_action", "", null, unreachable)
    }

    private fun checkHostReachability(networkType: Int) {
        Log.d("speedTest-db", "Starting checkReachAbility check")

        val app: SpeedTestApplication = SpeedTestApplication.getInstance()
        val hostsToCheck = app.resources.getStringArray(R.array.connection_check_sites)
        val numRetries = 1
        val timeout = 2000
        var iterations = 0

        for (host in hostsToCheck) {
            val previousStatus: HostReachability? = lastResults.get(host)

            val hasBeenReachable = isReachableWithRetries(host, timeout, numRetries)

            // Skip up to three unreachable hosts before reporting a result
            val shouldContinue = !hasBeenReachable && iterations <= 2
            // With four hosts all down, the first three are skipped with iterations 0, 1 and 2,
            // and the fourth is reported as unreachable. The first reachable host is reported at
            // once. If three or fewer hosts exist and all fail, nothing is reported.
            when (shouldContinue) {
                true -> {
                    ++iterations
                    continue
                }

                else -> {
                    val reachability = HostReachability(hasBeenReachable, networkType)
                    // Only a result that differs from the stored one for this host is logged,
                    // stored and broadcast; the loop stops either way.
                    if (reachability != previousStatus) {
                        val reachabilityStatus = if(hasBeenReachable) "reachable" else "unreachable"
                        Log.d("speedTest-db", "Host ${host} is currently $reachabilityStatus via ${networkType}")
                        lastResults[host] = reachability
                        broadcastStatus("com.bravidor.speedtestmaster.net_connection_action", host, previousStatus, reachability)
                    }
                    break
                }
            }
        }
        Log.d("speedTest-db", "Reachability check finished!")
    }

    private fun isReachableWithRetries(hostChecked: String, timeOut: Int, numOfRetries: Int): Boolean {
        var isReachable = false

        // The range runs numOfRetries times, so 1 means one attempt; zero or less gives an empty
        // range and returns false.
        for (i in 0..numOfRetries.minus(1)) {
            val start = System.currentTimeMillis()
            isReachable = pingHost(hostChecked, timeOut)
            if (isReachable) {
                break
            }
        }
        return isReachable
    }

    private fun pingHost(host: String?, timeOut: Int): Boolean {
        return SpeedTestUtils.isHttpResponseCode204(host, timeOut)
    }

    private fun broadcastStatus(
        action: String,
        hostChecked: String?,
        lastStatus: HostReachability?,
        newStatus: HostReachability
    ) {
        // A missing previous status becomes wasUp false and previousType 0; a null host becomes an
        // empty string.
        val status = HostStatus().host(hostChecked ?: "").wasUp(lastStatus?.isUp ?: false)
            .previousType(lastStatus?.networkType ?: 0).isUp(newStatus.isUp).type(newStatus.networkType)
        Log.d("speedTest-db", "Broadcast with action: $action and status: $status")
        val intent = Intent(action).apply {
            putExtra("extra_param_status", status as Parcelable)
        }
        sendBroadcast(intent)
    }

    companion object MonitorHelper {
        /**
         * IntentService queues each start and handles it on its worker thread, so repeated calls
         * run checks one after another.
         */
        fun start(context: Context) {
            val intent = Intent(context, HostConnectionMonitor::class.java)
            context.startService(intent)
        }
    }
}
