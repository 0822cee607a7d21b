/*
 * Holds the observable values that the traffic screen binds to; TrafficFragment writes them from
 * fetchData and requestPermission, and permissionGranted starts as false.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

open class TrafficViewModel : ViewModel() {

    val mobileUsage: ObservableField<String> = ObservableField()
    val wifiUsage: ObservableField<String> = ObservableField()
    val totalUsage: ObservableField<String> = ObservableField()
    val permissionGranted: ObservableField<Boolean> = ObservableField(false)
    val loading: ObservableField<Boolean> = ObservableField()
    val periodLabel: ObservableField<String> = ObservableField()

}
