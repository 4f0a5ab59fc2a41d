/*
 * Error consumer for the smudge order request: logs the throwable, then shows a retry toast.
 */
package com.cymezo.idPhotoVerify.doodle

import com.cymezo.idPhotoVerify.util.AppLogger

import io.reactivex.functions.Consumer

object UploadErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.error(t.toString())
        AppLogger.showToast("上传图片失败 请稍后重试~~~")
    }
}
