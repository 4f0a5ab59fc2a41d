/*
 * Reply of the cut-out step. Each part of the result, including the crop box, is null when the
 * reply leaves it out.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** The cut-out: crop box in the original picture, mask and foreground urls. */
class MaskCutBean : BaseCode() {
    var result: ResultBean? = null

    class ResultBean : Serializable {
        var crop: CropBean? = null
        var mask: String? = null
        var beauty_forepic: String? = null
        var not_beauty_forepic: String? = null

        class CropBean : Serializable {
            /**
             * Box edges as four Ints, 0 when missing. The width is right minus left and the height
             * is bottom minus top.
             */
            var left: Int = 0
            var top: Int = 0
            var right: Int = 0
            var bottom: Int = 0
        }
    }
}
