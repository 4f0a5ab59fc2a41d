/*
 * Reply with the prepay fields as nullable strings. timestamp arrives as a String, and Result is
 * not Serializable, unlike most nested result types here.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** The prepay fields handed to the WeChat SDK. */
class WechatPayBean : BaseCode() {
    var result: Result? = null

    class Result {
        var prepayid: String? = null
        var noncestr: String? = null
        var partnerid: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }
}
