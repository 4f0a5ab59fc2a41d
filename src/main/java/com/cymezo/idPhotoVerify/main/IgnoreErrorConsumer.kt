/*
 * Error handler that discards every Throwable, so a failed request shows nothing to the user.
 */
package com.cymezo.idPhotoVerify.main

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable>{
    override fun accept(t: Throwable?) {

    }
}
