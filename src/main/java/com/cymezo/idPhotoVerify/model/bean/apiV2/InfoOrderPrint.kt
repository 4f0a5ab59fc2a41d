/*
 * One print order, the result of OrderInfoPrintBean and an element of OrderListInfoPrintBean. The
 * urls and ids default to empty strings, while the consignee fields, delivery and pay_state may be
 * null.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** A print order: the photo and print-sheet urls and what was ordered; total_fee in cents. */
class InfoOrderPrint : Serializable {
    // id names the order in print_order/{id} and delete_print_order/{id}; pay_state as in OrderStatePrintBean.
    var id: String = ""
    var pay_state: String? = null
    var url: String = ""
    var url_print: String = ""
    var order_id: String = ""
    var consignee_name: String? = null
    var consignee_phone: String? = null
    var consignee_addr: String? = null
    var print_number: Int = 0
    var delivery: String? = null
    var total_fee: Int = 0
}
