/*
 * Reply listing administrative divisions in three maps keyed by code. ProvinceBean and
 * PickViewBean are built from it for the address picker.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** Administrative divisions, each level a map of code to name. */
class DivisionCode : BaseCode() {
    var description: Description? = null

    class Description : Serializable {
        var firstLevel: Map<String, String>? = null
        var secondLevel: Map<String, String>? = null
        var thirdLevel: Map<String, String>? = null
    }
}
