/*
 * Plain holder of two picture strings, null until set, with no reply code.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** One extracted photo: the beautified picture and, for print specs, its print sheet. */
class BitmapBean {
    var beautyPic: String? = null
    var unBeautyPic: String? = null
}
