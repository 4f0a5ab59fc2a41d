/*
 * Request body, so it has no code or error. serial_number and the consignee fields start null
 * until set.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Body of print_platform_picture_key, sent as JSON by Gson. */
class PlatformRequestBean {
    var serial_number: String? = null
    var back_number: Int = 0
    var is_fair: Boolean = false
    var consignee_name: String? = null
    var consignee_phone: String? = null
}
