/*
 * Adds to BaseCode the order string, which is empty until it is set.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** result is the signed order string handed to the Alipay SDK. */
class AliPayBean : BaseCode() {
    var result: String = ""
}
