/*
 * Reply giving an electronic order's pay_state as a Boolean, false when missing.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

class OrderStateEleBean : BaseCode() {
    var pay_state: Boolean = false
}
