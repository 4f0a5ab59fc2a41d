/*
 * Reply from the print platform. The three strings may be null, and unit_per_printing is 0 when
 * missing.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** The print platform's picture of an order; unit_per_printing is photos per sheet. */
class PlatformBean : BaseCode() {
    var image_url: String? = null
    var image_key: String? = null
    var spec_name: String? = null
    var unit_per_printing: Int = 0
}
