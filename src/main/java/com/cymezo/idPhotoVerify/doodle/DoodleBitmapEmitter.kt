package com.cymezo.idPhotoVerify.doodle

import android.graphics.Bitmap

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one encoded string and never completes. A null result throws at `!!` and reaches the
 * subscriber as an error.
 */
class DoodleBitmapEmitter constructor(
        private val bitmap: Bitmap?
) : ObservableOnSubscribe<String> {
    override fun subscribe(it: ObservableEmitter<String>) {
        it.onNext(DoodleHelpers.bitmapToString(bitmap)!!)
    }
}
