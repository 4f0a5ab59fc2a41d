/*
 * Reply whose Result gives a serial_number and a fee. Result is null when the reply carries none.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

class SmudgeResponseBean : BaseCode() {
    var result: Result? = null

    class Result : Serializable {
        var serial_number: String? = null
        var fee: Int = 0
    }
}
