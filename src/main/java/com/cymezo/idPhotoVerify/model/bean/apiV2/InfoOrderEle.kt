/*
 * One electronic-photo order, held by OrderInfoEleBean and listed by OrderListInfoEleBean. It is
 * Serializable, so it can go into an Intent or Bundle, and url defaults to an empty list rather
 * than null.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** An electronic-photo order; create_time is in seconds, fee in cents. chosen is the list's tick. */
class InfoOrderEle : Serializable {
    var chosen: Boolean = false
    var order_id: String = ""
    var order_state: Boolean = false
    var is_print: Boolean = false
    var is_fair: Boolean = false
    var url: ArrayList<String> = arrayListOf()
    /**
     * Unlike url, this may be null, so check it before reading.
     */
    var url_print: ArrayList<String>? = null
    var extraction_code: String? = null
    var serial_number: String = ""
    var back_number: Int = 0
    var fee: Int = 0
    var spec_name: String? = null
    var spec_id: Int = 0
    var create_time: Long = 0
}
