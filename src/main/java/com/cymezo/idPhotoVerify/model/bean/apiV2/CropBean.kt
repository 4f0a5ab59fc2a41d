/*
 * Reply with a fee and order_id. It is not the crop box, which is the CropBean nested in
 * MaskCutBean.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

class CropBean : BaseCode() {
    var result: Result? = null

    class Result : Serializable {
        var fee: Int = 0
        var order_id: String = ""
    }
}
