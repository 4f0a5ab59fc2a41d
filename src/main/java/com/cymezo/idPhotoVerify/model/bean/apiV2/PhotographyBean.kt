/*
 * Reply with a single url, which is an empty string when the reply has none.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** url of the photography course page. */
class PhotographyBean : BaseCode() {
    var url: String = ""
}
