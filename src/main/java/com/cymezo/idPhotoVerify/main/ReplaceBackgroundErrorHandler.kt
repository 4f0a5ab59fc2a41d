/*
 * Shows a fixed toast when downloading the image for a background change fails; the throwable is
 * not used.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

object ReplaceBackgroundErrorHandler : Consumer<Throwable> {

    override fun accept( throwable: Throwable) {
        AppLogger.showToast("获取换背景图片异常")

    }
}
