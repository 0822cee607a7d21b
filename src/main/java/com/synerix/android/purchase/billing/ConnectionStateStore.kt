package com.synerix.android.purchase.billing

import androidx.lifecycle.MutableLiveData

class ConnectionStateStore {
    /**
     * Starts at -2000, and resetConnectionState sets it back to that value.
     */
    private val connectionState = MutableLiveData<Int>(-2000)

    fun getConnectionState() = connectionState

    fun resetConnectionState() {
        connectionState.postValue(-2000)
    }

    fun setConnectionState(state: Int) {
        val oldState = connectionState.value
        // An unchanged state is not reposted, so observers fire only on a change. The check reads
        // value, so a post that is still pending is not seen.
        if (oldState == null || oldState != state) {
            connectionState.postValue(state)
        }
    }
}
