/*
 * Asks ConnectivityManager for the active network. It reports false when there is no manager or no
 * active network.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the active network is connected.
 */
object NetworkUtil {
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
