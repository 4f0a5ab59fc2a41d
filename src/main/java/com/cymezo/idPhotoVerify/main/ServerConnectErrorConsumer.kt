/*
 * Error handler that ignores the Throwable's details and always shows one fixed connection-failure
 * toast.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.functions.Consumer

object ServerConnectErrorConsumer : Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        AppLogger.showToast("连接服务器失败")
    }
}
