/*
 * Shows a fixed retry toast when the crop order request fails; the throwable itself is not used.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

object CropOrderErrorHandler : Consumer<Throwable> {

    override fun accept( throwable: Throwable) {
        AppLogger.showToast("裁剪生成订单异常！~ 请稍后重试~~")

    }
}
