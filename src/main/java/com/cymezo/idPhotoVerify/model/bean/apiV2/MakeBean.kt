/*
 * Reply of making the photo. Its Result bundles the urls, a serial_number and a fee, together with
 * the same check types that CheckBean carries: a SpecResult list and a PhotoCheckBean.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** The made photo, one url per background colour. */
class MakeBean : BaseCode() {
    var result: Result? = null

    class Result : Serializable {
        var url: List<String>? = null
        var url_nofair: List<String>? = null
        var url_print: List<String>? = null
        var serial_number: String? = null
        var fee: Int = 0
        var check_result: List<SpecResult>? = null
        var photo_check: PhotoCheckBean? = null
    }
}
