/*
 * Reply with a single SpecInfo, null when the reply carries none.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class SearchSpecIdBean : BaseCode() {
    var result: SpecInfo? = null
}
