/*
 * Adds to BaseCode a nullable list of image and link pairs, which stays null unless it is set.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** Banner entries of one advert type. */
class AdverBean : BaseCode() {
    var result: List<Item>? = null

    class Item {
        var img_url: String? = null
        var jump_url: String? = null
    }
}
