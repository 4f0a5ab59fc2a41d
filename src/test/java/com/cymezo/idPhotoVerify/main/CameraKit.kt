/*
 * Points ApiAddress.base at the server ApiStandIn starts and reads specs back from it. Lets tests
 * poll for results that worker threads deliver, draining the main looper between checks.
 */
package com.cymezo.idPhotoVerify.main

import android.os.Looper
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.stub.api.ApiStandIn
import com.google.gson.Gson
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Helpers of the search/spec/camera tests: the API stand-in, waiting on the main looper, toasts. */
object CameraKit {
    /**
     * Calls start() every time and both stores and returns its address, so call it before opening
     * any screen that reaches the API.
     */
    fun server(): String = ApiStandIn.start().also { ApiAddress.base = it }

    /**
     * A plain blocking read of specs_by_id/<id>; result!! throws when the server has no such spec.
     */
    fun spec(id: Int): SpecInfo =
            Gson().fromJson(URL(server() + "specs_by_id/$id").readText(), SearchSpecIdBean::class.java).result!!

    /** Runs block with the app pointed at base, then restores the address. */
    fun withBase(base: String, block: () -> Unit) {
        val old = ApiAddress.base
        ApiAddress.base = base
        try { block() } finally { ApiAddress.base = old }
    }

    fun waitFor(cond: () -> Boolean) {
        // Gives up with IllegalStateException after 15 s. Each round runs queued main-looper work
        // so posted callbacks can change cond, then sleeps 5 ms.
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
