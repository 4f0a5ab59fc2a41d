/*
 * Element of CheckBean.spec_result and MakeBean.Result.check_result. key is empty and value is
 * false when missing.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** One rule of the spec and whether the photo passed it. */
class SpecResult : Serializable {
    var key: String = ""
    var value: Boolean = false
}
