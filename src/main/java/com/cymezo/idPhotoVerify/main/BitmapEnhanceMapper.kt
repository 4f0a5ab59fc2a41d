/*
 * An RxJava mapper that returns ImageUtil's contrast adjustment of the constructor's bitmap at the
 * stored strength, whatever bitmap it receives.
 */
package com.cymezo.idPhotoVerify.main

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.util.ImageUtil
import io.reactivex.functions.Function

internal class BitmapEnhanceMapper constructor(private val bitmap: Bitmap, private val strength: Float) :
        Function<Bitmap, Bitmap> {

    override fun apply(t: Bitmap): Bitmap {
        return ImageUtil.instance.adjustContrast(bitmap, strength)
    }

}
