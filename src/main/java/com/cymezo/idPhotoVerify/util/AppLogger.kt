/*
 * Sends messages to android.util.Log at five levels and shows short toasts through one cached
 * Toast. Each level has a one-argument overload that uses the shared TAG constant. Every toast
 * call ends in the private showToast(String?, Int). That method either creates the cached Toast
 * from the application context or gives the existing one new text and duration. getToast and
 * setToast expose the cached instance, so setting it to null makes the next toast build a fresh
 * one.
 */
package com.cymezo.idPhotoVerify.util

import android.annotation.SuppressLint
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.cymezo.idPhotoVerify.IDApplication

object AppLogger {
    /**
     * Only read through isDebug(); the logging methods write to Log whatever its value.
     */
    private val DEBUG: Boolean = false
    private var toast: Toast? = null
    fun isDebug() = DEBUG
    const val TAG = ""

    fun verbose(msg: String) = verbose(TAG, msg)

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun debug(msg: String) = debug(TAG, msg)

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(msg: String) = info(TAG, msg)

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(msg: String) = warn(TAG, msg)

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(msg: String) = error(TAG, msg)

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun getToast(): Toast? {
        return toast
    }

    fun setToast(toast: Toast?) {
        AppLogger.toast = toast
    }

    fun showToast(msg: String) = showToast(msg, Toast.LENGTH_SHORT)

    fun showToast(msg: Int) = showToast(msg, Toast.LENGTH_SHORT)

    // Only shows on the main thread; reuses a single Toast instance
    @SuppressLint("ShowToast")
    private fun showToast(msg: String?, duration: Int) {
        // On any other thread the call returns silently, with no toast and no error.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(IDApplication.appContext.get(), msg, duration)
        } else {
            toast!!.setText(msg)
            toast!!.duration = duration
        }
        toast!!.show()
    }

    fun showToast(msg: Int, duration: Int) {
        // The resource id is resolved here, and the private String overload does the showing.
        showToast(IDApplication.appContext.get()?.getString(msg) ?: "invalid context", duration)
    }
}
