/*
 * Request-free picker entry. toString returns name, or "" when name is null, so the entry prints
 * as its name.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** One entry of the address picker: a division code and its name. */
class PickViewBean {
    var key: String? = null
    var name: String? = null

    override fun toString() = name ?: ""
}
