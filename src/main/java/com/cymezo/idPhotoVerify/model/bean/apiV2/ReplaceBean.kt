/*
 * Reply of a background replacement. size holds strings, so parse them before using them as
 * numbers, and serial_number is empty when missing.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** One picture per background; size is the spec's pixel size [w, h]. */
class ReplaceBean : BaseCode() {
    var result: Result? = null

    class Result : Serializable {
        var file_name_list: List<String>? = null
        var size: List<String>? = null
        var serial_number: String = ""
    }
}
