/*
 * Process-wide singleton of MutableLiveData fields that screens and components use to exchange
 * events. Any holder of the object can post a value, every active observer receives it, and new
 * observers get the latest value.
 */
package com.bravidor.speedtestmaster.base

import androidx.lifecycle.MutableLiveData
import com.bravidor.speedtestmaster.bean.Rating
import com.bravidor.speedtestmaster.result.base.SpeedTestErrorResult
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent

object UIRepository {
    val navigateTabTools = MutableLiveData<Boolean>()

    val onlineDevices = MutableLiveData<Set<String>>()

    val isWifiDetectComplete = MutableLiveData<Boolean>()

    val updateAppAd = MutableLiveData<Boolean>()

    val connectionState = MutableLiveData<ConnectionStateEvent>()

    val autoSpeedTest = MutableLiveData<String>()

    val errorResult = MutableLiveData<SpeedTestErrorResult>()

    val rating = MutableLiveData<Rating>()

    val testFinishFlag = MutableLiveData<Boolean>()
}
