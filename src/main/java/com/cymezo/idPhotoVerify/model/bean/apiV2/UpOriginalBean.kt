/*
 * Reply of the single-picture upload step. Both strings default to empty rather than null.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Where to PUT the original picture (url) and the key that names it afterwards. */
class UpOriginalBean : BaseCode() {
    var key: String = ""
    var url: String = ""
}
