/*
 * RxJava error consumer that discards the throwable and shows a fixed connection-failure toast.
 */
package com.cymezo.idPhotoVerify.view.dialog

import com.cymezo.idPhotoVerify.util.AppLogger

import io.reactivex.functions.Consumer

internal object ConnectErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppLogger.showToast("连接服务器失败")
    }
}
