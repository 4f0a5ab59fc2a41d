/*
 * Reply whose result is a plain list of strings, null when the reply omits it.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Hot search words. */
class HotSpecsBean : BaseCode() {
    var result: List<String>? = null
}
