package com.synerix.android.purchase.billing

import androidx.lifecycle.MutableLiveData

class ConnectionStateStore {
    /**
     * Starts at -2000, and resetConnectionState sets it back to that value.
     */
    private val connectionState = MutableLiveData<Int>(-2000)

    @Volatile
    private var lastPostedState = -2000

    fun getConnectionState() = connectionState

    fun resetConnectionState() {
        lastPostedState = -2000
        connectionState.postValue(-2000)
    }

    fun setConnectionState(state: Int) {
        val oldState = lastPostedState
        // An unchanged state is not reposted, so observers fire only on a change. The check reads
        // the last posted state, so a post that is still pending is seen.
        if (oldState != state) {
            lastPostedState = state
            connectionState.postValue(state)
        }
    }
}
