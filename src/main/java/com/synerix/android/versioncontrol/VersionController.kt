/*
 * Checks in the background whether a server's online version for this package and channel is at
 * least the app's local base version, and caches results in shared preferences. fetchOnlineVersion
 * reads the API key from manifest metadata and splits the local version into a base and a channel.
 * It offers any cached online version to the callback, and otherwise posts to appsOnlineVersions.
 * When the online version is lower, postChannelVersion reports the local version, and
 * hasReportedVersion and saveReportedVersion keep it from being reported again. Every request
 * shares one lazily built OkHttpClient and sends apiKey as a header.
 */
package com.synerix.android.versioncontrol

import android.content.Context
import android.util.Log

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * As a singleton, its apiKey, uidProvider and client are shared by every call.
 */
object VersionController {
    private const val TAG = "VersionController::"
    /**
     * Read once, when the object is first used; endpoint names are appended directly, so the value
     * needs a trailing slash.
     */
    private val BASE_URL = System.getProperty("host.version-api.example", "https://version-api.example/")

    /**
     * Overwritten on each fetch from the x_api_key metadata, and also read by postChannelVersion
     * for its header.
     */
    var apiKey = ""
    /**
     * Holds the provider from the latest fetchOnlineVersion call and is read only when a report is
     * needed.
     */
    private var uidProvider: UidProvider? = null
    /**
     * Controls logging, and also the client type, but only when the client is first built;
     * changing it later does not rebuild the client.
     */
    var debugEnabled = false
    private var okHttpClient: OkHttpClient? = null

    /**
     * Builds the client on first use and returns the same instance afterwards.
     */
    private fun getHttpClient(): OkHttpClient {
        if (okHttpClient == null) {
            if (debugEnabled) {
                Log.d(TAG, "new OkHttpClient")
            }
            okHttpClient = if (debugEnabled) {
                // With debug on, a BODY-level logger records the full request and response of each
                // call.
                val logging = HttpLoggingInterceptor().apply {
                    setLevel(HttpLoggingInterceptor.Level.BODY)
                }
                val builder = OkHttpClient.Builder().apply {
                    addInterceptor(logging)
                }
                builder.build()
            } else {
                OkHttpClient()
            }
            if (debugEnabled) {
                Log.d(TAG, "getOkHttpClient:$okHttpClient")
            }
            return okHttpClient!!
        }
        if (debugEnabled) {
            Log.d(TAG, "getOkHttpClient:$okHttpClient")
        }
        return okHttpClient!!
    }

    /**
     * Returns at once; the work runs in GlobalScope, so the callback runs on a background thread.
     * With no API key it logs an error and calls nothing on the callback.
     */
    fun fetchOnlineVersion(
        context: Context, packageName: String, localVersion: String,
        idProvider: UidProvider, callback: VersionCheckListener
    ) {
        uidProvider = idProvider

        GlobalScope.launch {
            if (debugEnabled) {
                Log.d(TAG, "VersionController.fetchOnlineVersion in thread " + Thread.currentThread().name)
            }

            // getMetaDataString returns null when the key is absent and "" on an exception, and
            // both end up as "".
            apiKey = VersionUtils.getMetaDataString(context, "x_api_key") ?: ""
            if (debugEnabled) {
                Log.d(TAG, "apiKey length=${apiKey.length}")
            }
            if (apiKey.isNullOrEmpty()) {
                Log.e(TAG, "fetchOnlineVersion error", Exception("x_api_key must not be null"))
                return@launch
            }

            // For example, "2.3.1-beta" gives the version "2.3.1" and the channel "beta", while
            // "1.0" gives "1.0" and "".
            val version = VersionUtils.getBaseVersion(localVersion)
            val appChannel = VersionUtils.getVersionSuffix(localVersion)

            val preferences = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
            // The cached value is checked before any network call, and the callback's return value
            // decides whether to stop here.
            val tmpOnlineVersion = preferences.getString("key_online_version", "")
            if (tmpOnlineVersion != null && tmpOnlineVersion.isNotEmpty()) {
                // For example, a cached "2.4" against a local "2.3.1" compares as 1, so
                // alreadyOnline is true.
                val alreadyOnline = VersionUtils.compareVersions(tmpOnlineVersion, version) >= 0
                val cacheResult = callback.onCacheResult(tmpOnlineVersion, version, alreadyOnline)
                if (debugEnabled) {
                    Log.d(TAG, "Already online, $tmpOnlineVersion > $version")
                }
                // True ends the fetch; false goes on to query the server even though a cached
                // value exists.
                if (cacheResult) {
                    return@launch
                }
            }

            try {
                val requestBuilder = Request.Builder().apply {
                    url(BASE_URL + "appsOnlineVersions")
                }
                val jsonObject = JSONObject()
                jsonObject.put("app_package_name", packageName)
                jsonObject.put("app_dist_channel", appChannel)
                val mediaType = "application/json; charset=utf-8".toMediaType()
                val body: RequestBody =
                    RequestBody.create(mediaType, jsonObject.toString())

                val httpClient = getHttpClient()
                requestBuilder.header("x-api-key", apiKey)
                    .post(body)
                // execute blocks the coroutine's thread until the response arrives.
                val response = httpClient.newCall(requestBuilder.build()).execute()
                // A non-2xx status is reported with its HTTP code, and a 2xx response still needs
                // a JSON code of 200.
                if (response.isSuccessful) {
                    val responseBody = response.body
                    val responseData: String =
                        responseBody?.string() ?: ""
                    // An empty or malformed body throws here, and the catch below passes the error
                    // to onError.
                    val resultJson = JSONObject(responseData)
                    val responseCode = resultJson.optInt("code", -1)
                    if (responseCode == 200) {
                        val jsonData = resultJson.optJSONObject("data")
                        // optString gives "" when the version is missing, and a missing data
                        // object gives null; both lead to the "empty" error.
                        val onlineVersion = jsonData?.optString("version")
                        if (onlineVersion != null && onlineVersion.isNotEmpty()) {
                            // For example, an online "2.3" against a local "2.3.0" compares as 0,
                            // so ok is true and the online version is cached.
                            val ok = VersionUtils.compareVersions(onlineVersion, version) >= 0
                            if (ok) {
                                preferences.edit().putString("key_online_version", onlineVersion).apply()
                            } else {
                                // A report is sent only when no successful report was saved for
                                // this version or a higher one.
                                val needReport = !hasReportedVersion(context, version)
                                if (needReport) {
                                    val appUid = uidProvider?.getId() ?: ""
                                    // Runs synchronously before the callback, and its failures are
                                    // only logged, so the callback below still runs.
                                    postChannelVersion(context, appChannel, packageName, version, appUid)
                                }
                            }
                            callback.isVersionOnline(onlineVersion, version, ok)
                        } else {
                            callback.onError(Exception("Online version is empty"))
                        }
                    } else {
                        callback.onError(Exception("Error $responseCode: ${response.message}"))
                    }
                } else {
                    // Closing the response releases its connection.
                    response.close()
                    callback.onError(Exception("Http ${response.code}: ${response.message}"))
                }
            } catch (ex: Exception) {
                // Also catches NumberFormatException from compareVersions and any exception thrown
                // by a callback inside the try.
                callback.onError(ex)
            }
        }
    }

    /**
     * Posts the package, channel, version and uid. Only an HTTP success with a JSON code of 200
     * saves the version as reported, and errors are logged rather than rethrown.
     */
    private fun postChannelVersion(
        context: Context, channel: String, packageName: String, version: String, appUid: String
    ) {
        val requestBuilder =
            Request.Builder()
                .url(BASE_URL + "reportAppChannelVersion")
        val jsonObject = JSONObject()
        jsonObject.put("app_package_name", packageName)
        jsonObject.put("app_dist_channel", channel)
        jsonObject.put("app_version", version)
        jsonObject.put("app_uuid", appUid)
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body: RequestBody = RequestBody.create(mediaType, jsonObject.toString())
        try {
            val httpClient = getHttpClient()
            val response = httpClient.newCall(requestBuilder.header("x-api-key", apiKey)
                .post(body).build()).execute()
            if (response.isSuccessful) {
                val responseStr: String = response.body?.string() ?: ""
                val resultJson = JSONObject(responseStr)
                val responseCode = resultJson.optInt("code", -1)
                if (responseCode == 200) {
                    saveReportedVersion(context, version)
                }
            } else {
                response.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "ReportAppChannelVersionTask", e)
        }
    }

    /**
     * True when the saved report version is at least this one; for example, a saved "2.3.1"
     * against "2.3" returns true.
     */
    private fun hasReportedVersion(context: Context, version: String): Boolean {
        val sharedPreferences = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
        val tmpReportVersion =
            sharedPreferences.getString("key_report_success_version", "") ?: ""
        return tmpReportVersion.isNotEmpty() && VersionUtils.compareVersions(tmpReportVersion, version) >= 0
    }

    private fun saveReportedVersion(context: Context, version: String) {
        val sharedPreferences = context.getSharedPreferences("sp_app_version_control", Context.MODE_PRIVATE)
        // apply writes to disk asynchronously.
        sharedPreferences.edit().putString("key_report_success_version", version).apply()
    }

}
