/*
 * Holds the latest billing setup code in LiveData; reads return -999 until a posted value is
 * applied.
 */
package com.synerix.android.purchase.billing

import androidx.lifecycle.MutableLiveData

class ResponseCodeStore {
    private val responseCode = MutableLiveData<Int>()

    fun getResponseCode(): Int {
        return responseCode.value ?: -999
    }

    fun setResponseCode(code: Int) {
        responseCode.postValue(code)
    }
}
