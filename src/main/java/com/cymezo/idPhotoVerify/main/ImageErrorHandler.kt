/*
 * Logs a fixed debug message when the image upload request fails, ignoring the throwable.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

object ImageErrorHandler : Consumer<Throwable> {

    override fun accept( throwable: Throwable) {
        AppLogger.debug("图片错误，请稍后再试~~")

    }
}
