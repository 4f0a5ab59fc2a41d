/*
 * Reply bean with no nested types. Both fields stay null unless the JSON has them, so check each
 * before showing it.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/** The customer-service contact (ContactActivity): name and phone number, absent when there is none. */
class PhoneNumberNBean : BaseCode() {
    var name: String? = null
    var phone: String? = null
}
