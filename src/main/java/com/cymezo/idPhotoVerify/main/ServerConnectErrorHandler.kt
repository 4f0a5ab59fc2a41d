/*
 * Shows a fixed connection-failure toast when the spec list request fails, without reading the
 * throwable.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

object ServerConnectErrorHandler : Consumer<Throwable> {

    override fun accept( throwable: Throwable) {
        AppLogger.showToast("服务器连接失败--")

    }
}
