/*
 * Reply whose payload sits under data rather than result: a list of image strings and a message.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class SpecsActivityResponseBean : BaseCode() {
    var data: Data? = null

    class Data {
        var imgs: List<String>? = null
        var message: String? = null
    }
}
