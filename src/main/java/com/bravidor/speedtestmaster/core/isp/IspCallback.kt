/*
 * Turns a Retrofit reply into an ISP name for a BaseCallback: the raw body is read as a string,
 * parsed by Gson into ISP, and only its ispName is passed to onNext.
 */
package com.bravidor.speedtestmaster.core.isp

import com.google.gson.Gson
import com.bravidor.speedtestmaster.base.BaseCallback
import com.bravidor.speedtestmaster.utils.LogUtil
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IspCallback(private val callback: BaseCallback) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            // Any exception from reading or parsing the body is caught here, so a malformed reply
            // simply never reaches onNext.
            kotlin.runCatching {
                val body = response.body()?.string()
                if (!body.isNullOrEmpty()) {
                    LogUtil.d("IspProvider", "body: $body")
                    val isp = Gson().fromJson(body, ISP::class.java)
                    if (isp != null) {
                        callback.onNext(isp.ispName)
                    }
                }
            }
        }
    }

    /**
     * A network failure produces no callback at all.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

    }
}
