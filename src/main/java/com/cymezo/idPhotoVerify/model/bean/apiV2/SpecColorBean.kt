/*
 * Both ends are nullable Ints, so a colour missing from the reply stays null instead of becoming
 * 0, which is black.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** A background colour: start and end of its gradient as RGB ints (0xFFFFFF is white). */
class SpecColorBean : Serializable {
    var start_color: Int? = null
    var enc_color: Int? = null
}
