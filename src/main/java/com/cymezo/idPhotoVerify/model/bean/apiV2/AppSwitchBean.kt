/*
 * Holds the API reply with the app's prices and switches. It extends BaseCode, so code and error
 * come with it, and Gson fills the nested PrintPrice and Message objects.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Prices in cents and the switches of the app. */
class AppSwitchBean : BaseCode() {
    var ele_price: Int = 0
    var cut_pirce: Int = 0
    var change_background_price: Int = 0
    var change_bg_and_cut_price: Int = 0
    /**
     * Null when the reply has no print_price object, while the Int and Boolean fields keep 0 and
     * false when missing.
     */
    var print_price: PrintPrice? = null
    var multiple_background_price: Int = 0
    var multi_background_origina_price: Int = 0
    var home_pop: Boolean = false
    var home_message: Message? = null
    var print_pop: Boolean = false
    var print_message: Message? = null
    var print_platform_id: String = ""
    var have_pay: Boolean = false

    /** Unit price of one print by delivery kind. */
    class PrintPrice {
        var normal: Int = 0
        var urgent: Int = 0
    }

    class Message {
        var title: String? = null
        var message: String? = null
    }
}
