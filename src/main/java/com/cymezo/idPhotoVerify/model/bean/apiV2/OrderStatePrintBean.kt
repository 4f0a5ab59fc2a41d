/*
 * Reply giving a print order's state as text, null when the reply omits it.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** pay_state: "waiting", "processing", "shipping" or "completed". */
class OrderStatePrintBean : BaseCode() {
    var pay_state: String? = null
}
