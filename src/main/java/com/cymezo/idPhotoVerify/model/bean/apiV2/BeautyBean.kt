/*
 * Plain in-memory holder for one preview background. Unlike the reply beans it has no code or
 * error and is not Serializable, and every field starts null or 0.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import android.graphics.Bitmap

/** One background of the preview: the beautified and plain pictures, as bitmaps or urls. */
class BeautyBean {
    var beautyPic: Bitmap? = null
    var unBeautyPic: Bitmap? = null
    var beautyPicBorder: Bitmap? = null
    var unBeautyPicBorder: Bitmap? = null
    var printPic: Bitmap? = null
    var beautyUrl: String? = null
    var unBeautyUrl: String? = null
    var printUrl: String? = null
    var originalSubscript: Int = 0
}
