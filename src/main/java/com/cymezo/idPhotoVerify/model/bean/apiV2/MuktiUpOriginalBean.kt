/*
 * Reply for uploading several pictures. urls is nullable, while key defaults to an empty string.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Upload urls for several pictures, all under one key. */
class MuktiUpOriginalBean : BaseCode() {
    var urls: List<String>? = null
    var key: String = ""
}
