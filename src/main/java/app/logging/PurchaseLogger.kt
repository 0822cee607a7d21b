package app.logging

import android.util.Log
import app.purchase.PurchaseManager

/**
 * 购买相关的统一日志工具类。
 * 仅在调试开关打开时输出日志，否则静默。
 */
object PurchaseLogger {
    private const val TAG = "PurchaseAgent::"

    /**
     * 输出调试信息。
     * @param msg 日志内容
     */
    fun logDebug(msg: String) {
        // Read on every call, so switching debug mode affects the next log line.
        if (PurchaseManager.isDebugMode) {
            Log.d(TAG, msg)
        }
    }

    /**
     * 输出错误信息。
     * @param msg 错误描述
     * @param tr 异常对象（可选）
     */
    fun logError(msg: String, tr: Throwable? = null) {
        if (PurchaseManager.isDebugMode) {
            // Without debug mode, errors are dropped too, along with any throwable passed.
            if (tr == null) Log.e(TAG, msg) else Log.e(TAG, msg, tr)
        }
    }

    /**
     * 输出警告信息。
     * @param msg 警告描述
     * @param tr 异常对象（可选）
     */
    fun logWarning(msg: String, tr: Throwable? = null) {
        if (PurchaseManager.isDebugMode) {
            if (tr == null) Log.w(TAG, msg) else Log.w(TAG, msg, tr)
        }
    }
}
