/*
 * Shows a toast when an order delete request fails, whatever the error.
 */
package com.cymezo.idPhotoVerify.adapter

import com.cymezo.idPhotoVerify.util.AppLogger

import io.reactivex.functions.Consumer

internal object DeleteFailureConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        AppLogger.showToast("订单删除失败，请稍后再试~~")
    }

}
