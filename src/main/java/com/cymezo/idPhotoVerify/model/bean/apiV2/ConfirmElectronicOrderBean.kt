/*
 * Reply confirming an electronic-photo order. order_id stays null and the amounts 0 when the reply
 * leaves them out.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** pay_fee is what is due and promotion_price the price before the discount, in cents. */
class ConfirmElectronicOrderBean : BaseCode() {
    var order_id: String? = null
    var pay_fee: Int = 0
    var promotion_price: Int = 0
}
