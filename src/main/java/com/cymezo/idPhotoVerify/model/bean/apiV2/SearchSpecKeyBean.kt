/*
 * Reply with a list of SpecInfo, null rather than empty when absent.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class SearchSpecKeyBean : BaseCode() {
    var result: List<SpecInfo>? = null
}
