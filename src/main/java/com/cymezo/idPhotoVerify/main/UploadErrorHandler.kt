/*
 * A shared Consumer that ignores the throwable and shows a fixed failure toast.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

internal object UploadErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        AppLogger.showToast("发送失败")
    }
}
