/*
 * Error consumer for order confirmation that shows the same retry toast whatever the error.
 */
package com.cymezo.idPhotoVerify.doodle

import com.cymezo.idPhotoVerify.util.AppLogger

import io.reactivex.functions.Consumer

object ConfirmOrderErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.showToast("确认订单发生异常错误请稍后重试~~ ")
    }
}
