/*
 * Logs a debug message with the throwable appended when the upload-address request fails; the user
 * sees no toast.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

object ServerRequestErrorHandler : Consumer<Throwable> {

    override fun accept( throwable: Throwable) {
        AppLogger.debug("请求服务器失败---请稍后重试~~~" + throwable)

    }
}
