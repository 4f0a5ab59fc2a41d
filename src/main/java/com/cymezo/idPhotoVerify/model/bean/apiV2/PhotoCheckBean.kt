/*
 * Part of CheckBean and MakeBean.Result. px_and_mm and photo_format default to false when missing.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

import java.io.Serializable

/** The made photo's checks; file_size is null when the spec sets no size range. */
class PhotoCheckBean : Serializable {
    var px_and_mm: Boolean = false
    var file_size: Boolean? = null
    var photo_format: Boolean = false
}
