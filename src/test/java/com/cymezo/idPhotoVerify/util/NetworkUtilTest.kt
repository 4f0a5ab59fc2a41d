/*
 * Sets the active network through Robolectric's ConnectivityManager shadow and checks
 * NetworkUtil.isConnected against it: a connected Wi-Fi network gives true, and a disconnected one
 * gives false.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

// The network check the screens use follows the active network.
@RunWith(RobolectricTestRunner::class)
class NetworkUtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun checks() = NetworkUtil.isConnected(context)

    @Test
    fun followsTheActiveNetwork() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(true, checks())
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        assertEquals(false, checks())
        // With no active network at all, the check still returns false rather than failing.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(false, checks())
    }
}
