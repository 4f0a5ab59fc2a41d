/*
 * Reply confirming a print order. Both ids default to empty strings and total_fee to 0.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** id names the print order for the payment calls, order_id is the number shown to the user. */
class ConfirmPrintOrderBean : BaseCode() {
    var id: String = ""
    var order_id: String = ""
    var total_fee: Int = 0
}
