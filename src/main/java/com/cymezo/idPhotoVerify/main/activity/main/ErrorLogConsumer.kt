/*
 * Logs any RxJava error at error level as its toString() text, then swallows it.
 */
package com.cymezo.idPhotoVerify.main.activity.main

import com.cymezo.idPhotoVerify.util.AppLogger

import io.reactivex.functions.Consumer

object ErrorLogConsumer: Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppLogger.error(e.toString())
    }
}
